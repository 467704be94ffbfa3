/*
 * Click handler that sets screenState 5, plays the select sound when enabled, hides the game menu
 * and stops the game, clearing menu and game-over flags. Only a pending startRequest of 2 also
 * restores default button looks, clears the tile selection and requests level selection.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class ResetGameListener implements View.OnClickListener  {
	final MainActivity activity;

	ResetGameListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.screenState = 5;
		if(MainActivity.soundOn) {
			activity.selectSound.start();
		}
		activity.hideGameMenu();
		MainActivity.menuVisible = false;
		MainActivity.gameOverFlag = false;
		activity.gameRunning = false;
		if(MainActivity.startRequest == 2) {
			// startRequest drops back to 0 here, so the reset below runs once per request; any
			// other value leaves buttons and level state untouched.
			MainActivity.startRequest = 0;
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
}
