/*
 * Applies pinch gestures to GameView's zoom unless the menu is showing. Zoom is multiplied by the
 * scale factor and clamped to 0.1–7, so zoom 6 scaled by 1.5 gives 9, which is stored as 7.
 */
package com.pelronix.storyofredfree;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final GameView gameView;

    ScaleListener(GameView gameView) {
        super();
        this.gameView = gameView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean usedEvent = false;

        if (!MainActivity.menuVisible) {
            gameView.zoom *= detector.getScaleFactor();
            gameView.zoom = Math.max(0.1f, Math.min(gameView.zoom, 7f));
            System.out.println("Scale = " + gameView.zoom);
            usedEvent = true;
            gameView.invalidate();
        }

        return usedEvent;
    }
}
