/*
 * Checks ScoreDatabase's writes and reads on the Robolectric application context. Each test starts
 * from empty tables, as its first asserts of 0 and of the default flag 2 show. Cogs rows read as
 * {level, max, collected}.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreDatabaseTest {
    private final ScoreDatabase db = new ScoreDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void cogsRecordsAreInsertedOnceAndOnlyExistingRowsUpdate() {
        // The second save for level 1 leaves the first row, with max 5, in place.
        db.saveCogsRecord(1, 0, 0, 5, 0);
        db.saveCogsRecord(1, 0, 0, 9, 4);
        db.updateCogsCollected(1, 3);
        // Level 2 has no row, so this update adds none and row 2 stays all zeros.
        db.updateCogsCollected(2, 7);
        int[][] cogs = db.getCogsTable();
        assertArrayEquals(new int[] {1, 5, 3}, cogs[1]);
        assertArrayEquals(new int[] {0, 0, 0}, cogs[2]);
    }

    @Test
    public void completedFlagDefaultsToTwoAndOnlyExistingLevelsUpdate() {
        assertEquals(2, db.getCompletedFlag());
        // Updating a level that has no row leaves the flag at its default of 2.
        db.updateLevelComplete(1, 5);
        assertEquals(2, db.getCompletedFlag());
        // The first saved progress (1) stays in place over the second (4); the update after it
        // then sets 3.
        db.saveLevelProgress(1, 1);
        db.saveLevelProgress(1, 4);
        assertEquals(1, db.getCompletedFlag());
        db.updateLevelComplete(1, 3);
        assertEquals(3, db.getCompletedFlag());
    }

    @Test
    public void scoresAreReplacedAndSummed() {
        assertEquals(0, db.getLevelScore(1));
        db.saveScore(1, 400);
        db.saveScore(1, 250);
        db.saveScore(2, 100);
        assertEquals(250, db.getLevelScore(1));
        assertEquals(350, db.getTotalScore());
    }

    @Test
    public void overallTotalMixesEveryTableAndClearingEmptiesThem() {
        assertEquals(0, db.getOverallTotal());
        db.saveScore(2, 100);
        db.saveCogsRecord(2, 0, 0, 3, 1);
        db.saveLevelProgress(1, 2);
        // (score 100 + level id 2 + collected 1 + max 3 + level 2) * (complete 2 + level id 1) + 2
        assertEquals(326, db.getOverallTotal());
        // Clearing empties every table, so the total falls back to 0 and the flag to its default
        // of 2.
        db.clearAllTables();
        assertEquals(0, db.getOverallTotal());
        assertEquals(2, db.getCompletedFlag());
    }
}
