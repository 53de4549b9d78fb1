// A small stand-in for Realm, written for this project because Realm's engine is native Android
// code that cannot load on the build host; only the members the app calls are here.
package io.realm;

import java.util.ArrayList;

/**
 * List field of an entity; a plain list that is copied along with its owner.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
