/*
 * Stand-in for the platform's database behind the ORM: one in-memory store, entity name -> rows.
 * Every stand-in that reads or writes records goes through it. Rows are copied in and out, so a
 * caller's object changes the store only when it is saved. snapshot/restore serve TX rollback.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class DataStore {
    private static Map<String, List<DynamicObject>> tables = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);

    private DataStore() {
    }

    /** The stored rows of an entity (live list: callers copy before handing rows out). */
    public static synchronized List<DynamicObject> rows(String entity) {
        return tables.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public static synchronized DynamicObject find(String entity, Long id) {
        if (id == null) {
            return null;
        }
        for (DynamicObject row : rows(entity)) {
            if (row.getLong("id") == id) {
                return copy(row);
            }
        }
        return null;
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Inserts or replaces the row by id; a row with no id gets a new one. Returns the id. */
    public static synchronized long save(DynamicObject row) {
        long id = row.getLong("id");
        if (id == 0L) {
            id = newId();
            row.set("id", id);
        }
        List<DynamicObject> list = rows(row.getEntityName());
        DynamicObject stored = copy(row);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLong("id") == id) {
                list.set(i, stored);
                return id;
            }
        }
        list.add(stored);
        return id;
    }

    /** Seeds one row from field, value, field, value... and returns it as stored. */
    public static DynamicObject insert(String entity, Object... fieldValues) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        save(row);
        return row;
    }

    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    public static synchronized Map<String, List<DynamicObject>> snapshot() {
        Map<String, List<DynamicObject>> copy = new HashMap<>();
        tables.forEach((entity, list) -> {
            List<DynamicObject> rows = new ArrayList<>();
            list.forEach(row -> rows.add(copy(row)));
            copy.put(entity, rows);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, List<DynamicObject>> snapshot) {
        tables = snapshot;
    }

    /** A deep copy: entry collections are copied row by row. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getEntityName());
        source.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = target.getDynamicObjectCollection(name);
                ((DynamicObjectCollection) value).forEach(entry -> entries.add(copy(entry)));
            } else {
                target.set(name, value);
            }
        });
        return target;
    }
}
