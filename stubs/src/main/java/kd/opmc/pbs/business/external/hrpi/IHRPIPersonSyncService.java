/*
 * Stand-in for the sibling module's facade over the HR person sync service: filtered look-ups of
 * an HR entity's rows.
 */
package kd.opmc.pbs.business.external.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IHRPIPersonSyncService {

    DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entityNumber);
}
