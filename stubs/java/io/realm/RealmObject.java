// Stand-in for Realm (native, Android-only): deleteFromRealm removes this object from the in-memory store.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.getDefaultInstance().remove(this);
    }
}
