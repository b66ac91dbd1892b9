/*
 * Stand-in for the sibling module's person sync service: the rows of the given entity in the
 * stand-in store that match the filter (all fields; never null).
 */
package kd.opmc.pbs.business.external.hrpi.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.external.hrpi.IHRPIPersonSyncService;

public class IHRPIPersonSyncServiceImpl implements IHRPIPersonSyncService {

    public IHRPIPersonSyncServiceImpl() {
    }

    @Override
    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entityNumber) {
        return new HRBaseServiceHelper(entityNumber).query(fields, new QFilter[]{filter});
    }
}
