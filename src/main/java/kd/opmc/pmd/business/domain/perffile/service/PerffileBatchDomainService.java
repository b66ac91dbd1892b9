/*
 * Reads person-position-organization relations for batch work on performance files, limited to the
 * admin orgs the current user may access. getEmpPosorgrel and queryEmpPosorgrelCount first resolve
 * the permitted org set through the hrcs permission service. They then query hrpi_empposorgrel for
 * current-version records with business status 1, narrowed to those orgs and to the caller's
 * filters. The other methods wrap remote calls for HR business units and employee status, offer an
 * unrestricted relation query, and build progress data for a batch.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.opmc.pbs.business.external.hrpi.IHRPIPersonSyncService;
import kd.opmc.pbs.business.external.hrpi.impl.IHRPIPersonSyncServiceImpl;
import kd.opmc.pmd.business.domain.perffile.entity.RosterProgressInfo;

public class PerffileBatchDomainService {
    private static final Log LOG = LogFactory.getLog(PerffileBatchDomainService.class);

    private static final HRBaseServiceHelper HRPI_EMPPOSORGREL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    /**
     * Returns null when the current user holds permission on all orgs. Otherwise it returns the
     * permitted org ids, or an empty set if the service gives no list.
     */
    public Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, String propKey) {
        Long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgsF7", new Object[]{userId, appId, entityNumber, permItemId, propKey});
        if (result.isHasAllOrgPerm()) {
            return null;
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        return hasPermOrgs != null ? new HashSet<>(hasPermOrgs) : new HashSet<>(16);
    }

    /**
     * 业务对象关联的业务主体取值
     *
     * @param orgIdList 行政组织id
     */
    public List<Map<String, Long>> getHrBuByBusinessType(List<Long> orgIdList) {
        List<Map<String, Long>> resultList = new ArrayList<>();
        if (CollectionUtils.isEmpty(orgIdList)) {
            return resultList;
        }
        long startTime = System.currentTimeMillis();
        Map<Long, Set<Long>> orgId2BusinessType = new HashMap<>(16);
        Set<Long> businessFieldSet = new HashSet<>();
        // Every org id is mapped to this same single-element set instance, so changing it would
        // change every entry.
        businessFieldSet.add(106010L);
        orgIdList.forEach(orgId -> orgId2BusinessType.put(orgId, businessFieldSet));
        Long businessObjectId = 1010L;

        // The empty list created above is replaced by whatever the remote strategy service
        // returns.
        resultList = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, businessObjectId});

        String logStr = MessageFormat.format(
                "IHRCSStrategyService-->getHrBuByBusinessType input orgId2BusinessType:{0},businessObjectId:{1},"
                        + "orgIdList:{2}output list:{3}",
                orgId2BusinessType, businessObjectId, orgIdList, resultList);
        LOG.info(logStr);
        // Elapsed time in milliseconds since startTime, which covers only the remote call and the
        // first log line.
        String logStrTime = MessageFormat.format("IHRCSStrategyService-->getHrBuByBusinessType cost time:{0}",
                System.currentTimeMillis() - startTime);
        LOG.info(logStrTime);
        return resultList;
    }

    public Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        LOG.info("HRApplicationService-->getEmployeeStatus-->employeeIds:{}", employeeIds);
        return (Map<Long, DynamicObject>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "getEmployeeStatus", new Object[]{employeeIds});
    }

    /**
     * Queries through the entity helper directly, with no org-permission restriction, unlike
     * getEmpPosorgrel.
     */
    public DynamicObject[] empPosOrgRelQueryByFilter(String selectProperties, QFilter[] filters, String orderBy) {
        return HRPI_EMPPOSORGREL_HELPER.query(selectProperties, filters, orderBy);
    }

    /**
     * 根据行政组织集合和过滤条件查询人员调配
     *
     * @param adminOrgSet 人员业务范围有权限行政组织id集合
     * @param qFilterList 源过滤条件
     * @return 人员调配信息
     */
    private DynamicObject[] queryEmpPosorgrel(Set<Long> adminOrgSet, List<QFilter> qFilterList) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        // A null set (every org) leaves the query without an org filter; an empty set matches no
        // relation.
        if (adminOrgSet != null) {
            qFilter.and(new QFilter("adminorg", "in", adminOrgSet));
        }
        String fields = "id,employee,depemp,adminorg";
        // Each caller filter is ANDed onto the base filter; qFilterList must not be null or the
        // loop throws NullPointerException.
        for (QFilter filter : qFilterList) {
            qFilter.and(filter);
        }
        IHRPIPersonSyncService personSyncService = new IHRPIPersonSyncServiceImpl();
        return personSyncService.listFieldsFilterInfo(fields, qFilter, "hrpi_empposorgrel");

    }
    /**
     * 根据行政组织集合和过滤条件查询人员调配总数
     *
     * @param adminOrgSet 人员业务范围有权限行政组织id集合
     * @param qFilterList 源过滤条件
     * @return 查询人员调配总数
     */
    private int queryEmpPosorgrelCount(Set<Long> adminOrgSet, List<QFilter> qFilterList) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        if (adminOrgSet != null) {
            qFilter.and(new QFilter("adminorg", "in", adminOrgSet));
        }
        String fields = "id";
        for (QFilter filter : qFilterList) {
            qFilter.and(filter);
        }
        IHRPIPersonSyncService personSyncService = new IHRPIPersonSyncServiceImpl();
        // The count is the length of the id-only result, so every matching id is fetched in order
        // to count the rows.
        DynamicObject[] dynamicObjects = personSyncService.listFieldsFilterInfo(fields, qFilter, "hrpi_empposorgrel");
        return dynamicObjects.length;
    }

    /**
     * 获取人员调配数据
     *
     * @return 人员调配数组
     */
    public DynamicObject[] getEmpPosorgrel(List<QFilter> qFilterList) {
        // The count method uses the same app, entity, permission item and property, so the count
        // and the data cover the same org scope.
        Set<Long> adminOrgSet = getAdminOrgSetByPermItem("pmd", "pmd_perffile", "47150e89000000ac", "affiliateadminorg");
        return queryEmpPosorgrel(adminOrgSet, qFilterList);
    }

    /**
     * 获取人员调配总数
     *
     * @return 人员调配总数
     */
    public int queryEmpPosorgrelCount(List<QFilter> qFilterList) {
        Set<Long> adminOrgSet = getAdminOrgSetByPermItem("pmd", "pmd_perffile", "47150e89000000ac", "affiliateadminorg");
        return queryEmpPosorgrelCount(adminOrgSet, qFilterList);
    }

    //重置队列控制进度参数
    public void resetControlParam(int size, String batchId, String cacheKey) {
        LOG.info("resetControlParam->size:{},batchId:{},cacheKey:{}", size, batchId, cacheKey);

        // Progress starts with total equal to size, the current time as start date, and status 0.
        RosterProgressInfo progress = new RosterProgressInfo();
        progress.setTotal(size);
        progress.setStartDate(new Date());
        progress.setStatus(0);

        // MessageFormat puts batchId in place of {0} in cacheKey, e.g. "roster_{0}" with "B1"
        // gives "roster_B1".
        CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("hr_opmc", "PerffileBatchDomainService",
                new CacheConfigInfo()).put(MessageFormat.format(cacheKey, batchId), progress);
    }


}
