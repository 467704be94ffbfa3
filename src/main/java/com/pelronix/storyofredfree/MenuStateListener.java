/*
 * Click handler that only sets the activity's screenState to 3, with no sound or other view
 * changes.
 */
package com.pelronix.storyofredfree;

import android.view.View;

class MenuStateListener implements View.OnClickListener  {
	final MainActivity activity;

	MenuStateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.screenState = 3;
    }
}
