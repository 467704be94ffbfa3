/*
 * Runnable that refreshes the game's widgets and re-posts itself on the activity's pauseHandler
 * every 250 ms, so each run is one tick of a UI loop. Once the activity is initialised it advances
 * the ready animations and copies the current ready frame into two image views. It then reacts to
 * the game-menu and level-complete flags. Last, it updates each element's count label and button
 * from the shared static counts, and the collected-over-total progress text.
 */
package com.pelronix.storyofredfree;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// UI Refresh Task
class UiRefreshTask implements Runnable {
	final MainActivity activity;

	UiRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if(activity.initialised) {
			// One timestamp is taken per tick and passed to every animation's update.
			long now = System.currentTimeMillis();
			// Update the sprite animation frame
            for(SpriteAnimation spriteAnimation : activity.readyAnimations) {
                spriteAnimation.update(now);
            }
			activity.readyAnimation.getFrameBitmap();
			ImageView areYouReady = MainActivity.areYouReadyImage;
			areYouReady.setImageBitmap(activity.readyAnimation.getFrameBitmap());
			// The first image view is given match-parent RelativeLayout params on every tick.
			areYouReady.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageView areYouReady2 = activity.gameMenuScreen.findViewById(R.id.RUreadyImg_holder);
			areYouReady2.setImageBitmap(activity.readyAnimation.getFrameBitmap());
		}
		// While gameMenuOpen stays true, the in-game menu is shown again and the best score
		// refreshed on each tick.
		if(MainActivity.gameMenuOpen) {
			activity.showGameMenu();
			MainActivity.menuVisible = true;
			MainActivity.scoreText.setText(String.valueOf(activity.bestScore));
		}
		// actionPending is set right after the score screen is shown, so it is shown once per
		// level completion rather than on every tick.
		if(MainActivity.levelCompleteFlag & !activity.actionPending) {
			activity.showScoreScreen();
			MainActivity.menuVisible = true;
			activity.actionPending = true;
			MainActivity.scoreText.setText(String.valueOf(activity.bestScore));
		}
		// Update the element counts
		MainActivity.airCountText.setText("  "+String.valueOf(MainActivity.airCount));
		// A count of 0 disables the button, turns its label red and halves its background alpha;
		// any other count re-enables it with a green label and full alpha; earth, fire and water
		// below follow the same rule.
		if(MainActivity.airCount == 0) {
			activity.airButton.setEnabled(false);
			MainActivity.airCountText.setTextColor(Color.RED);
			activity.airButton.getBackground().setAlpha(128);  // 50% transparent
		}
		else {
			activity.airButton.setEnabled(true);
			MainActivity.airCountText.setTextColor(Color.GREEN);
			activity.airButton.getBackground().setAlpha(255);  // 100% opaque
		}
		MainActivity.airCountText.invalidate();
		MainActivity.earthCountText.setText("  "+String.valueOf(MainActivity.earthCount));
		if(MainActivity.earthCount == 0) {
			activity.earthButton.setEnabled(false);
			MainActivity.earthCountText.setTextColor(Color.RED);
			activity.earthButton.getBackground().setAlpha(128);  // 50% transparent
		}
		else {
			activity.earthButton.setEnabled(true);
			MainActivity.earthCountText.setTextColor(Color.GREEN);
			activity.earthButton.getBackground().setAlpha(255);  // 100% opaque
		}
		MainActivity.earthCountText.invalidate();
		MainActivity.fireCountText.setText("  "+String.valueOf(MainActivity.fireCount));
		if(MainActivity.fireCount == 0) {
			activity.fireButton.setEnabled(false);
			MainActivity.fireCountText.setTextColor(Color.RED);
			activity.fireButton.getBackground().setAlpha(128);  // 50% transparent
		}
		else {
			activity.fireButton.setEnabled(true);
			MainActivity.fireCountText.setTextColor(Color.GREEN);
			activity.fireButton.getBackground().setAlpha(255);  // 100% opaque
		}
		MainActivity.fireCountText.invalidate();
		MainActivity.waterCountText.setText("  "+String.valueOf(MainActivity.waterCount));
		if(MainActivity.waterCount == 0) {
			activity.waterButton.setEnabled(false);
			MainActivity.waterCountText.setTextColor(Color.RED);
			activity.waterButton.getBackground().setAlpha(128);  // 50% transparent
		}
		else {
			activity.waterButton.setEnabled(true);
			MainActivity.waterCountText.setTextColor(Color.GREEN);
			activity.waterButton.getBackground().setAlpha(255);  // 100% opaque
		}
		MainActivity.waterCountText.invalidate();
		// Example: 3 collected out of 7 shows "3 / 7".
		MainActivity.levelProgressText.setText(String.valueOf(MainActivity.collectedCount)+" / "+String.valueOf(MainActivity.totalItemCount));
		MainActivity.levelProgressText.invalidate();
		// The loop continues only through this re-post; a run that throws before reaching it ends
		// the refresh cycle.
		activity.pauseHandler.postDelayed(this, 250);
	}
}
