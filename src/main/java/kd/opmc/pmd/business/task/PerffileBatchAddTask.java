/*
 * Creates performance files in bulk for a list of period-employee ids, as a scheduled task that
 * reports progress and per-person errors. execute decodes the ids, keeps a result map (counters
 * plus an error list) in THREAD_LOCAL, and passes the ids in chunks to batchInitPerffile. Each
 * chunk loads the employees' assignments and any current files, then resolves a performance
 * organization for each employee through LOCALCACHE or the strategy service. It builds and numbers
 * new files and drops duplicates and employees in organizations the user has no permission for. It
 * fills finish date and job defaults, saves the rest as one history version, and then reports
 * progress through sendResult.
 */
package kd.opmc.pmd.business.task;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.external.hrcs.IStrategyService;
import kd.opmc.pbs.business.external.hrcs.impl.StrategyServiceImpl;
import kd.opmc.pbs.business.external.hrpi.IDepempService;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.EmployeeServiceImpl;
import kd.opmc.pbs.common.utils.ListUtils;
import kd.opmc.pbs.common.utils.OpmcDateUtils;
import kd.opmc.pmd.business.ServiceFactory;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDepempDomainService;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;
import kd.opmc.pmd.common.constants.PerffilePageConstants;

/* @description 绩效档案批量初始化
 *
 */
public class PerffileBatchAddTask extends AbstractTask {

    /**
     * Logger for timing, permission and failure output; failures are logged rather than rethrown.
     */
    private static final Log LOG = LogFactory.getLog(PerffileBatchAddTask.class);

    /**
     * Shared domain service that loads period-employee rows by id in each batch.
     */
    private static final PerffileDepempDomainService perffileDepempDomainService =
            ServiceFactory.getService(PerffileDepempDomainService.class);

    /**
     * Largest chunk size handed to batchInitPerffile, which bounds the ids in each query and each
     * save.
     */
    private final static int MAX_INIT = 1000;

    /**
     * Holds the per-run result map (totalNum, dealNum, errorDetails and the other counters), so
     * the batch helpers can share it without passing it as a parameter.
     */
    private static final ThreadLocal<HashMap<String, Object>> THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Written to the datasource field of every file built here.
     */
    private final static String DEFAULT_DATA_SOURCE = "30";

    /**
     * 初始化使用的缓存
     */
    private static final LocalMemoryCache LOCALCACHE;

    static {
        // 本地缓存
        CacheConfigInfo localConfig = new CacheConfigInfo();
        // Holds at most 50 admin-org to performance-org mappings, so lookups repeat less within a
        // run.
        localConfig.setMaxItemSize(50);
        // Cached mappings expire after this timeout, and execute also clears the cache when it
        // finishes.
        localConfig.setTimeout(600);
        // 本地缓存
        LOCALCACHE = CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache("hr_opmc", "PerffileBatchAddTask", localConfig);
    }

    /**
     * Entry point of the task: it reads the serialized id list from the "depempIds" parameter,
     * sets up the result map, runs the batches and always sends a final progress of 100 in its
     * finally block.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 进行中
        String desc = ResManager.loadKDString("提交过程中请勿退出页面，或执行保存等操作", "PerffileBatchAddTask_0", "opmc-pmd-business", new Object[0]);
       // Any exception in this block is only logged, and the finally block still reports
       // completion to the caller.
       try{
           // 错误信息
           List<Map<String,Object>> errorDetails = new ArrayList<>(16);
           // 周期员工集合
           List<Long> depempIds = (List<Long>) SerializationUtils.deSerializeFromBase64(map.get("depempIds").toString());
           HashMap<String, Object> resultMap = new HashMap<>(16);
           // totalNum is the divisor in sendResult; it is never zero when a batch runs, because an
           // empty list returns early.
           resultMap.put("totalNum",depempIds.size());
           resultMap.put("failNum",0);
           resultMap.put("successNum",0);
           // dealNum counts only the files that were saved, and sendResult turns it into a
           // percentage.
           resultMap.put("dealNum",0);
           resultMap.put("errorDetails",errorDetails);
           // 加入默认进度值
           feedbackProgress(10,desc,resultMap);
           // With no ids there is nothing to process, so the task reports 100 straight away; the
           // finally block still runs afterwards.
           if(ObjectUtils.isEmpty(depempIds)){
               feedbackProgress(100,desc,resultMap);
               return ;
           }
           long startTime = System.currentTimeMillis();
           // Must be set before the batches start, because batchInitPerffile, initDynamicObject
           // and sendResult all read this map and must run on this same thread.
           THREAD_LOCAL.set(resultMap);
           // 分批次处理 1000 条
           ListUtils.excute(depempIds,MAX_INIT,this::batchInitPerffile);
           //存储errorList结果集
           feedbackCustomdata(THREAD_LOCAL.get());
           LOG.info(MessageFormat.format("excute cost:{0} ms",System.currentTimeMillis() - startTime));
       }catch (Exception exception){
           LOG.error(exception);
       }finally {
           // Clears the thread-local so a reused worker thread does not carry this run's map, and
           // clears the cache so no org mapping outlives the run.
           feedbackProgress(100,desc,THREAD_LOCAL.get());
           THREAD_LOCAL.remove();
           LOCALCACHE.clear();
       }
    }

    /**
     * 人员信息批量初始化绩效档案
     */
    private void batchInitPerffile(List<Long> ids){
        // 待处理的员工集合
        List<DynamicObject> batchDyc = new ArrayList<>(16);
        // Declared outside the try block so the catch block can still name the people in a batch
        // that failed.
        Map<Long, DynamicObject> depempPersonMap = new HashMap<>(16);
        try{
            LOG.info(ids.toString());
            long startTime = System.currentTimeMillis();
            // 查询周期员工及已存在的绩效档案
            DynamicObject[] dynamicObjects = perffileDepempDomainService.queryDepempByIds(ids);
            DynamicObject[] existPerfFileByDepemp = getPerfFileByDepempIdFilter(ids);
            LOG.info(MessageFormat.format("queryDepempByIds cost:{0} ms",System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            // Only ids that the query actually returned go on to the assignment lookup.
            List<Long> dycIds = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
            // 查询周期任职信息
            IDepempService depEmpService = new DepempServiceImpl();
            // Each returned assignment row holds depemp.id, a person object and the adminorg,
            // company, position and job fields that getDynamicObject copies.
            List<DynamicObject> resultList = depEmpService.listDataEmpOrgrelDys(dycIds);
            //周期员工id：周期任职信息 map
            Map<Long, DynamicObject> resultMap = new HashMap<>(16);
            Map<Long, DynamicObject> personMap = new HashMap<>(16);
            //周期员工id：绩效档案 map
            Map<Long,DynamicObject> existPerfFileMap = new HashMap<>(16);
            // If one depemp has more than one current-version file, the later one in the array
            // overwrites the earlier one in this map.
            for(DynamicObject dynamicObject : existPerfFileByDepemp){
                existPerfFileMap.put(dynamicObject.getLong("depemp.id"),dynamicObject);
            }
            // resultMap is keyed by depemp id for initDynamicObject, and personMap is keyed by
            // person id for error names. Rows without a person get no entry in either person map.
            for(DynamicObject dynamicObject : resultList){
                resultMap.put(dynamicObject.getLong("depemp.id"),dynamicObject);
                DynamicObject personObj = dynamicObject.getDynamicObject("person");
                if(!HRObjectUtils.isEmpty(personObj)){
                    personMap.put(personObj.getLong("id"),personObj);
                    depempPersonMap.put(dynamicObject.getLong("depemp.id"),personObj);
                }
            }
            // Fills batchDyc with new files. Employees that have no assignment or no performance
            // org are left out; the missing-org case is also recorded in errorDetails.
            initData(dynamicObjects,resultMap,batchDyc,personMap);
            LOG.info(MessageFormat.format("initDynamicObject cost:{0} ms",System.currentTimeMillis() - startTime));
            // 按编码规则生成档案编号
            if(!ObjectUtils.isEmpty(batchDyc)){
                for(DynamicObject perffile : batchDyc){
                    String number = CodeRuleServiceHelper.getNumber("pmd_perffile", perffile, null);
                    perffile.set("number",number);
                }
            }
            // Asks which organizations the current user may use for pmd_perffile in this
            // permission context.
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "36", "epa", "pmd_perffile", "47156aff000000ac");
            LOG.info("=================PermissionServiceHelper.getAllPermOrgs result: {}", result);
            List<Long> hasPermOrgs = null;
            // hasPermOrgs stays null when the user has permission for all organizations, which
            // turns off the permission filter below.
            if (!result.hasAllOrgPerm()) {
                hasPermOrgs = result.getHasPermOrgs();
            }
            List<DynamicObject> batchDycs = new ArrayList<>(16);
            // Sorts each built file into either an error entry with a skip, or the save list
            // batchDycs.
            for(DynamicObject dynamicObject : batchDyc){
                DynamicObject existFile = existPerfFileMap.get(dynamicObject.getLong("depemp"));
                // A file counts as a duplicate only when a current-version file exists for the
                // same depemp with the same performance org and a billstatus other than "D". A
                // file under a different org is still created.
                if(!HRObjectUtils.isEmpty(existFile)
                        && !HRStringUtils.equals(existFile.getString("billstatus"),"D")
                        && HRObjectUtils.equals(existFile.getLong("pmdorg.id"), dynamicObject.getLong("pmdorg"))){
                    HashMap<String, Object> resultsMap = THREAD_LOCAL.get();
                    List<Map<String,Object>> errorDetails = (List<Map<String,Object>>) resultsMap.get("errorDetails");
                    DynamicObject dyn = depempPersonMap.get(dynamicObject.getLong("depemp"));
                    if(!HRObjectUtils.isEmpty(dyn)){
                        Map<String,Object> errorDetail = new HashMap<>(16);
                        errorDetail.put("name",dyn.getString("name"));
                        errorDetail.put("billno",dyn.getString("number"));
                        errorDetail.put("reason", ResManager.loadKDString("该绩效管理组织已存在档案，不可重复创建。", "PerffileBatchAddTask_1", "opmc-pmd-business", new Object[0]));
                        errorDetails.add(errorDetail);
                    }
                    THREAD_LOCAL.set(resultsMap);
                    continue;
                }

                // The filter applies to every restricted list; an empty list lets no file through.
                if (hasPermOrgs != null && !hasPermOrgs.contains(dynamicObject.getLong("pmdorg"))) {
                    LOG.info("============hasPermOrgs:{}", hasPermOrgs);
                    LOG.info("============pmdorg:{}", dynamicObject.getLong("pmdorg"));
                    HashMap<String, Object> resultsMap = THREAD_LOCAL.get();
                    List<Map<String, Object>> errorDetails = (List<Map<String, Object>>) resultsMap.get("errorDetails");
                    DynamicObject dyn = depempPersonMap.get(dynamicObject.getLong("depemp"));
                    if (!HRObjectUtils.isEmpty(dyn)) {
                        Map<String, Object> errorDetail = new HashMap<>(16);
                        errorDetail.put("name", dyn.getString("name"));
                        errorDetail.put("billno", dyn.getString("number"));
                        errorDetail.put("reason", ResManager.loadKDString("无该绩效管理组织权限。", "PerffileBatchAddTask_4", "opmc-pmd-business", new Object[0]));
                        errorDetails.add(errorDetail);
                    }
                    THREAD_LOCAL.set(resultsMap);
                    continue;

                }

                batchDycs.add(dynamicObject);
            }
            // 进行档案初始化
            DynamicObject[] dycs = batchDycs.toArray(new DynamicObject[0]);
            // Returns when every file was filtered out; the finally block still sends progress.
            if(HRObjectUtils.isEmpty(dycs) || dycs.length == 0){
                return;
            }
            //设置默认人事信息
            setDefaultEmpentrel(dycs);
            //设置默认任职信息
            setDefaultJobInfo(dycs);
            // Saves every remaining file as a new history version in one atomic call that takes
            // effect at once, so a failure goes to the catch block for the whole batch.
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setEffImmediately(Boolean.TRUE);
            hisVersionParamBo.setAtomicTrans(Boolean.TRUE);
            hisVersionParamBo.setEntityNumber("pmd_perffile");
            hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
            hisVersionParamBo.setHisDyns(dycs);
            startTime = System.currentTimeMillis();
            HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
            LOG.info(MessageFormat.format("hisVersionChange cost:{0} ms",System.currentTimeMillis() - startTime));
            // 数据进度更新
            HashMap<String, Object> resultsMap = THREAD_LOCAL.get();
            int dealNum = (int) resultsMap.get("dealNum");
            dealNum += dycs.length;
            resultsMap.put("dealNum", dealNum);
            THREAD_LOCAL.set(resultsMap);
        }catch (Exception exception){
            // On any failure, every id in the chunk that has a known person gets a generic "data
            // error" entry, even if it already had a more specific entry.
            LOG.error("==================batchInitPerffile==================",exception);
            HashMap<String, Object> resultsMap = THREAD_LOCAL.get();
            List<Map<String,Object>> errorDetails = (List<Map<String,Object>>) resultsMap.get("errorDetails");
            for(Long id : ids){
                DynamicObject dynamicObject = depempPersonMap.get(id);
                if(!HRObjectUtils.isEmpty(dynamicObject)){
                    Map<String,Object> errorDetail = new HashMap<>(16);
                    errorDetail.put("name",dynamicObject.getString("name"));
                    errorDetail.put("billno",dynamicObject.getString("number"));
                    errorDetail.put("reason", ResManager.loadKDString("数据错误", "PerffileBatchAddTask_3", "opmc-pmd-business", new Object[0]));
                    errorDetails.add(errorDetail);
                }
            }
            THREAD_LOCAL.set(resultsMap);
        }finally {
            // Progress is sent after every batch, whether it succeeded or failed.
            sendResult();
        }
    }

    /**
     * 设置默认任职信息
     */
    private void setDefaultJobInfo(DynamicObject[] dynamicObjects) {
        // Exceptions are only logged, so the files are still saved with whatever job values
        // getDynamicObject gave them.
        try {
            List<Long> employeeIds = new ArrayList<>(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                employeeIds.add(dynamicObject.getLong("employee"));
            }
            IEmployeeService employeeService = new EmployeeServiceImpl();
            // The result is a map with a "success" flag and "data", which maps each employee id to
            // a list of job-relation records.
            Map<String, Object> empObj = employeeService.listEmpJobRel(employeeIds);
            LOG.info("===================employeeIds:{}==============",employeeIds);
            LOG.info("===================listEmpJobRel empObj:{}==============",empObj);
            if (empObj != null) {
                boolean success = (Boolean)empObj.get("success");
                if (success) {
                    Map<Long, Object> data = (Map<Long, Object>)empObj.get("data");
                    if (data != null && !data.isEmpty()) {
                        for (DynamicObject dynamicObject : dynamicObjects) {
                            List<Map<String, Object>> empItemList =
                                                      (List<Map<String, Object>>)data.get(dynamicObject.getLong("employee"));
                            if (empItemList != null && !empItemList.isEmpty()) {
                                int size = empItemList.size();
                                //按结束日期排序，取最后一条
                                if (size > 1) {
                                    // Sorts by enddate in ascending order, so the last element is
                                    // the latest-ending record. Pairs with a null enddate compare
                                    // as equal and keep their order. For example, with end dates A
                                    // < B < C the list ends with C.
                                    Collections.sort(empItemList, new Comparator<Map<String, Object>>() {
                                        @Override
                                        public int compare(Map<String, Object> item1, Map<String, Object> item2) {
                                            Date endDate = (Date)item1.get("enddate");
                                            Date otherEndDate = (Date)item2.get("enddate");
                                            if (endDate != null && otherEndDate != null) {
                                                return endDate.compareTo(otherEndDate);
                                            } else {
                                                return 0;
                                            }
                                        }
                                    });
                                }
                                Map<String, Object> empItem = empItemList.get(size - 1);
                                Long jobSeq = (Long)empItem.get("jobseq_id");
                                Long jobFamily = (Long)empItem.get("jobfamily_id");
                                Long jobClass = (Long)empItem.get("jobclass_id");
                                Long jobLevel = (Long)empItem.get("joblevel_id");
                                Long jobGrade = (Long)empItem.get("jobgrade_id");
                                Long job = (Long)empItem.get("job_id");

                                // These values overwrite the job that getDynamicObject copied from
                                // the assignment. Employees with no records keep that copied job.
                                dynamicObject.set("job", job);
                                dynamicObject.set("jobseq",jobSeq);
                                dynamicObject.set("jobfamily", jobFamily);
                                dynamicObject.set("jobclass", jobClass);
                                dynamicObject.set("joblevel", jobLevel);
                                dynamicObject.set("jobgrade", jobGrade);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * 设置默认结束日期
     */
    private void setDefaultEmpentrel(DynamicObject[] dynamicObjects) {
        // Makes one service call per file. An exception ends the loop and is only logged, so later
        // files keep their current finishdate.
        try {
            IEmployeeService employeeService = new EmployeeServiceImpl();

            for (DynamicObject dynamicObject : dynamicObjects) {
                Map<String, Object> empObj = employeeService.getEmpentrel(dynamicObject.getLong("employee"));
                LOG.info("===================employeeId:{}==============",dynamicObject.getLong("employee"));
                LOG.info("===================getEmpentrel empObj:{}==============",empObj);
                // finishdate takes the employment relation's enddate when one exists, and
                // otherwise the default from OpmcDateUtils.
                if (empObj != null && empObj.get("enddate") != null) {
                    dynamicObject.set("finishdate", empObj.get("enddate"));
                } else {
                    dynamicObject.set("finishdate", OpmcDateUtils.getDefaultBsled());
                }
            }
        } catch (Exception e) {
            LOG.error(e);
        }
    }


    /**
     * Returns only current-version files (iscurrentversion = 1) of the given period employees,
     * with just the fields the duplicate check reads.
     */
    private DynamicObject[] getPerfFileByDepempIdFilter(List<Long> depempIds){
        // 查询周期员工当前版本的绩效档案
        PerffileDomainService perffileDomainService = new PerffileDomainService();
        return perffileDomainService.query("id,depemp.id,pmdorg.id,datastatus,billstatus,iscurrentversion",
                new QFilter[]{new QFilter("depemp.id", "in",depempIds),
                        new QFilter("iscurrentversion", "=","1")});
    }

    /**
     * 结果输出
     * */
    private void sendResult(){
        // Turns dealNum/totalNum into a whole percentage for the progress bar.
        HashMap<String, Object> resultsMap = THREAD_LOCAL.get();
        int totalNum = (int) resultsMap.get("totalNum");
        int dealNum = (int) resultsMap.get("dealNum");
        BigDecimal dividendBigDecimal = new BigDecimal(dealNum);
        BigDecimal divisorBigDecimal = new BigDecimal(totalNum);
        // The ratio is rounded half-up to two places before it is scaled. For example, dealNum
        // 1000 and totalNum 3000 give 0.33, so progress is 33.
        BigDecimal resultBigDecimal = dividendBigDecimal.divide(divisorBigDecimal, 2, RoundingMode.HALF_UP);

        resultsMap.put("dealNum", dealNum);
        String desc = ResManager.loadKDString("提交过程中请勿退出页面，或执行保存等操作", "PerffileBatchAddTask_0", "opmc-pmd-business", new Object[0]);
        THREAD_LOCAL.set(resultsMap);

        //加入进度值
        feedbackProgress(resultBigDecimal.multiply(new BigDecimal("100")).intValue(),desc, resultsMap);
    }

    /**
     * Collects the non-null results of initDynamicObject; a null means the employee was skipped.
     */
    private void initData(DynamicObject[] dynamicObjects,Map<Long, DynamicObject> resultMap
            ,List<DynamicObject> batchDyc,Map<Long, DynamicObject> personMap){
        for(DynamicObject dyc : dynamicObjects){
            DynamicObject dynamicObject = initDynamicObject(dyc, resultMap,personMap);
            if(dynamicObject != null)
                batchDyc.add(dynamicObject);
        }

    }

    /**
     * 查询基本的组织信息并且构建dynamic
     */
    private DynamicObject initDynamicObject(DynamicObject dyc, Map<Long, DynamicObject> depempMap,Map<Long, DynamicObject> personMap){
        // Returns null when the employee has no assignment row or no performance org can be found;
        // only the missing-org case adds an error entry.
        long startTime = System.currentTimeMillis();
        DynamicObject depemp = depempMap.get(dyc.getLong("id"));
        if(HRObjectUtils.isEmpty(depemp)){
            return null;
        }
        Long pmdgroup = null;
        Long adminOrgId = (Long) depemp.get("adminorg_id");
        // Cache keys are the admin org id as a string, and the values are performance org ids.
        if(LOCALCACHE.get(String.valueOf(depemp.get("adminorg_id"))) != null){
            pmdgroup = (Long) LOCALCACHE.get(String.valueOf(adminOrgId));
        }
        // 缓存没有 绩效管理组织Id 查询业务接口
        if(ObjectUtils.isEmpty(pmdgroup) || pmdgroup <= 0){
            IStrategyService strategyService = new StrategyServiceImpl();
            pmdgroup = strategyService.getPerfOrgId(adminOrgId);
        }
        LOG.info(MessageFormat.format("getPerfOrgId cost:{0} ms",System.currentTimeMillis() - startTime));
        // 找到对应绩效管理组织
        if(!ObjectUtils.isEmpty(pmdgroup) && pmdgroup > 0){
            LOCALCACHE.put(String.valueOf(adminOrgId),pmdgroup);
            // 构建绩效档案
            return getDynamicObject(dyc, depemp, pmdgroup,personMap);
        }else
        {
            LOG.error("no performance BU, adminOrgId:{}",adminOrgId);
            HashMap<String, Object> resultsMap = THREAD_LOCAL.get();
            List<Map<String,Object>> errorDetails = (List<Map<String,Object>>) resultsMap.get("errorDetails");
            DynamicObject dynamicObject = personMap.get(dyc.get("person"));
            if(!HRObjectUtils.isEmpty(dynamicObject)){
                Map<String,Object> errorDetail = new HashMap<>(16);
                errorDetail.put("name",dynamicObject.getString("name"));
                errorDetail.put("billno",dynamicObject.getString("number"));
                errorDetail.put("reason", ResManager.loadKDString("找不到对应的绩效管理组织", "PerffileBatchAddTask_2", "opmc-pmd-business", new Object[0]));
                errorDetails.add(errorDetail);
            }
            THREAD_LOCAL.set(resultsMap);
        }
        return null;
    }


    /**
     * Builds a new, unsaved performance file from the period-employee row, its assignment row and
     * the resolved org. Fields set to the same value elsewhere in this task are later overwritten
     * there.
     */
    private DynamicObject getDynamicObject(DynamicObject dyc, DynamicObject depemp, Long pmdgroup,Map<Long, DynamicObject> personMap){
        DynamicObject dynamicObject = new PerffileDomainService().generateEmpty();
        dynamicObject.set("depemp",dyc.getLong("id"));
        // Today is only a fallback start date; the assignment's bsed replaces it when present.
        dynamicObject.set("bsed",new Date());
        dynamicObject.set("startdate",new Date());

        try {
            // Both end fields are open-ended at the fixed maximum date. If parsing fails, they are
            // left unset and the error is only logged.
            Date maxDate = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
            dynamicObject.set("bsled",maxDate);
            dynamicObject.set("enddate",maxDate);
        } catch (ParseException e) {
            LOG.error(e);
        }

        // 有任职生效日期时以其作为起始日期
        Object bsed = depemp.get("bsed");
        if(!ObjectUtils.isEmpty(bsed)){
            dynamicObject.set("bsed",bsed);
            dynamicObject.set("startdate",bsed);
        }
        // empposrel and the empentryentity row both point to the assignment row's id.
        dynamicObject.set("empposrel",depemp.get("id"));
        // pmdorg and org both hold the resolved performance org; the duplicate and permission
        // checks read pmdorg.
        dynamicObject.set("pmdorg",pmdgroup);
        dynamicObject.set("org",pmdgroup);
        dynamicObject.set("affiliateadminorg",dyc.get("adminorg"));
        dynamicObject.set("person",dyc.get("person"));
        DynamicObject personObj = personMap.get(dyc.get("person"));
        // name and billno are copied only when the person is found in personMap.
        if(personObj != null){
            dynamicObject.set("name",personObj.get("name"));
            dynamicObject.set("billno",personObj.get("number"));
        }
        dynamicObject.set("employee",dyc.get("employee"));
        dynamicObject.set("isescrow",Boolean.FALSE);
        // 档案状态
        dynamicObject.set("archivesstatus","1");
        // 绩效人员身份
        dynamicObject.set("pmdperson",PerffilePageConstants.DEFAULT_PMDPERSON);
        //绩效政策信息,默认添加一条数据
        dynamicObject.getDynamicObjectCollection("policyentryentity").addNew().set("policy",PerffilePageConstants.DEFAULT_POLICY);
        //设置任职经历
        dynamicObject.getDynamicObjectCollection("empentryentity").addNew().set("empposorgrel",depemp.get("id"));
        //初始化数据来源
        dynamicObject.set("initdatasource","0");
        // New files start with billstatus "A" and initstatus "2". The duplicate check skips
        // existing files only when their billstatus is "D".
        dynamicObject.set("datasource",DEFAULT_DATA_SOURCE);
        dynamicObject.set("initstatus","2");
        dynamicObject.set("billstatus","A");
        dynamicObject.set("adminorg",dyc.get("adminorg"));
        dynamicObject.set("company",depemp.get("company_id"));
        dynamicObject.set("postype",depemp.get("postype_id"));
        dynamicObject.set("position",depemp.get("position_id"));
        dynamicObject.set("job",depemp.get("job_id"));
        return dynamicObject;
    }
}
