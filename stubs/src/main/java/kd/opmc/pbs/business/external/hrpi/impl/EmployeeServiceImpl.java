/*
 * Stand-in for the sibling module's employee service: answers from the hrpi_employee,
 * hrpi_empjobrel and hrpi_empentrel rows in the stand-in store. Maps carry reference fields as
 * "<field>_id".
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;

public class EmployeeServiceImpl implements IEmployeeService {
    private static final String[] JOBREL_KEYS = {"id", "employee_id", "job_id", "jobseq_id", "jobfamily_id",
            "jobclass_id", "joblevel_id", "jobgrade_id", "startdate", "enddate", "bsed", "bsled"};
    private static final String[] EMPLOYEE_KEYS = {"id", "person_id", "empnumber", "startdate", "enddate",
            "laborrelstatus_id"};
    private static final String[] EMPENTREL_KEYS = {"id", "employee_id", "enddate"};

    public EmployeeServiceImpl() {
    }

    @Override
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds) {
        return listEmpJobRel(employeeIds, null);
    }

    /** {"success": true, "data": employee id -> list of its job relations (those the filter lets through)}. */
    @Override
    public Map<String, Object> listEmpJobRel(List<Long> employeeIds, QFilter filter) {
        Map<Long, List<Map<String, Object>>> data = new LinkedHashMap<>();
        if (employeeIds != null && !employeeIds.isEmpty()) {
            QFilter[] filters = {new QFilter("employee", "in", employeeIds), filter};
            for (DynamicObject row : new HRBaseServiceHelper("hrpi_empjobrel").query("*", filters)) {
                data.computeIfAbsent(row.getLong("employee"), k -> new ArrayList<>()).add(DepempServiceImpl.toMap(row, JOBREL_KEYS));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /** The employee's first employment relation, or null. */
    @Override
    public Map<String, Object> getEmpentrel(Long employeeId) {
        if (employeeId == null) {
            return null;
        }
        DynamicObject[] rows = new HRBaseServiceHelper("hrpi_empentrel")
                .query("*", new QFilter[]{new QFilter("employee", "=", employeeId)});
        return rows.length == 0 ? null : DepempServiceImpl.toMap(rows[0], EMPENTREL_KEYS);
    }

    @Override
    public Map<String, Object> getEmployee(Long employeeId) {
        DynamicObject row = DataStore.find("hrpi_employee", employeeId);
        return row == null ? new LinkedHashMap<>() : DepempServiceImpl.toMap(row, EMPLOYEE_KEYS);
    }
}
