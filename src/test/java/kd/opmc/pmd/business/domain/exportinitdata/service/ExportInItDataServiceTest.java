/*
 * Tests the export query of ExportInItDataApplicationService: it returns position relations whose
 * depemp has no perffile, joined to employee number, file name, org number, position name and bu,
 * and the org permission setting narrows the result. setUp fills the hr tables with plain SQL
 * through the "hr" route, using fixed id offsets per employee. It then gives depemp 201 a
 * perffile, so relation 301 is left out of every export here. The threshold property is cleared
 * before and after each test, so a value set by one test does not reach the next.
 */
package kd.opmc.pmd.business.domain.exportinitdata.service;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.opmc.pmd.business.Seeds;
import kd.opmc.pmd.business.application.service.exportinitdata.ExportInItDataApplicationService;

public class ExportInItDataServiceTest {
    /**
     * System property that the org-limit test sets to "0"; with it set, that test expects the same
     * ids as with the org list inline, and no leftover TMP_PK_ tables.
     */
    private static final String THRESHOLD = "orm.opt.in.threshold";
    private final ExportInItDataApplicationService service = new ExportInItDataApplicationService();

    @Before
    public void setUp() throws SQLException {
        Seeds.reset();
        System.clearProperty(THRESHOLD);
        // Empties every table the seeds write to, plus t_org_org, which only
        // orgNumbersAndOrgFilter fills, so each test starts from the same rows.
        for (String table : new String[]{"t_hrpi_empposorgrel", "t_haos_adminorg", "t_hrpi_ermanfile", "t_hrpi_depemp",
                "t_hrpi_employee", "t_hbpm_position", "t_org_org"}) {
            sql("delete from " + table);
        }
        sql("insert into t_haos_adminorg values (10, 'ORG-10', 'Org 10'), (20, 'ORG-20', 'Org 20')");
        // Employees 1 and 2 sit in org 10 and employee 3 in org 20, giving relations 301, 302 and
        // 303.
        employee(1, 10);
        employee(2, 10);
        employee(3, 20);
        // A perffile for depemp 201 (employee 1), so relation 301 must not be exported.
        DataStore.insert("pmd_perffile", "depemp", 201L);
    }

    @After
    public void tearDown() {
        Seeds.reset();
        System.clearProperty(THRESHOLD);
    }

    /**
     * Runs one statement on the hr connection. It returns 0 for statements without a result set,
     * such as insert or delete, and otherwise the first column of the first row, as for count(*).
     */
    private static long sql(String sql) throws SQLException {
        try (Connection connection = DBRoute.of("hr").getConnection();
             Statement statement = connection.createStatement()) {
            if (!statement.execute(sql)) {
                return 0L;
            }
            try (ResultSet result = statement.getResultSet()) {
                // The next() result is not checked, so callers must pass queries that give at
                // least one row.
                result.next();
                return result.getLong(1);
            }
        }
    }

    /** Relation 300+n of depemp 200+n, employee 100+n, position 400+n and ermanfile 500+n. */
    private static void employee(int n, long org) throws SQLException {
        sql(String.format("insert into t_hrpi_empposorgrel values (%d, %d, %d, %d, '1', '1')", 300 + n, org, 200 + n, 100 + n));
        // The file points at relation 300+n. Its 900 is the value the export gives back as buid
        // (see the expected rows).
        sql(String.format("insert into t_hrpi_ermanfile values (%d, 'File %d', 900, %d, '1', '2', '1')", 500 + n, n, 300 + n));
        sql(String.format("insert into t_hrpi_depemp values (%d, %d, %d)", 200 + n, org, 400 + n));
        sql(String.format("insert into t_hrpi_employee values (%d, 'E00%d')", 100 + n, n));
        sql(String.format("insert into t_hbpm_position values (%d, 'POS-%d', 'Position %d')", 400 + n, n, n));
    }

    private List<Long> exportedIds() {
        List<Long> ids = new ArrayList<>();
        for (Row row : service.queryData()) {
            ids.add(row.getLong("id"));
        }
        // A null comparator sorts ascending by natural order, so assertions do not depend on query
        // row order.
        ids.sort(null);
        return ids;
    }

    @Test
    public void exportsTheRelationsOfDepempsWithoutPerffile() {
        List<String> rows = new ArrayList<>();
        for (Row row : service.queryData()) {
            rows.add(row.getLong("id") + " " + row.getString("empnumber") + " " + row.getString("ermname") + " "
                    + row.getString("orgnumber") + " " + row.getString("posiname") + " " + row.getLong("buid"));
        }
        rows.sort(null);

        // For n = 2 the export gives relation 302, employee E002, file "File 2", org ORG-10,
        // "Position 2" and bu 900.
        assertEquals(Arrays.asList("302 E002 File 2 ORG-10 Position 2 900", "303 E003 File 3 ORG-20 Position 3 900"), rows);
    }

    @Test
    public void aLimitedUserSeesOnlyTheirOrgsInlineOrThroughTempTables() throws SQLException {
        System.setProperty(PermissionServiceHelper.ORGS_SETTING, "10");
        // Org 10 alone leaves only 302: 301 has a perffile and 303 is in org 20.
        assertEquals(Arrays.asList(302L), exportedIds());

        System.setProperty(THRESHOLD, "0");
        assertEquals(Arrays.asList(302L), exportedIds());
        assertEquals(0L, sql("select count(*) from information_schema.tables where upper(table_name) like 'TMP_PK_%'"));
    }

    @Test
    public void aUserWithNoOrgExportsNothing() {
        // A lone comma stands for an empty org list, so nothing is exported.
        System.setProperty(PermissionServiceHelper.ORGS_SETTING, ",");
        assertEquals(Arrays.asList(), exportedIds());
    }

    @Test
    public void orgNumbersAndOrgFilter() throws SQLException {
        sql("insert into t_org_org values (1, 'A'), (2, 'B'), (3, 'C')");

        // The duplicate id 1 gives one entry, and an id with no org row would give none.
        Map<Long, String> numbers = service.queryOrgNumber(Arrays.asList(1L, 1L, 3L));
        assertEquals("{1=A, 3=C}", numbers.toString());
        // A null id list returns every org, here all three.
        assertEquals(3, service.queryOrgNumber(null).size());

        assertEquals("", service.getOrgFilter());
        System.setProperty(PermissionServiceHelper.ORGS_SETTING, "20,10");
        assertEquals("20,10", service.getOrgFilter());
    }
}
