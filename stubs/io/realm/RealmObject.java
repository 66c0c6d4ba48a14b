/*
 * Stand-in for Realm (io.realm): the base class of model classes. Not the Realm library.
 */
package io.realm;

import java.util.Collections;

/**
 * A model object is unmanaged until it is copied into a Realm; the copy, which is the object the
 * store holds, is managed. Its getters and setters read and write the store directly.
 */
public abstract class RealmObject {

    // Transient, so that Gson and serialization leave them alone.
    transient RealmStore store;
    /**
     * Writes to a managed object's fields go unchecked, outside a transaction or on any thread;
     * Realm throws there.
     */
    transient boolean deleted;

    /**
     * True for an unmanaged object, and for a managed one until it is deleted.
     */
    public final boolean isValid() {
        return store == null || !deleted;
    }

    public final boolean isManaged() {
        return store != null;
    }

    /**
     * Removes the object from its Realm inside a write transaction; it becomes invalid, links to
     * it become null and lists drop it.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException(
                    "Object not managed by Realm, so it cannot be removed.");
        }
        if (deleted) {
            throw new IllegalStateException(
                    "Object is no longer valid: it was deleted from Realm.");
        }
        store.checkInTransaction();
        store.delete(Collections.singletonList(this));
    }

    /**
     * The calling thread's Realm instance of the store holding this object, or null when the
     * object is unmanaged.
     */
    public final Realm getRealm() {
        if (store == null) {
            return null;
        }
        Realm realm = store.instance(Thread.currentThread());
        if (realm == null) {
            throw new IllegalStateException(
                    "This Realm instance has already been closed, making it unusable.");
        }
        return realm;
    }
}
