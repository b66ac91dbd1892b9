/*
 * Stand-in for the platform's permission service. The user has every org, unless the setting
 * (system property) opmc.perm.orgs lists the org ids the user may use, comma separated.
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static final String ORGS_SETTING = "opmc.perm.orgs";

    public static HasPermOrgResult getAllPermOrgs(long userId, String viewType, String appId, String entityNumber,
            String permItemId) {
        String setting = System.getProperty(ORGS_SETTING, "").trim();
        if (setting.isEmpty()) {
            return new HasPermOrgResult(null);
        }
        List<Long> orgs = new ArrayList<>();
        for (String id : setting.split(",")) {
            orgs.add(Long.valueOf(id.trim()));
        }
        return new HasPermOrgResult(orgs);
    }
}
