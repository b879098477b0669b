/*
 * Stores route records per member and map in iroutetable through the shared DatabaseHelper, and
 * InsertData replaces any earlier record for the same pair. Callers run open before any read or
 * write, since every query goes through mDb, and close when done.
 */
package com.ALVANIA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class IrouteDbAdapter extends DBAdapter {
	public static final String TAG = "IrouteDbAdapter"; 
    // Table name 
    public static final String IROUTE_TABLE_NAME = "iroutetable";
    
    // Columns in table
    public static final String ID = BaseColumns._ID; 
    public static final String MEMBERID = "memeberid";
    public static final String MAPINDEX = "map_index"; 
    public static final String PRECEDING_INDEX = "preceding_index";    	 
    public static final String PRECEDING_PODO = "podo_index";
    
    private Context mContext = null; 
    private DatabaseHelper DbHelper; 
    private SQLiteDatabase mDb; 
    
    public IrouteDbAdapter(Context mCtx){ 
            mContext = mCtx; 
    } 
    
    /**
     * Creates the helper and a writable handle; the first call on a new install also runs
     * DatabaseHelper.onCreate.
     */
    public IrouteDbAdapter open() throws SQLException { 
            DbHelper = new DatabaseHelper(mContext); 
            mDb = DbHelper.getWritableDatabase(); 
            return this; 
    } 
    
    public void close() { 
            DbHelper.close(); 
    }  
    public static final int franceCC = 1; 
    public static final int franceIS = 2;
    public static final int franceSP = 3;
    public static final int italyFT = 4;
    public static final int italyRR = 5;
    public static final int italyTC = 6;

    /**
     * Deletes every existing row for this member and map before inserting, so repeated calls leave
     * one row per pair; dist_index is stored in preceding_index. Returns the new row id, or -1 if
     * the insert fails.
     */
    public long InsertData(int memberid, int map_index, int dist_index, int podo_index) { 
		Cursor cursor = QueryData(memberid, map_index);
		if(cursor.getCount()!=0){
			mDb.delete(IROUTE_TABLE_NAME, MEMBERID + " = " + memberid + " AND " + MAPINDEX + " = " + map_index, null);
		}
		cursor.close();
            ContentValues newDataValue = new ContentValues();
            newDataValue.put(MEMBERID, memberid);
            newDataValue.put(MAPINDEX, map_index);
            newDataValue.put(PRECEDING_INDEX, dist_index);
            newDataValue.put(PRECEDING_PODO, podo_index);
            return mDb.insert(IROUTE_TABLE_NAME, null, newDataValue);
    } 
    
    /**
     * Returns all columns of the matching rows; the caller closes the cursor, as InsertData does.
     */
    public Cursor QueryData(int memberid, int map_index) {
        return mDb.query(IROUTE_TABLE_NAME, 
                        null,
                        MEMBERID + " = " + memberid + " AND " + MAPINDEX + " = " + map_index,
                        null, null, null, null);
    }    
    
    /**
     * id is matched against memeberid, not _id, so all of that member's route rows are removed;
     * returns the number deleted.
     */
    public int DeleteValue(int id){ 
            return mDb.delete(IROUTE_TABLE_NAME, MEMBERID + " = " + id, null);
    }     
}
