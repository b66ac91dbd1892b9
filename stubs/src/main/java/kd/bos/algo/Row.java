/*
 * Stand-in for the platform's result row: column values by label, case-insensitive.
 */
package kd.bos.algo;

import java.util.Map;

/**
 * Lowercases labels before lookup, so keys must be lowercase.
 */
public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : value.toString();
    }
}
