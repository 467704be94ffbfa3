/*
 * Launches the game and checks its first state: the main menu shows over a built level 1, with the
 * game menu hidden. The level has one hero, one body whose sprite id is 400, three cog bodies and
 * a ground body with fixtures. The hero's x does not change over 300 ms while the menu shows.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.jbox2d.dynamics.Body;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.Surface.class)
public class GameStartTest {
    private GameHarness game;

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    @Test
    public void startShowsMainMenuOverLevelOneBuilt() {
        game = GameHarness.launch();
        game.waitFor("level 1 built", 10000, game::levelBuilt);
        MainActivity a = game.activity;
        assertEquals(View.VISIBLE, a.mainMenuScreen.getVisibility());
        assertEquals(View.GONE, a.gameMenuScreen.getVisibility());
        assertTrue(MainActivity.menuVisible);
        assertEquals(1, a.currentLevel);
        assertEquals(1, a.heroBodies.size());
        assertEquals(1, game.countId(400));
        assertEquals(3, a.cogBodies.size());
        Body ground = a.staticBodies.get(0);
        assertTrue(ground.getFixtureList() != null);
        // The physics stands still under the menu.
        float x = game.hero().getPosition().x;
        game.run(300);
        assertEquals(x, game.hero().getPosition().x, 0f);
    }
}
