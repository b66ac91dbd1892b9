/*
 * Plays the platform's part for the batch creation of perffiles: seeds two employees (person,
 * employee, period employee, position relation, job relation) in an admin org whose performance
 * org is set, runs PerffileBatchAddTask as the scheduler does, with the period-employee ids
 * serialized under "depempIds", and prints the perffiles stored and what the task reported.
 */
package kd.opmc.pmd.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.business.task.PerffileBatchAddTask;

public class BatchAddExample {

    public static void main(String[] args) {
        DataStore.insert("haos_adminorg", "id", 100L, "number", "ORG-100", "name", "Sales", "perforg", 900L);
        seedEmployee(1L, "P001", "Li Lei", 501L);
        seedEmployee(2L, "P002", "Han Meimei", 502L);

        Map<String, Object> params = new HashMap<>();
        params.put("depempIds", SerializationUtils.serializeToBase64(new ArrayList<>(Arrays.asList(21L, 22L))));
        PerffileBatchAddTask task = new PerffileBatchAddTask();
        task.execute(RequestContext.get(), params);

        DynamicObject[] perffiles = new PerffileApplicationService().query("*",
                new QFilter[]{new QFilter("iscurrentversion", "=", "1")});
        System.out.println("perffiles stored: " + perffiles.length);
        for (DynamicObject perffile : perffiles) {
            System.out.println(perffile.getString("number") + " " + perffile.getString("name")
                    + " depemp=" + perffile.getLong("depemp.id") + " pmdorg=" + perffile.getLong("pmdorg.id")
                    + " job=" + perffile.getLong("job") + " billstatus=" + perffile.getString("billstatus"));
        }
        System.out.println("progress: " + task.getProgress() + ", error details: "
                + task.getCustomData().get("errorDetails"));
    }

    /** Person n: employee 1n, period employee 2n, position relation 3n, job relation 6n. */
    private static void seedEmployee(long n, String number, String name, long job) {
        Date start = new Date();
        DataStore.insert("hrpi_person", "id", n, "number", number, "name", name);
        DataStore.insert("hrpi_employee", "id", 10 + n, "person", n, "startdate", start);
        DataStore.insert("hrpi_depemp", "id", 20 + n, "person", n, "employee", 10 + n, "adminorg", 100L);
        DataStore.insert("hrpi_empposorgrel", "id", 30 + n, "boid", 30 + n, "person", n, "employee", 10 + n,
                "depemp", 20 + n, "adminorg", 100L, "company", 100L, "position", 40 + n, "job", job,
                "bsed", start, "startdate", start, "iscurrentversion", "1", "businessstatus", "1", "isprimary", true);
        DataStore.insert("hrpi_empjobrel", "id", 60 + n, "employee", 10 + n, "job", job, "joblevel", 70L,
                "startdate", start, "iscurrentversion", "1");
    }
}
