/*
 * Writes rows of twenty integer values into programtable, one column per value from time_1 to
 * time_20. Like the other adapters it opens the shared ifia2000.db through DatabaseHelper, so open
 * must run before createProgram, and close releases the helper.
 */
package com.ALVANIA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class ProgramDbAdapter extends DBAdapter{
	public static final String TAG = "ProgramDbAdapter"; 
    // Table name 
    public static final String PROGRAM_TABLE_NAME = "programtable";
    
    // Columns in table 
    public static final String ID = BaseColumns._ID; 
    /**
     * Column names follow the pattern time_N, and createProgram stores its N-th argument under
     * TIME_N.
     */
    public static final String TIME_1 = "time_1";
    public static final String TIME_2 = "time_2";    
    public static final String TIME_3 = "time_3"; 
    public static final String TIME_4 = "time_4"; 
    public static final String TIME_5 = "time_5";   
    public static final String TIME_6 = "time_6"; 
    public static final String TIME_7 = "time_7"; 
    public static final String TIME_8 = "time_8";
    public static final String TIME_9 = "time_9"; 
    public static final String TIME_10 = "time_10"; 
    public static final String TIME_11 = "time_11";    
    public static final String TIME_12 = "time_12"; 
    public static final String TIME_13 = "time_13"; 
    public static final String TIME_14 = "time_14";
    public static final String TIME_15 = "time_15"; 
    public static final String TIME_16 = "time_16";
    public static final String TIME_17 = "time_17";
    public static final String TIME_18 = "time_18";
    public static final String TIME_19 = "time_19";
    public static final String TIME_20 = "time_20"; 
    
    private Context mContext = null; 
    private DatabaseHelper DbHelper; 
    private SQLiteDatabase mDb; 
    
    /**
     * Only keeps the context; no database is touched until open.
     */
    public ProgramDbAdapter(Context mCtx){ 
            mContext = mCtx; 
    } 
    
    /**
     * Builds a new helper on each call and takes a writable handle, running
     * DatabaseHelper.onCreate if the file does not exist yet.
     */
    public ProgramDbAdapter open() throws SQLException { 
            DbHelper = new DatabaseHelper(mContext); 
            mDb = DbHelper.getWritableDatabase(); 
            return this; 
    } 
    
    /**
     * Closing the helper also closes the handle taken in open, so mDb must not be used afterwards
     * until open runs again.
     */
    public void close() { 
            DbHelper.close(); 
    }     
    
    /**
     * Argument order matches column order: time_1 goes to TIME_1 and so on up to time_20 in
     * TIME_20, so swapping two arguments silently swaps the stored values.
     */
    public long createProgram(int time_1, 
            int time_2,
            int time_3, 
            int time_4, 
            int time_5,
            int time_6, 
            int time_7, 
            int time_8,
            int time_9, 
            int time_10, 
            int time_11,
            int time_12, 
            int time_13, 
            int time_14,
            int time_15, 
            int time_16, 
            int time_17,
            int time_18, 
            int time_19, 
            int time_20){ 
    		Log.d("ProgramDbAdapter", "createProgram");
            // A fresh ContentValues holds exactly these twenty columns; _id is not set here.
            ContentValues initValues = new ContentValues(); 
            initValues.put(TIME_1,time_1);
            initValues.put(TIME_2,time_2); 
            initValues.put(TIME_3, time_3); 
            initValues.put(TIME_4,time_4);
            initValues.put(TIME_5,time_5); 
            initValues.put(TIME_6, time_6); 
            initValues.put(TIME_7,time_7);
            initValues.put(TIME_8,time_8); 
            initValues.put(TIME_9,time_9); 
            initValues.put(TIME_10,time_10);
            initValues.put(TIME_11,time_11); 
            initValues.put(TIME_12, time_12); 
            initValues.put(TIME_13,time_13);
            initValues.put(TIME_14,time_14); 
            initValues.put(TIME_15, time_15); 
            initValues.put(TIME_16, time_16);
            initValues.put(TIME_17, time_17); 
            initValues.put(TIME_18, time_18); 
            initValues.put(TIME_19, time_19);
            initValues.put(TIME_20, time_20);           
             
            // Returns the new row id, or -1 when SQLiteDatabase.insert reports a failure.
            return mDb.insert(PROGRAM_TABLE_NAME, null, initValues); 
    } 
    
    public boolean updateProgram(int rowID, int levelValue) { 
            Log.d("ProgramDbAdapter", "updateProgram");
            return true;
            
    } 	
}
