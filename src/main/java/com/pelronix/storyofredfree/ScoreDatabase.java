/*
 * SQLite store for game progress built on SQLiteOpenHelper, with three tables keyed by level
 * number: cog counts (maximum and collected, plus world and position in world), a completion value
 * per level, and a score per level. Each public method opens its own connection, runs one insert,
 * update, delete or query, and closes it before returning, so callers hold no open database
 * between calls. Insert methods leave existing rows alone and separate update methods change them,
 * while scores are replaced outright.
 */
package com.pelronix.storyofredfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoreDatabase extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "redDB";
    // Table names
    private static final String TABLE_COGS = "CogsTable";
    private static final String TABLE_LEVEL = "LevelTable";
    private static final String TABLE_SCORE = "ScoreTable";

    // Cogs Table Columns names
    private static final String KEY_LEVEL = "Level";
    private static final String KEY_WORLD = "World";
    private static final String KEY_WORLD_LEVEL = "WorldLevel";
    private static final String KEY_MAX = "Max";
    private static final String KEY_COLLECTED = "Collected";
    // Level Table Columns names
    private static final String KEY_LEVEL_ID = "Level_Id";
    /**
     * Level_Id is the key of both the level and score tables, so one level number links their
     * rows.
     */
    private static final String KEY_COMPLETE = "Complete";
    // Score Table Columns names
    private static final String KEY_SCORE = "Score";

    /**
     * The name and version passed here decide when the helper calls onCreate (no database yet) or
     * onUpgrade (stored version below DATABASE_VERSION).
     */
    public ScoreDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Level is the integer primary key, so each level has at most one cog row.
        String CREATE_COGS_TABLE = "CREATE TABLE " + TABLE_COGS + " ("
                + KEY_LEVEL + " INTEGER PRIMARY KEY , "
                + KEY_WORLD + " INTEGER , "
                + KEY_WORLD_LEVEL + " INTEGER,"
                + KEY_MAX + " INTEGER,"
                + KEY_COLLECTED + " INTEGER )" + ";";
        db.execSQL(CREATE_COGS_TABLE);
        String CREATE_LEVEL_TABLE = "CREATE TABLE " + TABLE_LEVEL + " ("
                + KEY_LEVEL_ID + " INTEGER PRIMARY KEY, " + KEY_COMPLETE + " INTEGER )" + ";";
        db.execSQL(CREATE_LEVEL_TABLE);
        String CREATE_SCORE_TABLE = "CREATE TABLE " + TABLE_SCORE + " ("
                + KEY_LEVEL_ID + " INTEGER PRIMARY KEY, " + KEY_SCORE + " INTEGER )" + ";";
        db.execSQL(CREATE_SCORE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older tables if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COGS);
        // With the drop above, every table is removed, so an upgrade loses all saved progress
        // before onCreate rebuilds the tables empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEVEL);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCORE);
        // Create tables again
        onCreate(db);
    }

    /**
     * Deletes every row from all three tables but keeps the tables themselves, so later inserts
     * need no recreation.
     */
    public void clearAllTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE_COGS+";");
        db.execSQL("DELETE FROM "+TABLE_LEVEL+";");
        db.execSQL("DELETE FROM "+TABLE_SCORE+";");
        db.close(); // Closing database connection
    }

    /**
     * Inserts a cog row for a level; with CONFLICT_IGNORE an existing row for that level stays
     * unchanged, so later collected counts must go through updateCogsCollected.
     */
    public void saveCogsRecord(int level,int world,int levelInWorld,int max,int collected ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LEVEL, level); // Level Number
        values.put(KEY_WORLD, world); // World Number
        values.put(KEY_WORLD_LEVEL, levelInWorld);
        values.put(KEY_MAX, max);
        values.put(KEY_COLLECTED, collected);
        // Inserting Row
        db.insertWithOnConflict(TABLE_COGS, KEY_LEVEL, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close(); // Closing database connection
    }

    /**
     * Returns a 100 by 3 array indexed by level number, each row holding level, max and collected,
     * with unrecorded levels left as zeros; example: a stored row (7, 5, 3) fills cogsTable[7]
     * with {7, 5, 3}.
     */
    public int[][] getCogsTable() {
        int cogsTable[][] = new int[100][3];
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + KEY_LEVEL + ", " + KEY_MAX + ", " + KEY_COLLECTED + " FROM " + TABLE_COGS + " order by "+KEY_LEVEL, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Stored level numbers must lie within 0 to 99, since they index the array
                    // directly.
                    int level = cursor.getInt(cursor.getColumnIndex(KEY_LEVEL));
                    cogsTable[level][0] = level;
                    cogsTable[level][1] = cursor.getInt(cursor.getColumnIndex(KEY_MAX));
                    cogsTable[level][2] = cursor.getInt(cursor.getColumnIndex(KEY_COLLECTED));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close(); // Closing database connection
        return cogsTable;
    }

    /**
     * Overwrites the collected count for one level through a concatenated clause such as Level=7;
     * a level with no row changes nothing.
     */
    public void updateCogsCollected(int level,int collected) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_COLLECTED, collected);
        db.update(TABLE_COGS,values,""+KEY_LEVEL+"="+level,null);
        db.close();
    }

    /**
     * Reads seven column sums across the three tables, each from its own cursor, and combines them
     * into a single total.
     */
    public long getOverallTotal() {
        long total = 0;
        long levelplayed = 0;
        long scoretotal = 0;
        long collectedTotal = 0;
        long maxTotal = 0;
        long levelTotal = 0;
        long completeTotal = 0;
        long levelIdTotal = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Calculate numbers for mix
        Cursor curScoreTotal = db.rawQuery("SELECT SUM("+KEY_SCORE+") FROM "+TABLE_SCORE+";",null);
        Cursor curLevelTotal = db.rawQuery("SELECT SUM("+KEY_LEVEL_ID+") FROM "+TABLE_SCORE+";",null);
        Cursor curCollectedTotal = db.rawQuery("SELECT SUM("+KEY_COLLECTED+") FROM "+TABLE_COGS+";",null);
        Cursor curMaxTotal = db.rawQuery("SELECT SUM("+KEY_MAX+") FROM "+TABLE_COGS+";",null);
        Cursor curLevelPlayed = db.rawQuery("SELECT SUM("+KEY_LEVEL+") FROM "+TABLE_COGS+";",null);
        Cursor curPercentTotal = db.rawQuery("SELECT SUM("+KEY_COMPLETE+") FROM "+TABLE_LEVEL+";",null);
        Cursor curTotalLevel = db.rawQuery("SELECT SUM("+KEY_LEVEL_ID+") FROM "+TABLE_LEVEL+";",null);
        // Each SUM query yields one row, so moveToFirst reads that single value; a local stays 0
        // only if no row comes back.
        if (curScoreTotal.moveToFirst()) {
            scoretotal = curScoreTotal.getLong(0);
        }
        if (curLevelTotal.moveToFirst()) {
            levelTotal = curLevelTotal.getLong(0);
        }
        if (curCollectedTotal.moveToFirst()) {
            collectedTotal = curCollectedTotal.getLong(0);
        }
        if (curMaxTotal.moveToFirst()) {
            maxTotal = curMaxTotal.getLong(0);
        }
        if (curLevelPlayed.moveToFirst()) {
            levelplayed = curLevelPlayed.getLong(0);
        }
        if (curPercentTotal.moveToFirst()) {
            completeTotal = curPercentTotal.getLong(0);
        }
        if (curTotalLevel.moveToFirst()) {
            levelIdTotal = curTotalLevel.getLong(0);
        }
        curScoreTotal.close();
        curLevelTotal.close();
        curCollectedTotal.close();
        curMaxTotal.close();
        curLevelPlayed.close();
        curPercentTotal.close();
        curTotalLevel.close();
        db.close();
        // Put it all together in a complex mix to calculate overall total
        total = (scoretotal+levelTotal+collectedTotal+maxTotal+levelplayed)*(completeTotal+levelIdTotal) + completeTotal;
        // Example: scores 300 and 200 on levels 1 and 2 (sums 500 and 3), cogs collected 4 of max
        // 6 on those levels (level sum 3), and completion values summing to 2 over levels 1 and 2
        // (sum 3) give (500+3+4+6+3)*(2+3)+2 = 2582.
        return total;
    }

    /**
     * Returns the Complete value stored for level 1, or 2 when level 1 has no row; as Level_Id is
     * the key, the loop reads at most one row.
     */
    public int getCompletedFlag() {
        SQLiteDatabase db = this.getReadableDatabase();
        int complete = 2;
        Cursor cursor = db.rawQuery("SELECT " + KEY_COMPLETE + " FROM " + TABLE_LEVEL + " where "+KEY_LEVEL_ID+" == 1", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    complete = cursor.getInt(cursor.getColumnIndex(KEY_COMPLETE));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close(); // Closing database connection
        return complete;
    }

    // Updating the complete value of a single level
    public void updateLevelComplete(int levelNumber,int levelComplete) {
        // Sets Complete for one existing level row; a level with no row gets nothing written, so
        // saveLevelProgress must insert it first.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_COMPLETE, levelComplete);
        db.update(TABLE_LEVEL,values,""+KEY_LEVEL_ID+"="+levelNumber,null);
        db.close();
    }

    /**
     * Inserts a level row only when none exists; with CONFLICT_IGNORE an existing row keeps its
     * Complete value, which updateLevelComplete changes instead.
     */
    public void saveLevelProgress(int levelNumber,int complete ) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_LEVEL_ID, levelNumber); // Level Number
        values.put(KEY_COMPLETE, complete); // Complete value ready to update
        // Inserting Row
        db.insertWithOnConflict(TABLE_LEVEL,KEY_COMPLETE,values,SQLiteDatabase.CONFLICT_IGNORE);
        db.close(); // Closing database connection
    }

    /* Score Table Methods */
    // Save Players Score to the database
    public void saveScore(int level,int score) {
        SQLiteDatabase db = this.getWritableDatabase();

        // INSERT OR REPLACE overwrites any earlier score for the level, so the last save wins even
        // if lower: saving 300 then 200 leaves 200.
        db.execSQL("INSERT OR REPLACE INTO "+TABLE_SCORE+"("+KEY_LEVEL_ID+","+KEY_SCORE+") VALUES ("+level+","+score+");");

        // Close database
        db.close();
    }

    // Return Players Score for the given level
    public long getLevelScore(int levelNumber) {
        long score = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        String allscores = "SELECT "+KEY_SCORE+" FROM "+TABLE_SCORE+" where "+KEY_LEVEL_ID+" = "+levelNumber+";";
        // At most one row matches, because Level_Id is the key of the score table.
        Cursor cursor = db.rawQuery(allscores,null);

        if (cursor.moveToFirst()) {
            // Default to 0 if not found
            score = cursor.getLong(0);
        }
        cursor.close();
        // close DB
        db.close();
        // return score
        return score;
    }

    public long getTotalScore() {
        long score = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the latest score per level counts toward the sum, as saveScore replaces earlier
        // ones.
        String allscores = "SELECT SUM("+KEY_SCORE+") FROM "+TABLE_SCORE+";";
        Cursor cursor = db.rawQuery(allscores, null);

        if (cursor.moveToFirst()) {
            // Default to 0 if not found
            score = cursor.getLong(0);
        }
        cursor.close();
        // close DB
        db.close();
        // return score
        return score;

    }
}
