/*
 * Extension point around the consumption of a personnel change. Before: returns the ids of the
 * perffiles to handle, or null to leave that to the module. After: runs once the change has been
 * handled.
 */
package kd.opmc.pmd.business.ext;

import java.util.List;

import kd.opmc.pmd.business.domain.perffile.entity.ChgInfoBo;

public interface IPerffileChangeService {

    List<Long> beforeConsumePersonnelChange(ChgInfoBo chgInfoBo);

    void afterConsumePersonnelChange(ChgInfoBo chgInfoBo);
}
