/*
 * Checks, under Robolectric, that DatabaseHelper keeps pedestrian phase and period settings apart:
 * rows read back in the order they were inserted, and each delete or clear call empties only its
 * own table. Each test fills the tables through insert, which writes one phase row and one period
 * row, setting only their command.
 */
package com.cymefen.trafficlightcontroller.databasehelper;

import static org.junit.Assert.assertEquals;

import com.cymefen.trafficlightcontroller.utlis.PeriodList;
import com.cymefen.trafficlightcontroller.utlis.PhaseList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * JUnit builds a new instance for each test, and the counts asserted below assume both tables
     * start empty in every test.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private void insert(String phase, String period) {
        PhaseList phaseRow = new PhaseList();
        phaseRow.command = phase;
        db.insertPedestrianPhaseSetting(phaseRow);
        PeriodList periodRow = new PeriodList();
        periodRow.command = period;
        db.insertPedestrianPeriodSetting(periodRow);
    }

    @Test
    public void eachTableKeepsItsRowsInOrder() {
        insert("phase 1", "period 1");
        insert("phase 2", "period 2");
        // Index 1 holds the second insert, so reads follow insertion order.
        assertEquals("phase 2", db.getPedestrianPhaseSetting().get(1).command);
        assertEquals("period 1", db.getPedestrianPeriodSetting().get(0).command);
        assertEquals(2, db.getPedestrianPhaseSetting().size());
        assertEquals(2, db.getPedestrianPeriodSetting().size());
    }

    @Test
    public void clearingOneTableLeavesTheOther() {
        insert("phase", "period");
        db.deleteFromLocalId();
        assertEquals(0, db.getPedestrianPhaseSetting().size());
        assertEquals(1, db.getPedestrianPeriodSetting().size());
        db.deletePeriodFromLocalId();
        assertEquals(0, db.getPedestrianPeriodSetting().size());

        insert("phase", "period");
        db.clearPhaseTable();
        assertEquals(0, db.getPedestrianPhaseSetting().size());
        assertEquals(1, db.getPedestrianPeriodSetting().size());
        // Before this insert the phase table has 0 rows and the period table 1; after it they have
        // 1 and 2, so clearPeriodTable must leave 1 and 0.
        insert("phase", "period");
        db.clearPeriodTable();
        assertEquals(1, db.getPedestrianPhaseSetting().size());
        assertEquals(0, db.getPedestrianPeriodSetting().size());
    }
}
