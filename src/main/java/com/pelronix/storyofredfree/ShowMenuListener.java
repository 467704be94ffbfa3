/*
 * Click handler that opens the main menu with screenState 2: plays the select sound when enabled,
 * clears the restart flag, marks the menu visible and the game running, hides the in-game menu and
 * clears the main-menu and level-select flags.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class ShowMenuListener implements View.OnClickListener  {
	final MainActivity activity;

	ShowMenuListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.screenState = 2;
        if(MainActivity.soundOn) {
            activity.selectSound.start();
        }
        MainActivity.restartFlag = false;
        MainActivity.menuVisible = true;
        activity.gameRunning = true;
        MainActivity.menuVisible = true;
        activity.hideGameMenu();
        MainActivity.showMainMenu = false;
        MainActivity.showLevelSelect = false;
        // The main menu becomes the only shown screen; all three world screens, the score screen
        // and the back button are hidden.
        activity.mainMenuScreen.setVisibility(View.VISIBLE);
        activity.world1Screen.setVisibility(View.GONE);
        activity.world2Screen.setVisibility(View.GONE);
        activity.world3Screen.setVisibility(View.GONE);
        activity.scoreScreen.setVisibility(View.GONE);
        activity.backButton.setVisibility(View.GONE);
	}
}
