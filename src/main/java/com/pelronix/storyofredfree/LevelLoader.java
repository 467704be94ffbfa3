/*
 * Loads level statistics off the UI thread. doInBackground ignores the tile arrays it is given and
 * reads the cogs table from ScoreDatabase, and onPostExecute stores a non-null result in
 * activity.levelStats on the UI thread.
 */
package com.pelronix.storyofredfree;

import android.os.AsyncTask;

class LevelLoader extends AsyncTask {

    final MainActivity activity;

    LevelLoader(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... values) {
        int[][][] tiles = (int[][][]) values;
        return loadTiles(tiles);
    }

    protected int[][] loadTiles(int[][]... tiles) {
        ScoreDatabase sd = new ScoreDatabase(activity.getApplicationContext());
        int[][] cogs = sd.getCogsTable();
        return cogs;
    }

    @Override
    protected void onPostExecute(Object values) {
        applyResult((int[][]) values);
    }

    protected void applyResult(int[][] values) {
        if (values != null)
            activity.levelStats = values;
    }
}
