/*
 * Checks that ScoreUpdateTask, run directly on a Robolectric-built MainActivity, turns the static
 * element and cog counters into levelScore and the score screen's texts.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreUpdateTaskTest {
    @Test
    public void leftoverElementsScoreTenAndCogsAHundred() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.airCount = 3;
        MainActivity.earthCount = 0;
        MainActivity.fireCount = 2;
        MainActivity.waterCount = 1;
        MainActivity.collectedCount = 4;
        new ScoreUpdateTask(a).run();
        // The elements add up to 3+0+2+1=6, worth 10 each, giving 60, and the 4 cogs are worth 100
        // each, giving 400, so the total is 460.
        assertEquals(460, a.levelScore);
        assertEquals("30", ((TextView) a.findViewById(R.id.AirScore)).getText().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.EarthScore)).getText().toString());
        // The cogs score is 4 × 100, while CogsCollected below shows the raw count of 4.
        assertEquals("400", ((TextView) a.findViewById(R.id.CogsScore)).getText().toString());
        assertEquals("460", ((TextView) a.findViewById(R.id.TotalScore)).getText().toString());
        assertEquals("4", ((TextView) a.findViewById(R.id.CogsCollected)).getText().toString());
    }
}
