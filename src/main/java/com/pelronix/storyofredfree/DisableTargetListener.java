package com.pelronix.storyofredfree;

import android.view.View;

/**
 * Stops the camera following the hero and selects the mover tile (code 5). It highlights mover
 * and resets every other button, including target.
 */
class DisableTargetListener implements View.OnClickListener  {
	final MainActivity activity;

	DisableTargetListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(MainActivity.soundOn) {
			activity.selectSound.start();
		}
		activity.cameraFollows = false;
		// Reset all but current button
		activity.airButton.setBackgroundResource(R.drawable.button_air);
		activity.earthButton.setBackgroundResource(R.drawable.button_earth);
		activity.fireButton.setBackgroundResource(R.drawable.button_fire);
		activity.waterButton.setBackgroundResource(R.drawable.button_water);
		activity.moverButton.setBackgroundResource(R.drawable.button_mover_sel);
		activity.targetButton.setBackgroundResource(R.drawable.button_target);
		// This also replaces a 6 set by EnableTargetListener.
		MainActivity.selectedTile = 5;
	}
}
