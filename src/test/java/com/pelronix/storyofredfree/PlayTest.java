/*
 * Plays the first level through MainActivity's real views and render thread, driven by
 * GameHarness. Buttons are clicked and the back key is dispatched on the test thread. Waits then
 * poll views, static MainActivity fields and harness reads until the render thread has acted. Go,
 * Next and Replay are clicked between frames, and colour checks read the last drawn frame, which
 * the native graphics mode makes real pixels. Each test launches its own activity.
 */
package com.pelronix.storyofredfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.jbox2d.dynamics.BodyType;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** A level played through from the player's side: menus, walking, death, completion, progress. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    private GameHarness game;
    private MainActivity a;

    @After
    public void tearDown() throws InterruptedException {
        // A test that failed before launch has no render thread to stop.
        if (game != null) game.stop();
    }

    private void launch() {
        game = GameHarness.launch();
        a = game.activity;
    }

    /**
     * Reads a TextView's text as a String, used for the score screen's fields.
     */
    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends only the key-down event, then idles 20 ms so work it posts on the main thread runs.
     */
    private void backKey() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.idle(20);
    }

    @Test
    public void menusOpenCloseAndBackKeyLeavesFromTheMainMenu() {
        launch();
        game.waitFor("level built", 10000, game::levelBuilt);
        // Play shows the game menu and sets the static menuVisible before Go is pressed.
        a.findViewById(R.id.playButton).performClick();
        assertEquals(View.VISIBLE, a.gameMenuScreen.getVisibility());
        assertTrue(MainActivity.menuVisible);
        game.run(400);
        // After 400 ms the ready image is set both on the static areYouReadyImage and on the
        // layout's image holder.
        assertNotNull(MainActivity.areYouReadyImage.getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.RUreadyImg_holder)).getDrawable());

        game.clickBetweenFrames(a.findViewById(R.id.goButton));
        assertEquals(View.GONE, a.gameMenuScreen.getVisibility());
        float x = game.hero().getPosition().x;
        // After Go the hero must move more than 0.5 to the right.
        game.waitFor("hero walks", 5000, () -> game.hero().getPosition().x > x + 0.5f);

        // In a level the back key returns to the main menu, as its button does.
        backKey();
        assertEquals(View.VISIBLE, a.mainMenuScreen.getVisibility());
        assertTrue(MainActivity.menuVisible);
        a.findViewById(R.id.playButton).performClick();
        // Play followed by the game menu's menu button returns to the main menu and hides the back
        // button.
        a.findViewById(R.id.menuButton).performClick();
        assertEquals(View.VISIBLE, a.mainMenuScreen.getVisibility());
        assertEquals(View.GONE, a.gameMenuScreen.getVisibility());
        assertEquals(View.GONE, a.backButton.getVisibility());

        a.findViewById(R.id.playButton).performClick();
        a.backButton.performClick();
        // The back button leaves screenState at 3. The back key pressed from there opens a dialog,
        // and confirming it stops the render thread and finishes the activity.
        assertEquals(3, a.screenState);
        backKey();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        game.idle(20);
        assertFalse(a.gameView.drawThread.running);
        assertTrue(a.isFinishing());
    }

    @Test
    public void heroWalksAndCollectsTheCogs() {
        launch();
        game.playAndGo();
        // The 300 ms idle gives the progress text time to show the last cog before it is read.
        game.waitFor("three cogs", 20000, () -> MainActivity.collectedCount == 3);
        game.idle(300);
        assertEquals("3 / 3", MainActivity.levelProgressText.getText().toString());
        assertTrue(a.cogBodies.isEmpty());
        // After the last cog the hero keeps walking right, faster than 2.5.
        assertTrue(game.hero().getLinearVelocity().x > 2.5f);
    }

    @Test
    public void deathFadesRedThenGameMenuAndRetryRebuildsTheLevel() {
        launch();
        game.playAndGo();
        // A second of play moves the hero on before fire is placed 3 to her right.
        game.run(1000);
        a.fireButton.performClick();
        float hx = game.hero().getPosition().x, hy = game.hero().getPosition().y;
        game.tapWorld(hx + 3f, hy);
        // Red above 180, with green and blue both under 100, counts as the red fade, whatever its
        // exact shade.
        game.waitForFrame("red fade", 5000, () -> {
            int p = game.cornerPixel();
            return Color.red(p) > 180 && Color.green(p) < 100 && Color.blue(p) < 100;
        });
        // On death the hero is made static and a timer deadline is set.
        assertEquals(BodyType.STATIC, game.hero().getType());
        assertTrue(a.timerDeadline > 0);
        game.waitFor("faded out", 5000, () -> a.fadeAlpha == 0);
        game.waitFor("game menu", 10000, () -> a.gameMenuScreen.getVisibility() == View.VISIBLE);
        // Once fadeAlpha reaches 0, the game menu returns with startRequest at 2, a white frame
        // follows, and fireCount reads 1.
        assertEquals(2, MainActivity.startRequest);
        game.waitForFrame("white fade", 5000, () -> game.cornerPixel() == Color.WHITE);
        assertEquals(1, MainActivity.fireCount);

        game.clickBetweenFrames(a.findViewById(R.id.goButton));
        // Go retries the level: gameOverFlag clears at once, and the level is rebuilt with a
        // moving hero.
        assertFalse(MainActivity.gameOverFlag);
        game.waitFor("rebuilt", 10000, () -> game.levelBuilt() && game.hero().getType() == BodyType.DYNAMIC);
        game.run(600);
        assertEquals(View.GONE, a.gameMenuScreen.getVisibility());
        assertFalse(MainActivity.menuVisible);
        assertEquals(2, MainActivity.fireCount);
        // After the 600 ms run fireCount reads 2, shown as "  2", and the cogs left plus the cogs
        // taken add up to 3 again.
        assertEquals(3, a.cogBodies.size() + MainActivity.collectedCount);
        assertEquals("  2", MainActivity.fireCountText.getText().toString());
    }

    @Test
    public void levelCompleteFadesBlackShowsScoresSavesAndNextRunsLevelTwo() {
        launch();
        game.playAndGo();
        // The black frame is only accepted while loadingDone is set; waitLevelComplete later waits
        // for it to clear.
        game.waitForFrame("black fade", 30000, () -> MainActivity.loadingDone && game.cornerPixel() == Color.BLACK);
        game.waitLevelComplete();
        // Each element scores 20 and the 3 cogs give 300, so the total is 4 × 20 + 300 = 380.
        // AirLeftover reads 2.
        assertEquals("20", text(R.id.AirScore));
        assertEquals("20", text(R.id.EarthScore));
        assertEquals("20", text(R.id.FireScore));
        assertEquals("20", text(R.id.WaterScore));
        assertEquals("300", text(R.id.CogsScore));
        assertEquals("3", text(R.id.CogsCollected));
        assertEquals("2", text(R.id.AirLeftover));
        assertEquals("380", text(R.id.TotalScore));
        // The 380 is saved for level 1, level 2 is unlocked, and column 2 of the cogs table's row
        // 1 holds 3. That column is the collected count, as ScoreDatabaseTest's row {1, 5, 3}
        // shows.
        assertEquals(380, a.saveData.getLevelScore(1));
        assertEquals(2, a.unlockedLevels);
        assertEquals(2, a.saveData.getCompletedFlag());
        assertEquals(3, a.saveData.getCogsTable()[1][2]);
        // Level 2 is built while the score screen still shows.
        game.waitFor("level 2 built", 10000, () -> a.currentLevel == 2 && game.levelBuilt());
        // The "gamecode" stored in the Gubbins preferences must equal buildGameCode over the saved
        // overall total.
        game.waitFor("game code of the saved total", 5000, () -> a.buildGameCode("StoryOfRedFree",
                Long.toString(a.saveData.getOverallTotal())).equals(
                a.getSharedPreferences("Gubbins", 0).getString("gamecode", null)));
        assertEquals(2, MainActivity.totalItemCount);

        // Next hides the score screen, and the hero then walks level 2.
        game.clickBetweenFrames(a.findViewById(R.id.nextButton));
        assertEquals(View.GONE, a.scoreScreen.getVisibility());
        float x = game.hero().getPosition().x;
        game.waitFor("level 2 runs", 5000, () -> game.hero().getPosition().x > x + 0.5f);
    }

    @Test
    public void scoreScreenReplaysTheLevelOrGoesToTheMainMenu() {
        launch();
        game.playAndGo();
        game.waitLevelComplete();
        game.clickBetweenFrames(a.findViewById(R.id.replayButton));
        assertEquals(1, a.currentLevel);
        assertEquals(View.GONE, a.scoreScreen.getVisibility());
        // Replay keeps currentLevel at 1 and rebuilds level 1 with all 3 cogs back. After the
        // second completion, scoreMenuButton leads to the main menu.
        game.waitFor("level 1 rebuilt", 10000, () -> game.levelBuilt() && a.cogBodies.size() == 3);
        game.waitLevelComplete();
        a.findViewById(R.id.scoreMenuButton).performClick();
        assertEquals(View.VISIBLE, a.mainMenuScreen.getVisibility());
        assertEquals(View.GONE, a.scoreScreen.getVisibility());
    }

    @Test
    public void savedProgressIsBackAtTheNextStart() throws InterruptedException {
        launch();
        game.playAndGo();
        game.waitLevelComplete();
        // The render thread is stopped and the activity finished, so the second launch must read
        // unlocked levels, level stats and the best score back from storage.
        game.stop();
        a.finish();
        launch();
        game.waitFor("progress read", 5000, () -> a.unlockedLevels == 2 && a.levelStats[1][2] == 3);
        assertEquals(380, a.bestScore);
    }
}
