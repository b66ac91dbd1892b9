/*
 * Stand-in for the sibling module's entity-service base: each subclass hands over the helper of
 * its entity, and these methods work on it.
 */
package kd.opmc.pbs.business.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class OpmcEntityService {

    protected abstract HRBaseServiceHelper getServiceHelper();

    protected DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return getServiceHelper().loadSingle(pk);
    }

    protected DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = getServiceHelper().query(selectFields, filters);
        return rows.length > 0 ? rows[0] : null;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return getServiceHelper().generateEmptyDynamicObject();
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return getServiceHelper().loadDynamicObjectArray(pks);
    }

    public void update(DynamicObject[] rows) {
        getServiceHelper().save(rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        getServiceHelper().deleteByFilter(filters);
    }
}
