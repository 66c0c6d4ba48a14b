package com.lannoren.appmakerstorenative.data.gadget_item;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A gadget's item as stored in Realm: it knows its gadget and deletes itself with what it owns.
 */
public interface RealmItem {

    long getId();

    /**
     * Set by the app when it stores the items of a gadget.
     */
    void setGadgetId(long gadgetId);

    /**
     * Deletes this managed item and the objects only it holds; call inside a write transaction.
     */
    void deleteCascade();

    /**
     * Deletes each managed object of a list, or a single linked object; null is ignored.
     */
    static void delete(List<? extends RealmObject> objects) {
        if (objects != null) {
            // Walks a copy: deleting a managed object also removes it from the RealmList being
            // walked, which would skip elements.
            for (RealmObject object : new ArrayList<>(objects)) {
                object.deleteFromRealm();
            }
        }
    }

    static void delete(RealmObject object) {
        if (object != null) {
            // Lets callers pass an optional link, such as a missing photo, without checking it
            // first.
            object.deleteFromRealm();
        }
    }
}
