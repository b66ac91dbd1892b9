/*
 * Each test starts with persons 1 and 2 in org 100 (performance org 900) and a perffile for period
 * employee 201 made by PerffileBatchAddTask. Tests then feed revise messages or pmd_perffilechange
 * rows to the service and check the change records and current files that remain. A revise message
 * carries an entity number and the ids of hrpi_reviserecord rows; processing takes a change loaded
 * by id. Several tests consume the same message twice and expect a single change.
 */
package kd.opmc.pmd.business.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.Seeds;
import kd.opmc.pmd.business.task.PerffileBatchAddTask;

/** Revise messages and change records, through PerffileChangeApplicationService. */
public class PerffileChangeRecordTest {
    private final PerffileChangeApplicationService service = new PerffileChangeApplicationService();
    /** The revise message row: only its name is read. */
    private final DynamicObject msg = new DynamicObject("msg");

    /** Person 1 has a perffile on period employee 201 (performance org 900); person 2 has none. */
    @Before
    public void setUp() {
        Seeds.reset();
        msg.set("name", "Revise");
        Seeds.org(100L, 900L);
        Seeds.employee(1L, 100L, 51L);
        Seeds.employee(2L, 100L, 52L);
        // The task reads its ids from depempIds as a Base64-serialized list, the form that
        // Seeds.depempIds builds.
        new PerffileBatchAddTask().execute(RequestContext.get(),
                Collections.singletonMap("depempIds", Seeds.depempIds(201L)));
    }

    private static DynamicObject[] changes() {
        // The null filter reads every change row; the counts below depend on setUp having cleared
        // the store.
        return new HRBaseServiceHelper("pmd_perffilechange").query("*", null);
    }

    private DynamicObject file(long depemp) {
        // This lookup still finds a closed file (archivesstatus 2), whereas
        // queryPerffileByDepempId returns null for it, as the quit test shows.
        return service.queryAllCurrentPerffileByDepempId(depemp);
    }

    private static DynamicObject change(Object... fieldValues) {
        // The row is inserted without an id and returned with one, which cancelAndUpdate reads
        // back.
        return DataStore.insert("pmd_perffilechange", fieldValues);
    }

    private void process(DynamicObject change) {
        // Processing works on a copy freshly loaded by id rather than on the inserted row.
        service.processPerffileChange(service.loadSingle(change.getLong("id")));
    }

    /** msgContent for revise records of person 1's stint 201. */
    private static Map<String, Object> revise(Long... ids) {
        for (Long id : ids) {
            // Each revise record points at person 1, employee 101, depemp 201 and relation 301,
            // with revise date 2026-03-01.
            DataStore.insert("hrpi_reviserecord", "id", id, "entitynumber", "hrpi_empposorgrel", "person", 1L,
                    "employee", 101L, "depemp", 201L, "empposorgrel", 301L, "revisedate", Seeds.date("2026-03-01"));
        }
        Map<String, Object> content = new HashMap<>();
        content.put("entityNumber", "hrpi_empposorgrel");
        content.put("reviserecordList", Arrays.asList(ids));
        return content;
    }

    @Test
    public void aWorkExperienceRevisionRecordsOnePendingUpdatePerStint() {
        service.consumeReviseWorkExperience(msg, revise(801L, 802L));

        DynamicObject[] changes = changes();
        // Two revise records of the same stint collapse into one change: detail 12, chgmode 2,
        // status 1 and depempb 201. Its name is the message name with a suffix.
        assertEquals(1, changes.length);
        assertEquals("12", changes[0].getString("detailtype"));
        assertEquals("2", changes[0].getString("chgmode"));
        assertEquals("1", changes[0].getString("processstatus"));
        assertEquals(201L, changes[0].getLong("depempb"));
        assertEquals("Person 1", changes[0].getString("pname"));
        assertEquals("Revise任务", changes[0].getString("name"));
    }

    /** The job relation now sets only job and job level, as is common; its other references are empty. */
    @Test
    public void aRankAndGradeAdjustmentWritesTheNewJobOnceOnly() {
        // Re-inserting relation 601 leaves only job 55 and level 77 set. jobseq and the other
        // references are gone, and job and level must still reach the file.
        DataStore.insert("hrpi_empjobrel", "id", 601L, "employee", 101L, "job", 55L, "joblevel", 77L,
                "startdate", Seeds.START, "enddate", Seeds.END, "bsed", Seeds.START, "bsled", Seeds.END,
                "iscurrentversion", "1");
        Map<String, Object> content = revise(801L);
        service.consumeRankAndGradeAdjustment(msg, content);
        // The second call with the same content must not add a change. The file ends with job 55
        // and level 77 from one change with detail 16 at status 2.
        service.consumeRankAndGradeAdjustment(msg, content);

        DynamicObject[] changes = changes();
        assertEquals(1, changes.length);
        assertEquals("16", changes[0].getString("detailtype"));
        assertEquals("2", changes[0].getString("processstatus"));
        assertEquals(77L, changes[0].getLong("joblevel"));
        assertEquals(55L, file(201L).getLong("job"));
        assertEquals(77L, file(201L).getLong("joblevel"));
    }

    /** The job relation ends before the stint does, so none holds the stint's end date. */
    @Test
    public void aRankAndGradeAdjustmentWithNoJobRelationInRangeLeavesTheFile() {
        DataStore.insert("hrpi_empjobrel", "id", 601L, "employee", 101L, "job", 55L, "startdate", Seeds.START,
                "enddate", Seeds.date("2026-06-30"), "iscurrentversion", "1");
        // The relation ends on 2026-06-30, before the stint's END, so the file keeps job 51 and no
        // change is recorded.
        service.consumeRankAndGradeAdjustment(msg, revise(801L));

        assertEquals(0, changes().length);
        assertEquals(51L, file(201L).getLong("job"));
    }

    @Test
    public void anOccupationalRevisionWritesTheNewFinishDateOnceOnly() {
        // Employment relation 701 now ends on 2026-06-30; that date must become the file's
        // finishdate, recorded once with detail 17.
        DataStore.insert("hrpi_empentrel", "id", 701L, "employee", 101L, "enddate", Seeds.date("2026-06-30"));
        Map<String, Object> content = revise(801L);
        service.consumeRevisionOfOccupationalInformation(msg, content);
        service.consumeRevisionOfOccupationalInformation(msg, content);

        DynamicObject[] changes = changes();
        assertEquals(1, changes.length);
        assertEquals("17", changes[0].getString("detailtype"));
        assertEquals("2", changes[0].getString("processstatus"));
        assertEquals(Seeds.date("2026-06-30"), file(201L).getDate("finishdate"));
    }

    @Test
    public void processingAnAddChangeCreatesAFileThatStopsAtTheLicenceCheck() {
        // chgmode 0 on 202 creates a file. Its pmdorg comes from org, its billno from pnumber, and
        // job 52 from position relation 302.
        process(change("chgmode", "0", "depempa", 202L, "org", 900L, "affiliateorga", 100L, "person", 2L,
                "employee", 102L, "empposrela", 302L, "bsed", Seeds.START, "pname", "Person 2", "pnumber", "P002"));

        DynamicObject file = file(202L);
        assertEquals(900L, file.getLong("pmdorg"));
        assertEquals("P002", file.getString("billno"));
        assertEquals(52L, file.getLong("job"));
        assertEquals("B", file.getString("billstatus"));
    }

    @Test
    public void processingAQuitClosesTheFileAndItsWithdrawalReopensIt() {
        // The quit (detail 20) sets archivesstatus 2 and copies the change's bsled into the file's
        // bsed. After that, only the all-current lookup still finds the file.
        process(change("chgmode", "2", "detailtype", "20", "depempb", 201L, "employee", 101L,
                "bsled", Seeds.date("2026-05-31")));
        assertEquals("2", file(201L).getString("archivesstatus"));
        assertEquals(Seeds.date("2026-05-31"), file(201L).getDate("bsed"));
        assertNull(service.queryPerffileByDepempId(201L));

        // Detail 15 on the same depemp then reopens the file.
        process(change("chgmode", "2", "detailtype", "15", "depempb", 201L, "org", 900L, "employee", 101L,
                "bsled", Seeds.date("2026-06-01")));
        assertEquals("1", file(201L).getString("archivesstatus"));
    }

    @Test
    public void aFailedSaveOfTheChangedFileReachesTheCaller() {
        Seeds.unreadableBoid(file(201L));
        DynamicObject quit = change("chgmode", "2", "detailtype", "20", "depempb", 201L, "employee", 101L,
                "bsled", Seeds.date("2026-05-31"));

        // The save error reaches the caller, and the file is expected to stay open.
        assertThrows(NumberFormatException.class, () -> process(quit));

        assertEquals("1", file(201L).getString("archivesstatus"));
    }

    @Test
    public void processingAWorkExperienceRevisionMovesTheFileToTheRevisedOrg() {
        Seeds.org(101L, 900L);
        // Relation 301 moves to org 101, which has the same performance org 900, so the file is
        // expected to stay in place and only change orgs.
        DynamicObject rel = DataStore.find("hrpi_empposorgrel", 301L);
        rel.set("adminorg", 101L);
        DataStore.save(rel);
        service.consumeReviseWorkExperience(msg, revise(801L));

        process(changes()[0]);

        DynamicObject file = file(201L);
        assertEquals(101L, file.getLong("adminorg"));
        assertEquals(101L, file.getLong("affiliateadminorg"));
        assertEquals("1", file.getString("archivesstatus"));
    }

    @Test
    public void generatePerffileMapsEachChangeToAnUnsavedFileInOrder() {
        int stored = DataStore.rows("pmd_perffile").size();
        // generatePerffile returns one unsaved file per change, in input order, taking name from
        // pname; the stored row count must not change.
        DynamicObject[] files = service.generatePerffile(new DynamicObject[]{
                change("depempa", 202L, "org", 900L, "pname", "Person 2"), change("depempa", 201L, "org", 900L)});

        assertEquals(2, files.length);
        assertEquals(202L, files[0].getLong("depemp"));
        assertEquals("Person 2", files[0].getString("name"));
        assertEquals(201L, files[1].getLong("depemp"));
        assertEquals("B", files[1].getString("billstatus"));
        assertEquals(stored, DataStore.rows("pmd_perffile").size());
    }

    @Test
    public void cancelAndUpdateSetTheProcessStatusOfTheGivenChangesOnly() {
        long a = change("processstatus", "1").getLong("id");
        long b = change("processstatus", "1").getLong("id");
        long c = change("processstatus", "1").getLong("id");

        // cancelPerffileChange returns the updated change; updateProcessStatus skips id 999, which
        // has no row, and leaves c at status 1.
        assertEquals("3", ((DynamicObject) service.cancelPerffileChange(a)).getString("processstatus"));
        service.updateProcessStatus(Arrays.asList(b, 999L), "2");

        assertEquals("3", service.loadSingle(a).getString("processstatus"));
        assertEquals("2", service.loadSingle(b).getString("processstatus"));
        assertEquals("1", service.loadSingle(c).getString("processstatus"));
    }

    @Test
    public void lookUpsFindTheCurrentFileOfAStint() {
        long id = file(201L).getLong("id");
        assertEquals(id, service.queryPerffileByDepempId(201L).getLong("id"));
        assertNull(service.queryPerffileByDepempId(202L));
        // The current lookup also needs the performance org to match. The existence check is keyed
        // on position relation and performance org, and 302 has no file.
        assertEquals(id, service.queryCurrentPerffileByDepempId(201L, 900L).getLong("id"));
        assertNull(service.queryCurrentPerffileByDepempId(201L, 901L));
        assertTrue(service.isExistPerffileByEmpposIdPerOrgId(301L, 900L));
        assertFalse(service.isExistPerffileByEmpposIdPerOrgId(301L, 901L));
        assertFalse(service.isExistPerffileByEmpposIdPerOrgId(302L, 900L));
    }
}
