/*
 * Default implementation of the personnel-change extension point: nothing to add before or after.
 */
package kd.opmc.pmd.business.ext.impl;

import java.util.List;

import kd.opmc.pmd.business.domain.perffile.entity.ChgInfoBo;
import kd.opmc.pmd.business.ext.IPerffileChangeService;

public class PerffileChangeServiceImpl implements IPerffileChangeService {

    @Override
    public List<Long> beforeConsumePersonnelChange(ChgInfoBo chgInfoBo) {
        return null;
    }

    @Override
    public void afterConsumePersonnelChange(ChgInfoBo chgInfoBo) {
    }
}
