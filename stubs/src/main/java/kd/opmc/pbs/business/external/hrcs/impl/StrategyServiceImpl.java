/*
 * Stand-in for the sibling module's strategy service: an admin org's performance org is the
 * "perforg" of its haos_adminorg row in the stand-in store; 0 when there is none.
 */
package kd.opmc.pbs.business.external.hrcs.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.opmc.pbs.business.external.hrcs.IStrategyService;

public class StrategyServiceImpl implements IStrategyService {

    public StrategyServiceImpl() {
    }

    @Override
    public Long getPerfOrgId(Long adminOrgId) {
        DynamicObject org = DataStore.find("haos_adminorg", adminOrgId);
        return org == null ? 0L : org.getLong("perforg");
    }
}
