/*
 * Builds LoadingScreen through Robolectric's full setup lifecycle and checks that it has a window
 * and has not started finishing itself.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {
    @Test
    public void loadingScreenStartsAndStaysOpen() {
        ActivityController<LoadingScreen> screen = Robolectric.buildActivity(LoadingScreen.class).setup();
        assertFalse(screen.get().isFinishing());
        assertTrue(screen.get().getWindow() != null);
    }
}
