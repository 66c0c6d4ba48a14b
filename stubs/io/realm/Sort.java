/*
 * Stand-in for Realm (io.realm): sort directions for queries. Not the Realm library.
 */
package io.realm;

/**
 * Direction of {@link RealmQuery#sort(String, Sort)}.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
