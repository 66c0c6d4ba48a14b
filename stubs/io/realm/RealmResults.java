/*
 * Stand-in for Realm (io.realm): live query results. Not the Realm library.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The objects matching a query, kept up to date as in Realm: on the thread that writes, at once;
 * on the main thread, for changes written by other threads, when the main looper delivers them,
 * just before the change listeners run. Iteration goes over a snapshot, so deleting the
 * objects in a loop is safe.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private boolean loaded;
    private List<E> rows = Collections.emptyList();
    private long evaluatedAt = -1;

    RealmResults(Realm realm, RealmQuery<E> query, boolean loaded) {
        this.realm = realm;
        this.query = query;
        this.loaded = loaded;
        rows();
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    /**
     * Deletes every object in the results, inside a write transaction. Returns false when there
     * was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        List<E> doomed = rows();
        realm.store.checkInTransaction();
        if (doomed.isEmpty()) {
            return false;
        }
        realm.store.delete(new ArrayList<>(doomed));
        return true;
    }

    /**
     * The listener is called on the main looper after each commit that changed objects of this
     * class or of a class it links to, and when async results have loaded. Main thread only.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        realm.checkMainThread("Change listeners");
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        realm.addListened(this);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.removeListened(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.removeListened(this);
    }

    /**
     * Run on the main looper for findAllAsync.
     */
    void load() {
        if (realm.isClosed()) {
            return;
        }
        loaded = true;
        evaluatedAt = -1;
        callListeners();
    }

    /**
     * Run on the main looper after commits that changed the given classes.
     */
    void deliverChanges(Set<Class<?>> changed) {
        if (loaded && !listeners.isEmpty()
                && !Collections.disjoint(ModelFields.reachable(query.type()), changed)) {
            callListeners();
        }
    }

    private void callListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            // A listener may close the Realm or remove another listener.
            if (realm.isClosed()) {
                return;
            }
            if (listeners.contains(listener)) {
                listener.onChange(this);
            }
        }
    }

    private List<E> rows() {
        realm.checkOpen();
        long version = realm.visibleVersion();
        if (loaded && version != evaluatedAt) {
            rows = query.evaluate();
            evaluatedAt = version;
        }
        return rows;
    }
}
