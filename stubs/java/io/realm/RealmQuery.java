// A small stand-in for Realm, written for this project because Realm's engine is native Android
// code that cannot load on the build host; only the members the app calls are here.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Query over one class's stored objects; every equalTo condition must hold.
 */
public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;
    private final Collection<RealmObject> mRows;
    private final List<Field> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Class<E> clazz, Collection<RealmObject> rows) {
        mClass = clazz;
        mRows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, int value) {
        mFields.add(Realm.field(mClass, fieldName));
        mValues.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject row : mRows) {
            if (matches(row))
                results.add(mClass.cast(row));
        }
        return results;
    }

    /**
     * @return the first match, or null when nothing matches
     */
    public E findFirst() {
        for (RealmObject row : mRows) {
            if (matches(row))
                return mClass.cast(row);
        }
        return null;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < mFields.size(); i++) {
            if (!mValues.get(i).equals(Realm.get(mFields.get(i), row)))
                return false;
        }
        return true;
    }
}
