/*
 * Stand-in for the HR platform's remote micro-service call. Serves the three calls the module
 * makes: the user's authorized admin orgs (HRPermissionServiceHelper), the business units of admin
 * orgs (each org's "perforg" in haos_adminorg) and employees by id (hrpi_employee rows). Any other
 * call is refused.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.openservicehelper.permission.HRPermissionServiceHelper;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        String call = appId + "." + serviceName + "." + methodName;
        switch (call) {
            case "hrcs.IHRCSBizDataPermissionService.getAuthorizedAdminOrgsF7":
                return HRPermissionServiceHelper.getAuthorizedAdminOrgSet((Long) args[0], (String) args[1],
                        (String) args[2], (String) args[3], (String) args[4]);
            case "hrcs.IHRCSStrategyService.getHrBuByBusinessType":
                return getHrBuByBusinessType((Map<?, ?>) args[0]);
            case "hrpi.IHRPIEmployeeService.getEmployeeStatus":
                return getEmployeeStatus((List<?>) args[0]);
            default:
                throw new IllegalArgumentException("service not available: " + call);
        }
    }

    /** One {"orgId", "buId"} per admin org (the map's keys) that has a performance org. */
    private static List<Map<String, Long>> getHrBuByBusinessType(Map<?, ?> orgId2BusinessType) {
        List<Map<String, Long>> result = new ArrayList<>();
        for (Object orgId : orgId2BusinessType.keySet()) {
            DynamicObject org = DataStore.find("haos_adminorg", ((Number) orgId).longValue());
            if (org != null && org.getLong("perforg") != 0L) {
                Map<String, Long> bu = new LinkedHashMap<>();
                bu.put("orgId", org.getLong("id"));
                bu.put("buId", org.getLong("perforg"));
                result.add(bu);
            }
        }
        return result;
    }

    private static Map<Long, DynamicObject> getEmployeeStatus(List<?> employeeIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        QFilter filter = new QFilter("id", "in", employeeIds);
        for (DynamicObject row : new HRBaseServiceHelper("hrpi_employee").query("*", new QFilter[]{filter})) {
            result.put(row.getLong("id"), row);
        }
        return result;
    }
}
