/*
 * Looks up one pmd_orgperffile record by id by delegating to a new OrgPerffileEntityService that
 * is created on every call.
 */
package kd.opmc.pmd.business.domain.orgperf.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pmd.business.domain.orgperf.entityservice.OrgPerffileEntityService;

public class OrgPerffileDomainService {
    public DynamicObject queryOrgPerffileById(Long perffileId) {
        return new OrgPerffileEntityService().queryOrgPerffileByPk(perffileId);
    }
}
