/*
 * Stand-in for Realm (io.realm.annotations): the primary key annotation. Not the Realm library.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a stored object: copyToRealmOrUpdate and insertOrUpdate replace
 * the stored object with the same value, copyToRealm refuses a value already stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
