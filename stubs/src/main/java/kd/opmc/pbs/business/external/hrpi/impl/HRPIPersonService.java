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
    private static final String[] PERSON_KEYS = {"id", "name", "number"};

    public HRPIPersonService() {
    }

    @Override
    public Map<String, Object> getPersonBaseInfo(Long personId) {
        DynamicObject row = DataStore.find("hrpi_person", personId);
        return row == null ? new LinkedHashMap<>() : DepempServiceImpl.toMap(row, PERSON_KEYS);
    }
}
