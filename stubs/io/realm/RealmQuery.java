/*
 * Stand-in for Realm (io.realm): queries over the in-memory store. Not the Realm library.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Conditions on the stored objects of one class; all must hold. A field name may be a link path
 * ("stampHistory.id"); through a list the condition holds if it holds for any element. Field
 * names and value types are checked when the condition is added, as Realm does.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private final List<Condition> conditions;
    private final List<Order> orders;

    RealmQuery(Realm realm, Class<E> type) {
        this(realm, type, new ArrayList<Condition>(), new ArrayList<Order>());
    }

    private RealmQuery(Realm realm, Class<E> type, List<Condition> conditions, List<Order> orders) {
        this.realm = realm;
        this.type = type;
        this.conditions = conditions;
        this.orders = orders;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        // Case-insensitive matching here uses String.equalsIgnoreCase, which covers all of
        // Unicode, while Realm's Case.INSENSITIVE applies only to Latin-1 characters.
        boolean insensitive = casing == Case.INSENSITIVE;
        return add(fieldName, v -> v == null ? value == null
                : insensitive ? ((String) v).equalsIgnoreCase(value) : v.equals(value), "string");
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> ModelFields.sameValue(v, value), "integer");
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> ModelFields.sameValue(v, value), "integer");
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> ModelFields.sameValue(v, value), "boolean");
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        List<Long> accepted = new ArrayList<>(Arrays.asList(values));
        return add(fieldName, v -> {
            for (Long value : accepted) {
                if (ModelFields.sameValue(v, value)) {
                    return true;
                }
            }
            return false;
        }, "integer");
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required for contains.");
        }
        if (casing == Case.INSENSITIVE) {
            String lower = value.toLowerCase(Locale.ROOT);
            return add(fieldName, v -> v != null
                    && ((String) v).toLowerCase(Locale.ROOT).contains(lower), "string");
        }
        return add(fieldName, v -> v != null && ((String) v).contains(value), "string");
    }

    /**
     * Holds for a non-empty string, byte array or list.
     */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, v -> v instanceof String ? !((String) v).isEmpty()
                : v instanceof byte[] ? ((byte[]) v).length > 0
                : v instanceof Collection && !((Collection<?>) v).isEmpty(),
                "string", "binary", "list");
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * Sorts by the field, nulls first when ascending. A later sort takes precedence; earlier
     * ones order the ties.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field[] path = ModelFields.path(type, fieldName);
        String kind = ModelFields.kind(path[path.length - 1].getType());
        if (!Arrays.asList("string", "integer", "boolean", "decimal", "date").contains(kind)) {
            throw new IllegalArgumentException(
                    "Field '" + fieldName + "' holds " + kind + " values, which cannot be sorted.");
        }
        orders.add(new Order(path, sortOrder != Sort.DESCENDING));
        return this;
    }

    public long count() {
        realm.checkOpen();
        return evaluate().size();
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, copy(), true);
    }

    public E findFirst() {
        realm.checkOpen();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Returns empty, unloaded results at once; a task on the main looper loads them and calls
     * their change listeners.
     */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        // Async queries throw here on any thread but the main one, while Realm accepts them on any
        // thread that has a Looper.
        realm.checkMainThread("Async queries");
        RealmResults<E> results = new RealmResults<>(realm, copy(), false);
        Realm.post(results::load);
        return results;
    }

    Class<E> type() {
        return type;
    }

    /**
     * The stored objects that match, in store order unless sorted.
     */
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        for (E row : realm.store.all(type)) {
            if (matches(row)) {
                rows.add(row);
            }
        }
        for (Order order : orders) {
            rows.sort((a, b) -> order.compare(a, b));
        }
        return rows;
    }

    private boolean matches(E row) {
        for (Condition condition : conditions) {
            if (!condition.matches(row)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Results keep their own copy, so later conditions on this query do not change them.
     */
    private RealmQuery<E> copy() {
        return new RealmQuery<>(realm, type, new ArrayList<>(conditions), new ArrayList<>(orders));
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test, String... kinds) {
        Field[] path = ModelFields.path(type, fieldName);
        String kind = ModelFields.kind(path[path.length - 1].getType());
        if (!Arrays.asList(kinds).contains(kind)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' holds " + kind
                    + " values; this condition needs " + String.join(" or ", kinds) + ".");
        }
        conditions.add(new Condition(path, test));
        return this;
    }

    private static final class Condition {

        private final Field[] path;
        private final Predicate<Object> test;

        Condition(Field[] path, Predicate<Object> test) {
            this.path = path;
            this.test = test;
        }

        boolean matches(Object row) {
            for (Object value : ModelFields.values(row, path)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static final class Order {

        private final Field[] path;
        private final boolean ascending;

        Order(Field[] path, boolean ascending) {
            this.path = path;
            this.ascending = ascending;
        }

        int compare(Object a, Object b) {
            int result = ModelFields.compare(first(a), first(b));
            return ascending ? result : -result;
        }

        private Object first(Object row) {
            List<Object> values = ModelFields.values(row, path);
            return values.isEmpty() ? null : values.get(0);
        }
    }
}
