/*
 * Stand-in for Realm (io.realm): the change listener interface. Not the Realm library.
 */
package io.realm;

/**
 * Called on the main looper after a committed transaction changed the data a
 * {@link RealmResults} shows, and once when an async query has loaded.
 */
public interface RealmChangeListener<T> {

    void onChange(T t);
}
