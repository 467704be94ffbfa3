/*
 * Dialog button handler that plays the dead sound when sound is on, clears the draw thread's
 * running flag, then finishes the activity.
 */
package com.pelronix.storyofredfree;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  ExitDialogListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if(MainActivity.soundOn) {
        activity.deadSound.start();
    }
    activity.gameView.drawThread.running = false;
    activity.finish();
  }


}
