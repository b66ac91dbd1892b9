/*
 * Creates pmd_orgperffile records in bulk from entry rows and looks them up by id or by adminorg
 * id. Each method builds its own OrgPerfFileEntityService. batchSaveOrgPerfFile turns every row
 * into a fresh empty record, copies three fields onto it and submits all records in one "save"
 * operation.
 */
package kd.opmc.pmd.business.domain.orgperffile.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.service.operation.OperationServiceImpl;
import kd.opmc.pmd.business.domain.orgperffile.entityservice.OrgPerfFileEntityService;

public class OrgPerfFileDomainService {

    public void batchSaveOrgPerfFile(DynamicObjectCollection entryEntity){
        OrgPerfFileEntityService orgPerfFileEntityService = new OrgPerfFileEntityService();
        List<DynamicObject> orgPerfFileDys = new ArrayList<>(10);
        // An empty collection still reaches the save call, with an empty array.
        for (DynamicObject tempDy : entryEntity) {
            // Only adminorg, org and assessstatus are set here; every other field keeps the value
            // of the newly generated empty object.
            DynamicObject orgPerfFileDy = orgPerfFileEntityService.generateEmptyDynamicObject();
            orgPerfFileDy.set("adminorg", tempDy.get("adminorg"));
            orgPerfFileDy.set("org", tempDy.get("org"));
            orgPerfFileDy.set("assessstatus", tempDy.get("assessstatus"));
            orgPerfFileDys.add(orgPerfFileDy);
        }
        OperateOption operateOption = OperateOption.create();
        OperationServiceImpl operationService = new OperationServiceImpl();

        operationService.invokeOperation("save", orgPerfFileDys.toArray(new DynamicObject[0]), operateOption);
    }


    public DynamicObject queryOrgPerffileById(Long perffileId){
        OrgPerfFileEntityService orgPerfFileEntityService = new OrgPerfFileEntityService();
        return orgPerfFileEntityService.queryOrgPerffileByPk(perffileId);
    }

    public DynamicObject queryOrgPerffileByOrg(Long orgId) {
        return new OrgPerfFileEntityService().queryOrgPerffileByOrg(orgId);
    }


}
