package com.pelronix.storyofredfree;

import android.view.View;

/**
 * Makes the camera follow the hero and highlights the target button. The element buttons keep
 * their current look.
 */
class EnableTargetListener implements View.OnClickListener  {
	final MainActivity activity;

	EnableTargetListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(MainActivity.soundOn) {
			activity.selectSound.start();
		}
		activity.cameraFollows = true;
		activity.targetButton.setBackgroundResource(R.drawable.button_target_sel);
		activity.moverButton.setBackgroundResource(R.drawable.button_mover);
		// Only a selected mover (5) becomes 6. Any other selection is left unchanged.
		if(MainActivity.selectedTile == 5) {
			MainActivity.selectedTile = 6;
		}
	}
}
