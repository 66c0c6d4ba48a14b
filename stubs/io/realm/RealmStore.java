/*
 * Stand-in for Realm (io.realm): the in-memory data of one Realm name, shared by every Realm
 * instance with that name in the process. Not the Realm library.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per model class, the ordered list of stored (managed) objects. A write transaction holds the
 * store's write lock, so transactions on different threads run one after the other, as in Realm;
 * a query waits for another thread's transaction to end, so it never sees half of one. The
 * monitor of the store guards its tables and its instances.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final String name;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Map<Thread, Realm> instances = new HashMap<>();
    /** Increases with every change, so live results know when to query again. */
    private long version;

    // State at beginTransaction, for cancelTransaction and for finding what a commit changed.
    // Per object: its field values, followed by a copy of each list field's elements.
    private Map<Class<?>, List<RealmObject>> savedTables;
    private Map<RealmObject, Object[]> savedObjects;

    private RealmStore(String name) {
        this.name = name;
    }

    static synchronized RealmStore named(String name) {
        RealmStore store = STORES.get(name);
        if (store == null) {
            store = new RealmStore(name);
            STORES.put(name, store);
        }
        return store;
    }

    static synchronized void clearAll() {
        STORES.clear();
    }

    // Instances: one per thread, as Realm caches them.

    synchronized Realm instance(Thread thread) {
        return instances.get(thread);
    }

    synchronized void addInstance(Realm realm) {
        instances.put(realm.thread, realm);
    }

    synchronized void removeInstance(Realm realm) {
        instances.remove(realm.thread);
    }

    synchronized boolean hasInstances() {
        return !instances.isEmpty();
    }

    // Data.

    synchronized long version() {
        return version;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> all(Class<E> type) {
        // Unlike Realm, where a read never waits for a write transaction and sees the last
        // committed version, this query waits for another thread's transaction to end.
        writeLock.lock();
        try {
            synchronized (this) {
                List<RealmObject> table = tables.get(type);
                return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
            }
        } finally {
            writeLock.unlock();
        }
    }

    synchronized RealmObject findByPrimaryKey(Class<?> type, Field primaryKey, Object value) {
        List<RealmObject> table = tables.get(type);
        if (table != null) {
            for (RealmObject object : table) {
                if (ModelFields.sameValue(ModelFields.get(primaryKey, object), value)) {
                    return object;
                }
            }
        }
        return null;
    }

    synchronized void add(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        object.store = this;
        table.add(object);
        version++;
    }

    /**
     * Removes the objects and makes them invalid. As in Realm, links to them become null and
     * lists drop them.
     */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        Set<RealmObject> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : objects) {
            if (object != null && object.store == this && !object.deleted) {
                doomed.add(object);
            }
        }
        if (doomed.isEmpty()) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            table.removeIf(doomed::contains);
        }
        for (RealmObject object : doomed) {
            object.deleted = true;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                for (Field field : ModelFields.of(object.getClass())) {
                    Object value = ModelFields.get(field, object);
                    if (value instanceof RealmObject && doomed.contains(value)) {
                        ModelFields.set(field, object, null);
                    } else if (value instanceof List) {
                        ((List<?>) value).removeIf(doomed::contains);
                    }
                }
            }
        }
        version++;
    }

    /**
     * Empties the store, as deleting its file does.
     */
    synchronized void clear() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.deleted = true;
            }
        }
        tables.clear();
        version++;
    }

    // Transactions.

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }

    void begin() {
        if (inTransaction()) {
            throw new IllegalStateException(
                    "The Realm is already in a write transaction in " + name + ".");
        }
        writeLock.lock();
        synchronized (this) {
            savedTables = new HashMap<>();
            savedObjects = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    savedObjects.put(object, save(object));
                }
            }
        }
    }

    /**
     * Ends the transaction and returns the model classes whose objects were added, deleted or
     * changed in it.
     */
    Set<Class<?>> commit() {
        checkInTransaction();
        try {
            synchronized (this) {
                Set<Class<?>> changed = new HashSet<>();
                Set<Class<?>> types = new HashSet<>(tables.keySet());
                types.addAll(savedTables.keySet());
                for (Class<?> type : types) {
                    if (!sameElements(tables.get(type), savedTables.get(type))) {
                        changed.add(type);
                    }
                }
                for (List<RealmObject> table : tables.values()) {
                    for (RealmObject object : table) {
                        Object[] saved = savedObjects.get(object);
                        if (saved != null && isChanged(object, saved)) {
                            changed.add(object.getClass());
                        }
                    }
                }
                savedTables = null;
                savedObjects = null;
                if (!changed.isEmpty()) {
                    version++;
                }
                return changed;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Puts back the tables, the field values and list contents as they were at begin. Objects
     * added in the transaction become invalid; objects deleted in it are valid again.
     */
    void cancel() {
        checkInTransaction();
        try {
            synchronized (this) {
                for (List<RealmObject> table : tables.values()) {
                    for (RealmObject object : table) {
                        if (!savedObjects.containsKey(object)) {
                            object.deleted = true;
                        }
                    }
                }
                tables.clear();
                tables.putAll(savedTables);
                for (Map.Entry<RealmObject, Object[]> entry : savedObjects.entrySet()) {
                    restore(entry.getKey(), entry.getValue());
                    entry.getKey().deleted = false;
                }
                savedTables = null;
                savedObjects = null;
                version++;
            }
        } finally {
            writeLock.unlock();
        }
    }

    private static Object[] save(RealmObject object) {
        List<Field> fields = ModelFields.of(object.getClass());
        Object[] saved = new Object[fields.size() * 2];
        for (int i = 0; i < fields.size(); i++) {
            Object value = ModelFields.get(fields.get(i), object);
            saved[i] = value;
            if (value instanceof List) {
                saved[fields.size() + i] = new ArrayList<>((List<?>) value);
            }
        }
        return saved;
    }

    @SuppressWarnings("unchecked")
    private static void restore(RealmObject object, Object[] saved) {
        List<Field> fields = ModelFields.of(object.getClass());
        for (int i = 0; i < fields.size(); i++) {
            ModelFields.set(fields.get(i), object, saved[i]);
            if (saved[i] instanceof List) {
                List<Object> list = (List<Object>) saved[i];
                list.clear();
                list.addAll((List<?>) saved[fields.size() + i]);
            }
        }
    }

    private static boolean isChanged(RealmObject object, Object[] saved) {
        List<Field> fields = ModelFields.of(object.getClass());
        for (int i = 0; i < fields.size(); i++) {
            Object now = ModelFields.get(fields.get(i), object);
            if (now instanceof List || saved[i] instanceof List) {
                if (now != saved[i]
                        || !sameElements((List<?>) now, (List<?>) saved[fields.size() + i])) {
                    return true;
                }
            } else if (!same(now, saved[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameElements(List<?> a, List<?> b) {
        List<?> first = a == null ? Collections.emptyList() : a;
        List<?> second = b == null ? Collections.emptyList() : b;
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!same(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stored objects are compared by identity, plain values by value.
     */
    private static boolean same(Object a, Object b) {
        if (a instanceof RealmObject || b instanceof RealmObject) {
            return a == b;
        }
        return Objects.deepEquals(a, b);
    }
}
