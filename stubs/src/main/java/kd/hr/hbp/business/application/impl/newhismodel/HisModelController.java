/*
 * Stand-in for the HR platform's history-model controller (SAVE_VERSION only). A business object
 * is stored as two kinds of rows: the business-object row itself (id = boid, iscurrentversion "0")
 * and its version rows (own id, the same boid; the current one has iscurrentversion "1"). A row
 * with boid 0 starts a new business object: both rows are stored. A row with a boid becomes the
 * object's new current version, the old current version gets "0", and the business-object row
 * takes the new data. The response holds the new version rows.
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HisModelController {
    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo param) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(param.getEntityNumber());
        List<DynamicObject> newVersions = new ArrayList<>();
        for (DynamicObject dyn : param.getHisDyns()) {
            long boid = dyn.getLong("boid");
            if (boid == 0L) {
                boid = DataStore.newId();
            } else {
                DynamicObject[] current = helper.query("id", new QFilter[]{new QFilter("boid", "=", boid),
                        new QFilter("iscurrentversion", "=", "1"), new QFilter("id", "!=", boid)});
                for (DynamicObject old : current) {
                    old.set("iscurrentversion", "0");
                }
                helper.save(current);
            }
            DynamicObject boRow = DataStore.copy(dyn);
            boRow.set("id", boid);
            boRow.set("boid", boid);
            boRow.set("iscurrentversion", "0");
            helper.saveOne(boRow);

            DynamicObject version = DataStore.copy(dyn);
            version.set("id", DataStore.newId());
            version.set("boid", boid);
            version.set("iscurrentversion", "1");
            helper.saveOne(version);
            newVersions.add(version);
        }
        return new HisResponse<>(new VersionChangeRespData(newVersions.toArray(new DynamicObject[0])));
    }
}
