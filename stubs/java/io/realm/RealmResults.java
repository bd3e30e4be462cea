// Stand-in for Realm (native, Android-only): a snapshot of what a query found, in insertion order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(new ArrayList<>(items));
    }

    public void deleteAllFromRealm() {
        for (E item : items) {
            Realm.getDefaultInstance().remove(item);
        }
    }
}
