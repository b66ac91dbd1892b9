/*
 * Application-layer pass-through to PerfFileEvaluObjectSerivce for lookups by perffile ids and by
 * a perffile base-object id. Each call creates a new domain service and returns its result
 * unchanged.
 */
package kd.opmc.pmd.business.application.service.evaluobject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.opmc.pmd.business.domain.evaluobject.service.PerfFileEvaluObjectSerivce;

public class PerfFileEvaluObjectApplicationService {
    public DynamicObject[] getActEvalObjByFileIds(List<Long> perffileIds) {
        return new PerfFileEvaluObjectSerivce().getActEvalObjByFileIds(perffileIds);
    }

    public DynamicObject[] queryByPerfBoId(long perfFileBoId) {
        return new PerfFileEvaluObjectSerivce().queryByPerfBoId(perfFileBoId);
    }
}
