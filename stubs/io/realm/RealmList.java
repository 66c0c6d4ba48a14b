/*
 * Stand-in for Realm (io.realm): the list type of model fields. Not the Realm library.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A plain list. Stored objects hold a RealmList whose elements are the stored objects; when one
 * of them is deleted from Realm it is removed from every list that holds it.
 */
public class RealmList<E> extends ArrayList<E> {

    /**
     * Extends ArrayList here; Realm's RealmList is not an ArrayList.
     */
    public RealmList() {
    }
}
