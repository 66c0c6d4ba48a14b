/*
 * Stand-in for Realm (io.realm.exceptions): the migration error. Not the Realm library.
 */
package io.realm.exceptions;

/**
 * Never thrown by the stand-in: the in-memory store has no file whose schema could be out of
 * date. It exists for the callers that catch it.
 */
public class RealmMigrationNeededException extends RuntimeException {
}
