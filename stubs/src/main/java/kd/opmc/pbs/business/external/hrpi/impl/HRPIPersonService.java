/*
 * Stand-in for the sibling module's person service: a person's id, name and number from the
 * hrpi_person row in the stand-in store; an empty map when there is none.
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.opmc.pbs.business.external.hrpi.IHRPIPersonService;

public class HRPIPersonService implements IHRPIPersonService {

    public HRPIPersonService() {
    }

    @Override
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        Map<String, Object> map = new LinkedHashMap<>();
        DynamicObject row = DataStore.find("hrpi_person", personId);
        if (row != null) {
            map.put("id", row.get("id"));
            map.put("name", row.get("name"));
            map.put("number", row.get("number"));
        }
        return map;
    }
}
