/*
 * Each test launches the app through GameHarness, switches to a chosen level and presses Play and
 * Go, then places an element by clicking its button and tapping a world point. It then waits until
 * the activity's body lists, or the harness's id counts, show the rule's outcome. Bodies are
 * looked up under gameView.state's lock, the same lock GameHarness reads under. tearDown ends the
 * render thread after each test.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules that the render thread carries out, seen in the shipped levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.Surface.class)
public class LevelRulesTest {
    private GameHarness game;
    private MainActivity a;

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    /** Starts on the given level, chosen as PreviousLevelListener chooses one. */
    private void startOn(int level) {
        // The launch builds level 1 by itself; waiting for that build to end keeps it from running
        // over the chosen level, which is loaded in its place.
        game = GameHarness.launch();
        a = game.activity;
        game.waitFor("level 1 built", 10000, game::levelBuilt);
        a.setLevel(level);
        a.loadLevel();
        // levelBuilt stays false while levelReady is set, so the next wait can only pass once this
        // level's build has cleared it again.
        a.levelReady = true;
        game.waitFor("level built", 10000, () -> !a.levelReady && game.levelBuilt());
        game.playAndGo();
    }

    /**
     * Searches allBodies, then fireBodies, then waterBodies, and returns the first body whose
     * sprite has the id. It returns null when no list holds one, which the waits below read as
     * "not yet".
     */
    private Body find(int id) {
        synchronized (a.gameView.state) {
            for (Body b : a.allBodies) if (((SpriteAnimation) b.getUserData()).getId() == id) return b;
            for (Body b : a.fireBodies) if (((SpriteAnimation) b.getUserData()).getId() == id) return b;
            for (Body b : a.waterBodies) if (((SpriteAnimation) b.getUserData()).getId() == id) return b;
        }
        return null;
    }

    @Test
    public void earthComesToRestAsNewGround() {
        startOn(1);
        // With earth chosen, the tap places a rock at world point (0.8, 10).
        a.earthButton.performClick();
        game.tapWorld(0.8f, 10f);
        // The rock counts as new ground once the first earth body is static and its sprite id has
        // become 152.
        game.waitFor("rock at rest as ground", 10000, () -> !a.earthBodies.isEmpty()
                && a.earthBodies.get(0).getType() == BodyType.STATIC
                && ((SpriteAnimation) a.earthBodies.get(0).getUserData()).getId() == 152);
    }

    @Test
    public void levelTwoIsPassedByTurningItsFireToRisingSteam() {
        startOn(2);
        a.waterButton.performClick();
        // With water chosen, the tap drops water at world point (12.5, 7).
        game.tapWorld(12.5f, 7f);
        game.waitFor("steam", 5000, () -> find(155) != null);
        Body steam = find(155);
        // The body the wait calls steam must be kinematic and rise at 3 or more units per second.
        assertEquals(BodyType.KINEMATIC, steam.getType());
        assertTrue(steam.getLinearVelocity().y >= 3f);
        game.waitLevelComplete();
        // Finishing level 2 moves currentLevel on to 3.
        assertEquals(3, a.currentLevel);
    }

    @Test
    public void levelThreeBuildsEveryKindRunsItsRulesAndLastLevelStaysLoadable() {
        startOn(3);
        // Each of these ids must appear exactly once. countId reads only state.allBodies, so cogs,
        // air and earth are checked through their own lists below.
        for (int id : new int[] {400, 210, 201, 202, 203, 214, 215, 204, 205, 206, 207, 208, 209, 216, 105}) {
            assertTrue("body " + id, game.countId(id) == 1);
        }
        assertEquals(2, a.cogBodies.size());
        assertEquals(1, a.airBodies.size());
        assertEquals(1, a.earthBodies.size());
        Body sea = find(105);
        // The sea's starting height is the base for the raise checks that follow.
        float seaLevel = sea.getPosition().y;
        Body boat = find(210);
        // The pre-placed fire breaks the ice below it into water, which puts the fire out; the
        // pre-placed water raises the sea by a step and splashes; the boat floats.
        game.waitFor("ice broken", 10000, () -> game.countId(204) == 0);
        game.waitFor("steam", 5000, () -> find(155) != null);
        game.waitFor("sea raised", 10000, () -> sea.getPosition().y > seaLevel + 0.1f);
        game.waitFor("sea still", 5000, () -> sea.getLinearVelocity().y == 0f);
        // The sea must rise by more than 0.1, then stop with zero vertical speed, no more than one
        // step above its start (1.01 allows for float error).
        assertTrue(sea.getPosition().y <= seaLevel + 1.01f);
        // The boat ends within 1 of a point 1.5 above the sea's starting height.
        assertEquals(seaLevel + 1.5f, boat.getPosition().y, 1f);

        game.waitLevelComplete();
        assertTrue(a.saveData.getLevelScore(3) > 0);
        // After level 3 ends, levelFile still names level 3's map.
        assertEquals("levels/level3.tmx", a.levelFile);
    }

    @Test
    public void whatFallsOffTheMapIsRemovedAndAFallingHeroDies() {
        startOn(1);
        a.earthButton.performClick();
        // A rock tapped at x = -3 lies left of the map, so it is first placed and then removed.
        game.tapWorld(-3f, 10f);
        game.waitFor("rock placed", 2000, () -> !a.earthBodies.isEmpty());
        game.waitFor("rock removed", 10000, () -> a.earthBodies.isEmpty());
        // Air at the hero's right sends her walking left, off the map's edge.
        a.airButton.performClick();
        Body hero = game.hero();
        // The air goes 0.8 to the right of the hero's centre, at her height.
        game.tapWorld(hero.getPosition().x + 0.8f, hero.getPosition().y);
        game.waitFor("death", 10000, () -> MainActivity.deathFadeStarted);
        // She has walked past x = 0, off the left edge, and a timer deadline has been set.
        assertTrue(hero.getPosition().x < 0f);
        assertTrue(a.timerDeadline > 0);
    }
}
