/*
 * Reads period-employee (hrpi_depemp) records through one static HRBaseServiceHelper, which the
 * OpmcEntityService base also receives through getServiceHelper.
 */
package kd.opmc.pmd.business.domain.perffile.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pbs.business.domain.OpmcEntityService;

public class PerffileDepempEntityService extends OpmcEntityService {
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hrpi_depemp");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    /**
     * 根据周期员工id查询周期员工
     */
    public DynamicObject[] queryDepempByIds(List<Long> ids) {
        return HELPER.query("id,adminorg,person,employee", new QFilter[]{new QFilter("id", "in", ids)});
    }
}
