/*
 * Test data: HR rows seeded into the stand-in store, as the HR suite would hold them. Person n
 * has employee 100+n, period employee 200+n, position relation 300+n (position 400+n), job
 * relation 600+n and employment relation 700+n.
 */
package kd.opmc.pmd.business;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class Seeds {
    public static final Date START = date("2026-01-01");
    public static final Date END = date("2999-12-31");

    private Seeds() {
    }

    public static void reset() {
        DataStore.clear();
        System.clearProperty(PermissionServiceHelper.ORGS_SETTING);
    }

    /** An admin org; perfOrg null: it has no performance org. */
    public static void org(long id, Long perfOrg) {
        DataStore.insert("haos_adminorg", "id", id, "number", "ORG-" + id, "name", "Org " + id, "perforg", perfOrg);
    }

    public static void employee(long n, long adminOrg, long job) {
        DataStore.insert("hrpi_person", "id", n, "number", "P00" + n, "name", "Person " + n);
        DataStore.insert("hrpi_employee", "id", 100 + n, "person", n, "startdate", START, "enddate", END,
                "laborrelstatus", 1L);
        DataStore.insert("hrpi_depemp", "id", 200 + n, "person", n, "employee", 100 + n, "adminorg", adminOrg,
                "position", 400 + n, "startdate", START, "enddate", END);
        DataStore.insert("hrpi_empposorgrel", "id", 300 + n, "boid", 300 + n, "person", n, "employee", 100 + n,
                "depemp", 200 + n, "adminorg", adminOrg, "company", adminOrg, "position", 400 + n, "postype", 1L,
                "job", job, "bsed", START, "startdate", START, "enddate", END, "iscurrentversion", "1",
                "businessstatus", "1", "isprimary", true);
        DataStore.insert("hrpi_empjobrel", "id", 600 + n, "employee", 100 + n, "job", job, "jobseq", 71L,
                "jobfamily", 72L, "jobclass", 73L, "joblevel", 74L, "jobgrade", 75L, "startdate", START,
                "enddate", END, "bsed", START, "bsled", END, "iscurrentversion", "1");
        DataStore.insert("hrpi_empentrel", "id", 700 + n, "employee", 100 + n, "enddate", END);
    }

    /** A business-object id that is no id: the history save of the file's new version throws. */
    public static void unreadableBoid(DynamicObject file) {
        file.set("boid", "unreadable");
        DataStore.save(file);
    }

    /** The task parameter: a Base64-serialized List of period-employee ids. */
    public static String depempIds(Long... ids) {
        return SerializationUtils.serializeToBase64(new ArrayList<>(Arrays.asList(ids)));
    }

    public static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
