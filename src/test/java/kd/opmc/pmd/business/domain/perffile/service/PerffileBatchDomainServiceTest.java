/*
 * Tests PerffileBatchDomainService: position-relation queries limited by the caller's filters and
 * the user's orgs, bu lookup for admin orgs, employee status, ordered relation queries and the
 * roster progress entry kept in a local memory cache. setUp seeds org 100 with bu 900, org 101
 * without a bu, and employees 101 and 102 in org 100 and 103 in org 101, with relations 301 to
 * 303. It also adds relations 311 (not the current version) and 312 (current, businessstatus "0")
 * for employee 101 in org 100, which the filtered queries must leave out.
 */
package kd.opmc.pmd.business.domain.perffile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.opmc.pmd.business.Seeds;
import kd.opmc.pmd.business.domain.perffile.entity.RosterProgressInfo;

public class PerffileBatchDomainServiceTest {
    private final PerffileBatchDomainService service = new PerffileBatchDomainService();

    @Before
    public void setUp() {
        Seeds.reset();
        Seeds.org(100L, 900L);
        Seeds.org(101L, null);
        Seeds.employee(1L, 100L, 51L);
        Seeds.employee(2L, 100L, 52L);
        Seeds.employee(3L, 101L, 53L);
        DataStore.insert("hrpi_empposorgrel", "id", 311L, "employee", 101L, "adminorg", 100L,
                "iscurrentversion", "0", "businessstatus", "1");
        DataStore.insert("hrpi_empposorgrel", "id", 312L, "employee", 101L, "adminorg", 100L,
                "iscurrentversion", "1", "businessstatus", "0");
    }

    private static String ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).sorted().collect(Collectors.toList()).toString();
    }

    /**
     * A single "employee in ids" filter, as the service methods take a list of filters.
     */
    private static List<QFilter> employees(Long... ids) {
        return Collections.singletonList(new QFilter("employee", "in", Arrays.asList(ids)));
    }

    @Test
    public void relationsAreCurrentActiveInTheUsersOrgsAndMatchTheCallersFilters() {
        System.setProperty(PermissionServiceHelper.ORGS_SETTING, "100");

        // Employee 103's relation 303 is in org 101, outside the user's org 100. 311 and 312 fail
        // the version and status checks, which leaves 301.
        assertEquals("[301]", ids(service.getEmpPosorgrel(employees(101L, 103L))));
        assertEquals(1, service.queryEmpPosorgrelCount(employees(101L, 103L)));
    }

    @Test
    public void aUserWithNoOrgGetsNoRelation() {
        System.setProperty(PermissionServiceHelper.ORGS_SETTING, ",");

        assertEquals("[]", ids(service.getEmpPosorgrel(employees(101L, 103L))));
        assertEquals(0, service.queryEmpPosorgrelCount(employees(101L, 103L)));
    }

    @Test
    public void aUserWithEveryOrgIsNotLimitedByOrg() {
        // With no org setting there is no org limit, so 303 joins 301. 311 and 312 are still left
        // out.
        assertEquals("[301, 303]", ids(service.getEmpPosorgrel(employees(101L, 103L))));
        assertEquals(2, service.queryEmpPosorgrelCount(employees(101L, 103L)));
    }

    @Test
    public void businessUnitsOfAdminOrgs() {
        // Org 101 has no bu, so only org 100 gives a map. An empty id list gives an empty result.
        assertEquals("[{orgId=100, buId=900}]", service.getHrBuByBusinessType(Arrays.asList(100L, 101L)).toString());
        assertTrue(service.getHrBuByBusinessType(Collections.emptyList()).isEmpty());
    }

    @Test
    public void employeeStatusByEmployeeId() {
        assertEquals(1L, service.getEmployeeStatus(Arrays.asList(102L)).get(102L).getLong("laborrelstatus"));
    }

    @Test
    public void relationsByFilterInOrder() {
        QFilter[] filters = {new QFilter("adminorg", "=", 100L)};

        // This query applies only the filters given, so non-current 311 and inactive 312 come
        // back, ordered by "id desc".
        DynamicObject[] rows = service.empPosOrgRelQueryByFilter("id", filters, "id desc");

        assertEquals(Arrays.asList(312L, 311L, 302L, 301L),
                Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    public void resetProgressIsKeptUnderTheFormattedKey() {
        // "{0}" in the pattern is replaced by "B1", giving the key "roster_B1". Progress starts at
        // total 5 and status 0.
        service.resetControlParam(5, "B1", "roster_{0}");

        // The stub factory hands back the same cache for the same region and name, so the test
        // reads what the service stored.
        RosterProgressInfo progress = (RosterProgressInfo) CacheFactory.getCommonCacheFactory()
                .$getOrCreateLocalMemoryCache("hr_opmc", "PerffileBatchDomainService", new CacheConfigInfo())
                .get("roster_B1");
        assertEquals(5, progress.getTotal());
        assertEquals(0, progress.getStatus());
    }
}
