/*
 * Stand-in for the sibling module's data-permission service: no rule (null) when the user has
 * every org (PermissionServiceHelper), else "affiliateadminorg in <the user's org ids>".
 */
package kd.opmc.pbs.business.external.hrcs.impl;

import java.util.LinkedHashSet;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.opmc.pbs.business.external.hrcs.IHRCSDataPermissionService;

public class HRCSDataPermissionServiceImpl implements IHRCSDataPermissionService {

    public HRCSDataPermissionServiceImpl() {
    }

    @Override
    public QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Object param) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, null, appId, entityNumber, permItemId);
        if (result.hasAllOrgPerm()) {
            return null;
        }
        return new QFilter("affiliateadminorg", "in", new LinkedHashSet<>(result.getHasPermOrgs()));
    }
}
