/*
 * Reads the completed flag from ScoreDatabase on a background thread, then writes it into the
 * activity's unlockedLevels on the UI thread.
 */
package com.pelronix.storyofredfree;

import android.os.AsyncTask;

class RetrieveCodeTask extends AsyncTask<Integer, Void, Integer> {
	final MainActivity activity;
	
	RetrieveCodeTask(MainActivity activity)
	{
		this.activity = activity;
	}
    @Override
    protected Integer doInBackground(Integer... integers) 
    {
    	ScoreDatabase mDb = new ScoreDatabase(activity.getApplicationContext());
    	Integer oldCode = mDb.getCompletedFlag();       
    	
        return oldCode;
    }

    @Override
    protected void onPostExecute(Integer result) 
    {
    	// A null flag leaves unlockedLevels at its current value.
    	if (result != null)
    	{
    		activity.unlockedLevels = result.intValue();
    	}
    }
}
