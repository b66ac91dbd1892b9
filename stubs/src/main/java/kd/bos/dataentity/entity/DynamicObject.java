/*
 * Stand-in for the platform's data row. A map of field values that knows its entity. Dotted paths
 * ("person.number") and "x_id" keys read through reference fields ("x_id" is 0 for an empty
 * reference, as the platform's queries give); a reference field holds an id (Long) or a row, and
 * an id is resolved to the referenced entity's row in the DataStore using the entity metadata
 * (MainEntityType).
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** The stored field names and values, in the order they were first set. */
    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String field = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object value = values.get(field);
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).get(rest);
            }
            if ("id".equals(rest)) {
                return value;
            }
            DynamicObject ref = getDynamicObject(field);
            return ref == null ? null : ref.get(rest);
        }
        if (name.endsWith("_id")) {
            return getLong(name.substring(0, name.length() - 3));
        }
        return null;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    /** 0 for null; the id of a referenced row. */
    public long getLong(String name) {
        Long id = idOf(get(name));
        return id == null ? 0L : id;
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject || value == null) {
            return (DynamicObject) value;
        }
        String refEntity = MainEntityType.of(entityName).getRefEntity(name);
        return refEntity == null ? null : DataStore.find(refEntity, idOf(value));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (value == null) {
            value = new DynamicObjectCollection(name);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    private static Long idOf(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Long.valueOf((String) value);
        }
        return null;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
