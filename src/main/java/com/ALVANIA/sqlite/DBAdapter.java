/*
 * Defines the single SQLite file, ifia2000.db at schema version 1, that every adapter subclass in
 * this package opens through the inner DatabaseHelper. When Android first creates the file, the
 * helper builds the member, rank, route and system tables and seeds ten member rows plus one
 * system row, the row SystemDbAdapter.update rewrites through _id 1. Because DatabaseHelper is an
 * inner, non-static class, it is created from inside an adapter instance, as each subclass's open
 * method does.
 */
package com.ALVANIA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DBAdapter {
	private static final String TAG = "DBAdapter"; 
	private static final String DATABASE_NAME = "ifia2000.db"; 
    /**
     * Stored in the file by SQLiteOpenHelper; raising it makes existing installs call onUpgrade
     * instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1; 
    /**
     * Number of member rows onCreate seeds; on a fresh table AUTOINCREMENT gives them _id 1 to 10.
     */
    private static final int MEMBERNUMBER = 10;
    
//*************************DatabaseHelper**************************************//    
    public class DatabaseHelper extends SQLiteOpenHelper { 
            public DatabaseHelper(Context context) { 
                    super(context, DATABASE_NAME, null, DATABASE_VERSION); 
            } 
            /**
             * Called by SQLiteOpenHelper only when the database file is first created, on the
             * first getWritableDatabase or getReadableDatabase call, so the seed rows are inserted
             * once per install and not on each open.
             */
            @Override 
            public void onCreate(SQLiteDatabase db) { 
                    String member_sql = "CREATE TABLE IF NOT EXISTS menbertable ( " +
                    		BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "name TEXT, " + 
                            "gender INTEGER, " + 
                            "headpic INTEGER, " + 
                            "age INTEGER, " +
                            "height INTEGER, " +
                            "weight INTEGER, " +
                            "style INTEGER, " +
                            "program_16 TEXT, " + 
                            "program_32 TEXT, " + 
                            "incline TEXT, " +
                            "time TEXT" + 
                            ") "; 
                    Log.d("UserDbAdapter", member_sql); 
                    db.execSQL(member_sql); 
                      
                    // Each pass builds a fresh ContentValues so one row's values cannot carry into
                    // the next; every seeded member gets the same defaults: gender 0, age 25,
                    // height 170, weight 80, style 1 and fixed text values.
                    for(int i = 0; i<MEMBERNUMBER; i++){
                          ContentValues initValue = new ContentValues(); 
                          initValue.put("name","@name"); 
                          initValue.put("gender", 0); 
                          initValue.put("headpic", 0); 
                          initValue.put("age", 25);
                          initValue.put("height", 170); 
                          initValue.put("weight", 80); 
                          initValue.put("style", 1); 
                          initValue.put("program_16","@program");
                          initValue.put("program_32","@program"); 
                          initValue.put("incline", "@incline");
                          initValue.put("time", "@time"); 
                          db.insert("menbertable", null, initValue);
                          Log.d(TAG, "insert empty member");
                          					  
                    }        
                    
                    // Each rank row points to a member through memberid, matched against
                    // menbertable._id.
                    String workout_sql = "CREATE TABLE IF NOT EXISTS ranktable ( " +
                    		BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "memberid INTEGER , " + 
                            "date TEXT , " + 
                            "totaldistance REAL, " + 
                            "totalmovementtime TEXT, " +
                            "totalcalorie INTEGER, " + 
                            "avgpulse INTEGER, " + 
                            "avgspeed REAL, " +
                            "avgwatt REAL, " +                             
                            "pulselist TEXT, " + 
                            "speedlist TEXT, " + 
                            "wattlist TEXT, " + 
                            " FOREIGN KEY( memberid ) REFERENCES menbertable ( " + BaseColumns._ID + " ) " +
                            " ) "; 
                    db.execSQL(workout_sql); 
                    
                    // Route rows reference members through the column memeberid, which
                    // IrouteDbAdapter uses under that exact name.
                    String iroute_sql = "CREATE TABLE IF NOT EXISTS iroutetable ( " +
                    		BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "memeberid INTEGER , " + 
                            "map_index INTEGER , " + 
                            "preceding_index INTEGER , " +
                            "podo_index INTEGER , " +                             
                            " FOREIGN KEY( memeberid ) REFERENCES menbertable ( " + BaseColumns._ID + " ) " +
                            ")";  
                    db.execSQL(iroute_sql);                     
                    
                    String system_sql = "CREATE TABLE IF NOT EXISTS systemtable ( " +
                    		BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "language INTEGER , " + 
                            "unit TEXT , " + 
                            "clientid TEXT , " +
                            "memterid TEXT " +
                            ")";                      
                    db.execSQL(system_sql); 
                    // Seeds the one settings row; as the first insert into systemtable it gets _id
                    // 1, the row SystemDbAdapter.update targets.
                    ContentValues initValue = new ContentValues(); 
                    initValue.put("language", 1);
                    initValue.put("unit", "01"); 
                    initValue.put("clientid", "04");
                    initValue.put("memterid", "01");
                    db.insert("systemtable", null, initValue);                      

            } 
            
			/**
			 * Empty body: moving from one DATABASE_VERSION to a higher one leaves every table and
			 * row as it was.
			 */
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
    } 	
	
}
