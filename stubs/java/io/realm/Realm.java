// Stand-in for Realm, whose native library loads only on Android: one process-wide
// in-memory store that keeps the objects themselves, as managed objects would be.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class Realm {

    private static final Realm DEFAULT_INSTANCE = new Realm();

    private final List<Object> objects = new ArrayList<>();
    private boolean inTransaction;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public synchronized <E> RealmQuery<E> where(Class<E> clazz) {
        List<E> items = new ArrayList<>();
        for (Object object : objects) {
            if (object.getClass() == clazz) {
                items.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(items);
    }

    /**
     * This only sets a flag, unlike Realm, which locks out other writers and throws on a nested
     * transaction.
     */
    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /**
     * This returns the argument itself, unlike Realm, which returns a managed copy of it.
     */
    public <E> E copyToRealm(E object) {
        insertOrUpdate(object);
        return object;
    }

    public synchronized void insertOrUpdate(Object object) {
        if (indexOf(object) < 0) {
            objects.add(object);
        }
    }

    public void refresh() {
    }

    /* The in-memory store holds no native handle to release: its objects stay for the process. */
    public void close() {
    }

    synchronized void remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            objects.remove(index);
        }
    }

    private int indexOf(Object object) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
