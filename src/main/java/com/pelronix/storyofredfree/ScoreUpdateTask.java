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
		activity.levelScore = 0;
		TextView AirLeft = activity.findViewById(R.id.AirLeftover);
		TextView EarthLeft =activity.findViewById(R.id.EarthLeftover);
		TextView FireLeft = activity.findViewById(R.id.FireLeftover);
		TextView WaterLeft = activity.findViewById(R.id.WaterLeftover);
		TextView Cogs = activity.findViewById(R.id.CogsCollected);
		// Each leftover element is worth 10 points and each collected cog 100. airPoints to
		// waterPoints and cogPoints hold these points. Example: 3 air, 0 earth, 2 fire, 1 water and
		// 4 cogs score 30, 0, 20, 10 and 400.
		activity.airPoints = MainActivity.airCount * 10;
		activity.earthPoints = MainActivity.earthCount * 10;
		activity.firePoints = MainActivity.fireCount * 10;
		activity.waterPoints = MainActivity.waterCount * 10;
		activity.cogPoints = MainActivity.collectedCount * 100;
		AirScore.setText(String.valueOf(activity.airPoints));
		EarthScore.setText(String.valueOf(activity.earthPoints));
		FireScore.setText(String.valueOf(activity.firePoints));
		WaterScore.setText(String.valueOf(activity.waterPoints));
		CogsScore.setText(String.valueOf(activity.cogPoints));
		AirLeft.setText(String.valueOf(MainActivity.airCount));
		EarthLeft.setText(String.valueOf(MainActivity.earthCount));
		FireLeft.setText(String.valueOf(MainActivity.fireCount));
		WaterLeft.setText(String.valueOf(MainActivity.waterCount));
		Cogs.setText(String.valueOf(MainActivity.collectedCount));
		// levelScore was set to 0 above and now holds the total. With the example above it is 460.
		activity.levelScore = activity.airPoints+activity.earthPoints+activity.firePoints+activity.waterPoints+activity.cogPoints;
		TotalScore.setText(String.valueOf(activity.levelScore));
		// bestScore is shown as it stands; this task does not compute it.
		MainActivity.scoreText.setText(String.valueOf(activity.bestScore));
		MainActivity.levelNumberText.setText("   Level "+String.valueOf(activity.currentLevel));
	}
}
