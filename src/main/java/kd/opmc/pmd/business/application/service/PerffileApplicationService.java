/*
 * Application-layer facade over PerffileDomainService. Each method creates a new domain service
 * and forwards its arguments and result unchanged, so query behaviour, filtering and null handling
 * all come from the domain service, and this class keeps no state.
 */
package kd.opmc.pmd.business.application.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

public class PerffileApplicationService {

    /**
     * 根据任职资格档案主键id, 查询任职资格档案
     * 
     * @param selectFields 查询字段, 示例: number, name 或 * (*代表查询所有字段)
     * @param ids 任职资格id
     */
    public DynamicObject[] getPerffileListByIds(String selectFields, List<Long> ids) {
        // selectFields is passed through as a field-list string such as "number,name" or "*".
        // Nothing here checks for null or empty ids.
        return new PerffileDomainService().getPerffileListByIds(selectFields, ids);
    }

    /**
     * 根据任职资格档案主键id, 查询任职资格档案
     * 
     * @param ids 任职资格档案主键id
     */
    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return new PerffileDomainService().loadDynamicObjectArray(ids);
    }

    /**
     * 判断业务对象在任职资格档案中是否存在
     * 
     * @param filters 过滤的字段
     */
    public boolean isExists(QFilter[] filters) {
        // Both isExists overloads forward to the domain overload of the same shape; they differ
        // only in whether one filter or an array of filters is passed.
        return new PerffileDomainService().isExists(filters);
    }

    /**
     * 判断业务对象在任职资格档案中是否存在
     * 
     * @param filter 过滤的字段
     */
    public boolean isExists(QFilter filter) {
        return new PerffileDomainService().isExists(filter);
    }

    /**
     * 根据任职资格id,进行废弃档案
     *
     * @param idList 任职资格id
     */
    public void abandonPerffile(ArrayList<Long> idList) {
        new PerffileDomainService().abandonPerffile(idList);
    }

    /**
     * 根据任职资格档案ids删除任职资格档案
     *
     * @param idList [ Long类型 ]
     */
    public void deleteSalaryfile(ArrayList<Long> idList) {
        // Forwards to PerffileDomainService.deletePerffile with the same id list, so perffile
        // deletion is reached through this method name.
        new PerffileDomainService().deletePerffile(idList);
    }

    /**
     * 根据过滤条件和初始字段，查询动态实体数据集合。
     *
     * @param selectFields 选择的字段 示例: number, name 或 * (*代表查询所有字段)
     * @param filters 过滤条件
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return new PerffileDomainService().query(selectFields, filters);
    }
}
