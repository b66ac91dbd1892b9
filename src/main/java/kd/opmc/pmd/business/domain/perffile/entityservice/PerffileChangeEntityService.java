/*
 * Reads and writes pmd_perffilechange records through one static HRBaseServiceHelper. It checks
 * and queries by chgrecord, employee, depempa or an id list, counts records with processstatus "1"
 * for a change type, and loads, creates and saves single records or batches. The query methods
 * select only the processstatus column.
 */
package kd.opmc.pmd.business.domain.perffile.entityservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PerffileChangeEntityService {
    private final static HRBaseServiceHelper HELPER = new HRBaseServiceHelper("pmd_perffilechange");

    public boolean isExistsChgRecordId(Long recordId) {
        return HELPER.isExists(new QFilter("chgrecord","=",recordId));
    }

    /**
     * Unlike the employee and depempa queries, this has no processstatus filter, so records in
     * every status are returned.
     */
    public DynamicObject[] queryByChgRecordId(Long recordId) {
        return HELPER.query("processstatus", new QFilter[]{new QFilter("chgrecord","=",recordId)});
    }

    public DynamicObject generateEmpty() {
        return HELPER.generateEmptyDynamicObject();
    }

    public Object saveOne(DynamicObject dynamicObject){
        return HELPER.saveOne(dynamicObject);
    }

    public Object[] save(DynamicObject[] dynamicObjects){
        return HELPER.save(dynamicObjects);
    }

    /**
     * Counts records whose changetype equals the argument and whose processstatus is "1", the same
     * status the employee and depempa queries filter on.
     */
    public int countUnhandledChange(String changeType) {
        QFilter qFilter = new QFilter("changetype", "=", changeType)
                .and("processstatus","=", "1");
        return HELPER.count("pmd_perffilechange", new QFilter[]{qFilter});
    }

    public DynamicObject loadSingle(Long pkId){
        return HELPER.loadSingle(pkId);
    }

    public DynamicObject[] queryChangeByEmpId(Long empId){
        return HELPER.query("processstatus", new QFilter[]{new QFilter("employee","=",empId)
                .and("processstatus", "=", "1")});
    }

    /**
     * Besides processstatus "1" this also requires chgmode "0", so changes in other modes for the
     * same depempa are not returned.
     */
    public DynamicObject[] queryChangeByDepEmpId(Long depEmpId){
        return HELPER.query("processstatus", new QFilter[]{new QFilter("depempa","=",depEmpId)
                .and("processstatus", "=", "1").and("chgmode", "=", "0")});
    }

    public DynamicObject[] queryChangeByIds(List changeIds) {
        return HELPER.query("processstatus", new QFilter[]{new QFilter("id", "in", changeIds)});
    }
}
