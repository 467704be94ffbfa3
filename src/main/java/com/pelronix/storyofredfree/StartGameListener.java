/*
 * Click handler that enters screenState 4, plays the select sound when enabled, marks the menu
 * visible and the game running, then shows the in-game menu.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class StartGameListener implements View.OnClickListener  {
	final MainActivity activity;

	StartGameListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.screenState = 4;
		if(MainActivity.soundOn) {
			activity.selectSound.start();
		}
		MainActivity.menuVisible = true;
		activity.gameRunning = true;
		activity.showGameMenu();
	}
}
