/*
 * Stand-in for Realm (io.realm): reflection over model classes for the in-memory store. Not the
 * Realm library.
 */
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stored fields of a model class are its Java fields and those of its superclasses below
 * RealmObject, except static, transient and {@link Ignore} ones. Query field names are these
 * fields' names; a Kotlin {@code var isFavorite} is the field {@code isFavorite}.
 */
final class ModelFields {

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Set<Class<?>>> REACHABLE = new ConcurrentHashMap<>();

    private ModelFields() {
    }

    static List<Field> of(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class;
                    c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            fields = Collections.unmodifiableList(fields);
            FIELDS.put(type, fields);
        }
        return fields;
    }

    static Field primaryKey(Class<?> type) {
        for (Field field : of(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Resolves a field name such as "name" or a link path such as "stampHistory.id": every part
     * but the last must be a RealmObject field or a RealmList of RealmObjects.
     */
    static Field[] path(Class<?> type, String fieldName) {
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("Non-empty field name required.");
        }
        String[] names = fieldName.split("\\.", -1);
        Field[] path = new Field[names.length];
        Class<?> current = type;
        for (int i = 0; i < names.length; i++) {
            for (Field field : of(current)) {
                if (field.getName().equals(names[i])) {
                    path[i] = field;
                    break;
                }
            }
            if (path[i] == null) {
                throw new IllegalArgumentException("Invalid field name '" + fieldName + "': class '"
                        + current.getSimpleName() + "' has no stored field '" + names[i] + "'.");
            }
            if (i < names.length - 1) {
                current = linkedClass(path[i]);
                if (current == null) {
                    throw new IllegalArgumentException("Invalid field name '" + fieldName + "': '"
                            + names[i] + "' is not a link to other objects.");
                }
            }
        }
        return path;
    }

    /**
     * The values found at the end of a path. A null link yields nothing; a list yields each of
     * its elements, so a condition on the path holds when it holds for any of them.
     */
    static List<Object> values(Object row, Field[] path) {
        List<Object> current = Collections.singletonList(row);
        for (int i = 0; i < path.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    continue;
                }
                Object value = get(path[i], object);
                if (i < path.length - 1 && value instanceof Collection) {
                    next.addAll((Collection<?>) value);
                } else if (i == path.length - 1 || value != null) {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    /**
     * The model class a field links to (a RealmObject field, or the element type of a RealmList
     * of RealmObjects), or null.
     */
    static Class<?> linkedClass(Field field) {
        Class<?> type = field.getType();
        if (RealmObject.class.isAssignableFrom(type)) {
            return type;
        }
        Type generic = field.getGenericType();
        if (List.class.isAssignableFrom(type) && generic instanceof ParameterizedType) {
            Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (element instanceof Class
                    && RealmObject.class.isAssignableFrom((Class<?>) element)) {
                return (Class<?>) element;
            }
        }
        return null;
    }

    /**
     * The class itself and every model class reachable through its links: a change to any of
     * them can change what a query on the class shows.
     */
    static Set<Class<?>> reachable(Class<?> type) {
        Set<Class<?>> found = REACHABLE.get(type);
        if (found == null) {
            found = new HashSet<>();
            Deque<Class<?>> todo = new ArrayDeque<>();
            todo.add(type);
            while (!todo.isEmpty()) {
                Class<?> current = todo.poll();
                if (found.add(current)) {
                    for (Field field : of(current)) {
                        Class<?> linked = linkedClass(field);
                        if (linked != null) {
                            todo.add(linked);
                        }
                    }
                }
            }
            found = Collections.unmodifiableSet(found);
            REACHABLE.put(type, found);
        }
        return found;
    }

    /**
     * The kind of value a field holds, as query conditions check it.
     */
    static String kind(Class<?> type) {
        if (type == String.class) {
            return "string";
        }
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class
                || type == Byte.class) {
            return "integer";
        }
        if (type == boolean.class || type == Boolean.class) {
            return "boolean";
        }
        if (type == double.class || type == Double.class || type == float.class
                || type == Float.class) {
            return "decimal";
        }
        if (type == Date.class) {
            return "date";
        }
        if (type == byte[].class) {
            return "binary";
        }
        if (RealmObject.class.isAssignableFrom(type)) {
            return "link";
        }
        if (List.class.isAssignableFrom(type)) {
            return "list";
        }
        return "other";
    }

    /**
     * Equality as Realm compares integers: an int field equals a Long argument of the same value.
     */
    static boolean sameValue(Object a, Object b) {
        if (isIntegral(a) && isIntegral(b)) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return Objects.equals(a, b);
    }

    /**
     * Sort order: null first, then numbers, strings, booleans and dates in their natural order.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /**
     * A stored copy of a plain value: dates and byte arrays are copied, as Realm does not share
     * them with the caller.
     */
    static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName()
                    + " needs a no-argument constructor to be copied into or out of Realm.", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e);
        }
    }

    private static boolean isIntegral(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte;
    }
}
