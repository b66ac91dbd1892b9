/*
 * Domain operations on period employees (hrpi_depemp), delegating to a fresh
 * PerffileDepempEntityService instance.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pmd.business.domain.perffile.entityservice.PerffileDepempEntityService;

public class PerffileDepempDomainService {

    /**
     * 根据周期员工id查询周期员工
     * @param ids 周期员工id 列表
     * @return 周期员工数组
     */
    public DynamicObject[] queryDepempByIds(List<Long> ids) {
        return new PerffileDepempEntityService().queryDepempByIds(ids);
    }
}
