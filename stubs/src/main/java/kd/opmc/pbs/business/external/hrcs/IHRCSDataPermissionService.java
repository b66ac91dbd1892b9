/*
 * Stand-in for the sibling module's facade over the HR data-permission service: the data rule
 * limiting what a user may see of an entity.
 */
package kd.opmc.pbs.business.external.hrcs;

import kd.bos.orm.query.QFilter;

public interface IHRCSDataPermissionService {

    QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Object param);
}
