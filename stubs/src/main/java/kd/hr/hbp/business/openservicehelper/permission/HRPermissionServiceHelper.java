/*
 * Stand-in for the HR platform's permission helper: the admin orgs of the user, from the same
 * setting as PermissionServiceHelper.
 */
package kd.hr.hbp.business.openservicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class HRPermissionServiceHelper {
    public static AuthorizedOrgResult getAuthorizedAdminOrgSet(long userId, String appId, String entityNumber,
            String permItemId, String propKey) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, null, appId, entityNumber, permItemId);
        return new AuthorizedOrgResult(result.hasAllOrgPerm(), result.getHasPermOrgs());
    }
}
