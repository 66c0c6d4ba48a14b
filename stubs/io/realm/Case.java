/*
 * Stand-in for Realm (io.realm): string comparison modes for queries. Not the Realm library.
 */
package io.realm;

/**
 * Whether a string condition of a {@link RealmQuery} respects letter case.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
