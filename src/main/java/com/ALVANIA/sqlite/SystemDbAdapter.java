/*
 * Reads and rewrites the single settings row in systemtable, holding the language, unit, clientid
 * and memterid values, through the shared DatabaseHelper. Callers run open first and close when
 * done.
 */
package com.ALVANIA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

public class SystemDbAdapter extends DBAdapter {
	public static final String TAG = "SystemDbAdapter"; 
    // Table name 
    public static final String SYSTEM_TABLE_NAME = "systemtable";
    
    // Columns in table 
    public static final String ID = BaseColumns._ID; 
    public static final String LANGUAGE = "language";
    public static final String UNIT = "unit";
    public static final String CLIENTID = "clientid";
    public static final String METERID = "memterid";  
    
    private Context mContext = null; 
    private DatabaseHelper DbHelper; 
    private SQLiteDatabase mDb; 
    
    public SystemDbAdapter(Context mCtx){ 
            mContext = mCtx; 
    } 
    
    public SystemDbAdapter open() throws SQLException { 
            Log.d(TAG, "open1");
    		DbHelper = new DatabaseHelper(mContext); 
            Log.d(TAG, "open2");
            mDb = DbHelper.getWritableDatabase(); 
            mDb = DbHelper.getReadableDatabase();
            Log.d(TAG, "open3");
            return this; 
    } 
    /**
     * The null checks let close be called before open without an exception; the database is closed
     * before its helper.
     */
    public void close() {
            if(mDb!=null)
            	mDb.close();            if(DbHelper!=null)
            	DbHelper.close(); 
    }     
    
    /**
     * Targets only the row with _id 1, which DBAdapter's onCreate seeds; returns true when that
     * row was changed and false when it does not exist.
     */
    public boolean update( int language, 
    		String unit, 
    		String clientID,
    		String meterID){ 
    		ContentValues updateValues = new ContentValues();
    		updateValues.put(LANGUAGE, language);
    		updateValues.put(UNIT,unit); 
    		updateValues.put(CLIENTID, clientID); 
    		updateValues.put(METERID, meterID);
            return mDb.update(SYSTEM_TABLE_NAME, updateValues, ("_id = 1"), null) > 0;
    }  
    
    /**
     * Returns every column of every systemtable row, normally just the seeded one; the caller
     * reads and closes the cursor.
     */
    public Cursor query(){
    	return mDb.query(SYSTEM_TABLE_NAME, 
                 	null, 
                 	null, 
                 	null, 
                 	null, 
                 	null, 
                 	null); 
    }  
}
