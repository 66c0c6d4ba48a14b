/*
 * Stand-in for Realm (io.realm.annotations): the schema module annotation. Not the Realm library.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the model classes of a Realm opened with
 * {@link io.realm.RealmConfiguration.Builder#modules}: that Realm accepts only those classes, or
 * every class with {@code allClasses = true}. {@code library} is accepted and without effect.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    boolean library() default false;

    boolean allClasses() default false;

    Class<?>[] classes() default {};
}
