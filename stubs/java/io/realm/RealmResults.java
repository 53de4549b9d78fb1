// A small stand-in for Realm, written for this project because Realm's engine is native Android
// code that cannot load on the build host; only the members the app calls are here.
package io.realm;

import java.util.ArrayList;

/**
 * Objects found by a query, in insertion order. These are the stored instances, not copies.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }
}
