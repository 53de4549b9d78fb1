// A small stand-in for Realm, written for this project because Realm's engine is native Android
// code that cannot load on the build host; only the members the app calls are here.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the stored objects in memory, one table per class keyed by the @PrimaryKey field in
 * insertion order, and writes them all as JSON to &lt;filesDir&gt;/default.realm on every commit.
 */
public class Realm {

    private static File sFile;
    private static Realm sDefault;

    private final File mFile;
    private final Gson mGson = new Gson();
    private final Map<String, LinkedHashMap<Object, RealmObject>> mTables = new LinkedHashMap<>();
    private boolean mInTransaction;

    private Realm(File file) {
        mFile = file;
        if (!file.exists())
            return;
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                JsonObject root = new JsonParser().parse(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : root.entrySet()) {
                    Class<?> type = Class.forName(table.getKey());
                    for (JsonElement row : table.getValue().getAsJsonArray())
                        put((RealmObject) mGson.fromJson(row, type));
                }
            } finally {
                reader.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    /**
     * Points the default instance at this app's files dir and drops any instance opened before.
     */
    public static void init(Context context) {
        sFile = new File(context.getFilesDir(), "default.realm");
        sDefault = null;
    }

    /**
     * Opens the default instance on first use, loading what earlier commits saved.
     */
    public static Realm getDefaultInstance() {
        if (sFile == null)
            throw new IllegalStateException("Call Realm.init(Context) first");
        if (sDefault == null)
            sDefault = new Realm(sFile);
        return sDefault;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        LinkedHashMap<Object, RealmObject> table = mTables.get(clazz.getName());
        Collection<RealmObject> rows = table == null
                ? Collections.<RealmObject>emptyList() : table.values();
        return new RealmQuery<>(clazz, rows);
    }

    /**
     * @return detached deep copies, which later changes to the store do not touch
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects)
            copies.add(copy(object));
        return copies;
    }

    public void beginTransaction() {
        mInTransaction = true;
    }

    /**
     * Stores a deep copy of the object, replacing the one with the same primary key.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!mInTransaction)
            throw new IllegalStateException("Changing Realm data can only be done inside a transaction");
        E copy = copy(object);
        put(copy);
        return copy;
    }

    public void commitTransaction() {
        mInTransaction = false;
        JsonObject root = new JsonObject();
        for (Map.Entry<String, LinkedHashMap<Object, RealmObject>> table : mTables.entrySet()) {
            JsonArray rows = new JsonArray();
            for (RealmObject row : table.getValue().values())
                rows.add(mGson.toJsonTree(row));
            root.add(table.getKey(), rows);
        }
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8");
            try {
                mGson.toJson(root, writer);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + mFile, e);
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object) {
        return (E) mGson.fromJson(mGson.toJsonTree(object), object.getClass());
    }

    private void put(RealmObject object) {
        LinkedHashMap<Object, RealmObject> table = mTables.get(object.getClass().getName());
        if (table == null) {
            table = new LinkedHashMap<>();
            mTables.put(object.getClass().getName(), table);
        }
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    table.put(get(f, object), object);
                    return;
                }
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey field");
    }

    static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + name);
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
