/*
 * Click handler that picks fire as the tile to place: plays the select sound when enabled,
 * highlights only the fire button among the four elements and mover, and sets selectedTile to 3.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class SelectFireListener implements View.OnClickListener {
	final MainActivity activity;

	SelectFireListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        if(MainActivity.soundOn) {
            activity.selectSound.start();
        }
		// Reset all buttons
        activity.airButton.setBackgroundResource(R.drawable.button_air);
        activity.earthButton.setBackgroundResource(R.drawable.button_earth);
        activity.fireButton.setBackgroundResource(R.drawable.button_fire_sel);
        activity.waterButton.setBackgroundResource(R.drawable.button_water);
        // The target button is left as it is.
        activity.moverButton.setBackgroundResource(R.drawable.button_mover);
		// Set the selected tile
        MainActivity.selectedTile = 3;
	}
}
