/*
 * Reads one pmd_orgperffile record by primary key, loading only the id, adminorg id, name and
 * number, company, org, orgtype id and name, number and assessstatus columns.
 */
package kd.opmc.pmd.business.domain.orgperf.entityservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.OpmcEntityService;

public class OrgPerffileEntityService extends OpmcEntityService {

    /**
     * One helper bound to pmd_orgperffile is shared by every instance and handed to the base class
     * through getServiceHelper.
     */
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper(
            "pmd_orgperffile");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public DynamicObject queryOrgPerffileByPk(Long pk) {
        return queryOriginalOne(
                "id,adminorg.id,adminorg.name,adminorg.number,company.id,org.id," +
                        "orgtype.id,orgtype.name,number,assessstatus", pk);
    }

}
