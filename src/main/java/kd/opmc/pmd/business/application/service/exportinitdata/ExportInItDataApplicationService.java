/*
 * Application-layer pass-through to ExportInItDataService for the export query, the org-number
 * lookup and the org filter string. Each call creates a new domain service and returns its result
 * unchanged.
 */
package kd.opmc.pmd.business.application.service.exportinitdata;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.opmc.pmd.business.domain.exportinitdata.service.ExportInItDataService;

public class ExportInItDataApplicationService {

    public DataSet queryData() {
        return new ExportInItDataService().queryData();
    }

    public Map<Long, String> queryOrgNumber(List<Long> params) {
        return new ExportInItDataService().queryOrgNumber(params);
    }

    public String getOrgFilter() {
        return new ExportInItDataService().getOrgFilter();
    }
}
