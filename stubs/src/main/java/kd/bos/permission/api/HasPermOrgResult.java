/*
 * Stand-in for the platform's permission result: all orgs, or the listed org ids.
 */
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {
    private final List<Long> hasPermOrgs;

    /** null: the user has every org. */
    public HasPermOrgResult(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return hasPermOrgs == null;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    @Override
    public String toString() {
        return hasAllOrgPerm() ? "all orgs" : "orgs " + hasPermOrgs;
    }
}
