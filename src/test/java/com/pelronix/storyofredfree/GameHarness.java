package com.pelronix.storyofredfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the launcher does, on the device stand-in, and drives its main thread. */
class GameHarness {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    DeviceStandIn.Holder surface;

    static GameHarness launch() {
        DeviceStandIn.install();
        GameHarness h = new GameHarness();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelronix.storyofredfree");
        h.controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        h.activity = h.controller.get();
        h.surface = DeviceStandIn.createSurface(h.activity.gameView);
        return h;
    }

    /** Runs the main thread until the condition holds, failing after the bound. */
    void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /**
     * Waits until the condition holds on a drawn frame. The render thread draws one frame at a
     * time and the condition is read after each, so a frame shown only briefly, as in a fade,
     * is read too, and the state stays as it was when that frame was drawn.
     */
    void waitForFrame(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        holdFrames();
        try {
            while (!condition.getAsBoolean()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                int seen = surface.frameCount();
                surface.drawing.unlock();
                holdFrames();
                if (surface.frameCount() == seen) sleep(1);
            }
        } finally {
            surface.drawing.unlock();
        }
    }

    /** Takes the surface's frame lock between two frames; it is fair, so a waiting frame goes first. */
    private void holdFrames() {
        try {
            // Bounded waits let the main thread run, which a frame may wait on.
            while (!surface.drawing.tryLock(50, TimeUnit.MILLISECONDS)) idle(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the given time pass on the main thread's clock too, so its delayed posts run. */
    void idle(long ms) {
        sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the game run for the given time. */
    void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) idle(20);
    }

    Body hero() {
        synchronized (activity.gameView.state) {
            return activity.heroBodies == null || activity.heroBodies.isEmpty() ? null : activity.heroBodies.get(0);
        }
    }

    int countId(int id) {
        int n = 0;
        synchronized (activity.gameView.state) {
            for (Object o : activity.gameView.state.allBodies) {
                if (((SpriteAnimation) ((Body) o).getUserData()).getId() == id) n++;
            }
        }
        return n;
    }

    boolean levelBuilt() {
        return !activity.levelReady && activity.heroBodies != null && hero() != null;
    }

    /**
     * Waits until the render thread has ended a finished level: the score screen shows, the world
     * holds the next level's moving hero (the finished one was made static) and loadingDone is
     * cleared, the block's last step. Only then are saveData and the lists the test's to read.
     */
    void waitLevelComplete() {
        waitFor("level complete", 30000, () -> {
            Body hero = hero();
            return activity.scoreScreen.getVisibility() == View.VISIBLE && !MainActivity.loadingDone
                    && hero != null && hero.getType() == BodyType.DYNAMIC;
        });
    }

    /** Presses Play on the main menu and Go on the game menu, once the level is built. */
    void playAndGo() {
        waitFor("level built", 10000, this::levelBuilt);
        activity.findViewById(R.id.playButton).performClick();
        idle(100);
        clickBetweenFrames(activity.findViewById(R.id.goButton));
    }

    /**
     * Clicks between two frames. Go, Next and Replay clear menuVisible; the render thread's
     * fade-in, which had read gameRunning before the click, sets it again later in the same
     * frame, and the level stays paused with no menu showing.
     */
    void clickBetweenFrames(View button) {
        betweenFrames(button::performClick);
    }

    /**
     * Taps the game view at the screen point that shows the given world point. The tap falls
     * between two frames, so the camera, which each frame moves onto the hero, stays where the
     * point was read.
     */
    void tapWorld(float x, float y) {
        betweenFrames(() -> {
            GameView v = activity.gameView;
            float sx = (x * v.tileSize - v.offsetX) * v.zoom + v.originX;
            float sy = (v.worldHeight - y * v.tileSize - v.offsetY) * v.zoom + v.originY;
            long t = android.os.SystemClock.uptimeMillis();
            v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
            v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
        });
        idle(20);
    }

    /** Runs the action while no frame is being drawn. */
    private void betweenFrames(Runnable action) {
        holdFrames();
        try {
            action.run();
        } finally {
            surface.drawing.unlock();
        }
    }

    /** The colour at the top left of the last frame the game drew, away from the hero. */
    int cornerPixel() {
        android.graphics.Bitmap f = surface.lastFrame();
        return f.getPixel(5, 5);
    }

    void stop() throws InterruptedException {
        GameRenderThread thread = activity.gameView.drawThread;
        thread.running = false;
        while (thread.isAlive()) {
            idle(10);
            thread.join(50);
        }
    }
}
