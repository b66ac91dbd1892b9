/*
 * Tests look-ups, abandon, delete, audit and company-change sync on perf files stored with three
 * rows each: a business-object row whose id equals its boid, an older version and a current
 * version. setUp stores file 10 (rows 10, 11, 12) for person 1 in org 100 and file 20 (rows 20,
 * 21, 22) for person 2 in org 101. The modifier comes from the opmc.user.id property read by
 * RequestContext, so tearDown clears it after the abandon test sets it.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.opmc.pmd.business.Seeds;
import kd.opmc.pmd.business.application.service.PerffileApplicationService;
import kd.opmc.pmd.business.domain.perffile.entityservice.PerffileEntityService;

public class PerffileDomainServiceTest {
    private static final String PF = "pmd_perffile";

    private final PerffileApplicationService app = new PerffileApplicationService();

    @Before
    public void setUp() {
        Seeds.reset();
        file(10L, 1L, 100L);
        file(20L, 2L, 101L);
    }

    @After
    public void tearDown() {
        System.clearProperty("opmc.user.id");
    }

    /** A file as the history model stores it: the business-object row, an old and a current version. */
    private static void file(long boid, long person, long adminOrg) {
        // Each row gives an id and iscurrentversion. Only boid+2 is current.
        for (Object[] row : new Object[][]{{"id", boid, "iscurrentversion", "0"}, {"id", boid + 1, "iscurrentversion", "0"},
                {"id", boid + 2, "iscurrentversion", "1"}}) {
            // Every version shares number "PF"+boid and depemp 200+person, and company equals the
            // admin org, for example 100 for file 10.
            DataStore.insert(PF, row[0], row[1], row[2], row[3], "boid", boid, "number", "PF" + boid,
                    "person", person, "depemp", 200 + person, "adminorg", adminOrg, "company", adminOrg,
                    "billstatus", "A", "archivesstatus", "1");
        }
    }

    /**
     * Returns all three rows of a file, the business-object row included.
     */
    private static List<DynamicObject> rowsOf(long boid) {
        return DataStore.rows(PF).stream().filter(r -> r.getLong("boid") == boid).collect(Collectors.toList());
    }

    /**
     * Sorts the ids, so array assertions do not depend on the order of returned rows.
     */
    private static long[] ids(DynamicObject[] rows) {
        return Arrays.stream(rows).mapToLong(r -> r.getLong("id")).sorted().toArray();
    }

    @Test
    public void applicationLookUpsFindStoredFiles() {
        // Any stored row can be fetched by id, current or not.
        assertArrayEquals(new long[]{10L, 12L}, ids(app.getPerffileListByIds("number", Arrays.asList(10L, 12L))));
        // An empty field list with null ids returns all six rows.
        assertEquals(6, app.getPerffileListByIds("", null).length);
        assertArrayEquals(new long[]{21L}, ids(app.loadDynamicObjectArray(new Object[]{21L})));
        assertTrue(app.isExists(new QFilter("boid", "=", 20L)));
        // No row has boid 30, so the array form reports false.
        assertFalse(app.isExists(new QFilter[]{new QFilter("boid", "=", 30L)}));
        assertArrayEquals(new long[]{12L, 22L},
                ids(app.query("id", new QFilter[]{new QFilter("iscurrentversion", "=", "1")})));
    }

    @Test
    public void domainLookUpsFindStoredFiles() {
        PerffileDomainService service = new PerffileDomainService();

        // All three rows of file 20 carry "PF20", yet only the current version 22 comes back.
        DynamicObject[] byNumber = service.getPerffileListByNumbers(Collections.singleton("PF20"));
        assertArrayEquals(new long[]{22L}, ids(byNumber));
        List<Long> depemps = service.getExistenceDepempIds();
        // One depemp id comes per row, duplicates kept: 201 three times and 202 three times.
        assertEquals(6, depemps.size());
        assertTrue(depemps.containsAll(Arrays.asList(201L, 202L)));
        assertArrayEquals(new long[]{11L, 20L}, ids(service.loadDynamicObjectArray(Arrays.asList(11L, 20L))));
    }

    @Test
    public void abandonVoidsEveryVersionOfTheFiles() {
        System.setProperty("opmc.user.id", "7");

        // Abandons file 10 by its boid. All three of its rows change, and file 20 keeps status
        // "A".
        app.abandonPerffile(new ArrayList<>(Collections.singletonList(10L)));

        for (DynamicObject row : rowsOf(10L)) {
            assertEquals("D", row.getString("billstatus"));
            assertEquals("2", row.getString("archivesstatus"));
            assertEquals(7L, row.getLong("modifier"));
            assertTrue(row.get("modifytime") instanceof java.util.Date);
        }
        rowsOf(20L).forEach(row -> assertEquals("A", row.getString("billstatus")));
    }

    @Test
    public void deleteRemovesEveryVersionOfTheFiles() {
        // Deleting by boid removes all three rows of file 10 and leaves file 20's three rows.
        app.deleteSalaryfile(new ArrayList<>(Collections.singletonList(10L)));

        assertTrue(rowsOf(10L).isEmpty());
        assertEquals(3, rowsOf(20L).size());
    }

    @Test
    public void auditOfANewFileStopsAtTheLicenceCheck() {
        // File 10 is unaudited. The audit fails with the licence helper's message for a count of 1
        // and leaves billstatus "A".
        Map<String, Object> result = new PerffileDomainService().audit(Collections.singletonList(10L));

        assertEquals(Boolean.FALSE, result.get("success"));
        assertEquals(LicenseServiceHelper.checkPersonCertCount(1).get("message"), result.get("message"));
        rowsOf(10L).forEach(row -> assertEquals("A", row.getString("billstatus")));
    }

    @Test
    public void auditFindingNoUnauditedBusinessObjectRowSucceeds() {
        // file 20 is audited but for its current version, which the audit does not look at
        rowsOf(20L).stream().filter(r -> r.getLong("id") != 22L).forEach(r -> r.set("billstatus", "C"));

        // Boid 30 matches nothing. With rows 20 and 21 in "C", the audit succeeds with an empty
        // message.
        Map<String, Object> result = new PerffileDomainService().audit(Arrays.asList(20L, 30L));

        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals("", result.get("message"));
    }

    @Test
    public void companyChangeSyncAddsACurrentVersionWithTheNewCompany() {
        // Moves files of admin org 100 to company 555 from Seeds.START. Only file 10 is in org
        // 100.
        Map<String, Object> result = new PerffileEntityService().companyChangeSync(Collections.singleton(100L), 555L,
                Seeds.START);

        assertEquals(true, result.get("isSuccess"));
        assertEquals("", result.get("errorMsg"));
        List<DynamicObject> current = rowsOf(10L).stream()
                .filter(r -> "1".equals(r.getString("iscurrentversion"))).collect(Collectors.toList());
        assertEquals(1, current.size());
        // A new row with an id above 12 becomes the single current version, so row 12 is no longer
        // current.
        assertTrue(current.get(0).getLong("id") > 12L);
        assertEquals(555L, current.get(0).getLong("company"));
        // The business-object row takes the new company too, while file 20's current row keeps
        // 101.
        assertEquals(555L, DataStore.find(PF, 10L).getLong("company"));
        assertEquals(101L, DataStore.find(PF, 22L).getLong("company"));
    }

    @Test
    public void companyChangeSyncSkipsAbandonedFilesAndReportsNoData() {
        app.abandonPerffile(new ArrayList<>(Collections.singletonList(10L)));

        Map<String, Object> result = new PerffileEntityService().companyChangeSync(Collections.singleton(100L), 555L,
                Seeds.START);

        assertEquals(true, result.get("isSuccess"));
        // An abandoned file is skipped: the call still reports success, with this text as
        // errorMsg, and adds no row.
        assertEquals("not data to update.", result.get("errorMsg"));
        assertEquals(3, rowsOf(10L).size());
        assertEquals(100L, DataStore.find(PF, 12L).getLong("company"));
    }
}
