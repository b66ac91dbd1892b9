/*
 * Reads pmd_orgperffile records in two ways. The first looks one up by primary key with a fixed
 * column list. The second looks one up by adminorg id with a column list built from entity
 * metadata. That second list holds id, every field whose alias is non-empty and, for basedata
 * fields, their name and number. Both return a single row through the base class query.
 */
package kd.opmc.pmd.business.domain.orgperffile.entityservice;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.opmc.pbs.business.domain.OpmcEntityService;

public class OrgPerfFileEntityService extends OpmcEntityService {

    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper(
            "pmd_orgperffile");

    @Override
    protected HRBaseServiceHelper getServiceHelper() {
        return HELPER;
    }

    public DynamicObject queryOrgPerffileByPk(Long pk) {
        return queryOriginalOne(
                "id,adminorg.id,adminorg.name,adminorg.number,company.id,org.id," +
                        "orgtype.id,orgtype.name,number,assessstatus", pk);
    }

    public DynamicObject queryOrgPerffileByOrg(Long orgId) {
        QFilter qFilter = new QFilter("adminorg.id", "=", orgId);
        StringBuilder selectProperties = new StringBuilder("id,");
        MainEntityType orgperffileEntityType = MetadataServiceHelper.getDataEntityType("pmd_orgperffile");
        Map<String, IDataEntityProperty> allFields = orgperffileEntityType.getAllFields();
        for(Map.Entry<String, IDataEntityProperty> e : allFields.entrySet()){
            if(!HRStringUtils.isEmpty(e.getValue().getAlias())){
                selectProperties.append(e.getKey()).append(",");
                if(e.getValue() instanceof BasedataProp) {
                    // A basedata field such as adminorg adds
                    // "adminorg,adminorg.name,adminorg.number," after its own "adminorg,".
                    selectProperties.append(e.getKey()).append(".name").append(",")
                            .append(e.getKey()).append(".number").append(",");
                }
            }
        }

        // Every append ends in a comma, so cutting at the last comma drops the trailing one. With
        // no aliased fields the list is "id," and the cut leaves "id".
        return queryOriginalOne(selectProperties.substring(0, selectProperties.lastIndexOf(",")), new QFilter[]{qFilter});
    }
}
