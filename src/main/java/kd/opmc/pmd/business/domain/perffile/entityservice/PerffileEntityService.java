/*
 * Queries and saves pmd_perffile records through one static HRBaseServiceHelper, which the
 * OpmcEntityService base also receives through getServiceHelper. Most lookups filter by depemp,
 * person, employee, empposrel or pmdorg and keep only rows with iscurrentversion "1". Many also
 * require archivesstatus "1" and billstatus other than "D". Single-result methods return the first
 * loaded row, or null when none match. companyChangeSync copies the current records of the given
 * adminorgs, sets a new company on each copy and writes them through saveHis. saveHis sends them
 * to HisModelController as a save-version request that takes effect immediately.
 */
package kd.opmc.pmd.business.domain.perffile.entityservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.OpmcEntityService;

public class PerffileEntityService extends OpmcEntityService {
    private static final Log LOG = LogFactory.getLog(PerffileEntityService.class);

    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffile");

    /**
     * 根据任职经历通过部门考核组织查询绩效档案
     */
    public DynamicObject queryPerfFileByDepempIdAndPmdOrgId(Long depempId, Long pmdOrgId) {
        // Filters on pmdorg and current version only, with no archivesstatus or billstatus check,
        // so a current record in any status can be returned.
        QFilter qFilter = new QFilter("depemp.id", "=", depempId)
                .and("pmdorg", "=", pmdOrgId).and("iscurrentversion", "=", "1");
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        // When several rows match, the first one in load order wins, since no sort is applied.
        return dynamicObjects.length > 0 ? dynamicObjects[0] : null;
    }

    /**
     * 根据任职经历查询当前绩效档案
     */
    public DynamicObject queryPerffileByDepempId(Long depempId) {
        QFilter qFilter = new QFilter("depemp.id", "=", depempId).and("archivesstatus", "=", "1")
                .and("iscurrentversion", "=", "1").and("billstatus", "!=", "D");
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        return dynamicObjects.length > 0 ? dynamicObjects[0] : null;
    }

    /**
     * Like queryPerffileByDepempId but adds the pmdorg.id filter and drops the archivesstatus
     * check.
     */
    public DynamicObject queryCurrentPerffileByDepempId(Long depempId, Long perOrgId) {
        QFilter qFilter = new QFilter("depemp.id", "=", depempId).and("iscurrentversion", "=", "1")
                .and("billstatus", "!=", "D").and("pmdorg.id", "=", perOrgId);
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        return dynamicObjects.length > 0 ? dynamicObjects[0] : null;
    }

    /**
     * Checks only iscurrentversion, so a record in any archive or bill status matches. It returns
     * the first row or null.
     */
    public DynamicObject queryAllCurrentPerffileByDepempId(Long depempId) {
        QFilter qFilter = new QFilter("depemp.id", "=", depempId).and("iscurrentversion", "=", "1");
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        return dynamicObjects.length > 0 ? dynamicObjects[0] : null;
    }

    /**
     * Uses the same filter as queryAllCurrentPerffileByDepempId but returns every current row for
     * the depemp, possibly an empty array.
     */
    public DynamicObject[] queryPerfFileNoStatusByDepempId(Long depempId) {
        QFilter qFilter = new QFilter("depemp.id", "=", depempId).and("iscurrentversion", "=", "1");
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 将给定部门下的当前绩效档案同步到新的公司
     *
     * @param companyId  新的公司ID
     */
    public Map<String,Object> companyChangeSync(Set<Long> orgBoIdSet, Long companyId, Date effectDate) {
        LOG.info("orgBoIdSet:{},companyId:{},effectDate:{}", orgBoIdSet, companyId, effectDate);
        //1.结构
        //A:更新是否成功
        //B:更新错误信息
        Map<String,Object> resultMap = new HashMap<>(16);
        // Starts as isSuccess true with an empty errorMsg; no later step in this method sets
        // isSuccess to false.
        resultMap.put("isSuccess",true);
        resultMap.put("errorMsg","");

        //2.查询部门下的当前绩效档案
        QFilter qFilter = new QFilter("adminorg.id", "in", orgBoIdSet)
                .and("iscurrentversion", "=", "1").and("billstatus", "!=", "D");
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        // When no record matches, isSuccess stays true and only errorMsg is filled in, so callers
        // must read errorMsg to tell this case from a real update.
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            resultMap.put("errorMsg","not data to update.");
            LOG.error("=============================resultMap:{}",resultMap);
            return resultMap;
        }

        //3.保存绩效档案
        List<DynamicObject> dynamicObjectList = new ArrayList<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Each loaded record is copied onto a fresh empty object rather than changed in place,
            // and the copy differs from its source only in company.
            DynamicObject perffileUpdate = generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(dynamicObject, perffileUpdate);
            perffileUpdate.set("company", companyId);
            dynamicObjectList.add(perffileUpdate);
        }
        // The HisResponse returned by saveHis is not inspected; the map returned below is the one
        // built at the start.
        saveHis(dynamicObjectList.toArray(new DynamicObject[0]));
        LOG.info("=============================resultMap:{}",resultMap);
        return resultMap;
    }

    /**
     * 查询人员所有的任现职岗绩效档案
     */
    public DynamicObject[] queryPerffileByPersonId(Long personId) {
        QFilter qFilter = new QFilter("person.id", "=", personId).and("archivesstatus", "=", "1")
                .and("iscurrentversion", "=", "1").and("billstatus", "!=", "D");
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 查询雇员所有的任现职岗绩效档案
     */
    public DynamicObject[] queryPerffileByEmpId(Long empId) {
        // Unlike queryPerffileByPersonId, no billstatus filter is applied here.
        QFilter qFilter = new QFilter("employee", "=", empId).and("archivesstatus", "=", "1")
                .and("iscurrentversion", "=", "1");
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Drops the archivesstatus filter as well, so every current version for the employee is
     * returned.
     */
    public DynamicObject[] queryPerfFileNoStatusByEmpId(Long empId) {
        QFilter qFilter = new QFilter("employee", "=", empId).and("iscurrentversion", "=", "1");
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * 根据任职岗位关系查询当前绩效档案
     */
    public DynamicObject queryPerffileByEmpposId(Long empposId) {
        // Returns the first current row with archivesstatus "1" for this empposrel, or null.
        QFilter qFilter = new QFilter("empposrel.id", "=", empposId).and("archivesstatus", "=", "1")
                .and("iscurrentversion", "=", "1");
        DynamicObject[] dynamicObjects = HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
        return dynamicObjects.length > 0 ? dynamicObjects[0] : null;
    }

    /**
     * Uses the same filter as queryPerffileByEmpposId plus pmdorg.id, answered as an existence
     * check instead of loading rows.
     */
    public boolean isExistPerffileByEmpposIdPerOrgId(Long empposId, Long perOrgId) {
        QFilter qFilter = new QFilter("empposrel.id", "=", empposId).and("archivesstatus", "=", "1")
                .and("iscurrentversion", "=", "1").and("pmdorg.id", "=", perOrgId);
        return HELPER.isExists(qFilter);
    }

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }


    /**
     * Sends the given records as a SAVE_VERSION request on pmd_perffile with immediate effect and
     * the atomic transaction flag set, and returns the controller's response unchanged.
     */
    public HisResponse<VersionChangeRespData> saveHis(DynamicObject[] hisDyns){
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(Boolean.TRUE);
        hisVersionParamBo.setAtomicTrans(Boolean.TRUE);
        hisVersionParamBo.setEntityNumber("pmd_perffile");
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setHisDyns(hisDyns);

        return HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
    }

    public DynamicObject[] getExistence() {
        // The id != 0 filter has no version or status condition, so depemp.id comes back for every
        // record, all versions included.
        return HELPER.queryOriginalArray("depemp.id", new QFilter[]{new QFilter("id", "!=", 0L)});
    }

    public DynamicObject[] getPerffileListByIds(String selectFields,List<Long> ids){
        // A null or empty selectFields falls back to selecting only "id".
        if(HRStringUtils.isEmpty(selectFields)){
            selectFields = "id";
        }

        // With a null or empty id list the empty filter array is passed on, so no id filter
        // applies and the query is not limited to any ids.
        QFilter[] qFilters = new QFilter[0];
        if (CollectionUtils.isNotEmpty(ids)){
            qFilters = new QFilter[]{new QFilter("id", "in", ids)};
        }
        return HELPER.query(selectFields,qFilters);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters){
        return HELPER.query(selectFields, filters);
    }

    public boolean isExists(QFilter[] filters) {
        return HELPER.isExists(filters);
    }

    public boolean isExists(QFilter filter) {
        return HELPER.isExists(filter);
    }

    public Object[] save(DynamicObjectCollection colls){
        return HELPER.save(colls);
    }

    /**
     * Matches billno against number and name against name, and keeps only current versions with
     * billstatus "C", returning every match.
     */
    public DynamicObject[] queryPerffileByDepempNumberAndName(String number,String name){
        QFilter qFilter = new QFilter("billno", "=", number).and("name","=",name)
                .and("billstatus", "=", "C").and("iscurrentversion","=","1");
        return HELPER.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

}
