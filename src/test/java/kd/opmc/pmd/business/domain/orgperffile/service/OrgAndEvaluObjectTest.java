/*
 * Tests three services. OrgPerfFileDomainService saves org perf files from entry rows and reads
 * them back. PerfFileEvaluObjectApplicationService finds evaluation objects and results through
 * perf file ids or a business-object id. PerfFileImportDomainService groups depemps under keys
 * made of person number and admin org id. Each test starts from Seeds.reset() and builds its own
 * rows with Seeds helpers or DataStore.insert.
 */
package kd.opmc.pmd.business.domain.orgperffile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.opmc.pmd.business.Seeds;
import kd.opmc.pmd.business.application.service.evaluobject.PerfFileEvaluObjectApplicationService;
import kd.opmc.pmd.business.domain.orgperf.service.OrgPerffileDomainService;
import kd.opmc.pmd.business.domain.perffile.service.PerfFileImportDomainService;

public class OrgAndEvaluObjectTest {

    @Before
    public void setUp() {
        Seeds.reset();
    }

    /**
     * Uses a TreeSet, so duplicates collapse and toString lists the ids in ascending order, for
     * example "[1051, 1060]".
     */
    private static TreeSet<Long> ids(DynamicObject[] rows, String field) {
        TreeSet<Long> ids = new TreeSet<>();
        Arrays.stream(rows).forEach(row -> ids.add(row.getLong(field)));
        return ids;
    }

    @Test
    public void orgPerffilesAreSavedPerEntryRowAndFoundByOrgAndById() {
        Seeds.org(100L, 900L);
        Seeds.org(101L, 900L);
        // There is one entry per admin org, 100 and 101, both under org 900, with assessstatus "A"
        // plus the org id, for example "A101".
        DynamicObjectCollection entries = new DynamicObjectCollection("entryentity");
        for (long org : new long[]{100L, 101L}) {
            DynamicObject entry = entries.addNew();
            // Stores the admin org row itself, not its id, so "adminorg.number" later reads
            // through that row.
            entry.set("adminorg", DataStore.find("haos_adminorg", org));
            entry.set("org", 900L);
            entry.set("assessstatus", "A" + org);
        }
        OrgPerfFileDomainService service = new OrgPerfFileDomainService();

        service.batchSaveOrgPerfFile(entries);

        // Each entry row becomes one pmd_orgperffile row.
        assertEquals(2, DataStore.rows("pmd_orgperffile").size());
        // Finds the file by admin org id 101. Its "org.id" gives 900, as set on the entry.
        DynamicObject file = service.queryOrgPerffileByOrg(101L);
        assertEquals("A101", file.getString("assessstatus"));
        assertEquals("ORG-101", file.getString("adminorg.number"));
        assertEquals(900L, file.getLong("org.id"));
        long id = file.getLong("id");
        assertEquals("A101", service.queryOrgPerffileById(id).getString("assessstatus"));
        // OrgPerffileDomainService, from another package, finds the same row by the same id.
        assertEquals("A101", new OrgPerffileDomainService().queryOrgPerffileById(id).getString("assessstatus"));
    }

    @Test
    public void evaluationObjectsAndResultsOfPerffiles() {
        // Business object 50 has versions 50, 51 and 52, and only 52 is current. Business object
        // 60 has a single current version.
        DataStore.insert("pmd_perffile", "id", 50L, "boid", 50L, "iscurrentversion", "0");
        DataStore.insert("pmd_perffile", "id", 51L, "boid", 50L, "iscurrentversion", "0");
        DataStore.insert("pmd_perffile", "id", 52L, "boid", 50L, "iscurrentversion", "1");
        DataStore.insert("pmd_perffile", "id", 60L, "boid", 60L, "iscurrentversion", "1");
        // Evaluation object 1000+file and result 2000+file exist for files 51, 52 and 60, and none
        // exist for 50.
        for (long file : new long[]{51L, 52L, 60L}) {
            DataStore.insert("epa_actevalobj", "id", 1000L + file, "perffile", file);
            DataStore.insert("epa_evalresult", "id", 2000L + file, "perffile", file);
        }
        PerfFileEvaluObjectApplicationService service = new PerfFileEvaluObjectApplicationService();

        // The lookup goes by file id, so the non-current version 51 still finds 1051.
        assertEquals("[1051, 1060]", ids(service.getActEvalObjByFileIds(Arrays.asList(51L, 60L)), "id").toString());
        // Business object 50 collects the results of all its versions that have one (51 and 52).
        // 2060 belongs to business object 60.
        assertEquals("[2051, 2052]", ids(service.queryByPerfBoId(50L), "id").toString());
    }

    @Test
    public void depempsAreGroupedByPersonNumberAndAdminOrg() {
        Seeds.employee(1L, 100L, 51L);
        Seeds.employee(2L, 100L, 52L);
        DynamicObject byPosition = new DynamicObject("pmd_perffile");
        byPosition.set("person", 1L);
        byPosition.set("adminorg", 100L);
        byPosition.set("position", 401L);
        DynamicObject otherPosition = new DynamicObject("pmd_perffile");
        otherPosition.set("person", 2L);
        otherPosition.set("adminorg", 100L);
        otherPosition.set("position", 999L);
        PerfFileImportDomainService service = new PerfFileImportDomainService();

        // The key is person number plus admin org id, "P001" and 100 giving "P001100".
        // otherPosition's position 999 matches no depemp, so it adds no key.
        Map<String, List<DynamicObject>> found = service.getDepEmpList(new DynamicObject[]{byPosition, otherPosition});

        assertEquals("[P001100]", found.keySet().toString());
        assertEquals(201L, found.get("P001100").get(0).getLong("id"));
        // The map form carries no position, yet person P002 in org 100 still finds depemp 202.
        Map<String, Object> anyPosition = new HashMap<>();
        anyPosition.put("personNumber", "P002");
        anyPosition.put("adminOrgId", 100L);
        assertEquals(202L, service.getDepEmpList(Arrays.asList(anyPosition)).get("P002100").get(0).getLong("id"));
    }

    @Test
    public void anUnsuccessfulOrEmptyAnswerGivesAnEmptyMap() {
        Seeds.employee(1L, 100L, 51L);
        DynamicObject noPerson = new DynamicObject("pmd_perffile");
        noPerson.set("adminorg", 100L);
        DynamicObject otherOrg = new DynamicObject("pmd_perffile");
        otherOrg.set("person", 1L);
        otherOrg.set("adminorg", 101L);
        PerfFileImportDomainService service = new PerfFileImportDomainService();

        // Without a person, no depemp is found and the result is an empty map, not null.
        assertTrue(service.getDepEmpList(new DynamicObject[]{noPerson}).isEmpty());
        // Person 1 has no depemp in org 101, so this gives an empty map too.
        assertTrue(service.getDepEmpList(new DynamicObject[]{otherOrg}).isEmpty());
    }
}
