/*
 * Reads evaluation-object data for perffiles in one of two ways: directly from epa_actevalobj
 * through a shared helper, or through the IEPAEvalResultService implementation.
 */
package kd.opmc.pmd.business.domain.evaluobject.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.external.epa.IEPAEvalResultService;
import kd.opmc.pmd.business.external.epa.impl.IEPAEvalResultServiceImpl;

public class PerfFileEvaluObjectSerivce {
    private static final HRBaseServiceHelper EPA_ACTEVALOBJ_HELPER =  new HRBaseServiceHelper("epa_actevalobj");

    public DynamicObject[] getActEvalObjByFileIds(List<Long> perffileIds) {
        // Selects only perffile.number, for rows whose perffile is in the given id list.
        return EPA_ACTEVALOBJ_HELPER.query("perffile.number", new QFilter[] {
               new QFilter("perffile", "in",  perffileIds)
        });

    }

    public DynamicObject[] queryByPerfBoId(long perfFileBoId) {
        // A new implementation is created directly on each call rather than obtained through
        // ServiceFactory.
        IEPAEvalResultService service = new IEPAEvalResultServiceImpl();
        return service.queryByPerfBoId(perfFileBoId);
    }
}
