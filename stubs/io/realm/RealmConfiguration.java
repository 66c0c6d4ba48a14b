/*
 * Stand-in for Realm (io.realm): the configuration of a Realm. Not the Realm library.
 */
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names a store ("default.realm" unless set) and, through modules, the model classes it accepts.
 */
public class RealmConfiguration {

    private final String name;
    private final List<Object> modules;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        modules = new ArrayList<>(builder.modules);
    }

    String name() {
        return name;
    }

    /**
     * Without modules every model class belongs to the Realm, as with Realm's default module.
     */
    boolean hasClass(Class<?> type) {
        if (modules.isEmpty()) {
            return true;
        }
        for (Object module : modules) {
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation.allClasses() || Arrays.asList(annotation.classes()).contains(type)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {

        private String name = "default.realm";
        private final List<Object> modules = new ArrayList<>();

        public Builder() {
            if (!Realm.isInitialized()) {
                throw new IllegalStateException(
                        "Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        /**
         * Accepted and without effect: the store starts empty, a Realm file in the assets is not
         * read.
         */
        public Builder assetFile(String assetFile) {
            if (assetFile == null || assetFile.isEmpty()) {
                throw new IllegalArgumentException("A non-empty asset file path must be provided");
            }
            return this;
        }

        /**
         * Accepted and without effect: an in-memory store never needs a migration.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * Accepted and without effect, like the migration it would drive.
         */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException(
                        "Realm schema version numbers must be 0 (zero) or higher. Yours was: "
                                + schemaVersion);
            }
            return this;
        }

        /**
         * Replaces the modules set before. Each must be annotated with {@link RealmModule}.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            modules.clear();
            addModule(baseModule);
            for (Object module : additionalModules) {
                addModule(module);
            }
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        private void addModule(Object module) {
            if (module == null || !module.getClass().isAnnotationPresent(RealmModule.class)) {
                throw new IllegalArgumentException((module == null ? "null" : module.getClass()
                        .getCanonicalName()) + " is not a RealmModule. Add @RealmModule to the"
                        + " class definition.");
            }
            modules.add(module);
        }
    }
}
