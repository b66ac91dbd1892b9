/*
 * Stand-in for the sibling module's employment-stint service: answers from the hrpi_depemp and
 * hrpi_empposorgrel rows in the stand-in store. A stint's relation is its current version
 * (iscurrentversion "1"); maps carry reference fields as "<field>_id" and are empty when no row
 * is found. listDepEmpInfo refuses (success false) a request with an item that has no person number.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IDepempService;

public class DepempServiceImpl implements IDepempService {
    private static final String[] ORGREL_KEYS = {"id", "boid", "person_id", "employee_id", "depemp_id", "adminorg_id",
            "company_id", "position_id", "postype_id", "job_id", "startdate", "enddate", "bsed"};
    private static final String[] DEPEMP_KEYS = {"id", "person_id", "employee_id", "adminorg_id", "position_id",
            "startdate", "enddate"};

    public DepempServiceImpl() {
    }

    @Override
    public List<DynamicObject> listDataEmpOrgrelDys(List<Long> depempIds) {
        if (depempIds == null || depempIds.isEmpty()) {
            return new ArrayList<>();
        }
        QFilter filter = new QFilter("depemp", "in", depempIds);
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empposorgrel").query("*", new QFilter[]{filter});
        return new ArrayList<>(Arrays.asList(rows));
    }

    @Override
    public Map<String, Object> getDataEmpOrgrel(Long depempId) {
        return getEmpOrgrel(depempId);
    }

    /** The first current relation of the stint. */
    @Override
    public Map<String, Object> getEmpOrgrel(Long depempId) {
        if (depempId == null) {
            return new LinkedHashMap<>();
        }
        List<DynamicObject> rows = listDataEmpOrgrelDys(Arrays.asList(depempId));
        return rows.isEmpty() ? new LinkedHashMap<>() : toMap(rows.get(0), ORGREL_KEYS);
    }

    @Override
    public Map<String, Object> getDepemp(Long depempId) {
        DynamicObject row = DataStore.find("hrpi_depemp", depempId);
        return row == null ? new LinkedHashMap<>() : toMap(row, DEPEMP_KEYS);
    }

    /** One list of hrpi_depemp rows per request that matches any (person number, admin org, position). */
    @Override
    public Map<String, Object> listDepEmpInfo(List<Map<String, Object>> request) {
        Map<String, List<DynamicObject>> data = new LinkedHashMap<>();
        if (request != null && request.stream().anyMatch(item -> item.get("number") == null)) {
            Map<String, Object> refused = new LinkedHashMap<>();
            refused.put("success", Boolean.FALSE);
            refused.put("message", "person number is required");
            return refused;
        }
        if (request != null) {
            DynamicObject[] depemps = new HRBaseServiceHelper("hrpi_depemp").query("*", null);
            for (Map<String, Object> item : request) {
                Object number = item.get("number");
                Object adminOrg = item.get("adminorg");
                Object position = item.get("position");
                List<DynamicObject> found = new ArrayList<>();
                for (DynamicObject row : depemps) {
                    if (number != null && number.toString().equals(row.getString("person.number"))
                            && sameId(row.getLong("adminorg"), adminOrg)
                            && (position == null || sameId(row.getLong("position"), position))) {
                        found.add(row);
                    }
                }
                if (!found.isEmpty()) {
                    data.put(number + "|" + adminOrg + "|" + position, found);
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    private static boolean sameId(long id, Object value) {
        return value instanceof Number && ((Number) value).longValue() == id;
    }

    /** The row's values under the given keys ("<field>_id" for a reference's id). */
    static Map<String, Object> toMap(DynamicObject row, String[] keys) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, row.get(key));
        }
        return map;
    }
}
