package com.pelronix.storyofredfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.jbox2d.dynamics.Body;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: Robolectric stands in for the phone. It launches MainActivity from its
 * launcher intent, creates the game's surface through DeviceStandIn, lets the render thread run,
 * prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceStandIn.Surface.class, qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartGame.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException, InterruptedException {
        DeviceStandIn.install();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelronix.storyofredfree");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        DeviceStandIn.Holder surface = DeviceStandIn.createSurface(activity.gameView);
        run(3000);

        System.out.println("Story of Red, started from its launcher intent");
        System.out.println("screen: " + visibleScreen(activity));
        System.out.println("level " + activity.currentLevel + " (" + activity.levelFile + "), "
                + surface.frameCount() + " frames drawn");
        System.out.println("elements: air " + MainActivity.airCount + ", earth " + MainActivity.earthCount
                + ", fire " + MainActivity.fireCount + ", water " + MainActivity.waterCount);
        System.out.println("cogs: " + MainActivity.levelProgressText.getText());
        synchronized (activity.gameView.state) {
            System.out.println("bodies in the world: hero " + activity.heroBodies.size()
                    + ", cogs " + activity.cogBodies.size() + ", others " + activity.allBodies.size()
                    + " (ids " + ids(activity) + "), ground " + activity.staticBodies.size());
        }

        picture(activity, surface, "target/screen.png");

        // Then Play and Go, as a player does first, and the level runs.
        activity.findViewById(R.id.playButton).performClick();
        run(500);
        activity.findViewById(R.id.goButton).performClick();
        run(2000);
        System.out.println("after Play and Go: screen " + visibleScreen(activity) + ", hero at x "
                + activity.heroBodies.get(0).getPosition().x + ", cogs " + MainActivity.levelProgressText.getText());
        picture(activity, surface, "target/screen-level.png");

        activity.gameView.drawThread.running = false;
        activity.gameView.drawThread.join(2000);
    }

    private static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The game frame from the surface with the activity's views over it. */
    private static void picture(MainActivity activity, DeviceStandIn.Holder surface, String path) throws IOException {
        Bitmap frame = surface.lastFrame();
        Bitmap screen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawBitmap(frame, 0, 0, null);
        activity.findViewById(R.id.root).draw(canvas);
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static String visibleScreen(MainActivity a) {
        if (a.scoreScreen.getVisibility() == View.VISIBLE) return "score screen";
        if (a.gameMenuScreen.getVisibility() == View.VISIBLE) return "game menu";
        if (a.mainMenuScreen.getVisibility() == View.VISIBLE) return "main menu";
        return "level";
    }

    private static String ids(MainActivity a) {
        StringBuilder s = new StringBuilder();
        for (Body b : a.allBodies) {
            if (s.length() > 0) s.append(' ');
            s.append(((SpriteAnimation) b.getUserData()).getId());
        }
        return s.toString();
    }
}
