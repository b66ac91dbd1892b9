/*
 * Reads the evaluation results (epa_evalresult) whose perffile belongs to the given perffile
 * business object.
 */
package kd.opmc.pmd.business.external.epa.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.external.epa.IEPAEvalResultService;

public class IEPAEvalResultServiceImpl implements IEPAEvalResultService {
    private static final HRBaseServiceHelper EPA_EVALRESULT_HELPER = new HRBaseServiceHelper("epa_evalresult");

    @Override
    public DynamicObject[] queryByPerfBoId(long perfFileBoId) {
        // The filter matches perffile.boid rather than the row id, so results linked to any
        // perffile row that shares this business-object id are returned, each loaded with only its
        // own id and perffile id.
        return EPA_EVALRESULT_HELPER.query("id,perffile.id", new QFilter[]{
                new QFilter("perffile.boid", "=", perfFileBoId)
        });
    }
}
