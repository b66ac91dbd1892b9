/*
 * Tests PerffileBatchAddTask, which takes depemp ids and creates one current perf file per depemp,
 * or records an error entry with a reason and billno. Progress ends at 100 whether files are made
 * or not. setUp seeds org 100 with performance org 900 and employees 1 and 2 in it, so depemps 201
 * and 202 can get files.
 */
package kd.opmc.pmd.business.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.opmc.pmd.business.Seeds;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;

public class PerffileBatchAddTaskTest {

    @Before
    public void setUp() {
        Seeds.reset();
        Seeds.org(100L, 900L);
        Seeds.employee(1L, 100L, 51L);
        Seeds.employee(2L, 100L, 52L);
    }

    /**
     * Creates a new task for each run and passes the ids under "depempIds". The task is returned
     * so tests can read its progress and custom data.
     */
    private PerffileBatchAddTask run(Long... depempIds) {
        PerffileBatchAddTask task = new PerffileBatchAddTask();
        task.execute(RequestContext.get(), Collections.singletonMap("depempIds", Seeds.depempIds(depempIds)));
        return task;
    }

    private static DynamicObject[] currentPerffiles() {
        return new PerffileApplicationService().query("*", new QFilter[]{new QFilter("iscurrentversion", "=", "1")});
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> errors(PerffileBatchAddTask task) {
        return (List<Map<String, Object>>) task.getCustomData().get("errorDetails");
    }

    @Test
    public void createsOnePerffilePerPeriodEmployee() {
        PerffileBatchAddTask task = run(201L, 202L);

        DynamicObject[] files = currentPerffiles();
        assertEquals(2, files.length);
        // Two files exist, so picking by depemp id finds the one for 201 regardless of query
        // order.
        DynamicObject file = files[0].getLong("depemp.id") == 201L ? files[0] : files[1];
        assertNotNull(file.getString("number"));
        // The performance org is taken from admin org 100's seeded 900.
        assertEquals(900L, file.getLong("pmdorg.id"));
        assertEquals("A", file.getString("billstatus"));
        assertEquals("1", file.getString("iscurrentversion"));
        assertEquals("Person 1", file.getString("name"));
        // Links to the employee's relation 301. Job 51 is the value passed to Seeds.employee.
        assertEquals(301L, file.getLong("empposrel.id"));
        assertEquals(51L, file.getLong("job"));
        assertEquals(74L, file.getLong("joblevel"));
        assertEquals(Seeds.END, file.getDate("finishdate"));
        assertEquals(100, task.getProgress());
        assertTrue(errors(task).isEmpty());
    }

    @Test
    public void anAdminOrgWithoutPerformanceOrgIsReported() {
        Seeds.org(101L, null);
        Seeds.employee(3L, 101L, 53L);

        PerffileBatchAddTask task = run(203L);

        // Org 101 was seeded with no performance org, so no file is created and the reason text is
        // recorded.
        assertEquals(0, currentPerffiles().length);
        assertEquals("找不到对应的绩效管理组织", errors(task).get(0).get("reason"));
        // The billno entry holds the person number, "P003".
        assertEquals("P003", errors(task).get(0).get("billno"));
        assertEquals(100, task.getProgress());
    }

    @Test
    public void aSecondRunForTheSamePerformanceOrgIsRefused() {
        run(201L);
        PerffileBatchAddTask task = run(201L);

        // The first run's file stays the only current one, and the second run records the refusal
        // reason.
        assertEquals(1, currentPerffiles().length);
        assertEquals("该绩效管理组织已存在档案，不可重复创建。", errors(task).get(0).get("reason"));
    }

    /** "," alone: the user may use no org at all. */
    @Test
    public void aUserLimitedToOtherOrgsOrToNoneGetsNoPerffile() {
        // "999" is an org that is never seeded. Both settings give no file and the same permission
        // reason.
        for (String orgs : new String[]{"999", ","}) {
            System.setProperty(PermissionServiceHelper.ORGS_SETTING, orgs);

            PerffileBatchAddTask task = run(201L);

            assertEquals(0, currentPerffiles().length);
            assertEquals("无该绩效管理组织权限。", errors(task).get(0).get("reason"));
        }
    }
}
