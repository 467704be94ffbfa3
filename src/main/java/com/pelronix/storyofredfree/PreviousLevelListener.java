/*
 * Click handler that goes back to level selection with screenState 5 and plays the select sound
 * when enabled. It hides the game menu and restores the default button looks, with target
 * highlighted. It clears the tile selection and raises the flags that make a level start pending.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class PreviousLevelListener implements View.OnClickListener  {
	final MainActivity activity;

	PreviousLevelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.screenState = 5;
        if(MainActivity.soundOn) {
            activity.selectSound.start();
        }
        // Only steps back when the score screen is visible, so from other screens the current
        // level is kept; example: level 4 becomes level 3, whose label and data are reloaded.
        if(activity.scoreScreen.getVisibility() == View.VISIBLE) {
			activity.currentLevel--;
			MainActivity.levelNumberText.setText("   Level "+String.valueOf(activity.currentLevel));
			activity.setLevel(activity.currentLevel);
			activity.loadLevel();
		}
		activity.hideGameMenu();
		// Reset all but default button
		activity.airButton.setBackgroundResource(R.drawable.button_air);
		activity.earthButton.setBackgroundResource(R.drawable.button_earth);
		activity.fireButton.setBackgroundResource(R.drawable.button_fire);
		activity.waterButton.setBackgroundResource(R.drawable.button_water);
		activity.moverButton.setBackgroundResource(R.drawable.button_mover);
		activity.targetButton.setBackgroundResource(R.drawable.button_target_sel);
		MainActivity.selectedTile = 0;
		// Set level select required
        MainActivity.levelStartPending = true;
        activity.gameRunning = false;
        MainActivity.showLevelSelect = true;
        MainActivity.menuVisible = false;
        MainActivity.gameOverFlag = false;
        activity.levelReady = true;
	}
}
