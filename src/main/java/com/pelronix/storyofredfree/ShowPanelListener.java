/*
 * Click handler that shows the main menu with screenState 2, playing the select sound when
 * enabled. It marks the menu visible, hides the in-game menu and clears the main-menu and
 * level-select flags. The world and score screens are hidden, while gameRunning and the back
 * button keep their state.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class ShowPanelListener implements View.OnClickListener  {
	final MainActivity activity;

	ShowPanelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        activity.screenState = 2;
        if(MainActivity.soundOn) {
            activity.selectSound.start();
        }
        MainActivity.menuVisible = true;
        activity.hideGameMenu();
        MainActivity.showMainMenu = false;
        MainActivity.showLevelSelect = false;
        activity.mainMenuScreen.setVisibility(View.VISIBLE);
        activity.world1Screen.setVisibility(View.GONE);
        activity.world2Screen.setVisibility(View.GONE);
        activity.world3Screen.setVisibility(View.GONE);
        activity.scoreScreen.setVisibility(View.GONE);
    }
}
