/*
 * Fetches person-organization records from the HR person-info service for a batch of people and
 * groups them by person number joined with admin org id. The array overload turns form rows into
 * plain maps and hands them to the list overload. The list overload builds request maps, calls the
 * service and flattens the lists in the response into one list before grouping. An empty input, an
 * unsuccessful call or empty data all give an empty map, never null.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.opmc.pbs.business.external.hrpi.IDepempService;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;

import org.apache.commons.collections.MapUtils;

/**
 * 任职档案导入
 */
public class PerfFileImportDomainService {

    /**
     * Each row becomes a map under the keys personNumber, adminOrgId and positionId, which are
     * exactly the keys the list overload reads.
     */
    public Map<String, List<DynamicObject>> getDepEmpList(DynamicObject[] dys) {
        List<Map<String, Object>> depEmpList = new ArrayList<Map<String, Object>>(16);
        for (DynamicObject dy : dys) {
            Map<String, Object> depEmpDyTmp = new HashMap<>(3);
            depEmpDyTmp.put("personNumber", dy.getString("person.number")); // 人员编号
            depEmpDyTmp.put("adminOrgId", dy.getLong("adminorg.id")); // 行政组织
            // A position id of 0 is sent as null, so the request carries no position instead of a
            // zero id.
            depEmpDyTmp.put("positionId", 0L == dy.getLong("position.id") ? null : dy.getLong("position.id")); // 职位
            depEmpList.add(depEmpDyTmp);
        }
        return getDepEmpList(depEmpList);
    }

    /**
     * 调组织人力服务，获取属人属组织对象数据
     * @param dys 人员信息 字段:personNumber,adminOrgId,positionId
     * @return Map<String, List<DynamicObject>> 按人员编号和行政组织分组后的数据
     */
    public Map<String, List<DynamicObject>> getDepEmpList(List<Map<String, Object>> dys) {
        Map<String, List<DynamicObject>> depDyMap = new HashMap<>(16);
        if (null == dys || dys.isEmpty()) {
            return depDyMap;
        }
        List<Map<String, Object>> requestList = Lists.newArrayListWithCapacity(10);
        List<DynamicObject> depList = Lists.newArrayListWithCapacity(10);
        for (Map<String, Object> dy : dys) {
            Map<String, Object> requestMap = Maps.newHashMapWithExpectedSize(16);
            // Renames the keys to number, adminorg and position for the service request; a missing
            // key is simply sent as null.
            requestMap.put("number", dy.get("personNumber"));
            requestMap.put("adminorg", dy.get("adminOrgId"));
            requestMap.put("position", dy.get("positionId"));
            requestList.add(requestMap);
        }
        IDepempService depEmpService = new DepempServiceImpl();
        Map<String, Object> depEmpMap = depEmpService.listDepEmpInfo(requestList);
        if(!MapUtils.getBoolean(depEmpMap, "success")){
            return depDyMap;
        }
        Map data = MapUtils.getMap(depEmpMap, "data");
        if (HRObjectUtils.isEmpty(data)) {
            return depDyMap;
        }
        // The keys of data are ignored: records under every key are merged into one list, and each
        // value is assumed to be a List of DynamicObject.
        for (Object value : data.values()) {
            for (Object o : (List) value) {
                depList.add((DynamicObject)o);
            }
        }
        // The key is the person number followed directly by the org id with no separator, e.g.
        // "E001" and 123 give "E001123"; callers must build the same string to look a person up.
        return depList.stream().collect(Collectors.groupingBy(dy -> dy.getString("person.number") + dy.getLong("adminorg.id")));
    }
}
