// Stand-in for Realm (native, Android-only): filters stored objects by fields read through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private final List<E> items;

    RealmQuery(List<E> items) {
        this.items = items;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!Objects.equals(value, fieldValue(items.get(i), fieldName))) {
                items.remove(i);
            }
        }
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Object field = fieldValue(items.get(i), fieldName);
            if (!(field instanceof String) || !((String) field).contains(value)) {
                items.remove(i);
            }
        }
        return this;
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Object field = fieldValue(items.get(i), fieldName);
            if (!(field instanceof String) || !((String) field).startsWith(value)) {
                items.remove(i);
            }
        }
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(new ArrayList<>(items));
    }

    public E findFirst() {
        return items.isEmpty() ? null : items.get(0);
    }

    private static Object fieldValue(Object object, String fieldName) {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + fieldName + "' in " + object.getClass().getName());
    }
}
