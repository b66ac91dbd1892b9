/*
 * Evaluation results of the evaluation module, looked up by perffile.
 */
package kd.opmc.pmd.business.external.epa;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEPAEvalResultService {

    /**
     * 根据绩效档案业务对象id查询考评结果
     */
    DynamicObject[] queryByPerfBoId(long perfFileBoId);
}
