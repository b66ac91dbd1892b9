/*
 * Stand-in for the platform's query filter: property, operator (=, !=, in, <=, >=) and value.
 * and(...) joins a condition onto the filter it is called on and returns it. matches(row) is how
 * the stand-in store applies it: ids compare by value, booleans as "1"/"0", dates by time.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public Object getValue() {
        return value;
    }

    public boolean matches(DynamicObject row) {
        if (!test(row.get(property))) {
            return false;
        }
        return ands.stream().allMatch(filter -> filter.matches(row));
    }

    private boolean test(Object actual) {
        // Only =, !=, <>, in, <= and >= are handled here, and any other operator throws. The
        // platform's QFilter also accepts operators such as >, <, like and not in.
        switch (cp.trim().toLowerCase()) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return values != null && values.stream().anyMatch(v -> same(actual, v));
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            default:
                throw new IllegalArgumentException("operator not supported: " + cp);
        }
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getLong("id"));
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return String.valueOf(((Number) v).longValue());
        }
        return v;
    }

    private static boolean same(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        return x == null ? y == null : x.equals(y);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x instanceof String && y instanceof String) {
            try {
                return Long.compare(Long.parseLong((String) x), Long.parseLong((String) y));
            } catch (NumberFormatException e) {
                return ((String) x).compareTo((String) y);
            }
        }
        return ((Comparable) x).compareTo(y);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (ands.isEmpty() ? "" : " and " + ands);
    }
}
