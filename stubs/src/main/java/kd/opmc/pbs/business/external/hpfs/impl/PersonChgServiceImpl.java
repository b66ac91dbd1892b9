/*
 * Stand-in for the sibling module's personnel-change service: answers from the hpfs_chgrecord
 * row in the stand-in store and its "entryentity" rows (person, employee, depemp with their change
 * modes, and the flow type). No row: {"data": {}}.
 */
package kd.opmc.pbs.business.external.hpfs.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.opmc.pbs.business.external.hpfs.IPersonChgService;

public class PersonChgServiceImpl implements IPersonChgService {

    public PersonChgServiceImpl() {
    }

    /** data: chgCategoryId, effectTime (epoch millis) and one item per entry row in data.data. */
    @Override
    public Map<String, Object> getChgInfoByRecordId(Long recordId) {
        Map<String, Object> data = new LinkedHashMap<>();
        DynamicObject record = DataStore.find("hpfs_chgrecord", recordId);
        if (record != null) {
            ArrayList<Map<String, Map<String, Object>>> entries = new ArrayList<>();
            for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
                Map<String, Map<String, Object>> item = new LinkedHashMap<>();
                item.put("hrpi_person", change(entry, "person", "personchgmode"));
                item.put("hrpi_employee", change(entry, "employee", "employeechgmode"));
                if (entry.getLong("depemp") != 0L) {
                    Map<String, Object> depemp = change(entry, "depemp", "depempchgmode");
                    depemp.put("flowtype", entry.getString("flowtype"));
                    item.put("hrpi_depemp", depemp);
                }
                entries.add(item);
            }
            Date effectTime = record.getDate("effecttime");
            data.put("chgCategoryId", record.get("chgcategory_id"));
            data.put("effectTime", effectTime == null ? null : effectTime.getTime());
            data.put("data", entries);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", data);
        return result;
    }

    /** data.data: one {entity, idafter} item per person, employee and depemp set on an entry row. */
    @Override
    public Map<String, Object> getChgInfoDetailByRecordId(Long recordId) {
        Map<String, Object> data = new LinkedHashMap<>();
        DynamicObject record = DataStore.find("hpfs_chgrecord", recordId);
        if (record != null) {
            List<Map<String, Object>> details = new ArrayList<>();
            for (DynamicObject entry : record.getDynamicObjectCollection("entryentity")) {
                for (String field : new String[]{"person", "employee", "depemp"}) {
                    if (entry.getLong(field) != 0L) {
                        Map<String, Object> detail = new LinkedHashMap<>();
                        detail.put("entity", "hrpi_" + field);
                        detail.put("idafter", entry.getLong(field));
                        details.add(detail);
                    }
                }
            }
            data.put("data", details);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> change(DynamicObject entry, String field, String modeField) {
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("boid", entry.get(field + "_id"));
        change.put("chgmode", entry.getString(modeField));
        return change;
    }
}
