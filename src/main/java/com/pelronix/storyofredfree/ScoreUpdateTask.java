package com.pelronix.storyofredfree;

import android.widget.TextView;

// Score Table Update Task
class ScoreUpdateTask implements Runnable {
	final MainActivity activity;

	ScoreUpdateTask(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Fills the score screen from the current counts. It only shows the values; nothing is saved
	 * here.
	 */
	@Override
	public void run() { // Score Screen
		TextView AirScore = activity.findViewById(R.id.AirScore);
		TextView EarthScore = activity.findViewById(R.id.EarthScore);
		TextView FireScore = activity.findViewById(R.id.FireScore);
		TextView WaterScore = activity.findViewById(R.id.WaterScore);
		TextView CogsScore = activity.findViewById(R.id.CogsScore);
		TextView TotalScore = activity.findViewById(R.id.TotalScore);
		activity.tickCount = 0;
		TextView AirLeft = activity.findViewById(R.id.AirLeftover);
		TextView EarthLeft =activity.findViewById(R.id.EarthLeftover);
		TextView FireLeft = activity.findViewById(R.id.FireLeftover);
		TextView WaterLeft = activity.findViewById(R.id.WaterLeftover);
		TextView Cogs = activity.findViewById(R.id.CogsCollected);
		// Each leftover element is worth 10 points and each collected cog 100. airUsed to
		// waterUsed and moveCount hold these points. Example: 3 air, 0 earth, 2 fire, 1 water and
		// 4 cogs score 30, 0, 20, 10 and 400.
		activity.airUsed = MainActivity.airCount * 10;
		activity.earthUsed = MainActivity.earthCount * 10;
		activity.fireUsed = MainActivity.fireCount * 10;
		activity.waterUsed = MainActivity.waterCount * 10;
		activity.moveCount = MainActivity.collectedCount * 100;
		AirScore.setText(String.valueOf(activity.airUsed));
		EarthScore.setText(String.valueOf(activity.earthUsed));
		FireScore.setText(String.valueOf(activity.fireUsed));
		WaterScore.setText(String.valueOf(activity.waterUsed));
		CogsScore.setText(String.valueOf(activity.moveCount));
		AirLeft.setText(String.valueOf(MainActivity.airCount));
		EarthLeft.setText(String.valueOf(MainActivity.earthCount));
		FireLeft.setText(String.valueOf(MainActivity.fireCount));
		WaterLeft.setText(String.valueOf(MainActivity.waterCount));
		Cogs.setText(String.valueOf(MainActivity.collectedCount));
		// tickCount was set to 0 above and now holds the total. With the example above it is 460.
		activity.tickCount = activity.airUsed+activity.earthUsed+activity.fireUsed+activity.waterUsed+activity.moveCount;
		TotalScore.setText(String.valueOf(activity.tickCount));
		// bestScore is shown as it stands; this task does not compute it.
		MainActivity.scoreText.setText(String.valueOf(activity.bestScore));
		MainActivity.levelNumberText.setText("   Level "+String.valueOf(activity.currentLevel));
	}
}
