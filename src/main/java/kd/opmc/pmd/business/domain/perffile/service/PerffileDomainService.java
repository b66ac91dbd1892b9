/*
 * Runs domain operations on performance files, each delegating to a fresh PerffileEntityService
 * instance. Most methods pass straight through to it. abandonPerffile marks files void, and
 * deletePerffile removes them. audit runs certificate checks, sets the remaining unaudited files
 * to audited and recalculates the person certificate tables. The abandon, delete and audit flows
 * match records by boid, not id, so every stored version sharing a boid is affected.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pmd.business.domain.perffile.entityservice.PerffileEntityService;
import kd.opmc.pmd.business.file.PersonCertCommonHelper;

public class PerffileDomainService {

    public DynamicObject generateEmpty() {
        return new PerffileEntityService().generateEmptyDynamicObject();
    }

    /**
     * 获取已生成档案的任职记录的depempid
     * @return depempid 列表
     */
    public List<Long> getExistenceDepempIds() {
        DynamicObject[] dynamicObjects = new PerffileEntityService().getExistence();

        // Takes one depemp.id per existing file, in query order, without removing duplicates.
        return Arrays.stream(dynamicObjects).map(dyn -> dyn.getLong("depemp.id")).collect(Collectors.toList());
    }

    /**
     * 根据id获取任职档案列表
     * @param selectFields 查询字段
     * @param ids id 列表
     * @return 任职档案数组
     */
    public DynamicObject[] getPerffileListByIds(String selectFields, List<Long> ids) {
        return new PerffileEntityService().getPerffileListByIds(selectFields, ids);
    }

    /**
     * 根据编号获取当前版本的任职档案列表
     * @param numbers 编号集合
     * @return 任职档案数组
     */
    public DynamicObject[] getPerffileListByNumbers(Collection<String> numbers) {
        // Only current versions are returned, carrying just number, affiliateadminorg and org.
        return new PerffileEntityService().query("number,affiliateadminorg,org",
                new QFilter[]{
                        new QFilter("number", "in", numbers),
                        new QFilter("iscurrentversion", "=", true)
                });
    }

    public DynamicObject[] loadDynamicObjectArray(List<Long> ids) {
        // The list is copied into a Long array; a null list throws NullPointerException.
        return new PerffileEntityService().loadDynamicObjectArray(ids.toArray(new Long[0]));
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return new PerffileEntityService().loadDynamicObjectArray(ids);
    }

    public boolean isExists(QFilter[] filters) {
        return new PerffileEntityService().isExists(filters);
    }

    public boolean isExists(QFilter filter) {
        return new PerffileEntityService().isExists(filter);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return new PerffileEntityService().query(selectFields, filters);
    }

    public Object[] save(DynamicObjectCollection colls) {
        return new PerffileEntityService().save(colls);
    }

    /**
     * 作废任职档案
     * @param idList 任职档案Id
     */
    public void abandonPerffile(ArrayList<Long> idList) {
        //根据任职档案Id获取档案DY
        QFilter qIdFilter = new QFilter("boid", "in", idList);
        // Only the fields changed below are selected; no version filter is applied, so every
        // version with a matching boid is voided.
        DynamicObject[] perfFileDyobjs = new PerffileEntityService().query("billstatus, modifier, modifytime,archivesstatus",
                new QFilter[]{qIdFilter});
        // One timestamp and the current user id are taken once and stamped on all records in the
        // batch.
        Date currTime = new Date();
        Long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject perfFileDyobj : perfFileDyobjs) {
            perfFileDyobj.set("billstatus", "D");
            perfFileDyobj.set("archivesstatus", "2");//档案状态置为作废
            perfFileDyobj.set("modifier", userId);
            perfFileDyobj.set("modifytime", currTime);
        }
        // Writes the modified records back; nothing is written if no boid matched.
        new PerffileEntityService().update(perfFileDyobjs);

    }

    /**
     * 根据任职档案id删除任职档案
     * @param idList 任职档案Id
     */
    public void deletePerffile(ArrayList<Long> idList) {
        QFilter qIdFilter = new QFilter("boid", "in", idList);
        // Deletes every record whose boid is in the list, across all versions.
        new PerffileEntityService().deleteByFilter(new QFilter[]{qIdFilter});

    }

    /**
     * 【批量】审核任职档案
     * @param fileids 任职档案Id
     * @return 结果(success, message)
     */
    public Map<String,Object> audit(List<Long> fileids) {
        Map<String,Object> resultMap = new HashMap<>(16);
        //查询所有满足条件的任职档案
        QFilter boIdFilter = new QFilter("boid", "in", fileids);
        QFilter statusFilter = new QFilter("billstatus", "!=", "C");//未审核
        // Together these keep records not in status C whose iscurrentversion is not 1; only these
        // are passed to the certificate check.
        QFilter versionFilter = new QFilter("iscurrentversion", "!=", "1");//非当前版本
        DynamicObject[] allPerffiles = query("person.personindexid,person.id,billstatus,bsled,archivesstatus,boid",
                new QFilter[]{boIdFilter,statusFilter,versionFilter});
        //转为List,方便后续操作
        List<DynamicObject> files = Arrays.stream(allPerffiles).collect(Collectors.toList());

        // 校验，不满足校验不能进入下步动作
        Map<String, Object> verifyResult = PersonCertCommonHelper.verifyCert(files);
        Set<Long> requireList = (Set<Long>) verifyResult.get("requireList");
        Set<Long> successList = (Set<Long>) verifyResult.get("successList");
        //待审核的人员
        Set<Long> allFileIds = new HashSet<>(16);
        if (requireList != null && requireList.size() > 0) {
            // 必要性证照数量校验
            verifyResult = PersonCertCommonHelper.verifyCertCount(Arrays.asList(requireList.toArray()));
            // A FORBIDDEN result, compared case-insensitively, stops the whole batch. It returns
            // success false with the service message, and nothing is saved.
            if (HRStringUtils.equalsIgnoreCase((String) ((Map) verifyResult.get("DATA")).get("infoType"), "FORBIDDEN")) {
                resultMap.put("success",Boolean.FALSE);
                resultMap.put("message",((Map) verifyResult.get("DATA")).get("message"));
                return resultMap;
            }
            allFileIds.addAll(requireList);
        }
        if (successList != null && successList.size() > 0) {
            allFileIds.addAll(successList);
        }
        QFilter allboIdFilter = new QFilter("boid", "in", fileids);
        // The second query reuses the boids and the status filter but not the version filter, and
        // keeps only persons found in either set. Files of other persons stay unaudited.
        QFilter personFilter = new QFilter("person", "in", allFileIds);

        PerffileDomainService perffileDomainService = new PerffileDomainService();
        DynamicObject[] perffiles = perffileDomainService.query("person.id,billstatus", new QFilter[]{allboIdFilter, statusFilter, personFilter});
        for (DynamicObject perffile: perffiles) {
            perffile.set("billstatus","C");
        }
        DynamicObjectCollection fileDyns = new DynamicObjectCollection();
        fileDyns.addAll(Arrays.stream(perffiles).collect(Collectors.toList()));
        // Saving persists billstatus C for every record found by the second query.
        perffileDomainService.save(fileDyns);

        // One person id per saved file, so a person with several files appears several times.
        List<Long> pIds = fileDyns.stream().map(dy -> dy.getLong("person.id")).collect(Collectors.toList());
        if (pIds != null && pIds.size() > 0) {
            // 生成或更新人员证照计算表
            PersonCertCommonHelper.calPersonCertByPersonId(pIds);
        }

        // Success is reported even when the second query found no file to audit.
        resultMap.put("success",Boolean.TRUE);
        resultMap.put("message","");
        return resultMap;
    }


}
