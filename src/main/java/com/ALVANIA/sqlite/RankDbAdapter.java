/*
 * Saves and reads workout summaries in ranktable, one row per writerank call, each linked to a
 * member by memberid. Callers run open first to get the shared writable database, then write with
 * writerank, read one row by _id or all rows, and delete either one row or all of a member's rows.
 */
package com.ALVANIA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class RankDbAdapter extends DBAdapter {
    // Table name 
    public static final String RANK_TABLE_NAME = "ranktable";
    public static final String TAG = "RankDbAdapter"; 
    // Columns in table 
    public static final String ID = BaseColumns._ID; 
    public static final String FOREIGN = "memberid";
    public static final String NAME = "name";
    public static final String DATE = "date";    
    public static final String TOTAL_DISTANCE = "totaldistance";  
    public static final String TOTAL_MOVEMENTTIME = "totalmovementtime"; 
    public static final String TOTAL_CALORIE = "totalcalorie";  
    public static final String AVG_PULSE = "avgpulse";  
    public static final String AVG_SPEED = "avgspeed";    
    public static final String AVG_WATT = "avgwatt";   
    public static final String PULSELIST = "pulselist";  
    public static final String SPEEDLIST = "speedlist";
    public static final String WATTLIST = "wattlist"; 
    
    private Context mContext = null; 
    private DatabaseHelper DbHelper; 
    private SQLiteDatabase mDb; 
    
    public RankDbAdapter(Context mCtx){ 
            mContext = mCtx; 
    } 
    
    /**
     * Same pattern as the other adapters: a new DatabaseHelper and a writable handle stored in
     * mDb, which every other method needs.
     */
    public RankDbAdapter open() throws SQLException { 
            DbHelper = new DatabaseHelper(mContext); 
            mDb = DbHelper.getWritableDatabase(); 
            return this; 
    } 
    
    public void close() { 
            DbHelper.close(); 
    }  

    /**
     * FId becomes memberid; time and the three lists are stored as the strings given, and the
     * return is the new _id or -1 on failure.
     */
    public long writerank(int FId, 
    					String date, 
    					float distance, 
                        String time,
                        float cal,  
                        int  avgpulse, 
                        float  avgspeed,
                        float avgwatt,
                        String pulselist, 
                        String speedlist, 
                        String wattlist){ 
    		
                        ContentValues newDataValue = new ContentValues();
                        newDataValue.put(FOREIGN, FId);
                        newDataValue.put(DATE, date);
                        newDataValue.put(TOTAL_DISTANCE, distance);
                        newDataValue.put(TOTAL_MOVEMENTTIME, time);
                        // cal is a float while the column is declared INTEGER; SQLite's integer
                        // affinity stores 120.0 as 120 but keeps 120.5 as a real.
                        newDataValue.put(TOTAL_CALORIE, cal);
                        newDataValue.put(AVG_PULSE,avgpulse);
                        newDataValue.put(AVG_SPEED, avgspeed);
                        newDataValue.put(AVG_WATT, avgwatt);
                        newDataValue.put(PULSELIST, pulselist);
                        newDataValue.put(SPEEDLIST, speedlist);
                        newDataValue.put(WATTLIST, wattlist);
                        return mDb.insert(RANK_TABLE_NAME, null, newDataValue); 
    } 
    
    /**
     * Matches memberid rather than _id, so every workout of that member is removed; returns the
     * count deleted.
     */
    public int deleteworkout(int FId){ 
        return mDb.delete(RANK_TABLE_NAME, FOREIGN + " = " + FId, null);
    }      

    /**
     * Logs the requested id, then returns every column of the row whose _id equals it; the caller
     * closes the cursor.
     */
    public Cursor queryRank(int id) {
        Log.d(TAG, String.valueOf(id));  
        return mDb.query(RANK_TABLE_NAME, 
                        null,
                        ID + " = " + id,//(_id = 1)
                        null, null, null, null);
    }

    public Cursor queryAllRank() {
        return mDb.query(RANK_TABLE_NAME, 
                        null, 
                        DATE,
                        null, null, null, null);
    }      
     
    /**
     * Deletes one row by its _id and returns 1, or 0 when no row has that id.
     */
    public int deleteRank(int rowID){ 
            return mDb.delete(RANK_TABLE_NAME, ID + " = " + rowID, null);
    }

}
