/*
 * Stand-in for Realm (io.realm): an in-memory store with the members this app calls. Not the
 * Realm library.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A handle on the store named by its configuration; nothing is written to disk. Every instance
 * with the same name in the process shares one store. As in Realm, a thread gets one
 * reference-counted instance per store, usable on that thread only, and open until closed as
 * often as it was got. Managed objects are the stored objects themselves, shared by all
 * instances. Change listeners, async queries and async transactions run as tasks posted to the
 * main looper, and are available on the main thread only.
 */
public class Realm implements Closeable {

    /**
     * Work done inside one write transaction.
     */
    public interface Transaction {

        void execute(Realm realm);
    }

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    final Thread thread;
    private final RealmConfiguration configuration;
    private final boolean onMainThread;
    private int refCount;
    /** On the main thread: the store version its live results show. */
    private long seenVersion;
    private final List<RealmResults<?>> listenedResults = new ArrayList<>();
    // Classes changed by commits not yet delivered to this instance's listeners; guarded by store.
    private final Set<Class<?>> pendingChanges = new HashSet<>();
    private boolean changesPosted;

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
        this.thread = Thread.currentThread();
        Looper mainLooper = Looper.getMainLooper();
        this.onMainThread = mainLooper != null && mainLooper.getThread() == thread;
        this.seenVersion = store.version();
    }

    /**
     * Sets the default configuration to "default.realm". A new application context (under
     * Robolectric, each test's) starts with empty stores, as Realm would find no file in that
     * application's new data directory.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context application = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (application != applicationContext) {
            RealmStore.clearAll();
            applicationContext = application;
        }
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException(
                    "Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        RealmStore store = RealmStore.named(configuration.name());
        synchronized (store) {
            // A second configuration with the same name gets the instance made with the first,
            // whose schema then applies; Realm throws when configurations of one file differ.
            Realm realm = store.instance(Thread.currentThread());
            if (realm == null) {
                realm = new Realm(store, configuration);
                store.addInstance(realm);
            }
            realm.refCount++;
            return realm;
        }
    }

    /**
     * Empties the store of that name. Every instance of it must be closed.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        RealmStore store = RealmStore.named(configuration.name());
        synchronized (store) {
            if (store.hasInstances()) {
                throw new IllegalStateException("It's not allowed to delete the file associated "
                        + "with an open Realm. Remember to close() all the instances of the Realm "
                        + "before deleting its file: " + configuration.name());
            }
            store.clear();
        }
        // Always true here; Realm returns false when the file could not be deleted.
        return true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkSchema(clazz);
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Waits while another thread is in a write transaction on the same store.
     */
    public void beginTransaction() {
        checkOpen();
        store.begin();
        seenVersion = store.version();
    }

    /**
     * Live results of this instance show the commit at once; the change listeners of the main
     * thread's instance run later, from the main looper.
     */
    public void commitTransaction() {
        checkOpen();
        Set<Class<?>> changed = store.commit();
        seenVersion = store.version();
        if (!changed.isEmpty()) {
            Looper mainLooper = Looper.getMainLooper();
            Realm main = mainLooper == null ? null : store.instance(mainLooper.getThread());
            if (main != null) {
                main.postChanges(changed);
            }
        }
    }

    /**
     * Puts the store back as it was at beginTransaction: objects, links, lists and field values.
     */
    public void cancelTransaction() {
        checkOpen();
        store.cancel();
        seenVersion = store.version();
    }

    /**
     * Commits when the transaction returns; if it throws, cancels and rethrows.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (store.inTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /**
     * Runs the transaction later, from the main looper, in the main thread's instance of this
     * Realm.
     */
    public void executeTransactionAsync(Transaction transaction) {
        checkOpen();
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        RealmConfiguration config = configuration;
        // Realm runs the transaction on a background thread and returns a task that can cancel it;
        // here it blocks the main looper while it runs and cannot be cancelled.
        post(() -> {
            Realm realm = getInstance(config);
            try {
                realm.executeTransaction(transaction);
            } finally {
                realm.close();
            }
        });
    }

    /**
     * Stores a copy of the object and of the objects it links to, and returns the stored copy.
     * A primary key value already stored is refused.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkWritable(object);
        return copyIn(object, false, new IdentityHashMap<>());
    }

    /**
     * Like copyToRealm, but an object whose primary key value is stored replaces the stored one
     * in place, and that stored object is returned.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWritable(object);
        if (ModelFields.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be "
                    + "updated: " + object.getClass().getName());
        }
        return copyIn(object, true, new IdentityHashMap<>());
    }

    /**
     * Like copyToRealmOrUpdate; an object without a primary key is added.
     */
    public void insertOrUpdate(RealmObject object) {
        checkWritable(object);
        copyIn(object, true, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Map<Object, Object> copies = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            checkWritable(object);
            copyIn(object, true, copies);
        }
    }

    /**
     * An unmanaged deep copy of a stored object: linked objects and lists are copied too.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        checkCopyable(realmObject);
        return (E) copyOut(realmObject, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        if (realmObjects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E realmObject : realmObjects) {
            checkCopyable(realmObject);
            result.add((E) copyOut(realmObject, copies));
        }
        return result;
    }

    /**
     * Deletes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        store.checkInTransaction();
        checkSchema(clazz);
        store.delete(store.all(clazz));
    }

    /**
     * Closing as often as the instance was got closes it; a transaction still open is cancelled.
     * Closing a closed instance does nothing.
     */
    @Override
    public void close() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance "
                    + "can only be closed on the thread it was created.");
        }
        if (refCount == 0 || --refCount > 0) {
            return;
        }
        if (store.inTransaction()) {
            store.cancel();
        }
        listenedResults.clear();
        store.removeInstance(this);
    }

    // Package members used by the queries, results and objects.

    static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    boolean isClosed() {
        return refCount == 0;
    }

    void checkOpen() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects "
                    + "can only be accessed on the thread they were created.");
        }
        if (refCount == 0) {
            throw new IllegalStateException(
                    "This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkMainThread(String what) {
        if (!onMainThread) {
            throw new IllegalStateException(
                    what + " are only available on the main thread in this Realm stand-in.");
        }
    }

    /**
     * The store version live results show: on the main thread outside a transaction, the one
     * last delivered by the main looper; otherwise the latest.
     */
    long visibleVersion() {
        // Off the main thread results show every commit at once; Realm keeps a thread without a
        // looper at the version it read until it begins a transaction or refreshes.
        return onMainThread && !store.inTransaction() ? seenVersion : store.version();
    }

    void addListened(RealmResults<?> results) {
        for (RealmResults<?> listened : listenedResults) {
            if (listened == results) {
                return;
            }
        }
        listenedResults.add(results);
    }

    void removeListened(RealmResults<?> results) {
        listenedResults.removeIf(listened -> listened == results);
    }

    // Delivery of committed changes to the main thread's instance.

    private void postChanges(Set<Class<?>> changed) {
        synchronized (store) {
            pendingChanges.addAll(changed);
            if (changesPosted) {
                return;
            }
            changesPosted = true;
        }
        post(this::deliverChanges);
    }

    private void deliverChanges() {
        Set<Class<?>> changed;
        synchronized (store) {
            changed = new HashSet<>(pendingChanges);
            pendingChanges.clear();
            changesPosted = false;
        }
        if (isClosed()) {
            return;
        }
        seenVersion = store.version();
        for (RealmResults<?> results : new ArrayList<>(listenedResults)) {
            if (isClosed()) {
                return;
            }
            results.deliverChanges(changed);
        }
    }

    // Checks and copies.

    private void checkSchema(Class<?> clazz) {
        if (!configuration.hasClass(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName()
                    + " is not part of the schema for this Realm (" + configuration.name() + ").");
        }
    }

    private void checkWritable(RealmObject object) {
        checkOpen();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    private static void checkCopyable(RealmObject object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (!object.isManaged() || !object.isValid()) {
            throw new IllegalArgumentException(
                    "Only valid managed objects can be copied from Realm.");
        }
    }

    /**
     * Returns the stored object for the given one: the object itself if this store holds it,
     * else a new stored copy, or (update, same primary key) the stored object with the given
     * one's values. Linked objects go through the same, each into its own class's table.
     */
    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyIn(E object, boolean update, Map<Object, Object> copies) {
        if (object.store == store) {
            if (object.deleted) {
                throw new IllegalArgumentException("Object is no longer valid: it was deleted "
                        + "from Realm.");
            }
            return object;
        }
        Object done = copies.get(object);
        if (done != null) {
            return (E) done;
        }
        Class<E> type = (Class<E>) object.getClass();
        checkSchema(type);
        E target = null;
        Field primaryKey = ModelFields.primaryKey(type);
        Object key = primaryKey == null ? null : ModelFields.get(primaryKey, object);
        if (primaryKey != null) {
            target = (E) store.findByPrimaryKey(type, primaryKey, key);
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + key
                        + " (" + type.getSimpleName() + ")");
            }
        }
        if (target == null) {
            target = ModelFields.newInstance(type);
            if (primaryKey != null) {
                // Set before it is stored, so no lookup meets it with a default key.
                ModelFields.set(primaryKey, target, key);
            }
            store.add(target);
        }
        copies.put(object, target);
        for (Field field : ModelFields.of(type)) {
            Object value = copyValueIn(ModelFields.get(field, object),
                    ModelFields.get(field, target), update, copies);
            ModelFields.set(field, target, value);
        }
        return target;
    }

    /**
     * A list goes into the stored object's own RealmList when it has one, as Realm replaces a
     * list's contents in place.
     */
    @SuppressWarnings("unchecked")
    private Object copyValueIn(Object value, Object current, boolean update,
            Map<Object, Object> copies) {
        if (value instanceof RealmObject) {
            return copyIn((RealmObject) value, update, copies);
        }
        if (value instanceof List) {
            List<Object> elements = new ArrayList<>();
            for (Object element : (List<?>) value) {
                elements.add(copyValueIn(element, null, update, copies));
            }
            List<Object> list = current instanceof RealmList && current != value
                    ? (List<Object>) current : new RealmList<>();
            list.clear();
            list.addAll(elements);
            return list;
        }
        return ModelFields.copyValue(value);
    }

    private static Object copyOut(Object value, Map<Object, Object> copies) {
        if (value instanceof RealmObject) {
            Object done = copies.get(value);
            if (done != null) {
                return done;
            }
            RealmObject copy = ModelFields.newInstance(((RealmObject) value).getClass());
            copies.put(value, copy);
            for (Field field : ModelFields.of(value.getClass())) {
                ModelFields.set(field, copy, copyOut(ModelFields.get(field, value), copies));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> list = new RealmList<>();
            for (Object element : (List<?>) value) {
                list.add(copyOut(element, copies));
            }
            return list;
        }
        return ModelFields.copyValue(value);
    }
}
