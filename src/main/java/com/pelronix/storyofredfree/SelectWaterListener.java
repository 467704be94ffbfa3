/*
 * Click handler that picks water as the tile to place: plays the select sound when enabled,
 * highlights only the water button among the four elements and mover, and sets selectedTile to 4.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class SelectWaterListener implements View.OnClickListener  {
	final MainActivity activity;

	SelectWaterListener(MainActivity activity) {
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
		activity.fireButton.setBackgroundResource(R.drawable.button_fire);
		activity.waterButton.setBackgroundResource(R.drawable.button_water_sel);
		// The target button is left as it is.
		activity.moverButton.setBackgroundResource(R.drawable.button_mover);
		// Set the selected tile
		MainActivity.selectedTile = 4;
	}
}
