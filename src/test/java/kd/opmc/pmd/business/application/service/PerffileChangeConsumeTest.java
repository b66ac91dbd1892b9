/*
 * Drives PerffileChangeApplicationService.consumePersonnelChange with personnel change records
 * (hpfs_chgrecord) saved to the DataStore. It then reads back the pmd_perffilechange rows built
 * from each record, found by their chgrecord, and the current perffiles. Each test starts from
 * person 1 on period employee 201 in admin org 100, whose performance org is 900. onboard gives a
 * person a perffile first, so later consumptions meet an existing file. Assertions fix the detail
 * type derived from each category, the process status, change mode, referenced period employees,
 * and whether a file is written, closed or left alone.
 */
package kd.opmc.pmd.business.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.opmc.pmd.business.Seeds;

public class PerffileChangeConsumeTest {
    /**
     * JUnit 4 builds a new test instance per test method, so each test gets its own service.
     */
    private final PerffileChangeApplicationService app = new PerffileChangeApplicationService();

    @Before
    public void setUp() {
        // Clearing the store keeps rows from an earlier test out of the queries below, which
        // filter only by chgrecord or current version.
        Seeds.reset();
        Seeds.org(100L, 900L);
        Seeds.employee(1L, 100L, 51L);
    }

    /** A change record of person n (employee 100+n): one entry row per depemp and its change mode. */
    private static void record(long id, long category, long n, Object... depempModes) {
        DynamicObject row = new DynamicObject("hpfs_chgrecord");
        row.set("id", id);
        row.set("chgcategory", category);
        row.set("effecttime", Seeds.START);
        // depempModes holds pairs of period-employee id and change mode, so its length must be
        // even. For example, (211, "0", 201, "1") gives two entries. Person and employee modes are
        // always "0"; only the depemp mode varies.
        for (int i = 0; i < depempModes.length; i += 2) {
            DynamicObject entry = row.getDynamicObjectCollection("entryentity").addNew();
            entry.set("person", n);
            entry.set("personchgmode", "0");
            entry.set("employee", 100 + n);
            entry.set("employeechgmode", "0");
            entry.set("depemp", depempModes[i]);
            entry.set("depempchgmode", depempModes[i + 1]);
        }
        DataStore.save(row);
    }

    private void consume(long action, long recordId) {
        // The first argument is a display name built from the record id; action and record id
        // follow.
        app.consumePersonnelChange("Change " + recordId, action, recordId);
    }

    /** The change records built from a personnel change record. */
    private static DynamicObject[] changes(long recordId) {
        return new HRBaseServiceHelper("pmd_perffilechange").query("*", new QFilter[]{new QFilter("chgrecord", "=", recordId)});
    }

    private static DynamicObject change(long recordId) {
        DynamicObject[] changes = changes(recordId);
        // Exactly one change is expected per record, so the transfer tests, which expect two, call
        // changes instead.
        assertEquals(1, changes.length);
        return changes[0];
    }

    private static DynamicObject[] files() {
        // Only current versions are read, so a perffile that was rewritten as a new version is
        // counted once.
        return new HRBaseServiceHelper("pmd_perffile").query("*", new QFilter[]{new QFilter("iscurrentversion", "=", "1")});
    }

    private static DynamicObject file(long depemp) {
        // Returns null when no current perffile sits on that depemp; the failed-transfer test
        // relies on this for 211.
        return Arrays.stream(files()).filter(f -> f.getLong("depemp.id") == depemp).findFirst().orElse(null);
    }

    /** Person n onboards on depemp 200+n through the module (record n), which gives the person a file. */
    private DynamicObject onboard(long n) {
        // Record id and person are both n, the category is 1010, and the depemp is 200+n with mode
        // "0".
        record(n, 1010L, n, 200 + n, "0");
        consume(1010L, n);
        return file(200 + n);
    }

    @Test
    public void onboardingHireAndContractStaffOnsiteSaveAFileAndStopAtTheLicence() {
        Seeds.employee(2L, 100L, 52L);
        // Person 2's record uses category 1080; it is consumed after person 1 is onboarded.
        record(2L, 1080L, 2L, 202L, "0");

        DynamicObject hired = onboard(1L);
        consume(1080L, 2L);

        // Category 1010 yields detail type 10 and 1080 yields 18. Both changes reach processstatus
        // 2 because a file is written for them.
        assertEquals("10", change(1L).getString("detailtype"));
        assertEquals("18", change(2L).getString("detailtype"));
        for (long n = 1; n <= 2; n++) {
            assertEquals("2", change(n).getString("processstatus"));
            assertEquals("0", change(n).getString("chgmode"));
            DynamicObject file = file(200 + n);
            // pmdorg comes from the perforg of the depemp's admin org: org 100 gives 900.
            assertEquals(900L, file.getLong("pmdorg.id"));
            assertEquals("Person " + n, file.getString("name"));
            assertEquals("1", file.getString("archivesstatus"));
            // Person n was seeded with job 50+n, so the files carry 51 and 52.
            assertEquals(50L + n, file.getLong("job"));
            assertEquals("B", file.getString("billstatus"));
        }
        // The file links to position relation 301, the one seeded for person 1.
        assertEquals(301L, hired.getLong("empposrel.id"));
    }

    @Test
    public void practiceAssignPartTimeAndBecomeRegularOnlyRecordAnAddChange() {
        // Each row pairs a category with its expected detail type. The category also serves as
        // record id, so the four records stay apart.
        long[][] categoryAndDetail = {{1030L, 30L}, {1130L, 80L}, {1070L, 85L}, {1090L, 95L}};
        for (long[] c : categoryAndDetail) {
            record(c[0], c[0], 1L, 201L, "0");
            consume(c[0], c[0]);

            DynamicObject change = change(c[0]);
            assertEquals(String.valueOf(c[1]), change.getString("detailtype"));
            // Status 1 here marks a change that was only recorded; no file is written for it.
            assertEquals("1", change.getString("processstatus"));
            assertEquals("0", change.getString("chgmode"));
            assertEquals(201L, change.getLong("depempa.id"));
            // org is the performance org 900, found through admin org 100 of depemp 201.
            assertEquals(900L, change.getLong("org.id"));
        }
        // None of the four categories writes a perffile, even though four add changes were
        // recorded against 201.
        assertEquals(0, files().length);
    }

    @Test
    public void quitHireAndQuitPracticeCancelOpenChangesAndRecordTheExpiry() {
        Seeds.employee(2L, 100L, 52L);
        onboard(1L);
        onboard(2L);
        record(3L, 1030L, 1L, 201L, "0");
        // Record 3 leaves an open add change on 201 (status 1), which person 1's quit is expected
        // to cancel.
        consume(1030L, 3L);
        // Depemp mode "2" is used on both quit records; their categories are 1020 and 1180.
        record(4L, 1020L, 1L, 201L, "2");
        record(5L, 1180L, 2L, 202L, "2");

        consume(1020L, 4L);
        consume(1180L, 5L);

        // Consuming the quit on 201 moves the earlier open change of record 3 to status 3.
        assertEquals("3", change(3L).getString("processstatus"));
        assertEquals("20", change(4L).getString("detailtype"));
        assertEquals("60", change(5L).getString("detailtype"));
        for (long n = 1; n <= 2; n++) {
            DynamicObject quit = change(3L + n);
            assertEquals("1", quit.getString("processstatus"));
            assertEquals("2", quit.getString("chgmode"));
            assertEquals(200L + n, quit.getLong("depempb.id"));
            // bsled equals Seeds.END, the end date carried by the seeded HR rows of the stint.
            assertEquals(Seeds.END, quit.getDate("bsled"));
        }
    }

    /** Person 1 gets a second stint, depemp 211 in admin org 110 (performance org 910). */
    private static void secondStint() {
        Seeds.org(110L, 910L);
        // Only a depemp and a position relation are seeded for the second stint; it gets no job or
        // employment relation rows.
        DataStore.insert("hrpi_depemp", "id", 211L, "person", 1L, "employee", 101L, "adminorg", 110L,
                "startdate", Seeds.START, "enddate", Seeds.END);
        DataStore.insert("hrpi_empposorgrel", "id", 311L, "boid", 311L, "person", 1L, "employee", 101L,
                "depemp", 211L, "adminorg", 110L, "company", 110L, "position", 411L, "startdate", Seeds.START,
                "enddate", Seeds.END, "iscurrentversion", "1");
    }

    @Test
    public void intraTransferClosesTheOldFileAndSavesANewOne() {
        onboard(1L);
        secondStint();
        // Depemp 211 enters with mode "0" and 201 leaves with mode "1", under category 1050.
        record(2L, 1050L, 1L, 211L, "0", 201L, "1");

        consume(1050L, 2L);

        // 1050 closes the old file (archivesstatus 2) and opens one on 211 in org 110's
        // performance org 910. Both resulting changes get detail 40 and status 2.
        assertEquals("2", file(201L).getString("archivesstatus"));
        assertEquals(910L, file(211L).getLong("pmdorg.id"));
        assertEquals("1", file(211L).getString("archivesstatus"));
        DynamicObject[] changes = changes(2L);
        assertEquals(2, changes.length);
        for (DynamicObject change : changes) {
            assertEquals("2", change.getString("processstatus"));
            assertEquals("40", change.getString("detailtype"));
        }
    }

    @Test
    public void crossTransferRecordsBothSidesAndWritesNoFile() {
        onboard(1L);
        secondStint();
        record(2L, 1060L, 1L, 211L, "0", 201L, "1");

        // With category 1060, the same two entries only produce two changes at status 1 with
        // detail 50. No file is added and the old file stays open.
        consume(1060L, 2L);

        DynamicObject[] changes = changes(2L);
        assertEquals(2, changes.length);
        for (DynamicObject change : changes) {
            assertEquals("1", change.getString("processstatus"));
            assertEquals("50", change.getString("detailtype"));
        }
        assertEquals(1, files().length);
        assertEquals("1", file(201L).getString("archivesstatus"));
    }

    @Test
    public void terminateAssignAndTerminatePartTimeRecordTheExpiryOfTheFile() {
        onboard(1L);
        record(2L, 1140L, 1L, 201L, "1");
        record(3L, 1100L, 1L, 201L, "1");

        // Depemp mode "1" under categories 1140 and 1100 gives details 70 and 90. Each change is
        // left at status 1, pointing at depemp 201 and position relation 301, and the file stays
        // open.
        consume(1140L, 2L);
        consume(1100L, 3L);

        assertEquals("70", change(2L).getString("detailtype"));
        assertEquals("90", change(3L).getString("detailtype"));
        for (long id = 2; id <= 3; id++) {
            assertEquals("1", change(id).getString("processstatus"));
            assertEquals(201L, change(id).getLong("depempb.id"));
            assertEquals(301L, change(id).getLong("empposrelb"));
        }
        assertEquals("1", file(201L).getString("archivesstatus"));
    }

    @Test
    public void employeeInfoChangeWritesAVersionWithTheCurrentNumberAndName() {
        DynamicObject before = onboard(1L);
        // Inserting person 1 again gives it number P009 and name Renamed, which the next version
        // of the file must pick up.
        DataStore.insert("hrpi_person", "id", 1L, "number", "P009", "name", "Renamed");
        record(2L, 1240L, 1L, 201L, "3");

        consume(1240L, 2L);

        DynamicObject after = file(201L);
        assertEquals("P009", after.getString("billno"));
        assertEquals("Renamed", after.getString("name"));
        // The same boid before and after shows that the change wrote a new version of the same
        // perffile.
        assertEquals(before.getLong("boid"), after.getLong("boid"));
        assertEquals("96", change(2L).getString("detailtype"));
        assertEquals("2", change(2L).getString("processstatus"));
    }

    @Test
    public void withdrawOnboardingReconsumesTheRecordAndCancelsTheWithdrawalStillPending() {
        onboard(1L);

        // Withdrawal 1210 reuses the onboarding record 1. Unlike the repeated 1030 consumption in
        // the refusal test, a second 1210 on the same record is accepted.
        consume(1210L, 1L);
        consume(1210L, 1L);

        DynamicObject[] changes = changes(1L);
        assertEquals(3, changes.length);
        // The test relies on query order following insertion: changes[0] is the onboarding add,
        // changes[1] the first withdrawal (cancelled to 3 by the second), and changes[2] the
        // pending one.
        assertEquals("2", changes[0].getString("processstatus"));
        for (int i = 1; i <= 2; i++) {
            assertEquals("14", changes[i].getString("detailtype"));
            assertEquals(i == 1 ? "3" : "1", changes[i].getString("processstatus"));
            assertEquals(201L, changes[i].getLong("depempb.id"));
        }
    }

    @Test
    public void withdrawQuitRecordsAReopeningOfTheClosedFile() {
        DynamicObject closed = onboard(1L);
        // The file is closed by hand so that the withdrawal of a quit has a closed file to reopen.
        // Consumption only records detail 15 at status 1.
        closed.set("archivesstatus", "2");
        DataStore.save(closed);
        record(2L, 1110L, 1L, 201L, "2");

        consume(1110L, 2L);

        assertEquals("15", change(2L).getString("detailtype"));
        assertEquals("1", change(2L).getString("processstatus"));
        assertEquals(201L, change(2L).getLong("depempb.id"));
    }

    @Test
    public void rankAndGradeAdjustmentWritesTheNewJobLevelIntoTheFile() {
        onboard(1L);
        DynamicObject jobRel = DataStore.find("hrpi_empjobrel", 601L);
        jobRel.set("joblevel", 84L);
        DataStore.save(jobRel);
        record(2L, 102030L, 1L, 201L, "3");

        // The record is saved with category 102030 but consumed with action 101360. The file's
        // joblevel is expected to follow the edited relation 601, from 74 to 84, with detail 16 at
        // status 2.
        consume(101360L, 2L);

        assertEquals(84L, file(201L).getLong("joblevel"));
        assertEquals("16", change(2L).getString("detailtype"));
        assertEquals("2", change(2L).getString("processstatus"));
    }

    @Test
    public void repeatsEmptyRecordsAndUnknownCategoriesAreRefused() {
        record(1L, 1030L, 1L, 201L, "0");
        consume(1030L, 1L);
        record(2L, 999L, 1L, 201L, "0");

        // These checks expect the following: consuming 1030 on record 1 twice fails, record 3 was
        // never saved, and category 999 is refused. Only the first consumption leaves a change
        // record.
        assertEquals("repeat consume.", assertThrows(KDBizException.class, () -> consume(1030L, 1L)).getMessage());
        assertEquals("change info is null.", assertThrows(KDBizException.class, () -> consume(1030L, 3L)).getMessage());
        assertEquals("personnel change type is not support!",
                assertThrows(KDBizException.class, () -> consume(999L, 2L)).getMessage());
        assertEquals(1, changes(1L).length);
    }

    @Test
    public void anAdminOrgWithoutPerformanceOrgIsRefused() {
        Seeds.org(101L, null);
        Seeds.employee(3L, 101L, 53L);
        record(3L, 1010L, 3L, 203L, "0");

        // Org 101 has no perforg, so consumption is expected to fail before any change record or
        // file is saved.
        assertEquals("no performance BU.", assertThrows(KDBizException.class, () -> consume(1010L, 3L)).getMessage());
        assertEquals(0, changes(3L).length);
        assertEquals(0, files().length);
    }

    @Test
    public void aFailedHistorySaveRollsBackTheChangeRecordAndReachesTheCaller() {
        Seeds.unreadableBoid(onboard(1L));
        DataStore.insert("hrpi_person", "id", 1L, "number", "P009", "name", "Renamed");
        record(2L, 1240L, 1L, 201L, "3");

        // unreadableBoid makes the history save of the new version throw NumberFormatException.
        // That exception reaches the caller unwrapped, no change remains for record 2, and the
        // file still shows P001.
        assertThrows(NumberFormatException.class, () -> consume(1240L, 2L));

        assertEquals(0, changes(2L).length);
        assertEquals("P001", file(201L).getString("billno"));
    }

    @Test
    public void aFailedTransferReachesTheCallerAndSavesNeitherSide() {
        Seeds.unreadableBoid(onboard(1L));
        secondStint();
        record(2L, 1050L, 1L, 211L, "0", 201L, "1");

        // The transfer fails at the old file's history save. Afterwards there are no change
        // records, the old file is still open, and no file exists on 211.
        assertThrows(NumberFormatException.class, () -> consume(1050L, 2L));

        assertEquals(0, changes(2L).length);
        assertEquals("1", file(201L).getString("archivesstatus"));
        assertEquals(null, file(211L));
    }
}
