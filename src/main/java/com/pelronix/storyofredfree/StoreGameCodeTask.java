/*
 * Writes a level record to ScoreDatabase in the background, then on the UI thread builds a game
 * code from the save total and stores it in preferences.
 */
package com.pelronix.storyofredfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

class StoreGameCodeTask extends AsyncTask<ScoreDatabase, Void, Integer> {
	final MainActivity activity;
	
	StoreGameCodeTask(MainActivity activity)
	{
		this.activity = activity;
	}
    @Override
    protected Integer doInBackground(ScoreDatabase... scoreDb) {
    	// A fresh ScoreDatabase is created here; the execute arguments are not read.
    	ScoreDatabase mDb = new ScoreDatabase(activity.getApplicationContext());
    	mDb.saveCogsRecord( activity.currentLevel, 0, 0, MainActivity.totalItemCount, 0 );
    	return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
         String saveCode = Long.toString(activity.saveData.getOverallTotal());
    	 String gamecode = activity.buildGameCode( "StoryOfRedFree", saveCode );
    
    	  SharedPreferences prefs = activity.getSharedPreferences("Gubbins", Context.MODE_PRIVATE);
    
    	  // get a Sharedpreferences editor
    	  SharedPreferences.Editor editor = prefs.edit();
    	  
    	  
    	 
    	  // store the game code in the preferences
    	  editor.putString("gamecode",gamecode); 
    	  // commit writes the edit to storage synchronously on the UI thread.
    	  editor.commit();
    }
}
