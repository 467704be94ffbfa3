package com.pelronix.storyofredfree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the phone's own parts, which Robolectric does not give: the display surface that the
 * render thread draws on, and the media player's knowledge of the sound files. It is host setup
 * for the start command and the tests, never used by the game's code. The surface hands out a
 * new canvas over a bitmap the size of the view for each frame, keeps the last posted frame, and, like a display,
 * takes a new frame at most every 16 ms. A frame holds its lock from lockCanvas to
 * unlockCanvasAndPost, and is fair, so whoever waits for it gets it between two frames.
 */
public class DeviceStandIn {

    /** Lets MediaPlayer.create open every sound as a short clip. */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Creates the view's surface: its holder's callbacks hear surfaceCreated and surfaceChanged. */
    public static Holder createSurface(SurfaceView view) {
        Holder holder = (Holder) view.getHolder();
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        holder.width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        holder.height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, holder.getRequestedFormat(), holder.width, holder.height);
        }
        return holder;
    }

    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        int width;
        int height;
        private Bitmap buffer;
        private volatile Bitmap frame;
        private long nextFrame;
        private volatile int frames;
        final ReentrantLock drawing = new ReentrantLock(true);

        @Override
        public Canvas lockCanvas() {
            long wait = nextFrame - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            nextFrame = System.currentTimeMillis() + 16;
            drawing.lock();
            // Each frame gets a fresh buffer, as a display's buffer queue hands one out.
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new Canvas(buffer);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frame = buffer;
            frames++;
            drawing.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, width, height);
        }

        /** The last frame posted, or null before the first. */
        public Bitmap lastFrame() {
            return frame;
        }

        public int frameCount() {
            return frames;
        }
    }

}
