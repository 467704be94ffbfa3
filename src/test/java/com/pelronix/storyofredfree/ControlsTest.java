package com.pelronix.storyofredfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.dynamics.Body;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The player's controls: the toolbar, tapping to place an element, panning and zooming. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.Surface.class)
public class ControlsTest {
    private GameHarness game;
    private MainActivity a;

    @After
    public void tearDown() throws InterruptedException {
        game.stop();
    }

    private void start() {
        game = GameHarness.launch();
        a = game.activity;
        game.playAndGo();
    }

    private static int art(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * Read under the game view's state lock because the render thread adds bodies to these lists.
     */
    private int bodies() {
        synchronized (a.gameView.state) {
            return a.airBodies.size() + a.earthBodies.size() + a.fireBodies.size() + a.waterBodies.size();
        }
    }

    /**
     * One finger down, four moves at quarter steps and up; 300 to 200 moves through 275, 250, 225
     * and 200.
     */
    private void drag(float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        GameView v = a.gameView;
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        v.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Two fingers centred on (160, 240): the second goes down with pointer index 1 shifted into
     * the action, and the span changes in five even steps. Going from 200 to 300 gives spans 220,
     * 240, 260, 280 and 300 before both lift.
     */
    private void pinch(float fromSpan, float toSpan) {
        long t = SystemClock.uptimeMillis();
        float cx = 160, cy = 240;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        GameView v = a.gameView;
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(cx, cy, fromSpan), 0, 0, 1, 1, 0, 0, 0, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(cx, cy, fromSpan), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= 5; i++) {
            float span = fromSpan + (toSpan - fromSpan) * i / 5;
            v.onTouchEvent(MotionEvent.obtain(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, props, coords(cx, cy, span), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(cx, cy, toSpan), 0, 0, 1, 1, 0, 0, 0, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, 1, props, coords(cx, cy, toSpan), 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Places the fingers span/2 to each side of cx: a span of 200 at 160 gives x 60 and 260.
     */
    private static MotionEvent.PointerCoords[] coords(float cx, float cy, float span) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            c[i].y = cy;
            c[i].pressure = 1;
            c[i].size = 1;
        }
        return c;
    }

    @Test
    public void eachToolbarButtonSelectsAndShowsItself() {
        start();
        Button[] elements = {a.airButton, a.earthButton, a.fireButton, a.waterButton};
        int[] normal = {R.drawable.button_air, R.drawable.button_earth, R.drawable.button_fire, R.drawable.button_water};
        int[] selected = {R.drawable.button_air_sel, R.drawable.button_earth_sel, R.drawable.button_fire_sel, R.drawable.button_water_sel};
        // Button i selects tile i + 1 and shows its selected art while the other three show their
        // normal art.
        for (int i = 0; i < 4; i++) {
            elements[i].performClick();
            assertEquals(i + 1, MainActivity.selectedTile);
            for (int j = 0; j < 4; j++) assertEquals(i == j ? selected[j] : normal[j], art(elements[j]));
        }
        // Mover selects 6 - 1 = 5 and stops the camera following; target selects 6 and starts it
        // again.
        a.moverButton.performClick();
        assertEquals(5, MainActivity.selectedTile);
        assertEquals(R.drawable.button_mover_sel, art(a.moverButton));
        assertEquals(R.drawable.button_target, art(a.targetButton));
        assertEquals(R.drawable.button_water, art(a.waterButton));
        assertFalse(a.cameraFollows);
        a.targetButton.performClick();
        assertEquals(6, MainActivity.selectedTile);
        assertEquals(R.drawable.button_target_sel, art(a.targetButton));
        assertEquals(R.drawable.button_mover, art(a.moverButton));
        assertTrue(a.cameraFollows);
        // After 300 ms the air count shows green and its button is enabled.
        game.idle(300);
        assertEquals(Color.GREEN, MainActivity.airCountText.getCurrentTextColor());
        assertTrue(a.airButton.isEnabled());
    }

    @Test
    public void aTapPlacesTheSelectedElementWhereTappedUntilNoneAreLeft() {
        start();
        // Pan and zoom first: the element still lands under the finger.
        a.moverButton.performClick();
        drag(300, 200, 300);
        pinch(200, 300);
        a.earthButton.performClick();
        game.idle(50);
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Registered after the pan and zoom, so only players created by the following taps are
        // collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        game.tapWorld(8f, 9f);
        assertEquals(1, MainActivity.earthCount);
        game.waitFor("rock", 2000, () -> !a.earthBodies.isEmpty());
        Body rock = a.earthBodies.get(0);
        // The rock lands within a quarter tile of the tapped world point.
        assertEquals(8f, rock.getPosition().x, 0.25f);
        assertEquals(9f, rock.getPosition().y, 0.25f);

        // The second tap uses up earth: its button disables, its count turns red and its
        // background drops to alpha 128.
        game.tapWorld(12f, 9f);
        game.idle(300);
        assertEquals(0, MainActivity.earthCount);
        assertFalse(a.earthButton.isEnabled());
        assertEquals(Color.RED, MainActivity.earthCountText.getCurrentTextColor());
        assertEquals(128, a.earthButton.getBackground().getAlpha());
        // Each placing sound's player is released once it has played.
        assertEquals(2, sounds.size());
        for (ShadowMediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        // A tap with no earth left, a tap in mover mode and a tap with selectedTile 0 each add no
        // body.
        int placed = bodies();
        game.tapWorld(14f, 9f);
        a.moverButton.performClick();
        game.tapWorld(14f, 9f);
        MainActivity.selectedTile = 0;
        game.tapWorld(14f, 9f);
        game.idle(300);
        assertEquals(0, MainActivity.earthCount);
        assertEquals(placed, bodies());
    }

    @Test
    public void dragPansAndPinchZoomsInMoverModeButNotUnderTheMenu() {
        start();
        a.moverButton.performClick();
        game.idle(50);
        float x = a.gameView.offsetX, zoom = a.gameView.zoom;
        drag(300, 200, 300);
        // Dragging 100 screen pixels left moves offsetX by 100 / zoom.
        assertEquals(x + 100 / zoom, a.gameView.offsetX, 1f);
        pinch(200, 300);
        assertTrue(a.gameView.zoom > zoom * 1.2f);
        // Two wide pinches stop at a zoom of exactly 7.
        pinch(100, 700);
        pinch(100, 700);
        assertEquals(7f, a.gameView.zoom, 0f);

        // Play brings back the game menu; while it shows, neither drag nor pinch moves the camera.
        a.findViewById(R.id.playButton).performClick();
        x = a.gameView.offsetX;
        drag(300, 200, 300);
        pinch(300, 200);
        assertEquals(x, a.gameView.offsetX, 0f);
        assertEquals(7f, a.gameView.zoom, 0f);

        game.clickBetweenFrames(a.findViewById(R.id.goButton));
        a.targetButton.performClick();
        game.run(300);
        // With target on and the game running, the camera's offsetX stays within 8 pixels of the
        // hero's x in pixels.
        assertEquals(a.toPixels(game.hero().getPosition().x), a.gameView.offsetX, 8f);
    }
}
