// A small stand-in for Realm, written for this project because Realm's engine is native Android
// code that cannot load on the build host; only the members the app calls are here.
package io.realm;

/**
 * Base class of the stored entities. It has no fields, so Gson stores only the entity's own.
 */
public abstract class RealmObject {
}
