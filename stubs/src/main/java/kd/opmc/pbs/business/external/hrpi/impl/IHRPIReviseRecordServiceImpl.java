/*
 * Stand-in for the sibling module's revise-record service: answers from the hrpi_reviserecord
 * rows in the stand-in store with the given ids and entity number, in the order of the ids. Each
 * row gives one item of data.reviseBoList, with its revise date as the one revise log.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.opmc.pbs.business.external.hrpi.IHRPIReviseRecordService;

public class IHRPIReviseRecordServiceImpl implements IHRPIReviseRecordService {

    public IHRPIReviseRecordServiceImpl() {
    }

    @Override
    public Map<String, Object> queryAndCompareReviseLog(String entityNumber, List<Long> reviseRecordIds) {
        List<Map<String, Object>> reviseBoList = new ArrayList<>();
        if (reviseRecordIds != null) {
            for (Long id : reviseRecordIds) {
                DynamicObject row = DataStore.find("hrpi_reviserecord", id);
                if (row == null || !Objects.equals(entityNumber, row.getString("entitynumber"))) {
                    continue;
                }
                Map<String, Object> log = new LinkedHashMap<>();
                log.put("reviseDate", row.getDate("revisedate"));
                List<Map<String, Object>> reviseLogList = new ArrayList<>();
                reviseLogList.add(log);
                Map<String, Object> bo = new LinkedHashMap<>();
                bo.put("person", row.get("person_id"));
                bo.put("employee", row.get("employee_id"));
                bo.put("depemp", row.get("depemp_id"));
                bo.put("empPosOrgRel", row.get("empposorgrel_id"));
                bo.put("reviseLogList", reviseLogList);
                reviseBoList.add(bo);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reviseBoList", reviseBoList);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
