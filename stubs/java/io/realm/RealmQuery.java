// Stand-in for Realm (native, Android-only): filters stored objects by fields read through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private static final int EQUAL_TO = 0, CONTAINS = 1, BEGINS_WITH = 2;

    private final List<E> all;
    private final List<E> items;
    private boolean orNext;

    RealmQuery(List<E> items) {
        this.all = new ArrayList<>(items);
        this.items = items;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value, EQUAL_TO);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return filter(fieldName, value, CONTAINS);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return filter(fieldName, value, BEGINS_WITH);
    }

    /* After or(), the objects matching this condition join those already found, in stored order. */
    private RealmQuery<E> filter(String fieldName, String value, int condition) {
        List<E> found = new ArrayList<>(items);
        items.clear();
        for (E item : orNext ? all : found) {
            Object field = fieldValue(item, fieldName);
            boolean matches = condition == EQUAL_TO ? Objects.equals(value, field)
                    : field instanceof String && (condition == CONTAINS
                    ? ((String) field).contains(value) : ((String) field).startsWith(value));
            if (matches || (orNext && found.contains(item))) {
                items.add(item);
            }
        }
        orNext = false;
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        orNext = true;
        return this;
    }

    public RealmResults<E> findAll() {
        // The results are a copy taken now, so later inserts don't show in them, unlike Realm,
        // whose RealmResults stay live.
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
