/*
 * Turns personnel change events into performance-file change records ("perffile changes") and, for
 * some event kinds, creates, closes or rewrites performance files in the same call.
 * consumePersonnelChange parses a change record from the person-change service into a ChgInfoBo,
 * picks a PersonnelChangeTypeEnum and hands off to one handle method per type. The three consume
 * methods for revisions read revise logs instead and build one ChgInfoBo per employment relation.
 * Each handler calls a generate builder, which fills a change record from the ChgInfoBo, the
 * existing file and lookups in employee, depemp, person and strategy services, then saves it.
 * processPerffileChange later applies a stored change record to a file: chgmode "0" creates a
 * file, and any other mode updates one.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.external.hpfs.IPersonChgService;
import kd.opmc.pbs.business.external.hpfs.impl.PersonChgServiceImpl;
import kd.opmc.pbs.business.external.hrcs.IStrategyService;
import kd.opmc.pbs.business.external.hrcs.impl.StrategyServiceImpl;
import kd.opmc.pbs.business.external.hrpi.IDepempService;
import kd.opmc.pbs.business.external.hrpi.IEmployeeService;
import kd.opmc.pbs.business.external.hrpi.IHRPIPersonService;
import kd.opmc.pbs.business.external.hrpi.IHRPIReviseRecordService;
import kd.opmc.pbs.business.external.hrpi.impl.DepempServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.EmployeeServiceImpl;
import kd.opmc.pbs.business.external.hrpi.impl.HRPIPersonService;
import kd.opmc.pbs.business.external.hrpi.impl.IHRPIReviseRecordServiceImpl;
import kd.opmc.pbs.common.utils.OpmcDateUtils;
import kd.opmc.pmd.business.ServiceFactory;
import kd.opmc.pmd.business.domain.perffile.entity.ChgInfoBo;
import kd.opmc.pmd.business.domain.perffile.entityservice.PerffileChangeEntityService;
import kd.opmc.pmd.business.domain.perffile.entityservice.PerffileEntityService;
import kd.opmc.pmd.business.domain.perffile.enums.PersonnelChangeTypeEnum;
import kd.opmc.pmd.business.ext.IPerffileChangeService;
import kd.opmc.pmd.business.ext.impl.PerffileChangeServiceImpl;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;
import kd.opmc.pmd.common.constants.PerffilePageConstants;

/**
 * 功能描述：人员异动领域服务
 *
 */
public class PerffileChangeDomainService {

    private static final Log LOG = LogFactory.getLog(PerffileChangeDomainService.class);

    /**
     * Written to the "datasource" field of every file built by generatePerffile.
     */
    private static final String DEFAULT_DATA_SOURCE = "30";

    /**
     * Returns the instance registered with ServiceFactory; the methods below still create their
     * own entity and external service objects with new on every call.
     */
    public static PerffileChangeDomainService getInstance() {
        return ServiceFactory.getService(PerffileChangeDomainService.class);
    }


    /**
     * 职级等级调整
     */
    public void consumeRankAndGradeAdjustment(DynamicObject dy, Map<String, Object> msgContent) {

        // Only the message name is taken from the message object; every other input comes from
        // msgContent, whose "reviserecordList" must hold Long values, because the cast is
        // unchecked and a wrong element type fails later, inside the revise-record service.
        String msgName = dy.getString("name");
        String entityNumber = (String) msgContent.get("entityNumber");
        List<Long> reviseRecordIdList = (List<Long>) msgContent.get("reviserecordList");

        IHRPIReviseRecordService recordService = new IHRPIReviseRecordServiceImpl();
        // The returned map carries a "success" flag and a "data" map; the parser reads both keys
        // and turns each distinct employment relation into one ChgInfoBo.
        Map<String, Object> resultMap = recordService.queryAndCompareReviseLog(entityNumber, reviseRecordIdList);
        List<ChgInfoBo> reviseRecordResult = parseRankAndGradeAdjustmentResult(msgName,resultMap);

        // Flow type is forced to "0" before handling; the builders copy it onto every change
        // record through getChangeExtEventFlowType.
        for (ChgInfoBo chgInfoBo : reviseRecordResult) {
            chgInfoBo.setFlowType("0");
            handleRankAndGradeAdjustment(chgInfoBo);
        }
    }

    /**
     * Builds one ChgInfoBo per distinct depemp. HashSet.add returns false for an id it has already
     * seen, so only the first entry per relation counts. Example: reviseBoList with depemp 11, 11,
     * 12 gives two objects, for 11 and 12, and the second 11 is dropped with its own revise logs.
     * Returns null, not an empty list, when "success" is false; "success" must be present, because
     * unboxing a missing Boolean throws.
     */
    private List<ChgInfoBo> parseRankAndGradeAdjustmentResult(String msgName,Map<String, Object> resultMap){

        List<ChgInfoBo> chgInfoBos = new ArrayList<>(16);
        boolean success = (boolean) resultMap.get("success");
        if(success){
            Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
            Set<Long> depempIds = new HashSet<>(16);
            List<Map<String, Object>> reviseBoList = (List<Map<String, Object>>) data.get("reviseBoList");
            for (Map<String, Object> map : reviseBoList) {
                Long person = (Long) map.get("person");
                Long employee = (Long) map.get("employee");
                Long depemp = (Long) map.get("depemp");
                Long empPosOrgRel = (Long) map.get("empPosOrgRel");

                // The change date comes from the first revise log of that first entry, so
                // reviseLogList must be non-empty or get(0) throws.
                if(depempIds.add(depemp)){
                    ChgInfoBo chgInfoBo = new ChgInfoBo();
                    chgInfoBo.setName(msgName);
                    chgInfoBo.setActionId(PersonnelChangeTypeEnum.RANK_AND_GRADE_ADJUSTMENT.getAction());
                    chgInfoBo.setChgCategoryId(PersonnelChangeTypeEnum.RANK_AND_GRADE_ADJUSTMENT.getChgCategoryId());
                    chgInfoBo.setEmployeeId(employee);
                    chgInfoBo.setPersonId(person);
                    chgInfoBo.setDepempaId(depemp);
                    chgInfoBo.setEmpposrelaId(empPosOrgRel);
                    List<Map<String, Object>> reviseLogList = (List<Map<String, Object>>) map.get("reviseLogList");
                    Map<String, Object> logMap = reviseLogList.get(0);
                    chgInfoBo.setChangeDate((Date) logMap.get("reviseDate"));
                    chgInfoBos.add(chgInfoBo);
                }
            }
            return chgInfoBos;
        }
        // Callers iterate the result directly, so a false "success" reaches them as null.
        return null;
    }



    /**
     * Same flow as the rank and grade path, but the records are tagged as occupational-information
     * revisions and handled by handleRevisionOfOccupationalInformation.
     */
    public void consumeRevisionOfOccupationalInformation(DynamicObject dy, Map<String, Object> msgContent) {
        String msgName = dy.getString("name");
        String entityNumber = (String) msgContent.get("entityNumber");
        List<Long> reviseRecordIdList = (List<Long>) msgContent.get("reviserecordList");
        IHRPIReviseRecordService recordService = new IHRPIReviseRecordServiceImpl();
        Map<String, Object> resultMap = recordService.queryAndCompareReviseLog(entityNumber, reviseRecordIdList);

        List<ChgInfoBo> reviseRecordResult = parseRevisionOfOccupationalInformationResult(msgName,resultMap);
        for (ChgInfoBo chgInfoBo : reviseRecordResult) {
            chgInfoBo.setFlowType("0");
            handleRevisionOfOccupationalInformation(chgInfoBo);
        }

    }

    /**
     * Same parsing rules as parseRankAndGradeAdjustmentResult: one object per first-seen depemp,
     * change date from the first revise log, null when "success" is false. Only the action and
     * category ids taken from REVISION_OF_OCCUPATIONAL_INFORMATION differ.
     */
    private List<ChgInfoBo> parseRevisionOfOccupationalInformationResult(String msgName,Map<String, Object> resultMap){

        List<ChgInfoBo> chgInfoBos = new ArrayList<>(16);
        boolean success = (boolean) resultMap.get("success");
        if(success){
            Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
            Set<Long> depempIds = new HashSet<>(16);
            List<Map<String, Object>> reviseBoList = (List<Map<String, Object>>) data.get("reviseBoList");
            for (Map<String, Object> map : reviseBoList) {
                Long person = (Long) map.get("person");
                Long employee = (Long) map.get("employee");
                Long depemp = (Long) map.get("depemp");
                Long empPosOrgRel = (Long) map.get("empPosOrgRel");

                if(depempIds.add(depemp)){
                    ChgInfoBo chgInfoBo = new ChgInfoBo();
                    chgInfoBo.setName(msgName);
                    chgInfoBo.setActionId(PersonnelChangeTypeEnum.REVISION_OF_OCCUPATIONAL_INFORMATION.getAction());
                    chgInfoBo.setChgCategoryId(PersonnelChangeTypeEnum.REVISION_OF_OCCUPATIONAL_INFORMATION.getChgCategoryId());
                    chgInfoBo.setEmployeeId(employee);
                    chgInfoBo.setPersonId(person);
                    chgInfoBo.setDepempaId(depemp);
                    chgInfoBo.setEmpposrelaId(empPosOrgRel);
                    List<Map<String, Object>> reviseLogList = (List<Map<String, Object>>) map.get("reviseLogList");
                    Map<String, Object> logMap = reviseLogList.get(0);
                    chgInfoBo.setChangeDate((Date) logMap.get("reviseDate"));
                    chgInfoBos.add(chgInfoBo);
                }
            }
            return chgInfoBos;
        }
        return null;
    }


    /**
     * Unlike the other two revise consumers, this one leaves flow type unset, so the change
     * records carry whatever ChgInfoBo holds by default.
     */
    public void consumeReviseWorkExperience(DynamicObject dy, Map<String, Object> msgContent) {
        String msgName = dy.getString("name");
        String entityNumber = (String) msgContent.get("entityNumber");
        List<Long> reviseRecordIdList = (List<Long>) msgContent.get("reviserecordList");
        IHRPIReviseRecordService recordService = new IHRPIReviseRecordServiceImpl();
        Map<String, Object> resultMap = recordService.queryAndCompareReviseLog(entityNumber, reviseRecordIdList);
        List<ChgInfoBo> reviseRecordResult = parseReviseRecordResult(msgName,resultMap);
        for (ChgInfoBo chgInfoBo : reviseRecordResult) {
            handleReviseWorkExperience(chgInfoBo);
        }
    }

    /**
     * Identical in structure to the other revise parsers; action and category come from
     * REVISE_WORK_EXPERIENCE, and duplicate depemp ids are skipped after the first.
     */
    private List<ChgInfoBo> parseReviseRecordResult(String msgName,Map<String, Object> resultMap){

        List<ChgInfoBo> chgInfoBos = new ArrayList<>(16);
        boolean success = (boolean) resultMap.get("success");
        if(success){
            Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
            Set<Long> depempIds = new HashSet<>(16);
            List<Map<String, Object>> reviseBoList = (List<Map<String, Object>>) data.get("reviseBoList");
            for (Map<String, Object> map : reviseBoList) {
                Long person = (Long) map.get("person");
                Long employee = (Long) map.get("employee");
                Long depemp = (Long) map.get("depemp");
                Long empPosOrgRel = (Long) map.get("empPosOrgRel");

                if(depempIds.add(depemp)){
                    ChgInfoBo chgInfoBo = new ChgInfoBo();
                    chgInfoBo.setName(msgName);
                    chgInfoBo.setActionId(PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE.getAction());
                    chgInfoBo.setChgCategoryId(PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE.getChgCategoryId());
                    chgInfoBo.setEmployeeId(employee);
                    chgInfoBo.setPersonId(person);
                    chgInfoBo.setDepempaId(depemp);
                    chgInfoBo.setEmpposrelaId(empPosOrgRel);
                    List<Map<String, Object>> reviseLogList = (List<Map<String, Object>>) map.get("reviseLogList");
                    Map<String, Object> logMap = reviseLogList.get(0);
                    chgInfoBo.setChangeDate((Date) logMap.get("reviseDate"));
                    chgInfoBos.add(chgInfoBo);
                }
            }
            return chgInfoBos;
        }
        return null;
    }


    /**
     * Builds one change record for every file attached to the relation, whatever its status, and
     * saves them in one batch.
     */
    private void handleReviseWorkExperience(ChgInfoBo chgInfoBo) {
        DynamicObject[] perffiles = new PerffileEntityService().queryPerfFileNoStatusByDepempId(chgInfoBo.getDepempaId());
        List<DynamicObject> perffileChanges = new ArrayList<>(16);

        for (DynamicObject perffile : perffiles) {
            // A null or empty file ends the whole method, so records already built for earlier
            // files in the array are not saved either.
            if(perffile == null || HRObjectUtils.isEmpty(perffile)){
                LOG.error("The performance file no exists, no need to add it.");
                return;
            }
            DynamicObject perffileChange = generateReviseWorkExperienceChange(perffile, chgInfoBo, PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE);
            perffileChanges.add(perffileChange);
        }
        // An empty array of files leaves the list empty, and then nothing is saved.
        if(!perffileChanges.isEmpty()){
            new PerffileChangeEntityService().save(perffileChanges.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Main entry for change-record messages. It refuses repeats, parses the record, lets an
     * extension supply file ids, dispatches on the change type and finally calls the
     * after-extension. Handler exceptions propagate before the after-extension runs.
     */
    public void consumePersonnelChange(String name, Long actionId, Long recordId) {

        ChgInfoBo chgInfoBo = null;
        PersonnelChangeTypeEnum changeTypeEnum = null;

        // A record that already produced change records may only be consumed again as a withdrawal
        // of onboarding or of quitting; any other action throws "repeat consume.".
        if (new PerffileChangeEntityService().isExistsChgRecordId(recordId)) {
            if (!(PersonnelChangeTypeEnum.getAction(actionId) == PersonnelChangeTypeEnum.WITHDRAW_ONBRD ||
                    PersonnelChangeTypeEnum.getAction(actionId) == PersonnelChangeTypeEnum.WITHDRAW_QUIT))
                throw new KDBizException("repeat consume.");
            // Before re-consuming, change records of this record still in process status "1" are
            // cancelled, so the old pending tasks do not stay beside the new ones.
            checkTodoChange(recordId);
            // For a repeat, the type comes from the action id; for a first consumption it comes
            // from the category of the parsed change info.
            changeTypeEnum = PersonnelChangeTypeEnum.getAction(actionId);
        }
        // parseChgInfo throws when the service returns empty data or an unsupported category, so
        // an unknown record never reaches the switch.
        chgInfoBo = parseChgInfo(name, actionId, recordId);
        if(changeTypeEnum == null){
            changeTypeEnum = PersonnelChangeTypeEnum.getChangeType(chgInfoBo.getChgCategoryId());
        }

        // 扩展点--绩效档案处理之前，获取待处理的绩效档案ID
        IPerffileChangeService perfFileChangeService = new PerffileChangeServiceImpl();
        // The before-extension may replace the default implementation; callReplaceIfPresent
        // returns one result per implementation that ran.
        HRPluginProxy<IPerffileChangeService> beforePerffileChgPluginProxy = HRPlugInProxyFactory.create(perfFileChangeService, IPerffileChangeService.class,
                "kd.opmc.pmd.business.ext.impl.PerffileChangeServiceImpl#beforeConsumePersonnelChange",null);
        // The lambda needs an effectively final reference, and chgInfoBo is reassigned in the
        // switch.
        ChgInfoBo beforeChgInfoBo = chgInfoBo;
        List<List<Long>> beforeChgPerfFileIdListResult = beforePerffileChgPluginProxy.callReplaceIfPresent(service -> service.beforeConsumePersonnelChange(beforeChgInfoBo));
        // Only the first result counts, and only when it is a non-empty list; otherwise the
        // before-list stays unset.
        if (!CollectionUtils.isEmpty(beforeChgPerfFileIdListResult) && null != beforeChgPerfFileIdListResult.get(0) && beforeChgPerfFileIdListResult.get(0).size() > 0) {
            chgInfoBo.setBeforeChgPerfFileIdList(beforeChgPerfFileIdListResult.get(0));
        }

        // Onboarding hire, onboarding withdrawal and contract staff onsite reparse with
        // getParseChgInfoNew, which builds a new ChgInfoBo; that object does not carry the
        // before-list set above, nor any other value set on the first parse.
        switch (changeTypeEnum) {
            case ONBRD_HIRE:
                chgInfoBo = getParseChgInfoNew(name, actionId, recordId);
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleOnbrdHire(chgInfoBo);
                break;
            case QUIT_HIRE:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleQuitHire(chgInfoBo);
                break;
            case ONBRD_PRACTICE:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleOnbrdPractice(chgInfoBo);
                break;
            case INTRA_TRANS:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleIntraTrans(chgInfoBo);
                break;
            case CROSS_TRANS:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleCrossTrans(chgInfoBo);
                break;
            case QUIT_PRACTICE:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleQuitPractice(chgInfoBo);
                break;
            case ASSIGN:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleAssign(chgInfoBo);
                break;
            case PART_TIME:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handlePartTime(chgInfoBo);
                break;
            case TERM_PART_TIME:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleTermPartTime(chgInfoBo);
                break;
            case BEAREG_HIRE:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleBeARegHire(chgInfoBo);
                break;
            case TERM_ASSIGN:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleTermAssign(chgInfoBo);
                break;
            case CHANGE_EMP_INFO:
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleEmpInfoChange(chgInfoBo);
                break;
            case WITHDRAW_ONBRD:
                chgInfoBo = getParseChgInfoNew(name, actionId, recordId);
                // Withdrawal, quit-withdrawal and rank adjustment all force flow type "0",
                // overriding the value getFlowType derived from the record.
                chgInfoBo.setFlowType("0");
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleWithdrawOnbrd(chgInfoBo);
                break;
            case WITHDRAW_QUIT:
                chgInfoBo.setFlowType("0");
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleWithdrawQuitHire(chgInfoBo);
                break;
            case RANK_AND_GRADE_ADJUSTMENT:
                chgInfoBo.setFlowType("0");
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleRankAndGradeAdjustment(chgInfoBo);
                break;
            case CONTRACT_STAFF_ONSITE:
                chgInfoBo = getParseChgInfoNew(name, actionId, recordId);
                LOG.info("=========================chgInfoBo:{}===================", chgInfoBo);
                handleContractStaffOnsite(chgInfoBo);
                break;
            // Types with no case (such as revisions that arrive here) build no records, but the
            // after-extension is still called.
            default:
                break;
        }

        // 扩展点--绩效档案处理之后
        HRPluginProxy<IPerffileChangeService> pluginProxy = HRPlugInProxyFactory.create(perfFileChangeService, IPerffileChangeService.class,
                "kd.opmc.pmd.business.ext.impl.PerffileChangeServiceImpl#afterConsumePersonnelChange",null);
        // Captures the object the handler actually used, which is the reparsed one for the three
        // cases that call getParseChgInfoNew.
        ChgInfoBo finalChgInfoBo = chgInfoBo;
        pluginProxy.callAfter(service -> {
            service.afterConsumePersonnelChange(finalChgInfoBo);
            return null;
        });

    }

    /**
     * Loads every change record created from the record and cancels only those whose process
     * status is "1"; records in any other status stay as they are.
     */
    private void checkTodoChange(Long recordId) {
        DynamicObject[] dynamicObjects = new PerffileChangeEntityService().queryByChgRecordId(recordId);
        if (HRArrayUtils.isNotEmpty(dynamicObjects)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                // The status is compared as the string "1", so a missing status never matches.
                if("1".equals(dynamicObject.getString("processstatus"))){
                    cancelPerffileChange(dynamicObject.getLong("id"));
                }
            }
        }
    }


    /**
     * Produces a withdrawal record for each file of the employee, whatever its status, that is not
     * in bill status "D" and has archive status "1". Every record is marked process status "1" and
     * all are saved together.
     */
    private void handleWithdrawOnbrd(ChgInfoBo chgInfoBo) {
        DynamicObject[] perffileLeaves = new PerffileEntityService().queryPerfFileNoStatusByEmpId(chgInfoBo.getEmployeeId());
        List<DynamicObject> perffileChanges = new ArrayList<>(16);
        LOG.info("handleWithdrawQuitHire perffileLeaves: {} ", perffileLeaves.length);
        for (DynamicObject perffileLeave : perffileLeaves) {
            if(!HRStringUtils.equals(perffileLeave.getString("billstatus"), "D") &&
                    HRStringUtils.equals(perffileLeave.getString("archivesstatus"), "1"))  {
                DynamicObject perffileChange = generateWithdrawOnbrdChange(chgInfoBo,perffileLeave);
                perffileChange.set("processstatus", "1");
                perffileChanges.add(perffileChange);
            }
        }
        if(!perffileChanges.isEmpty()){
            new PerffileChangeEntityService().save(perffileChanges.toArray(new DynamicObject[0]));
        }
    }

    /**
     * For each file of the person, builds a change record and a new file version carrying the
     * number and name currently held by the person service, then refreshes job fields and finish
     * date on that version.
     */
    private void handleEmpInfoChange(ChgInfoBo chgInfoBo) {
        PerffileEntityService perfFileEntityService = new PerffileEntityService();
        DynamicObject[] perffiles = perfFileEntityService.queryPerffileByPersonId(chgInfoBo.getPersonId());
        // No files means nothing to update; the method only logs.
        if (perffiles.length == 0) {
            LOG.error("no performance file to change");
            return;
        }
        List<DynamicObject> newPerffiles = Lists.newArrayListWithExpectedSize(perffiles.length);
        List<DynamicObject> perffileChanges = Lists.newArrayListWithExpectedSize(perffiles.length);
        for (DynamicObject perffile : perffiles) {
            DynamicObject perffileChange = generateEmpInfoChange(perffile, chgInfoBo, PersonnelChangeTypeEnum.CHANGE_EMP_INFO);
            // The new version starts as a full copy of the file, so every field not reset below
            // keeps its old value.
            DynamicObject newPerffile = perfFileEntityService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(perffile, newPerffile);
            newPerffile.set("billno", perffileChange.getString("pnumber"));
            newPerffile.set("name", perffileChange.getString("pname"));
            getDefaultJobInfo(newPerffile, chgInfoBo.getEmployeeId(), perffile.getLong("depemp.id"));
            getDefaultEmpentrel(newPerffile, chgInfoBo.getEmployeeId());
            // If any file already carries the current number and name, the method returns here and
            // nothing is saved for any file, including versions already built.
            if (perffileChange.getString("pnumber").equals(perffile.getString("billno"))&&perffileChange.getString("pname").equals(perffile.getString("name"))) {
                LOG.error("perffile name or number is not change");
                return;
            }
            newPerffiles.add(newPerffile);
            perffileChanges.add(perffileChange);
        }
        // Both writes share one TXHandle. A failure is logged, rolled back and rethrown to the
        // caller. Every file gets its own change record.
        TXHandle txhandle = TX.required();
        try {
            new PerffileChangeEntityService().save(perffileChanges.toArray(new DynamicObject[0]));
            perfFileEntityService.saveHis(newPerffiles.toArray(new DynamicObject[0]));
        } catch (Exception exc) {
            LOG.error("handleEmpInfoChange fail:{}", exc.getMessage());
            txhandle.markRollback();
            throw exc;
        }finally {
            txhandle.close();
        }
    }

    /**
     * Conversion to regular hire adds a file only when the new relation has none yet; an existing
     * file means the event is skipped with a log entry.
     */
    private void handleBeARegHire(ChgInfoBo chgInfoBo) {
        DynamicObject perffile = new PerffileEntityService().queryPerffileByDepempId(chgInfoBo.getDepempaId());
        if(perffile != null){
            LOG.error("The performance file already exists, no need to add it.");
            return;
        }

        // generateAddChange returns null when the relation has no data or no performance org can
        // be resolved; that is treated as a hard error.
        DynamicObject perffileChange = generateAddChange(chgInfoBo,PersonnelChangeTypeEnum.BEAREG_HIRE);
        if (perffileChange == null) {
            throw new KDBizException("no performance BU.");
        }
        new PerffileChangeEntityService().saveOne(perffileChange);
    }

    /**
     * Ends a part-time file. The relation being left is depempB, so its file is looked up, and
     * with no file nothing happens.
     */
    private void handleTermPartTime(ChgInfoBo chgInfoBo) {
        DynamicObject perffile = new PerffileEntityService().queryPerffileByDepempId(chgInfoBo.getDepempbId());
        if (perffile == null) {
            LOG.error("no performance file to expire");
            return;
        }
        // generateEfficacyChange already sets process status "1"; the record is only saved, and
        // the file itself is not touched here.
        DynamicObject perffileChange = generateEfficacyChange(chgInfoBo,PersonnelChangeTypeEnum.TERM_PART_TIME,perffile);
        perffileChange.set("processstatus", "1");
        new PerffileChangeEntityService().saveOne(perffileChange);
    }

    /**
     * A part-time start only stores an add record (chgmode "0"); the file is created later, when
     * processPerffileChange applies it.
     */
    private void handlePartTime(ChgInfoBo chgInfoBo) {
        DynamicObject perffileChangeAdd = generateAddChange(chgInfoBo,PersonnelChangeTypeEnum.PART_TIME);
        if (perffileChangeAdd == null) {
            // The id is passed to LOG.error without a placeholder in the message; the exception
            // text carries it.
            LOG.error("no performance BU or no empposrel info by depempid. depempId:", chgInfoBo.getDepempaId());
            throw new KDBizException("no performance BU or no empposrel info by depempid. depempId: " + chgInfoBo.getDepempaId());
        }
        new PerffileChangeEntityService().saveOne(perffileChangeAdd);
    }

    /**
     * Same as part-time: an add record is saved for the new relation, and a null builder result
     * throws with the relation id.
     */
    private void handleAssign(ChgInfoBo chgInfoBo) {
        DynamicObject perffileChangeAdd = generateAddChange(chgInfoBo,PersonnelChangeTypeEnum.ASSIGN);
        if (perffileChangeAdd == null) {
            LOG.error("no performance BU DepempaId:", chgInfoBo.getDepempaId());
            throw new KDBizException("no performance BU. DepempaId : " +  chgInfoBo.getDepempaId());
        }
        new PerffileChangeEntityService().saveOne(perffileChangeAdd);
    }

    /**
     * Mirrors handleTermPartTime for the end of an assignment: it looks up the file of depempB and
     * stores an expiry record only if one exists.
     */
    private void handleTermAssign(ChgInfoBo chgInfoBo) {
        DynamicObject perffile = new PerffileEntityService().queryPerffileByDepempId(chgInfoBo.getDepempbId());
        if (perffile == null) {
            LOG.error("no performance file to expire");
            return;
        }
        DynamicObject perffileChange = generateEfficacyChange(chgInfoBo,PersonnelChangeTypeEnum.TERM_ASSIGN,perffile);
        perffileChange.set("processstatus", "1");
        new PerffileChangeEntityService().saveOne(perffileChange);
    }

    /**
     * Builds an expiry record on the "b" (before) side from an existing file: old relation,
     * affiliate org, position relation and performance org. "org" is the file's performance org.
     * The file's empposrel must be present, or empInfo.getLong throws.
     */
    private DynamicObject generateEfficacyChange(ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum, DynamicObject beforePerffile) {
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        // 设置异动信息
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        // 设置异动类型
        perffileChange.set("changetype", changeTypeEnum.getChangeType());
        // Change and detail type both come from the enum passed in, which lets term-part-time and
        // term-assign share this builder.
        perffileChange.set("detailtype", changeTypeEnum.getDetailType());
        //基础字段
        perffileChange.set("person",chgInfoBo.getPersonId());
        perffileChange.set("employee",chgInfoBo.getEmployeeId());
        perffileChange.set("depempb",beforePerffile.getLong("depemp.id"));
        perffileChange.set("affiliateorgb",beforePerffile.get("affiliateadminorg"));
        DynamicObject empInfo = beforePerffile.getDynamicObject("empposrel");
        perffileChange.set("empposrelb",empInfo.getLong("id"));
        perffileChange.set("perforgb",beforePerffile.get("pmdorg"));
        perffileChange.set("org",beforePerffile.get("pmdorg"));
        // The record's end date is the end date of the file's position relation.
        perffileChange.set("bsled",empInfo.get("enddate"));
        //固定设值
        perffileChange.set("processstatus", "1");
        perffileChange.set("advise","2");
        //扩展字段
        getEfficacyChangeExt(beforePerffile, perffileChange, chgInfoBo);
        //获取事件流程类型
        getChangeExtEventFlowType(perffileChange,chgInfoBo);

        // These run last, so finish date and job fields come from the employee and depemp
        // services, not from the file. The job lookup uses the end date of the old relation.
        getDefaultEmpentrel(perffileChange,chgInfoBo.getEmployeeId());
        getDefaultJobInfo(perffileChange,chgInfoBo.getEmployeeId(), beforePerffile.getLong("depemp.id"));
        return perffileChange;
    }

    /**
     * Fills the descriptive fields of an update record from the file and its position relation.
     * Every builder that changes an existing file calls it, so chgmode "2" set here is the common
     * marker for "not a creation".
     */
    private void getEfficacyChangeExt(DynamicObject beforePerffile, DynamicObject perffileChange, ChgInfoBo chgInfoBo) {
        DynamicObject empInfo = beforePerffile.getDynamicObject("empposrel");
        // 变动方式
        perffileChange.set("chgmode","2");
        // 异动原因
        perffileChange.set("action",chgInfoBo.getActionId());
        // 异动生效日期
        perffileChange.set("changedate",chgInfoBo.getChangeDate());
        //根据查询返回的内容设置相应的字段等信息
        perffileChange.set("company",empInfo.get("company"));
        perffileChange.set("posenddate",empInfo.get("enddate"));
        perffileChange.set("position",empInfo.get("position"));
        perffileChange.set("postype",empInfo.get("postype"));
        perffileChange.set("adminorg",empInfo.get("adminorg"));
        DynamicObject employee = beforePerffile.getDynamicObject("employee");
        // An absent employee yields a null labor status rather than an exception.
        perffileChange.set("laborrelstatus",employee!=null?employee.get("laborrelstatus"):null);
        perffileChange.set("employeedate",beforePerffile.get("employedate"));
        // Finish date is refreshed only when the file has an employee; the call is repeated with
        // the same id and result.
        if(employee != null && !HRObjectUtils.isEmpty(employee)){
            getDefaultEmpentrel(perffileChange,employee.getLong("id"));
            getDefaultEmpentrel(perffileChange,employee.getLong("id"));
        }
        //数据来源
        perffileChange.set("createway","10");
        // 名称（人员基础信息姓名）
        perffileChange.set("pname",beforePerffile.get("name"));
        // 工号
        perffileChange.set("pnumber",beforePerffile.get("billno"));
        //异动编号
        perffileChange.set("number", CodeRuleServiceHelper.getNumber("pmd_perffilechange", perffileChange, null));
        // The task name is the localized pattern filled with the message name; builders for rank
        // adjustment and occupational revision overwrite it afterwards.
        perffileChange.set("name", ResManager.loadKDString("%s任务", "PerffileChangeDomainService_0", "opmc-pmd-business", new Object[]{chgInfoBo.getName()}));
        LOG.info("===========task name：{}============",chgInfoBo.getName());
        // Flow type is copied here as well as in most callers; repeating it sets the same value.
        getChangeExtEventFlowType(perffileChange,chgInfoBo);
    }

    /**
     * 根据人员id的人员岗位关系信息的列表根据结束时间升序排取尾（最大）
     */
    private Map<String, Date> getDefaultJobInfo(DynamicObject dynamicObject, Long employeeId, Long depEmpId) {
        Map<String, Date> resultMap = new HashMap<>(16);
        try {
            Date endDate = null;
            if (depEmpId != null) {
                IDepempService depEmpService = new DepempServiceImpl();
                Map<String, Object> depEmpInfo = depEmpService.getDataEmpOrgrel(depEmpId);
                // depEmpInfo must be non-null with a Date under "enddate"; otherwise the exception
                // lands in the catch and no job fields are set.
                endDate = (Date) depEmpInfo.get("enddate");
            }
            LOG.info("getDefaultJobInfo1,Long employeeId: {}, Date endDate：{},  depEmpId: {},", employeeId, endDate, depEmpId);
            assembleDefaultJobInfo(dynamicObject, employeeId, resultMap, endDate);
        } catch (Exception e) {
            LOG.error(e);
        }
        return resultMap;
    }

    /**
     * 根据人员id和异动endDate的人员岗位关系信息的列表根据结束时间升序排取尾（最大）
     */
    private Map<String, Date> getDefaultJobInfo(DynamicObject dynamicObject, Long employeeId, Date endDate) {
        Map<String, Date> resultMap = new HashMap<>(16);
        try {
            LOG.info("getDefaultJobInfo2 Long employeeId: {}, Date endDate：{}", employeeId, endDate);
            assembleDefaultJobInfo(dynamicObject, employeeId, resultMap, endDate);
        } catch (Exception e) {
            LOG.error(e);
        }
        return resultMap;
    }

    /**
     * Writes job, job sequence, family, class, level and grade of one job relation onto the object
     * and puts that relation's bsed and bsled into resultMap. With an end date, only
     * current-version rows whose range holds it are queried: startdate no later than endDate and
     * enddate no earlier than it.
     */
    private void assembleDefaultJobInfo(DynamicObject dynamicObject, Long employeeId, Map<String, Date> resultMap, Date endDate) {
        LOG.info("assembleDefaultJobInfo1,employeeId={},endDate={}",employeeId,endDate);
        IEmployeeService employeeService = new EmployeeServiceImpl();
        Map<String,Object> empObj=null;
        if(endDate!=null){
            QFilter startQFilter = new QFilter("startdate", "<=", endDate);
            QFilter endQFilter = new QFilter("enddate", ">=", endDate);
            QFilter isCurrentVersionQFilter = new QFilter("iscurrentversion", "=", "1");
            empObj = employeeService.listEmpJobRel(Collections.singletonList(employeeId), isCurrentVersionQFilter.and(endQFilter).and(startQFilter));
        }else{
            empObj = employeeService.listEmpJobRel(Collections.singletonList(employeeId));
        }

        if (empObj != null) {
            boolean success = (boolean) empObj.get("success");
            if (success) {
                Map<Long, Object> data = (Map) empObj.get("data");
                if (data != null && !data.isEmpty()) {
                    // The service result is keyed by employee id; any other key layout leaves the
                    // object unchanged.
                    List<Map<String, Object>> empItemList = (List<Map<String, Object>>) data.get(employeeId);
                    if (empItemList != null && !empItemList.isEmpty()) {
                        int size = empItemList.size();
                        // Sorts ascending by end date and takes the last row, so the relation
                        // ending latest wins. Example: rows ending A, C, B with A earlier than B
                        // earlier than C sort to A, B, C and C is used. Rows with a null end date
                        // compare as equal to everything, so their order is left to the stable
                        // sort.
                        if (size > 1) {
                            Collections.sort(empItemList, new Comparator<Map<String, Object>>() {
                                @Override
                                public int compare(Map<String, Object> p1, Map<String, Object> p2) {
                                    Date endDate = (Date) p1.get("enddate");
                                    Date otherEndDate = (Date) p2.get("enddate");
                                    if (endDate != null && otherEndDate != null) {
                                        return endDate.compareTo(otherEndDate);
                                    }
                                    return 0;
                                }
                            });
                        }
                        // size is at least 1 here, so size - 1 is always a valid index.
                        Map<String, Object> empItem = empItemList.get(size - 1);
                        LOG.info("assembleDefaultJobInfo3 empItemListSize:{},empItem id=:{}", size, empItem.get("id"));


                        // The ids are cast to Long; a null id is written as null and clears that
                        // field on the object.
                        Long jobSeq = (Long) empItem.get("jobseq_id");
                        Long jobFamily = (Long) empItem.get("jobfamily_id");
                        Long jobClass = (Long) empItem.get("jobclass_id");
                        Long jobLevel = (Long) empItem.get("joblevel_id");
                        Long jobGrade = (Long) empItem.get("jobgrade_id");
                        Long job = (Long) empItem.get("job_id");
                        LOG.info("assembleDefaultJobInfo2 listEmpJobRel empObj id = :{}", job);
                        Date bsed = (Date) empItem.get("bsed");
                        Date bsled = (Date) empItem.get("bsled");

                        dynamicObject.set("job", job);
                        dynamicObject.set("jobseq", jobSeq);
                        dynamicObject.set("jobfamily", jobFamily);
                        dynamicObject.set("jobclass", jobClass);
                        dynamicObject.set("joblevel", jobLevel);
                        dynamicObject.set("jobgrade", jobGrade);
                        // Only these two dates leave the method; handleRankAndGradeAdjustment uses
                        // them to test whether the file's relation falls inside the chosen job
                        // relation.
                        resultMap.put("bsed", bsed);
                        resultMap.put("bsled", bsled);
                    }
                }
            }
        }
    }


    //finishdate取员工的结束日期，无则取默认值
    private void getDefaultEmpentrel(DynamicObject dynamicObject, Long employeeId) {
        try {
            IEmployeeService employeeService = new EmployeeServiceImpl();
            Map<String,Object> empObj = employeeService.getEmpentrel(employeeId);
            LOG.info("===================employeeId:{}==============", employeeId);
            LOG.info("===================getEmpentrel empObj:{}==============", empObj);
            if(empObj!=null&&empObj.get("enddate")!=null){
                dynamicObject.set("finishdate",empObj.get("enddate"));
            }else{
                dynamicObject.set("finishdate",OpmcDateUtils.getDefaultBsled());
            }
        }catch (Exception e){
            LOG.error(e);
        }
    }



    /**
     * Onboarding hire creates the change record and the file together instead of leaving the file
     * to processPerffileChange, which is why the record gets process status "2".
     */
    private void handleOnbrdHire(ChgInfoBo chgInfoBo) {
        DynamicObject perffileChange = generateAddChange(chgInfoBo,PersonnelChangeTypeEnum.ONBRD_HIRE);
        if (perffileChange == null) {
            throw new KDBizException("no performance BU.");
        }
        DynamicObject perffile = generatePerffile(perffileChange);
        perffileChange.set("processstatus", "2");
        TXHandle txhandle = TX.required();
        try {
            new PerffileChangeEntityService().saveOne(perffileChange);
            // saveHis returns the new versions; their "boid" values are what the audit call needs.
            HisResponse<VersionChangeRespData> respDataHisResponse = new PerffileEntityService().saveHis(new DynamicObject[]{perffile});
            DynamicObject[] newDynamicObjects = respDataHisResponse.getData().getNewDynamicObjects();
            List<Long> boids = Arrays.stream(newDynamicObjects).map(dynamicObject -> {
                return dynamicObject.getLong("boid");
            }).collect(Collectors.toList());

            PerffileDomainService perffileDomainService = new PerffileDomainService();
            LOG.info("=======================boids：{}===================", boids);
            // The audit runs inside the same transaction, so an audit exception rolls back the
            // change record and the new file as well.
            Map<String, Object> audit = perffileDomainService.audit(boids);
            LOG.info("=======================audit：{}===================", audit);

        } catch (Exception exc) {
            LOG.error("handleOnbrdHire fail:{}", exc.getMessage());
            txhandle.markRollback();
            throw exc;
        }finally {
            txhandle.close();
        }
    }

    /**
     * Same sequence as handleOnbrdHire for contract staff onsite: add record with status "2", new
     * file version, audit of the new boids, rollback on any failure.
     */
    private void handleContractStaffOnsite(ChgInfoBo chgInfoBo) {
        DynamicObject perffileChange = generateAddChange(chgInfoBo,PersonnelChangeTypeEnum.CONTRACT_STAFF_ONSITE);
        if (perffileChange == null) {
            throw new KDBizException("no performance BU.");
        }
        DynamicObject perffile = generatePerffile(perffileChange);
        perffileChange.set("processstatus", "2");
        TXHandle txhandle = TX.required();
        try {
            new PerffileChangeEntityService().saveOne(perffileChange);
            HisResponse<VersionChangeRespData> respDataHisResponse = new PerffileEntityService().saveHis(new DynamicObject[]{perffile});
            DynamicObject[] newDynamicObjects = respDataHisResponse.getData().getNewDynamicObjects();
            List<Long> boids = Arrays.stream(newDynamicObjects).map(dynamicObject -> {
                return dynamicObject.getLong("boid");
            }).collect(Collectors.toList());

            PerffileDomainService perffileDomainService = new PerffileDomainService();
            LOG.info("=======================boids：{}===================", boids);
            Map<String, Object> audit = perffileDomainService.audit(boids);
            LOG.info("=======================audit：{}===================", audit);

        } catch (Exception exc) {
            LOG.error("handleContractStaffOnsite fail:{}", exc.getMessage());
            txhandle.markRollback();
            throw exc;
        }finally {
            txhandle.close();
        }
    }

    /**
     * Cancels the employee's open change records first (cancelChangeOnQuit), then builds a
     * withdrawal record for every file that is not in bill status "D" and has archive status "2".
     * Each record is saved on its own with process status "1".
     */
    private void handleWithdrawQuitHire(ChgInfoBo chgInfoBo) {
        cancelChangeOnQuit(chgInfoBo.getEmployeeId());
        DynamicObject[] perffileLeaves = new PerffileEntityService().queryPerfFileNoStatusByEmpId(chgInfoBo.getEmployeeId());
        LOG.info("handleWithdrawQuitHire perffileLeaves: {} employee id:{}", perffileLeaves.length, chgInfoBo.getEmployeeId());
        // With no file at all the method only logs; the cancellation above has already been saved.
        if (perffileLeaves.length == 0) {
            LOG.error("no performance file to expire, employee id:{}", chgInfoBo.getEmployeeId());
            return;
        }
        for (DynamicObject perffileLeave : perffileLeaves) {
            if(!HRStringUtils.equals(perffileLeave.getString("billstatus"), "D") && HRStringUtils.equals(perffileLeave.getString("archivesstatus"), "2"))  {
                DynamicObject perffileChange = generateWithdrawOnbrdQuitChange(chgInfoBo,perffileLeave);
                perffileChange.set("processstatus", "1");
                new PerffileChangeEntityService().saveOne(perffileChange);
            }
        }
    }

    /**
     * For files of the employee that are neither in bill status "D" nor in archive status "2",
     * records a revision and writes a new file version whose finish date is the one the builder
     * resolved from the employee service.
     */
    private void handleRevisionOfOccupationalInformation(ChgInfoBo chgInfoBo) {
        PerffileEntityService entityService = new PerffileEntityService();
        PerffileChangeEntityService perffileChangeEntityService = new PerffileChangeEntityService();
        DynamicObject[] perffiles = entityService.queryPerfFileNoStatusByEmpId(chgInfoBo.getEmployeeId());
        LOG.info("perffiles: {} employee id:{}", perffiles.length, chgInfoBo.getEmployeeId());
        if (perffiles.length == 0) {
            LOG.error("no performance file to expire, employee id:{}", chgInfoBo.getEmployeeId());
            return;
        }
        // Change records and file versions are added in pairs, so both lists always hold the same
        // number of entries.
        List<DynamicObject> perfChangeList = new ArrayList<>(2);
        List<DynamicObject> perfFileList = new ArrayList<>(2);

        for (DynamicObject perffile : perffiles) {
            if(!HRStringUtils.equals(perffile.getString("billstatus"), "D") && !HRStringUtils.equals(perffile.getString("archivesstatus"), "2"))  {
                DynamicObject perffileChange = generateRevisionOfOccupationalInformationChange(chgInfoBo,perffile);
                perffileChange.set("processstatus", "2");
                DynamicObject perffileUpdate = entityService.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(perffile, perffileUpdate);
                // A pair is kept only when the finish date changes. Example: file finishdate D1
                // and resolved D2 with D1 not equal to D2 gives an update; equal dates skip the
                // file; a null on either side always counts as changed.
                if(perffileUpdate.getDate("finishdate") == null || perffileChange.getDate("finishdate") == null
                        || perffileUpdate.getDate("finishdate").compareTo(perffileChange.getDate("finishdate")) != 0){
                    perffileUpdate.set("finishdate", perffileChange.get("finishdate"));
                    perfFileList.add(perffileUpdate);
                    perfChangeList.add(perffileChange);
                }

            }
        }
        // The change save and the file save are two separate calls, with no TXHandle around them
        // in this method.
        if (!perfChangeList.isEmpty()) {
            perffileChangeEntityService.save(perfChangeList.toArray(new DynamicObject[0]));
        }
        if (!perfFileList.isEmpty()) {
            entityService.saveHis(perfFileList.toArray(new DynamicObject[0]));
        }
    }


    /**
     * Updates job fields of each active file of the employee when the current job relation differs
     * from what the file holds. The change record is stored with status "2" and the new version is
     * written at the same time.
     */
    private void handleRankAndGradeAdjustment(ChgInfoBo chgInfoBo) {
        PerffileEntityService entityService = new PerffileEntityService();
        PerffileChangeEntityService perffileChangeEntityService = new PerffileChangeEntityService();
        // Revise-log input and change-record input may lack the employee id; it is then taken from
        // the detail of the change record, and if it is still missing the method stops.
        if(chgInfoBo.getEmployeeId() == null || chgInfoBo.getEmployeeId() == 0L){
            parseChgInfoDetail(chgInfoBo,chgInfoBo.getRecordId());
        }
        if(chgInfoBo.getEmployeeId() == null || chgInfoBo.getEmployeeId() == 0L){
            LOG.info("handleRankAndGradeAdjustment chgInfoBo is: {}", chgInfoBo);
            LOG.error("handleRankAndGradeAdjustment getEmployeeId is: {}", chgInfoBo.getEmployeeId());
            return;
        }
        // Files are queried regardless of status; the loop then drops those in bill status "D" or
        // archive status "2".
        DynamicObject[] perffiles = new PerffileEntityService().queryPerfFileNoStatusByEmpId(chgInfoBo.getEmployeeId());
        LOG.info("handleRankAndGradeAdjustment perffiles: {} employee id:{} chgInfoBo:{}", perffiles.length, chgInfoBo.getEmployeeId(), chgInfoBo);
        if (perffiles.length == 0) {
            LOG.error("no performance file to expire, employee id:{}", chgInfoBo.getEmployeeId());
            return;
        }
        List<DynamicObject> perfChangeList = new ArrayList<>(2);
        List<DynamicObject> perfFileList = new ArrayList<>(2);

        for (DynamicObject perffile : perffiles) {
            if(!HRStringUtils.equals(perffile.getString("billstatus"), "D") && !HRStringUtils.equals(perffile.getString("archivesstatus"), "2"))  {
                DynamicObject perffileChange = generateRankAndGradeAdjustmentChange(chgInfoBo,perffile);
                DynamicObject depemp = perffile.getDynamicObject("depemp");
                Date endDate = null;
                // Defaults used for logging when the file has no relation; endDate stays null, so
                // the job lookup then considers all job relations.
                Long depempId = 0L;
                if (depemp != null) {
                    endDate = depemp.getDate("enddate");
                    depempId = depemp.getLong("id");
                }
                LOG.info("handleRankAndGradeAdjustment perffileId: {},endDate:{},depempId:{}", perffile.getLong("id"), endDate, depempId);
                // The lookup writes the resolved job fields straight onto perffileChange; the
                // comparisons below read them back from there.
                Map<String, Date> resultMap = getDefaultJobInfo(perffileChange, chgInfoBo.getEmployeeId(), endDate);
                //判断人员岗位关系是否在人员任职经历的范围内，不是则跳过
                if (!resultMap.isEmpty()) {
                    Date bsed = resultMap.get("bsed");
                    Date bsled = resultMap.get("bsled");
                    // The range test runs only when the file has a relation and the chosen job
                    // relation has both dates.
                    if (!(HRObjectUtils.isEmpty(depemp) || bsed == null || bsled == null)) {
                        endDate = depemp.getDate("enddate");
                        LOG.info("enddate:{} bsed:{} bsled:{} id:{}", endDate, bsed, bsled, perffile.getLong("id"));
                        // Skips the file when its relation's end date lies outside the job
                        // relation. Example: job relation from S to E and relation end date after
                        // E, so the file is left untouched. An end date equal to S or E stays
                        // inside.
                        if (endDate != null && (endDate.compareTo(bsed) < 0 || endDate.compareTo(bsled) > 0)) {
                            LOG.info("enddate:{} bsed:{} bsled:{} is not in===========id:{}", endDate, bsed, bsled, perffile.getLong("id"));
                            continue;
                        }
                    }
                } else {
                    // No job relation holds the relation's end date, so there is nothing to compare.
                    continue;
                }
                //相同情况跳过
                boolean isNotDiff = true;
                LOG.info("handleRankAndGradeAdjustment job.id:{};{}", perffile.getLong("id"), perffileChange.get("job"));
                // getLong yields a primitive, so each comparison unboxes the Long from the change
                // record and compares values; any one of the six fields differing marks the file
                // for update.
                if(perffile.getLong("job.id") != (Long) perffileChange.get("job")){
                    isNotDiff = false;
                }
                LOG.info("handleRankAndGradeAdjustment jobseq.id:{};{}", perffile.getLong("id"), perffileChange.get("jobseq"));
                if(perffile.getLong("jobseq.id") != (Long) perffileChange.get("jobseq")){
                    isNotDiff = false;
                }
                LOG.info("handleRankAndGradeAdjustment jobfamily.id:{};{}", perffile.getLong("id"), perffileChange.get("jobfamily"));
                if(perffile.getLong("jobfamily.id") != (Long) perffileChange.get("jobfamily")){
                    isNotDiff = false;
                }
                LOG.info("handleRankAndGradeAdjustment jobclass.id:{};{}", perffile.getLong("id"), perffileChange.get("jobclass"));
                if(perffile.getLong("jobclass.id") != (Long) perffileChange.get("jobclass")){
                    isNotDiff = false;
                }
                LOG.info("handleRankAndGradeAdjustment joblevel.id:{};{}", perffile.getLong("id"), perffileChange.get("joblevel"));
                if(perffile.getLong("joblevel.id") != (Long) perffileChange.get("joblevel")){
                    isNotDiff = false;
                }
                LOG.info("handleRankAndGradeAdjustment jobgrade.id:{};{}", perffile.getLong("id"), perffileChange.get("jobgrade"));
                if(perffile.getLong("jobgrade.id") != (Long) perffileChange.get("jobgrade")){
                    isNotDiff = false;
                }
                // Identical job fields mean no record and no new version for this file.
                if(isNotDiff){
                    LOG.info("handleRankAndGradeAdjustment no diff id:{}", perffile.getLong("id"));
                    continue;
                }
                // Status "2" marks the record as applied, since the file version carrying the same
                // values is saved in this call.
                perffileChange.set("processstatus", "2");
                DynamicObject perffileUpdate = entityService.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(perffile, perffileUpdate);
                perffileUpdate.set("job", perffileChange.get("job"));
                perffileUpdate.set("jobseq", perffileChange.get("jobseq"));
                perffileUpdate.set("jobfamily", perffileChange.get("jobfamily"));
                perffileUpdate.set("jobclass", perffileChange.get("jobclass"));
                perffileUpdate.set("joblevel", perffileChange.get("joblevel"));
                perffileUpdate.set("jobgrade", perffileChange.get("jobgrade"));
                // The finish date comes from the builder, which resolved it through
                // getDefaultEmpentrel.
                perffileUpdate.set("finishdate", perffileChange.get("finishdate"));

                perfFileList.add(perffileUpdate);
                perfChangeList.add(perffileChange);
            }
        }
        if (!perfChangeList.isEmpty()) {
            perffileChangeEntityService.save(perfChangeList.toArray(new DynamicObject[0]));
        }
        if (!perfFileList.isEmpty()) {
            entityService.saveHis(perfFileList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Cancels the employee's open change records, then creates one expiry record per file returned
     * by queryPerffileByEmpId, each with status "1" and saved on its own. The files are changed
     * later, by processPerffileChange.
     */
    private void handleQuitHire(ChgInfoBo chgInfoBo) {
        cancelChangeOnQuit(chgInfoBo.getEmployeeId());
        DynamicObject[] perffileLeaves = new PerffileEntityService().queryPerffileByEmpId(chgInfoBo.getEmployeeId());
        if (perffileLeaves.length == 0) {
            LOG.error("no performance file to expire, employee id:{}", chgInfoBo.getEmployeeId());
            return;
        }
        PerffileChangeEntityService changeEntityService = new PerffileChangeEntityService();
        for (DynamicObject perffileLeave : perffileLeaves) {
            DynamicObject perffileChange = generateQuitChange(chgInfoBo,PersonnelChangeTypeEnum.QUIT_HIRE,perffileLeave);
            perffileChange.set("processstatus", "1");
            changeEntityService.saveOne(perffileChange);
        }
    }

    /**
     * Practice onboarding only stores the add record; unlike onboarding hire, no file is created
     * in this call.
     */
    private void handleOnbrdPractice(ChgInfoBo chgInfoBo) {
        DynamicObject perffileChange = generateAddChange(chgInfoBo,PersonnelChangeTypeEnum.ONBRD_PRACTICE);
        if (perffileChange == null) {
            throw new KDBizException("no performance BU.");
        }
        new PerffileChangeEntityService().saveOne(perffileChange);
    }

    /**
     * Internal transfer. Cancels open change records of the old relation, then builds an add side
     * (new relation, new file) and a leave side (close the old file). Both sides are written in
     * one transaction.
     */
    private void handleIntraTrans(ChgInfoBo chgInfoBo) {
        cancelChangeOnTrans(chgInfoBo.getDepempbId());
        DynamicObject perfFileLeave = new PerffileEntityService().queryPerffileByDepempId(chgInfoBo.getDepempbId());
        List<DynamicObject> transChangeList = new ArrayList<>(2);
        List<DynamicObject> updateFileList = new ArrayList<>(2);
        List<DynamicObject> addFileList = new ArrayList<>(2);
        // Returns null when the new relation's admin org has no performance org; the transfer then
        // goes ahead with the leave side only.
        DynamicObject perfFileAddChange = generateTransAddChange(chgInfoBo,PersonnelChangeTypeEnum.INTRA_TRANS, perfFileLeave);
        if (perfFileAddChange != null) {
            DynamicObject perfFileAdd = generatePerffile(perfFileAddChange);
            // Flow type "1" marks the add side and "2" the leave side; both are stored as already
            // applied, status "2".
            perfFileAddChange.set("processstatus", "2");
            perfFileAddChange.set("flowtype", "1");
            addFileList.add(perfFileAdd);
            transChangeList.add(perfFileAddChange);
        }
        if (!HRObjectUtils.isEmpty(perfFileLeave)) {
            DynamicObject perfFileLeaveChange = new PerffileChangeEntityService().generateEmpty();
            generateTransLeaveChange(perfFileLeaveChange, chgInfoBo, PersonnelChangeTypeEnum.INTRA_TRANS, perfFileLeave);
            // Job fields of the leave record are resolved against the end date of the old
            // relation, not taken from the file.
            getDefaultJobInfo(perfFileLeaveChange, chgInfoBo.getEmployeeId(), perfFileLeave.getLong("depemp.id"));
            perfFileLeaveChange.set("flowtype", "2");
            perfFileLeaveChange.set("processstatus", "2");
            DynamicObject perfFileUpdate = new PerffileEntityService().generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(perfFileLeave, perfFileUpdate);
            // The closed version starts and ends on the leave record's end date, which is the old
            // relation's end date, and gets archive status "2".
            perfFileUpdate.set("bsed", perfFileLeaveChange.get("bsled"));
            perfFileUpdate.set("enddate", perfFileLeaveChange.get("bsled"));
            perfFileUpdate.set("archivesstatus", "2");
            updateFileList.add(perfFileUpdate);
            transChangeList.add(perfFileLeaveChange);
        }

        if (transChangeList.size() > 0) {
            TXHandle txhandle = TX.required();
            try {
                new PerffileChangeEntityService().save(transChangeList.toArray(new DynamicObject[0]));
                new PerffileEntityService().saveHis(updateFileList.toArray(new DynamicObject[0]));


                // Person ids come only from closed files; with no old file the list is empty.
                List<Long> pIds = updateFileList.stream().map(dy ->
                        dy.getLong("person.id")).collect(Collectors.toList());
                PersonCertCommonHelper.calPersonCertByPersonId(pIds);

                // New files are saved after the closed ones, so their boids are audited only when
                // everything before succeeded.
                HisResponse<VersionChangeRespData> respDataHisResponse = new PerffileEntityService().saveHis(addFileList.toArray(new DynamicObject[0]));
                DynamicObject[] newDynamicObjects = respDataHisResponse.getData().getNewDynamicObjects();
                List<Long> boids = Arrays.stream(newDynamicObjects).map(dynamicObject -> {
                    return dynamicObject.getLong("boid");
                }).collect(Collectors.toList());

                PerffileDomainService perffileDomainService = new PerffileDomainService();
                LOG.info("=======================boids：{}===================", boids);
                Map<String, Object> audit = perffileDomainService.audit(boids);
                LOG.info("=======================audit：{}===================", audit);
            } catch (Exception exc) {
                LOG.error("handleIntraTrans fail:{}", exc.getMessage());
                txhandle.markRollback();
                throw exc;
            }finally {
                txhandle.close();
            }
        } else {
            // Neither a new performance org nor an old file exists, so the transfer cannot be
            // recorded at all.
            throw new KDBizException("no performance BU or perffile to leave.");
        }
    }

    /**
     * Cross-organisation transfer records both sides but writes no file here; both records keep
     * status "1" from their builders and are applied later through processPerffileChange.
     */
    private void handleCrossTrans(ChgInfoBo chgInfoBo) {
        cancelChangeOnTrans(chgInfoBo.getDepempbId());
        DynamicObject perfFileLeave = new PerffileEntityService().queryPerffileByDepempId(chgInfoBo.getDepempbId());
        List<DynamicObject> transChangeList = new ArrayList<>(2);
        // Only the add side is optional; its null result means the new admin org has no
        // performance org.
        DynamicObject perfFileAddChange = generateTransAddChange(chgInfoBo,PersonnelChangeTypeEnum.CROSS_TRANS, perfFileLeave);
        if (perfFileAddChange != null) {
            perfFileAddChange.set("flowtype", "1");
            transChangeList.add(perfFileAddChange);
        }

        if (!HRObjectUtils.isEmpty(perfFileLeave)) {
            DynamicObject perfFileLeaveChange = new PerffileChangeEntityService().generateEmpty();
            generateTransLeaveChange(perfFileLeaveChange, chgInfoBo, PersonnelChangeTypeEnum.CROSS_TRANS, perfFileLeave);
            // Unlike the internal transfer, the leave record keeps the job fields of the old file
            // and does not query the job service.
            perfFileLeaveChange.set("job", perfFileLeave.get("job"));
            perfFileLeaveChange.set("jobseq", perfFileLeave.get("jobseq"));
            perfFileLeaveChange.set("jobfamily", perfFileLeave.get("jobfamily"));
            perfFileLeaveChange.set("jobclass", perfFileLeave.get("jobclass"));
            perfFileLeaveChange.set("joblevel", perfFileLeave.get("joblevel"));
            perfFileLeaveChange.set("jobgrade", perfFileLeave.get("jobgrade"));
            // Finish date is refreshed from the employee's entry relation after
            // generateTransLeaveChange has set its own.
            getDefaultEmpentrel(perfFileLeaveChange, chgInfoBo.getEmployeeId());
            perfFileLeaveChange.set("flowtype", "2");
            transChangeList.add(perfFileLeaveChange);
        }
        if (transChangeList.size() > 0) {
            new PerffileChangeEntityService().save(transChangeList.toArray(new DynamicObject[0]));
        } else {
            throw new KDBizException("no performance BU or perffile to leave.");
        }
    }

    /**
     * Practice quit repeats handleQuitHire with the QUIT_PRACTICE type, but leaves process status
     * at the "1" the builder sets.
     */
    private void handleQuitPractice(ChgInfoBo chgInfoBo) {
        cancelChangeOnQuit(chgInfoBo.getEmployeeId());
        DynamicObject[] perffileLeaves = new PerffileEntityService().queryPerffileByEmpId(chgInfoBo.getEmployeeId());
        if (perffileLeaves.length == 0) {
            LOG.error("no performance file to expire, employee id:{}", chgInfoBo.getEmployeeId());
            return;
        }
        PerffileChangeEntityService changeEntityService = new PerffileChangeEntityService();
        for (DynamicObject perffileLeave : perffileLeaves) {
            DynamicObject perffileChange = generateQuitChange(chgInfoBo, PersonnelChangeTypeEnum.QUIT_PRACTICE, perffileLeave);
            // generateQuitChange already ran getEfficacyChangeExt; this second run sets the same
            // fields again and draws a new number from the code rule.
            getEfficacyChangeExt(perffileLeave,perffileChange, chgInfoBo);
            changeEntityService.saveOne(perffileChange);
        }
    }

    /**
     * Builds a work-experience revision record. The "a" side uses the revised relation's data and
     * the "b" side the existing file. Returns null when the depemp service has no data for the
     * relation or its admin org has no performance org.
     */
    private DynamicObject generateReviseWorkExperienceChange(DynamicObject beforePerffile, ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum) {

        IDepempService depEmpService = new DepempServiceImpl();
        Map<String, Object> depEmpInfo = depEmpService.getDataEmpOrgrel(chgInfoBo.getDepempaId());
        LOG.info("depEmpInfo: {}", depEmpInfo);
        if (depEmpInfo != null && !depEmpInfo.isEmpty()) {
            Long adminOrgId = (Long)depEmpInfo.get("adminorg_id");
            IStrategyService strategyService = new StrategyServiceImpl();
            Long perfOrgId = strategyService.getPerfOrgId(adminOrgId);
            // A value of zero or less means no performance org; the resolved id is used only for
            // this test, because both performance org fields are set from the file below.
            if (perfOrgId <= 0L) {
                LOG.error("no performance BU, adminOrgId:{}", adminOrgId);
                return null;
            }

            DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
            perffileChange.set("flowtype",chgInfoBo.getFlowType());
            // 设置异动信息
            perffileChange.set("chgrecord", chgInfoBo.getRecordId());
            // 设置异动类型
            perffileChange.set("changetype", changeTypeEnum.getChangeType());
            perffileChange.set("detailtype", changeTypeEnum.getDetailType());
            perffileChange.set("person", chgInfoBo.getPersonId());
            perffileChange.set("employee", chgInfoBo.getEmployeeId());
            perffileChange.set("depempa", chgInfoBo.getDepempaId());
            perffileChange.set("depempb", beforePerffile.getLong("depemp.id"));
            perffileChange.set("affiliateorga", adminOrgId);
            perffileChange.set("affiliateorgb", beforePerffile.get("affiliateadminorg"));
            // This sets "archivestatus", while files use "archivesstatus".
            perffileChange.set("archivestatus","1");
            perffileChange.set("empposrela", chgInfoBo.getEmpposrelaId());

            perffileChange.set("perforga", beforePerffile.get("pmdorg"));
            perffileChange.set("perforgb", beforePerffile.get("pmdorg"));
            perffileChange.set("org", beforePerffile.get("pmdorg"));
            perffileChange.set("processstatus", "1");
            perffileChange.set("chgmode","2");
            perffileChange.set("action",chgInfoBo.getActionId());
            perffileChange.set("changedate",chgInfoBo.getChangeDate());
            perffileChange.set("adminorg",depEmpInfo.get("adminorg_id"));
            // Unlike the other builders, this one dereferences employee without a null check, so
            // the file must have an employee.
            DynamicObject employee = beforePerffile.getDynamicObject("employee");
            perffileChange.set("company",depEmpInfo.get("company_id"));
            perffileChange.set("posenddate",depEmpInfo.get("enddate"));
            perffileChange.set("position",depEmpInfo.get("position_id"));
            perffileChange.set("postype",depEmpInfo.get("postype_id"));
            perffileChange.set("laborrelstatus",employee.get("laborrelstatus_id"));
            perffileChange.set("employeedate",employee.get("startdate"));
            // The record's end date is the file's start date.
            perffileChange.set("bsled",beforePerffile.get("bsed"));
            //数据来源
            perffileChange.set("createway","10");
            // 名称（人员基础信息姓名）、工号
            IHRPIPersonService personService = new HRPIPersonService();
            // Name and number come from the person service, so they reflect the revision rather
            // than the file.
            Map<String, Object> personBaseInfo = personService.getPersonBaseInfo(chgInfoBo.getPersonId());
            perffileChange.set("pname",personBaseInfo.get("name"));
            perffileChange.set("pnumber",personBaseInfo.get("number"));
            //异动编号
            perffileChange.set("number", CodeRuleServiceHelper.getNumber("pmd_perffilechange", perffileChange, null));
            perffileChange.set("name", ResManager.loadKDString("%s任务", "PerffileChangeDomainService_0", "opmc-pmd-business", new Object[]{chgInfoBo.getName()}));

            // Job fields are resolved against the old relation's end date, finish date from the
            // employee's entry relation.
            getDefaultJobInfo(perffileChange, chgInfoBo.getEmployeeId(), beforePerffile.getLong("depemp.id"));
            getDefaultEmpentrel(perffileChange, chgInfoBo.getEmployeeId());
            return perffileChange;
        } else {
            LOG.error("no empposrel info, depempaId:{}", chgInfoBo.getDepempaId());
            return null;
        }
    }


    /**
     * Builds an employee-info change record on the "a" side from the existing file, with status
     * "2", because handleEmpInfoChange saves the file version in the same call. The file's
     * empposrel must be present.
     */
    private DynamicObject generateEmpInfoChange(DynamicObject beforePerffile, ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum) {
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        // 设置异动信息
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        // 设置异动类型
        perffileChange.set("changetype", changeTypeEnum.getChangeType());
        perffileChange.set("detailtype", changeTypeEnum.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempa", beforePerffile.getLong("depemp.id"));
        perffileChange.set("affiliateorga", beforePerffile.get("affiliateadminorg"));
        DynamicObject empInfo = beforePerffile.getDynamicObject("empposrel");
        perffileChange.set("empposrela", empInfo.getLong("id"));
        perffileChange.set("perforga", beforePerffile.get("pmdorg"));
        perffileChange.set("org", beforePerffile.get("pmdorg"));
      perffileChange.set("processstatus", "2");

        //变动方式
        perffileChange.set("chgmode","2");
        // 异动原因
        perffileChange.set("action",chgInfoBo.getActionId());
        //异动日期
        perffileChange.set("changedate",chgInfoBo.getChangeDate());
        //根据查询返回的内容设置相应的字段等信息
        perffileChange.set("company", empInfo.get("company"));
        perffileChange.set("posenddate", empInfo.get("enddate"));
        perffileChange.set("position", empInfo.get("position"));
        perffileChange.set("postype", empInfo.get("postype"));
        perffileChange.set("adminorg", empInfo.get("adminorg"));
        DynamicObject employee = beforePerffile.getDynamicObject("employee");
        perffileChange.set("laborrelstatus", employee != null ? employee.get("laborrelstatus") : null);
        perffileChange.set("employeedate", beforePerffile.get("employedate"));
        //数据来源
        perffileChange.set("createway","10");
        // 名称（人员基础信息姓名）、工号
        IHRPIPersonService personService = new HRPIPersonService();
        // Current name and number from the person service; handleEmpInfoChange compares them with
        // the file's name and billno to decide whether anything changed.
        Map<String, Object> personBaseInfo = personService.getPersonBaseInfo(chgInfoBo.getPersonId());
        perffileChange.set("pname",personBaseInfo.get("name"));
        perffileChange.set("pnumber",personBaseInfo.get("number"));
        //异动编号
        perffileChange.set("number", CodeRuleServiceHelper.getNumber("pmd_perffilechange", perffileChange, null));
        perffileChange.set("name", ResManager.loadKDString("%s任务", "PerffileChangeDomainService_0", "opmc-pmd-business", new Object[]{chgInfoBo.getName()}));
        getChangeExtEventFlowType(perffileChange,chgInfoBo);

        //设置默认职务信息及结束日期
        getDefaultJobInfo(perffileChange,chgInfoBo.getEmployeeId(), beforePerffile.getLong("depemp.id"));
        getDefaultEmpentrel(perffileChange,chgInfoBo.getEmployeeId());
        return perffileChange;
    }

    /**
     * Builds a creation record (chgmode "0", set in getAddChangeExt) for the new relation depempA.
     * Returns null when the relation has no data or no performance org can be resolved, and every
     * caller treats that as an error.
     */
    private DynamicObject generateAddChange(ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum) {
        IDepempService depEmpService = new DepempServiceImpl();
        Map<String, Object> empposrelInfo = depEmpService.getEmpOrgrel(chgInfoBo.getDepempaId());
        // An empty map from getEmpOrgrel means no position relation for the relation id.
        if (empposrelInfo.size() <= 0) {
            LOG.error("no empposrel info, depempaId:{}", chgInfoBo.getDepempaId());
            return null;
        }
        Long adminOrgId = (Long)empposrelInfo.get("adminorg_id");
        IStrategyService strategyService = new StrategyServiceImpl();
        Long perfOrgId = strategyService.getPerfOrgId(adminOrgId);
        if (perfOrgId <= 0L) {
            LOG.error("no performance BU, adminOrgId:{}", adminOrgId);
            return null;
        }

        // The "a" side gets the relation's admin org and the resolved performance org; "org" is
        // the performance org, which generatePerffile later copies to pmdorg and org.
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        perffileChange.set("affiliateorga", adminOrgId);
        perffileChange.set("perforga", perfOrgId);
        perffileChange.set("org", perfOrgId);
        getAddChangeExt(perffileChange,chgInfoBo,empposrelInfo);

        getChangeExtEventFlowType(perffileChange,chgInfoBo);
        // getAddChangeExt runs before this call, so the code-rule number is drawn before
        // chgrecord, type and person are set on the record.
        return getChangeDynamicObject(chgInfoBo, changeTypeEnum, empposrelInfo, perffileChange);
    }

    /**
     * Fills the identity and defaults of a creation record: position relation boid, change record,
     * type, person, employee, new relation and start date. It also sets the default assessee group
     * and policy constants, ismanaged false and advise "1".
     */
    private DynamicObject getChangeDynamicObject(ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum, Map<String, Object> empposrelInfo, DynamicObject perffileChange) {
        perffileChange.set("empposrela", empposrelInfo.get("boid"));
        // 设置异动信息
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        // 设置异动类型
        perffileChange.set("changetype", changeTypeEnum.getChangeType());
        perffileChange.set("detailtype", changeTypeEnum.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempa", chgInfoBo.getDepempaId());
        perffileChange.set("bsed", empposrelInfo.get("startdate"));
        perffileChange.set("processstatus", "1");
        perffileChange.set("ismanaged", false);
        // 默认考核对象
        perffileChange.set("empgroup", PerffilePageConstants.DEFAULT_PMDPERSON);
        perffileChange.set("advise", "1");
        perffileChange.set("assesspolicy", PerffilePageConstants.DEFAULT_POLICY);
        getDefaultEmpentrel(perffileChange, chgInfoBo.getEmployeeId());
        // Reads back the depempa id set above, so this call must stay after that assignment; the
        // job lookup then uses the new relation's end date.
        getDefaultJobInfo(perffileChange, chgInfoBo.getEmployeeId(), perffileChange.getLong("depempa.id"));
        return perffileChange;
    }

    /**
     * Maps a creation record onto a new file. The file starts at the record's start date, ends at
     * OpmcDateUtils.getDefaultBsled, has archive status "1" and bill status "B", and gets one
     * policy entry and one primary position-relation entry. Public, because processPerffileChange
     * and the hire handlers share it.
     */
    public DynamicObject generatePerffile(DynamicObject perffileChange) {
        DynamicObject perffile = new PerffileEntityService().generateEmptyDynamicObject();
        // 行政组织关系
        perffile.set("depemp", perffileChange.get("depempa"));
        //档案开始日期
        perffile.set("bsed", perffileChange.get("bsed"));
        perffile.set("startdate", perffileChange.get("bsed"));
        //档案结束日期
        perffile.set("enddate", OpmcDateUtils.getDefaultBsled());
        //绩效组织
        perffile.set("pmdorg", perffileChange.get("org"));
        perffile.set("org", perffileChange.get("org"));
        // 归属组织
        perffile.set("affiliateadminorg", perffileChange.get("affiliateorga"));
        // 人员
        perffile.set("person", perffileChange.get("person"));
        // 员工
        perffile.set("employee", perffileChange.get("employee"));
        // 是否托管
        perffile.set("isescrow", perffileChange.get("ismanaged"));
        // 档案状态
        perffile.set("archivesstatus", "1");
        //考核对象
        perffile.set("pmdperson", perffileChange.get("empgroup"));
        //人员岗位关系
        perffile.set("empposrel", perffileChange.get("empposrela"));
        //考核政策
        DynamicObject policyEntity = perffile.getDynamicObjectCollection("policyentryentity").addNew();
        policyEntity.set("policy", perffileChange.get("assesspolicy"));
        //人员岗位关系
        DynamicObject empEntryEntity = perffile.getDynamicObjectCollection("empentryentity").addNew();
        //人员岗位关系
        empEntryEntity.set("empposorgrel", perffileChange.get("empposrela"));
        //是否主岗
        empEntryEntity.set("isprimary", true);
        //编号
        String number = CodeRuleServiceHelper.getNumber("pmd_perffile", perffile, null);
        //设置编号
        perffile.set("number", number);
        //数据来源
        perffile.set("initdatasource", "0");
        //业务系统来源
        perffile.set("datasource", DEFAULT_DATA_SOURCE);
         //静态档案创建状态为档案维护
        perffile.set("initstatus", "2");
        //单据状态B维护中
        perffile.set("billstatus", "B");
        // 名称（人员基础信息姓名）、工号
        perffile.set("name", perffileChange.getString("pname"));
        perffile.set("billno", perffileChange.getString("pnumber"));
        // 职位
        perffile.set("position",perffileChange.get("position"));
        perffile.set("empposrel",perffileChange.get("empposrela"));
        // 入职日期
        perffile.set("employedate",perffileChange.get("employeedate"));
        // 职位类型
        perffile.set("postype",perffileChange.get("postype"));
        // 单位
        perffile.set("company",perffileChange.get("company"));
        // 行政组织
        perffile.set("adminorg",perffileChange.get("adminorg"));
        //职务
        perffile.set("job",perffileChange.get("job"));
        //离职结束日期
        perffile.set("finishdate", perffileChange.get("finishdate"));
        //职务序列
        perffile.set("jobseq",perffileChange.get("jobseq"));
        //职务子序列
        perffile.set("jobfamily",perffileChange.get("jobfamily"));
        //职务类别
        perffile.set("jobclass",perffileChange.get("jobclass"));
        //职级
        perffile.set("joblevel",perffileChange.get("joblevel"));
        //职等
        perffile.set("jobgrade",perffileChange.get("jobgrade"));
        return perffile;
    }


    /**
     * Builds a withdrawal record for an onboarded file: job fields and finish date copied from the
     * file, end date set to the current time, status "1", advise "2".
     */
    private DynamicObject generateWithdrawOnbrdChange(ChgInfoBo chgInfoBo, DynamicObject perffileLeave) {
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        // 设置异动信息
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        // 设置异动类型
        perffileChange.set("changetype", PersonnelChangeTypeEnum.WITHDRAW_ONBRD.getChangeType());
        perffileChange.set("detailtype", PersonnelChangeTypeEnum.WITHDRAW_ONBRD.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempb", perffileLeave.getLong("depemp.id"));
        perffileChange.set("affiliateorgb", perffileLeave.get("affiliateadminorg"));
        perffileChange.set("empposrelb", perffileLeave.get("empposrel"));
        perffileChange.set("perforgb", perffileLeave.get("pmdorg"));
        perffileChange.set("org", perffileLeave.get("pmdorg"));
        perffileChange.set("job", perffileLeave.get("job"));
        perffileChange.set("jobseq", perffileLeave.get("jobseq"));
        perffileChange.set("jobfamily", perffileLeave.get("jobfamily"));
        perffileChange.set("jobclass", perffileLeave.get("jobclass"));
        perffileChange.set("joblevel", perffileLeave.get("joblevel"));
        perffileChange.set("jobgrade", perffileLeave.get("jobgrade"));
        perffileChange.set("finishdate", perffileLeave.get("finishdate"));
        perffileChange.set("bsled", new Date());
        perffileChange.set("processstatus", "1");
        perffileChange.set("advise", "2");

        // When the file has an employee, getEfficacyChangeExt replaces the finish date copied
        // above with the one from the employee's entry relation; job fields stay as copied.
        getEfficacyChangeExt(perffileLeave,perffileChange, chgInfoBo);
        getChangeExtEventFlowType(perffileChange,chgInfoBo);
        return perffileChange;
    }


    /**
     * Builds a rank-and-grade record from an active file with end date set to now and the default
     * assessment policy. Job fields are not set here; handleRankAndGradeAdjustment fills them from
     * the job service right after.
     */
    private DynamicObject generateRankAndGradeAdjustmentChange(ChgInfoBo chgInfoBo, DynamicObject perffile) {
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        // 设置异动信息
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        // 设置异动类型
        perffileChange.set("changetype", PersonnelChangeTypeEnum.RANK_AND_GRADE_ADJUSTMENT.getChangeType());
        perffileChange.set("detailtype", PersonnelChangeTypeEnum.RANK_AND_GRADE_ADJUSTMENT.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempb", perffile.getLong("depemp.id"));
        perffileChange.set("affiliateorgb", perffile.get("affiliateadminorg"));
        perffileChange.set("empposrelb", perffile.get("empposrel"));
        perffileChange.set("perforgb", perffile.get("pmdorg"));
        perffileChange.set("org", perffile.get("pmdorg"));
        perffileChange.set("bsled", new Date());
        perffileChange.set("processstatus", "1");
        perffileChange.set("advise", "2");
        perffileChange.set("assesspolicy", PerffilePageConstants.DEFAULT_POLICY);
        getEfficacyChangeExt(perffile,perffileChange, chgInfoBo);
        getChangeExtEventFlowType(perffileChange,chgInfoBo);

        getDefaultEmpentrel(perffileChange, chgInfoBo.getEmployeeId());
        //异动名称
        perffileChange.set("name", ResManager.loadKDString("%s职级职等调整任务", "PerffileChangeDomainService_1", "opmc-pmd-business", new Object[]{perffile.getString("name")}));

        return perffileChange;
    }


    /**
     * Same shape as the rank-and-grade builder, for occupational revisions. The finish date set by
     * getDefaultEmpentrel is what the caller compares with the file's finish date.
     */
    private DynamicObject generateRevisionOfOccupationalInformationChange(ChgInfoBo chgInfoBo, DynamicObject perffile) {
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        // 设置异动信息
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        // 设置异动类型
        perffileChange.set("changetype", PersonnelChangeTypeEnum.REVISION_OF_OCCUPATIONAL_INFORMATION.getChangeType());
        perffileChange.set("detailtype", PersonnelChangeTypeEnum.REVISION_OF_OCCUPATIONAL_INFORMATION.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempb", perffile.getLong("depemp.id"));
        perffileChange.set("affiliateorgb", perffile.get("affiliateadminorg"));
        perffileChange.set("empposrelb", perffile.get("empposrel"));
        perffileChange.set("perforgb", perffile.get("pmdorg"));
        perffileChange.set("org", perffile.get("pmdorg"));
        perffileChange.set("bsled", new Date());
        perffileChange.set("processstatus", "1");
        perffileChange.set("advise", "2");

        getEfficacyChangeExt(perffile,perffileChange, chgInfoBo);
        getChangeExtEventFlowType(perffileChange,chgInfoBo);

        getDefaultEmpentrel(perffileChange, chgInfoBo.getEmployeeId());
        //异动名称
        perffileChange.set("name", ResManager.loadKDString("%s职业信息修订任务", "PerffileChangeDomainService_2", "opmc-pmd-business", new Object[]{perffile.getString("name")}));

        return perffileChange;
    }


    /**
     * Builds a quit-withdrawal record for a file in archive status "2"; job fields are resolved
     * from the job service against the file's relation, and finish date from the employee's entry
     * relation.
     */
    private DynamicObject generateWithdrawOnbrdQuitChange(ChgInfoBo chgInfoBo, DynamicObject perffileLeave) {
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        // 设置异动信息
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        // 设置异动类型
        perffileChange.set("changetype", PersonnelChangeTypeEnum.WITHDRAW_QUIT.getChangeType());
        perffileChange.set("detailtype", PersonnelChangeTypeEnum.WITHDRAW_QUIT.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempb", perffileLeave.getLong("depemp.id"));
        perffileChange.set("affiliateorgb", perffileLeave.get("affiliateadminorg"));
        perffileChange.set("empposrelb", perffileLeave.get("empposrel"));
        perffileChange.set("perforgb", perffileLeave.get("pmdorg"));
        perffileChange.set("org", perffileLeave.get("pmdorg"));
        perffileChange.set("bsled", new Date());
        perffileChange.set("processstatus", "1");
        perffileChange.set("advise", "2");

        getEfficacyChangeExt(perffileLeave,perffileChange, chgInfoBo);
        getChangeExtEventFlowType(perffileChange,chgInfoBo);

        getDefaultJobInfo(perffileChange, chgInfoBo.getEmployeeId(), perffileLeave.getLong("depemp.id"));
        getDefaultEmpentrel(perffileChange, chgInfoBo.getEmployeeId());
        return perffileChange;
    }


    /**
     * Builds a quit record for one file. The end date is the employee's end date when that is
     * after the file's start date, otherwise the day after the start date. Example: start day 10,
     * employee end day 20 gives day 20; start day 20, end day 10 gives day 21; equal days give
     * start plus one.
     */
    private DynamicObject generateQuitChange(ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum, DynamicObject perffileLeave) {
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        perffileChange.set("changetype", changeTypeEnum.getChangeType());
        perffileChange.set("detailtype", changeTypeEnum.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempb", perffileLeave.getLong("depemp.id"));
        perffileChange.set("affiliateorgb", perffileLeave.get("affiliateadminorg"));
        perffileChange.set("empposrelb", perffileLeave.get("empposrel"));
        perffileChange.set("perforgb", perffileLeave.get("pmdorg"));
        perffileChange.set("org", perffileLeave.get("pmdorg"));
      IEmployeeService employeeService = new EmployeeServiceImpl();
      Map<String, Object> empInfo = employeeService.getEmployee(chgInfoBo.getEmployeeId());
      // The employee lookup must return a non-null end date and the file a non-null bsed, because
      // before() is called on one with the other.
      Date empEndDate = (Date) empInfo.get("enddate");
      Date perfBsed = perffileLeave.getDate("bsed");
      perffileChange.set("bsled", perfBsed.before(empEndDate) ? empEndDate :
                OpmcDateUtils.addDay(perfBsed, 1L));
        perffileChange.set("processstatus", "1");
        perffileChange.set("advise", "2");

        getEfficacyChangeExt(perffileLeave,perffileChange, chgInfoBo);
        getChangeExtEventFlowType(perffileChange,chgInfoBo);

        getDefaultEmpentrel(perffileChange,chgInfoBo.getEmployeeId());
        getDefaultJobInfo(perffileChange, chgInfoBo.getEmployeeId(), perffileLeave.getLong("depemp.id"));
        return perffileChange;
    }

    /**
     * Builds the add side of a transfer for the new relation depempA, or returns null when its
     * admin org has no performance org. Unlike generateAddChange, it does not check for an empty
     * relation map first.
     */
    private DynamicObject generateTransAddChange(ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum, DynamicObject perffileLeave) {
        IDepempService depEmpService = new DepempServiceImpl();
        Map<String, Object> empOrgRel = depEmpService.getEmpOrgrel(chgInfoBo.getDepempaId());
        Long adminOrgId = (Long)empOrgRel.get("adminorg_id");
        IStrategyService strategyService = new StrategyServiceImpl();
        Long perfOrgId = strategyService.getPerfOrgId(adminOrgId);
        if (perfOrgId <= 0L) {
            LOG.error("no performance BU, adminOrgId:{}", adminOrgId);
            return null;
        }
        DynamicObject perffileChange = new PerffileChangeEntityService().generateEmpty();
        perffileChange.set("affiliateorga", adminOrgId);
        perffileChange.set("perforga", perfOrgId);
        perffileChange.set("org", perfOrgId);
        getAddChangeExt(perffileChange,chgInfoBo,empOrgRel);
        // Flow type is not copied here; the transfer handlers set "1" on the result.
        return getPerfChangeDynamicObject(chgInfoBo, changeTypeEnum, perffileLeave, empOrgRel, perffileChange);
    }

    /**
     * Fills a transfer add record. With no old file, the "b" side comes from depempB's admin org
     * and the performance org resolved for it. With an old file, the "b" side copies the file's
     * org, relation and performance org, and its end date is depempB's end date.
     */
    private DynamicObject getPerfChangeDynamicObject(ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum, DynamicObject perffileLeave, Map<String, Object> empOrgRel, DynamicObject perffileChange) {
        perffileChange.set("empposrela", empOrgRel.get("boid"));
        perffileChange.set("chgrecord", chgInfoBo.getRecordId());
        perffileChange.set("changetype", changeTypeEnum.getChangeType());
        perffileChange.set("detailtype", changeTypeEnum.getDetailType());
        perffileChange.set("person", chgInfoBo.getPersonId());
        perffileChange.set("employee", chgInfoBo.getEmployeeId());
        perffileChange.set("depempa", chgInfoBo.getDepempaId());
        perffileChange.set("bsed", empOrgRel.get("startdate"));
        perffileChange.set("processstatus", "1");
        perffileChange.set("ismanaged", false);
        // 默认考核对象
        perffileChange.set("empgroup", PerffilePageConstants.DEFAULT_PMDPERSON);
        perffileChange.set("advise", "1");
        perffileChange.set("assesspolicy", PerffilePageConstants.DEFAULT_POLICY);

        IDepempService depEmpService = new DepempServiceImpl();
        Map<String, Object> depEmpInfo = depEmpService.getDepemp(chgInfoBo.getDepempbId());
        Long adminOrgBId = (Long)depEmpInfo.get("adminorg_id");
        if (HRObjectUtils.isEmpty(perffileLeave)) {
            perffileChange.set("depempb", chgInfoBo.getDepempbId());
            perffileChange.set("affiliateorgb", adminOrgBId);
            IStrategyService strategyService = new StrategyServiceImpl();
            Long perfOrgBId = strategyService.getPerfOrgId(adminOrgBId);
            perffileChange.set("perforgb", perfOrgBId);
        } else {
            perffileChange.set("depempb", chgInfoBo.getDepempbId());
            perffileChange.set("affiliateorgb", perffileLeave.get("affiliateadminorg"));
            perffileChange.set("empposrelb", perffileLeave.get("empposrel"));
            perffileChange.set("perforgb", perffileLeave.get("pmdorg"));
            perffileChange.set("bsled", depEmpInfo.get("enddate"));
        }

        // The variable is typed Long so the call resolves to the Long overload of
        // getDefaultJobInfo; a bare null would match both overloads. The null id makes the lookup
        // use all job relations of the employee.
        Long depEmpId = null;
        getDefaultJobInfo(perffileChange, chgInfoBo.getEmployeeId(), depEmpId);
        getDefaultEmpentrel(perffileChange, chgInfoBo.getEmployeeId());
        return perffileChange;
    }

    /**
     * Fills descriptive fields of a creation record. chgmode "0" sends the record to the creation
     * branch of processPerffileChange. Relation fields are read from the map under keys with the
     * "_id" suffix, and the employee and person lookups must return non-null maps.
     */
    private void getAddChangeExt(DynamicObject perffileChange, ChgInfoBo chgInfoBo,Map<String, Object> depEmpInfo) {
        IEmployeeService employeeService = new EmployeeServiceImpl();
        Map<String, Object> employee = employeeService.getEmployee(chgInfoBo.getEmployeeId());
        // 名称（人员基础信息姓名）、工号
        IHRPIPersonService personService = new HRPIPersonService();
        Map<String, Object> personBaseInfo = personService.getPersonBaseInfo(chgInfoBo.getPersonId());
        // 变动方式
        perffileChange.set("chgmode","0");
        //行政组织
        perffileChange.set("adminorg",depEmpInfo.get("adminorg_id"));
        // 异动原因
        perffileChange.set("action",chgInfoBo.getActionId());
        //异动日期
        perffileChange.set("changedate",chgInfoBo.getChangeDate());
        //根据查询返回的内容设置相应的字段等信息
        perffileChange.set("company",depEmpInfo.get("company_id"));
        perffileChange.set("posenddate",depEmpInfo.get("enddate"));
        perffileChange.set("position",depEmpInfo.get("position_id"));
        perffileChange.set("postype",depEmpInfo.get("postype_id"));
        perffileChange.set("laborrelstatus",employee.get("laborrelstatus_id"));
        perffileChange.set("employeedate",employee.get("startdate"));
        //数据来源
        perffileChange.set("createway","10");
        perffileChange.set("pname",personBaseInfo.get("name"));
        perffileChange.set("pnumber",personBaseInfo.get("number"));
        //异动编号
        perffileChange.set("number", CodeRuleServiceHelper.getNumber("pmd_perffilechange", perffileChange, null));
        perffileChange.set("name", ResManager.loadKDString("%s任务", "PerffileChangeDomainService_0", "opmc-pmd-business", new Object[]{chgInfoBo.getName()}));
    }

    /**
     * Copies the flow type held by ChgInfoBo; consumePersonnelChange may have forced it to "0"
     * before handing off.
     */
    private void getChangeExtEventFlowType(DynamicObject perffileChange, ChgInfoBo chgInfoBo){
        perffileChange.set("flowtype",chgInfoBo.getFlowType());
    }

    /**
     * Fills both sides of a transfer leave record: "b" from the old file, with end date equal to
     * the old relation's end date, and "a" from the new relation with its start date and resolved
     * performance org. The performance org is written as returned, even zero.
     */
    private void generateTransLeaveChange(DynamicObject perfFileLeaveChange, ChgInfoBo chgInfoBo, PersonnelChangeTypeEnum changeTypeEnum, DynamicObject perfFileLeave) {
        perfFileLeaveChange.set("chgrecord", chgInfoBo.getRecordId());
        perfFileLeaveChange.set("changetype", changeTypeEnum.getChangeType());
        perfFileLeaveChange.set("detailtype", changeTypeEnum.getDetailType());
        perfFileLeaveChange.set("person", chgInfoBo.getPersonId());
        perfFileLeaveChange.set("employee", chgInfoBo.getEmployeeId());
        perfFileLeaveChange.set("depempb", perfFileLeave.getLong("depemp.id"));
        perfFileLeaveChange.set("affiliateorgb", perfFileLeave.get("affiliateadminorg"));
        perfFileLeaveChange.set("empposrelb", perfFileLeave.get("empposrel"));
        perfFileLeaveChange.set("perforgb", perfFileLeave.get("pmdorg"));
        perfFileLeaveChange.set("org", perfFileLeave.get("pmdorg"));

        IDepempService depEmpService = new DepempServiceImpl();
        Map<String, Object> depempInfo = depEmpService.getDepemp(perfFileLeave.getLong("depemp.id"));
        perfFileLeaveChange.set("bsled", depempInfo.get("enddate"));
        // 设置异动后调出方的绩效档案信息
        perfFileLeaveChange.set("processstatus", "1");
        perfFileLeaveChange.set("advise", "2");
        // 变更后
        Map<String, Object> empOrgRel = depEmpService.getEmpOrgrel(chgInfoBo.getDepempaId());
        Long adminOrgId = (Long)empOrgRel.get("adminorg_id");
        IStrategyService strategyService = new StrategyServiceImpl();
        Long perfOrgId = strategyService.getPerfOrgId(adminOrgId);
        perfFileLeaveChange.set("affiliateorga", adminOrgId);
        perfFileLeaveChange.set("empposrela", empOrgRel.get("boid"));
        perfFileLeaveChange.set("depempa", chgInfoBo.getDepempaId());
        perfFileLeaveChange.set("perforga", perfOrgId);
        perfFileLeaveChange.set("bsed", empOrgRel.get("startdate"));

        // Runs last, so chgmode "2" and the shared position, labor and naming fields apply to the
        // leave record as well.
        getEfficacyChangeExt(perfFileLeave,perfFileLeaveChange, chgInfoBo);
        getChangeExtEventFlowType(perfFileLeaveChange,chgInfoBo);
    }

    // 从返回值中获取flowType
    private String getFlowType(Map<String, Object> data) {
        String flowtype = "0";
        try {
            ArrayList datas = (ArrayList) data.get("data");
            Map<String, Object> hrpiDepemp = (Map<String, Object>) datas.get(0);
            Map<String, Object> depemp = (Map<String, Object>) hrpiDepemp.get("hrpi_depemp");
            flowtype = (String) depemp.get("flowtype");
        } catch (Exception exception) {
            LOG.error("getFlowType error", exception);
        }
        return flowtype;
    }

    /**
     * Turns a change record from the person-change service into a ChgInfoBo. Empty data or a
     * category with no matching PersonnelChangeTypeEnum throws KDBizException. effectTime must be
     * an epoch-millisecond Long.
     */
    private ChgInfoBo parseChgInfo(String name, Long actionId, Long recordId) {
        ChgInfoBo chgInfoBo = new ChgInfoBo();
        chgInfoBo.setRecordId(recordId);
        // query hpfs change info
        IPersonChgService personChgService = new PersonChgServiceImpl();
        Map<String, Object> chgInfo = personChgService.getChgInfoByRecordId(recordId);
        LOG.info("chgInfo :{}", chgInfo);
        Map<String, Object> data = (Map<String, Object>) chgInfo.get("data");
        if (data.size() == 0) {
            throw new KDBizException("change info is null.");
        }
        // FlowType
        chgInfoBo.setFlowType(getFlowType(data));
        // parse data
        Long chgCategoryId = (Long) data.get("chgCategoryId");
        PersonnelChangeTypeEnum changeTypeEnum = PersonnelChangeTypeEnum.getChangeType(chgCategoryId);
        if (changeTypeEnum == null) {
            throw new KDBizException("personnel change type is not support!");
        }
        Date effectTime = new Date((Long) data.get("effectTime"));
        chgInfoBo.setActionId(actionId);
        chgInfoBo.setName(name);
        chgInfoBo.setRecordId(recordId);
        chgInfoBo.setChangeDate(effectTime);
        chgInfoBo.setChgCategoryId(chgCategoryId);
        List<Map<String, Map<String, Object>>> changeIdInfoList = (List<Map<String, Map<String, Object>>>) data.get("data");
        // Every entry overwrites person and employee, so with several entries the last one wins;
        // each entry must hold hrpi_person and hrpi_employee maps.
        for (Map<String, Map<String, Object>> changeIdInfo : changeIdInfoList) {
            chgInfoBo.setPersonId((Long) changeIdInfo.get("hrpi_person").get("boid"));
            chgInfoBo.setEmployeeId((Long)changeIdInfo.get("hrpi_employee").get("boid"));
            // 获取人员任职经历的BOID
            Map<String, Object> depEmpMap = changeIdInfo.get("hrpi_depemp");
            if (!CollectionUtils.isEmpty(depEmpMap)) {
                String depEmpChgMode = (String)depEmpMap.get("chgmode");
                // Relation mode "0" fills the "a" (new) relation; modes "1" and "2" fill the "b"
                // relation. Any other mode fills "a" only for regular-hire conversion and
                // employee-info change.
                if ("0".equals(depEmpChgMode)) {
                    chgInfoBo.setDepempaId((Long)depEmpMap.get("boid"));
                } else if ("1".equals(depEmpChgMode)) {
                    chgInfoBo.setDepempbId((Long)depEmpMap.get("boid"));
                } else if ("2".equals(depEmpChgMode)) {
                    chgInfoBo.setDepempbId((Long)depEmpMap.get("boid"));
                } else if (changeTypeEnum == PersonnelChangeTypeEnum.BEAREG_HIRE || changeTypeEnum == PersonnelChangeTypeEnum.CHANGE_EMP_INFO) {
                    chgInfoBo.setDepempaId((Long)depEmpMap.get("boid"));
                }
            }
        }
        return chgInfoBo;
    }

    /**
     * 支持入职撤回
     */
    private ChgInfoBo getParseChgInfoNew(String name, Long actionId, Long recordId) {
        ChgInfoBo chgInfoBo = new ChgInfoBo();
        chgInfoBo.setRecordId(recordId);
        // query hpfs change info
        IPersonChgService personChgService = new PersonChgServiceImpl();
        Map<String, Object> chgInfo = personChgService.getChgInfoByRecordId(recordId);
        LOG.info("chgInfo :{}", chgInfo);
        Map<String, Object> data = (Map<String, Object>) chgInfo.get("data");
        if (data.size() == 0) {
            throw new KDBizException("change info is null.");
        }
        // FlowType
        chgInfoBo.setFlowType(getFlowType(data));
        // parse data
        Long chgCategoryId = (Long) data.get("chgCategoryId");
        PersonnelChangeTypeEnum changeTypeEnum = PersonnelChangeTypeEnum.getChangeType(chgCategoryId);
        if (changeTypeEnum == null) {
            throw new KDBizException("personnel change type is not support!");
        }
        Date effectTime = new Date((Long) data.get("effectTime"));
        chgInfoBo.setActionId(actionId);
        chgInfoBo.setName(name);
        chgInfoBo.setRecordId(recordId);
        chgInfoBo.setChangeDate(effectTime);
        chgInfoBo.setChgCategoryId(chgCategoryId);
        List<Map<String, Map<String, Object>>> changeIdInfoList = (List<Map<String, Map<String, Object>>>) data.get("data");
        for (Map<String, Map<String, Object>> changeIdInfo : changeIdInfoList) {
            Map<String, Object> personChgMap = changeIdInfo.get("hrpi_person");
            Map<String, Object> empChgMap = changeIdInfo.get("hrpi_employee");
            if (!CollectionUtils.isEmpty(personChgMap)) {
                String personChgMode = (String)personChgMap.get("chgmode");
                // A person is taken from modes "0" and "4", an employee only from mode "0"; if no
                // entry qualifies, the id stays unset.
                if ("0".equals(personChgMode)|| "4".equals(personChgMode)) {
                    chgInfoBo.setPersonId((Long) changeIdInfo.get("hrpi_person").get("boid"));
                }
            }
            if (!CollectionUtils.isEmpty(empChgMap)) {
                String empChgMode = (String)empChgMap.get("chgmode");
                if ("0".equals(empChgMode)) {
                    chgInfoBo.setEmployeeId((Long)changeIdInfo.get("hrpi_employee").get("boid"));
                }
            }

            // 获取人员任职经历的BOID
            Map<String, Object> depEmpMap = changeIdInfo.get("hrpi_depemp");
            if (!CollectionUtils.isEmpty(depEmpMap)) {
                String depEmpChgMode = (String)depEmpMap.get("chgmode");
                if ("0".equals(depEmpChgMode)) {
                    chgInfoBo.setDepempaId((Long)depEmpMap.get("boid"));
                } else if ("1".equals(depEmpChgMode)) {
                    chgInfoBo.setDepempbId((Long)depEmpMap.get("boid"));
                } else if ("2".equals(depEmpChgMode)) {
                    chgInfoBo.setDepempbId((Long)depEmpMap.get("boid"));
                } else if (changeTypeEnum == PersonnelChangeTypeEnum.BEAREG_HIRE) {
                    chgInfoBo.setDepempaId((Long)depEmpMap.get("boid"));
                }
            }
        }
        return chgInfoBo;
    }

    /**
     * Sets the employee id from the detail entries whose entity is "hrpi_employee", using their
     * "idafter" value; with several such entries the last wins, and empty data leaves chgInfoBo
     * unchanged.
     */
    private void parseChgInfoDetail(ChgInfoBo chgInfoBo, Long recordId) {
        // query ChgInfo Detail
        IPersonChgService personChgService = new PersonChgServiceImpl();
        Map<String, Object> chgInfo = personChgService.getChgInfoDetailByRecordId(recordId);
        LOG.info("getChgInfoDetailByRecordId chgInfoBo :{}", chgInfoBo);
        LOG.info("getChgInfoDetailByRecordId chgInfo :{}", chgInfo);
        Map<String, Object> data = (Map<String, Object>) chgInfo.get("data");
        if (data.size() == 0) {
            return;
        }
        List<Map<String, Object>> changeIdInfoList = (List<Map<String, Object>>) data.get("data");
        for (Map<String, Object> changeIdInfo : changeIdInfoList) {
            if(HRStringUtils.equals((String) changeIdInfo.get("entity"), "hrpi_employee")){
                Long employeeId = (Long) changeIdInfo.get("idafter");
                LOG.info("parseChgInfoDetail employeeId :{}",employeeId);
                chgInfoBo.setEmployeeId(employeeId);
            }
        }
    }

    /*
     * 功能描述 取消绩效档案异动
     */
    public Object cancelPerffileChange(Long pkId) {
        PerffileChangeEntityService changeEntityService = new PerffileChangeEntityService();
        DynamicObject dynamicObject = changeEntityService.loadSingle(pkId);
        // 撤销已发起的绩效档案异动
        dynamicObject.set("processstatus","3");
        return changeEntityService.saveOne(dynamicObject);
    }


    /**
     * Thin public pass-throughs to the entity services, each creating a fresh service object per
     * call.
     */
    public DynamicObject loadSingle(Long pkId) {
        return new PerffileChangeEntityService().loadSingle(pkId);
    }

    public DynamicObject queryPerffileByDepempId(Long depempId) {
        return new PerffileEntityService().queryPerffileByDepempId(depempId);
    }

    public DynamicObject queryCurrentPerffileByDepempId(Long depempId, Long perOrgId) {
        return new PerffileEntityService().queryCurrentPerffileByDepempId(depempId, perOrgId);
    }

    public DynamicObject queryAllCurrentPerffileByDepempId(Long depempId) {
        return new PerffileEntityService().queryAllCurrentPerffileByDepempId(depempId);
    }

    public boolean isExistPerffileByEmpposIdPerOrgId(Long empposId, Long perOrgId) {
        return new PerffileEntityService().isExistPerffileByEmpposIdPerOrgId(empposId, perOrgId);
    }

    /**
     * Applies a stored change record. chgmode "0" creates a file from it, audits the new version
     * and saves the record. Any other chgmode writes a new version of the existing file, with
     * dates, archive status and, depending on the detail type, job and finish-date fields taken
     * from the record. Both branches run inside a TXHandle that rolls back on failure and
     * rethrows.
     */
    public void processPerffileChange(DynamicObject perffileChange) {
        PerffileEntityService entityService = new PerffileEntityService();
        // 创建绩效档案
        if ("0".equals(perffileChange.getString("chgmode"))) {
            DynamicObject perffile = generatePerffile(perffileChange);
            TXHandle txhandle = TX.required();
            try {
                new PerffileChangeEntityService().saveOne(perffileChange);
                LOG.info("processPerffileChange addNew,JOB_FAMILY={},JOB_CLASS={},JOB_LEVEL={},JOB_GRADE={}",
                        perffileChange.get("jobfamily"),perffileChange.get("jobclass"),perffileChange.get("joblevel"),perffileChange.get("jobgrade"));
               LOG.info("===================check info job ==================");
                    //查询人员岗位关系列表，根据结束日期按照升序排列
                    LOG.info("processPerffileChang1 job is null,perffileChange DEPEMPA_ID={}", perffileChange.getLong("depempa.id"));
                    // Job fields of the new file are re-resolved against the new relation's end
                    // date, whatever the record held.
                    getDefaultJobInfo(perffile, perffile.getLong("employee.id"), perffileChange.getLong("depempa.id"));

                LOG.info("===================check finish date ==================");
                getDefaultEmpentrel(perffile, perffile.getLong("employee.id"));

                HisResponse<VersionChangeRespData> respDataHisResponse = entityService.saveHis(new DynamicObject[]{perffile});
                DynamicObject[] newDynamicObjects = respDataHisResponse.getData().getNewDynamicObjects();
                List<Long> boids = Arrays.stream(newDynamicObjects).map(dynamicObject -> {
                    return dynamicObject.getLong("boid");
                }).collect(Collectors.toList());

                PerffileDomainService perffileDomainService = new PerffileDomainService();
                LOG.info("=======================boids：{}===================", boids);
                // The audit runs inside the transaction, so its failure also undoes the saved
                // record and file.
                Map<String, Object> audit = perffileDomainService.audit(boids);
                LOG.info("=======================audit：{}===================", audit);
                
            } catch (Exception exc) {
                LOG.error("performance file create fail. changeId :{}", perffileChange.get("id"));
                txhandle.markRollback();
                throw exc;
            }finally {
                txhandle.close();
            }
        } else {
            //变更或失效绩效档案
            String detailType = perffileChange.getString("detailtype");
            LOG.info("processPerffileChange update,detailType={}", detailType);
            // The file is found through the "b" relation; revision and withdrawal types narrow the
            // search to the record's own performance org.
            DynamicObject perffileLeave = entityService.queryPerffileByDepempId(perffileChange.getLong("depempb.id"));
            if(PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.WITHDRAW_ONBRD.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.WITHDRAW_QUIT.getDetailType().equals(detailType)
            ){//任职经历修订、入职撤销、离职撤销取出当前绩效组织任职经历的绩效档案
                perffileLeave = entityService.queryPerfFileByDepempIdAndPmdOrgId(perffileChange.getLong("depempb.id"),perffileChange.getLong("org.id"));
            }
            // An empty result is logged and refused; nothing is saved.
            if(HRObjectUtils.isEmpty(perffileLeave)){
                LOG.info("no data depempb.id:{};org.id:{}",perffileChange.getLong("depempb.id"),perffileChange.getLong("org.id"));
                throw new KDBizException("no performance file to change.");
            }
            DynamicObject perffileUpdate = entityService.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(perffileLeave, perffileUpdate);
            // Start dates of the new version become the record's end date.
            perffileUpdate.set("bsed", perffileChange.get("bsled"));
            perffileUpdate.set("startdate", perffileChange.get("bsled"));

            if(PersonnelChangeTypeEnum.ONBRD_HIRE.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.INTRA_TRANS.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.CROSS_TRANS.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.BEAREG_HIRE.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.QUIT_HIRE.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.WITHDRAW_ONBRD.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.WITHDRAW_QUIT.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.RANK_AND_GRADE_ADJUSTMENT.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.REVISION_OF_OCCUPATIONAL_INFORMATION.getDetailType().equals(detailType)||
                    PersonnelChangeTypeEnum.CHANGE_WORK_EXPERIENCE.getDetailType().equals(detailType)||
                PersonnelChangeTypeEnum.TERM_PART_TIME.getDetailType().equals(detailType)||
                PersonnelChangeTypeEnum.TERM_ASSIGN.getDetailType().equals(detailType)

            ){//设置离职结束日期
                // Finish date and job fields are refreshed only for the listed detail types; other
                // types keep the values copied from the file.
                perffileUpdate.set("finishdate", perffileChange.get("finishdate"));
                //查询人员岗位关系列表，根据结束日期按照升序排列
                LOG.info("processPerffileChang2 job is null,perffileChange DEPEMP_ID={}", perffileLeave.getLong("depemp.id"));
                getDefaultJobInfo(perffileUpdate, perffileChange.getLong("employee.id"), perffileLeave.getLong("depemp.id"));
                LOG.info("===================check finish date ==================");
                getDefaultEmpentrel(perffileUpdate, perffileChange.getLong("employee.id"));
            }
            // A work-experience revision keeps the archive status and copies position fields; a
            // quit withdrawal reopens the file with "1"; every other type closes it with "2".
            if(PersonnelChangeTypeEnum.REVISE_WORK_EXPERIENCE.getDetailType().equals(detailType)){
                setReviseWorkExperience(perffileChange, perffileUpdate);
            } else if(PersonnelChangeTypeEnum.WITHDRAW_QUIT.getDetailType().equals(detailType)){
                //离职撤销
                perffileUpdate.set("archivesstatus", "1");
            } else {
                perffileUpdate.set("archivesstatus", "2");
            }

          try {
            // The end date is reset to a fixed far-future value; a ParseException is only logged
            // and leaves the copied end date.
            perffileUpdate.set("enddate", HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd"));
          } catch (ParseException e) {
            LOG.info("[cert]:parse datetime 2999-12-31 error", e);
          }
          TXHandle txhandle = TX.required();
            try {

                new PerffileChangeEntityService().saveOne(perffileChange);
                entityService.saveHis(new DynamicObject[]{perffileUpdate});
            } catch (Exception exc) {
                LOG.error("performance file to expire fail. changeId :{}", perffileChange.get("id"));
                txhandle.markRollback();
                throw exc;
            }finally {
                txhandle.close();
            }
        }
    }

    /**
     * Copies company, position, job, position type and admin org from the record. The affiliate
     * org follows the admin org only when the two were equal before, so the equality test must run
     * before adminorg is overwritten. Example: affiliate 5 and admin 5 with record admin 7 gives 7
     * and 7; affiliate 5 and admin 6 gives 5 and 7.
     */
    private void setReviseWorkExperience(DynamicObject perffileChange, DynamicObject perffileUpdate) {

        perffileUpdate.set("company", perffileChange.get("company"));
        perffileUpdate.set("position", perffileChange.get("position"));
        perffileUpdate.set("job", perffileChange.get("job"));
        perffileUpdate.set("postype", perffileChange.get("postype"));
        //归属组织与行政组织一致时，同步更新归属组织
        if (HRObjectUtils.equals(perffileUpdate.getLong("affiliateadminorg.id"), perffileUpdate.getLong("adminorg.id"))) {
            perffileUpdate.set("affiliateadminorg", perffileChange.get("adminorg"));
        }
        perffileUpdate.set("adminorg", perffileChange.get("adminorg"));
    }

    /**
     * 作废与离职进行中的绩效异动任务
     */
    private void cancelChangeOnQuit(Long empId) {
        PerffileChangeEntityService changeEntityService = new PerffileChangeEntityService();
        DynamicObject[] dys = changeEntityService.queryChangeByEmpId(empId);
        if (dys.length > 0) {
            for (DynamicObject dy : dys) {
                dy.set("processstatus", "3");
            }
            changeEntityService.save(dys);
        }
    }

  /**
   * 作废与调离进行中的绩效异动任务
   */
    private void cancelChangeOnTrans(Long depEmpId) {
        PerffileChangeEntityService changeEntityService = new PerffileChangeEntityService();
        DynamicObject[] dys = changeEntityService.queryChangeByDepEmpId(depEmpId);
        if (dys.length > 0) {
            for (DynamicObject dy : dys) {
                dy.set("processstatus", "3");
            }
            changeEntityService.save(dys);
        }
    }

    /**
     * Sets the given status on every loaded record and saves them all; the status string is not
     * checked against any set of values.
     */
    public void updateProcessStatus(List<Long> changeIds, String processstatus) {
        PerffileChangeEntityService changeEntityService = new PerffileChangeEntityService();
        DynamicObject[] changeDyns = changeEntityService.queryChangeByIds(changeIds);
        for (DynamicObject changeDyn : changeDyns) {
            changeDyn.set("processstatus", processstatus);
        }
        changeEntityService.save(changeDyns);
    }
}
