/*
 * Stand-in for the HR platform's entity helper: reads and writes one entity's rows in the
 * stand-in store (DataStore). Results are copies of the matching rows with all their fields, id
 * included; saving a row with no id gives it a new one.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * The select fields are ignored here, so each matching row comes back whole, while the
     * platform's query loads only the listed fields.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : DataStore.rows(entityName)) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.matches(row))) {
                result.add(DataStore.copy(row));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /** orderBy: "field [asc|desc]", comma separated. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(selectFields, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                // Values compare here as text, so 10 sorts before 9, unlike the platform's order
                // by, which sorts numbers and dates by value.
                Comparator<DynamicObject> one = Comparator.comparing(row -> String.valueOf(row.get(words[0])));
                order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
            }
            Arrays.sort(rows, order);
        }
        return rows;
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("*", filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query("*", new QFilter[]{new QFilter("id", "in", pks)});
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject[] rows = loadDynamicObjectArray(new Object[]{pk});
        return rows.length > 0 ? rows[0] : null;
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return query("id", filters).length > 0;
    }

    public int count(String entityNumber, QFilter[] filters) {
        return new HRBaseServiceHelper(entityNumber).query("id", filters).length;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public Object saveOne(DynamicObject row) {
        DataStore.save(row);
        return row;
    }

    public Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            DataStore.save(row);
        }
        return rows;
    }

    public Object[] save(DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.rows(entityName).removeIf(row -> Arrays.stream(filters).allMatch(f -> f.matches(row)));
    }
}
