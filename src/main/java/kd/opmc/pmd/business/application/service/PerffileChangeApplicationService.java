/*
 * Application-layer entry point for perffile change handling. Each method creates a fresh
 * PerffileChangeDomainService and delegates to it, covering consumption of change messages,
 * cancelling a change, perffile lookups by depemp id, processing of synced changes and status
 * updates. The only logic of its own is in generatePerffile, which maps a batch of add-change
 * records to generated results one at a time. No state is kept between calls.
 */
package kd.opmc.pmd.business.application.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.opmc.pmd.business.domain.perffile.service.PerffileChangeDomainService;

public class PerffileChangeApplicationService {

	/**
	 * 个人变动申请数据同步到任职资格申请
	 *
	 * @param actionId 个人变动申请单据ID
	 */
	public void consumePersonnelChange(String name, Long actionId, Long recordId) {
		// All three arguments are forwarded untouched; the domain service decides which of them it
		// requires.
		new PerffileChangeDomainService().consumePersonnelChange(name, actionId, recordId);
	}

	/**
	 * 修订工作经历
	 */
	public void consumeReviseWorkExperience(DynamicObject dy, Map<String, Object> msgContent){
		new PerffileChangeDomainService().consumeReviseWorkExperience(dy, msgContent);
	}

	/**
	 * 任职调级
	 */
	public void consumeRankAndGradeAdjustment(DynamicObject dy, Map<String, Object> msgContent){
		new PerffileChangeDomainService().consumeRankAndGradeAdjustment(dy, msgContent);
	}

	/**
	 * 职业资格信息修订
	 */
	public void consumeRevisionOfOccupationalInformation(DynamicObject dy, Map<String, Object> msgContent){
		new PerffileChangeDomainService().consumeRevisionOfOccupationalInformation(dy, msgContent);
	}

	/**
	 * 取消档案变更
	 * @return 当前的变更状态
	 */
	public Object cancelPerffileChange(Long pkId) {
		// The returned status object comes straight from the domain service, and its type is not
		// narrowed here.
		return new PerffileChangeDomainService().cancelPerffileChange(pkId);
	}

	/**
	 * 根据任职信息id查询在任的任职资格档案
	 */
public DynamicObject queryPerffileByDepempId(Long depempId) {
    	return new PerffileChangeDomainService().queryPerffileByDepempId(depempId);
    }

	/**
	 * 根据任职信息id查询当前的任职资格档案
	 */
	public DynamicObject queryCurrentPerffileByDepempId(Long depempId,Long perOrgId){
		return new PerffileChangeDomainService().queryCurrentPerffileByDepempId(depempId,perOrgId);
	}

	/**
	 * 根据任职信息id查询在任的任职资格档案
	 */
	public DynamicObject queryAllCurrentPerffileByDepempId(Long depempId) {
		return new PerffileChangeDomainService().queryAllCurrentPerffileByDepempId(depempId);
	}

	/**
	 * 根据任职信息id和任职组织id判断任职资格档案基础数据对象下是否存在任职资格档案
	 * @param empposId 任职信息id
	 * @param perOrgId 任职资格组织id
	 * @return  boolean
	 */
    public boolean isExistPerffileByEmpposIdPerOrgId(Long empposId, Long perOrgId) {
        return new PerffileChangeDomainService().isExistPerffileByEmpposIdPerOrgId( empposId, perOrgId);
    }

	/**
	 * 处理已经提交到同步人力云成功的任职资格变更
	 */
    public void processPerffileChange(DynamicObject perffileChange) {
		new PerffileChangeDomainService().processPerffileChange(perffileChange);
    }

	public DynamicObject loadSingle(Long pkId) {
		return new PerffileChangeDomainService().loadSingle(pkId);
	}

	/**
	 * Results keep the input order: element i of the returned array is generated from
	 * perfFileAddChanges[i], so three changes give a three-element array. An empty input returns
	 * an empty array, and a null input throws NullPointerException at the loop. Whatever
	 * generatePerffile returns, null included, is added as it is.
	 */
	public DynamicObject[] generatePerffile(DynamicObject[] perfFileAddChanges) {
		DynamicObjectCollection changeDynColl = new DynamicObjectCollection();
		for (DynamicObject perfFileAddChange : perfFileAddChanges) {
			// A new domain service is built for each element, so no state carries over from one
			// change to the next.
			changeDynColl.add(new PerffileChangeDomainService().generatePerffile(perfFileAddChange));
		}
		return changeDynColl.toArray(new DynamicObject[0]);
	}

	/**
	 * 更新处理状态
	 */
	public void updateProcessStatus(List<Long> changeIds, String processstatus) {
		new PerffileChangeDomainService().updateProcessStatus(changeIds, processstatus);
	}
}
