/*
 * Keeps member profiles in one SQLite table. open() creates the DatabaseHelper and stores a
 * database handle in mDb, which every insert, update, query and delete method here then uses, so
 * open() has to run before any of them and close() after the last. createNewMember and
 * updateMember write the profile columns and turn the gender char into an integer, while four
 * single-column updaters store program, incline and time strings on an existing row. Rows are
 * picked by _id, which is joined into the where clause as an integer, and the query methods hand
 * back Cursors for the caller to read and close.
 */
package com.ALVANIA.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class UserDbAdapter extends DBAdapter {

	public static final String TAG = "UserDbAdapter";
	/**
	 * Table name that every statement in this class reads or writes.
	 */
	public static final String MEMBER_TABLE_NAME = "menbertable";
	public static final String ID = "_id";
	public static final String NAMEOFMEMBER  = "name" ;
	public static final String GENDER  = "gender";
	public static final String HEADPIC   = "headpic";
	public static final String AGE   = "age";
	public static final String HEIGHT   = "height";
	public static final String WEIGHT   = "weight";
	public static final String STYLE   = "style";
	public static final String PROGRAM_16   = "program_16";
	public static final String PROGRAM_32   = "program_32";
	public static final String INCLINE   = "incline";
	public static final String TIME   = "time";

	/**
	 * Both stay null until open(); close() checks each for null, so calling it before open() does
	 * nothing.
	 */
	private DatabaseHelper DbHelper;
	private SQLiteDatabase mDb;
	private Context mContext ;

	public UserDbAdapter( Context mCtx )	//constructor
	{
		mContext = mCtx ;

	}

	public UserDbAdapter open() throws SQLException{
		Log.d(TAG, "open1") ;
		DbHelper = new DatabaseHelper(mContext);
		Log.d(TAG, "open2") ;
		mDb = DbHelper.getWritableDatabase();
		mDb = DbHelper.getReadableDatabase();
		Log.d(TAG, "open3") ;
		return this ;
	}

	public void close(){
		if( mDb != null )
			mDb.close();
		if( DbHelper != null )
			DbHelper.close();
	}

	// Create a new Member , Return the rowID for it.
	public long createNewMember(String iname ,char igender,int iHPic,int iage,int iheight,int iweight, int istyle ){

		Log.d(TAG, "createNewMemer") ;

		// Gender encoding: 'F' gives 1, 'M' gives 0, and any other char, lowercase 'f' included,
		// is stored as -1.
		int Gender = -1 ;

		if ( igender == 'F' )
			Gender = 1 ;
		else if ( igender =='M' )
			Gender = 0 ;

		ContentValues initValues = new ContentValues();
		initValues.put(NAMEOFMEMBER, iname);
		initValues.put(GENDER, Gender);
		initValues.put(HEADPIC, iHPic);
		initValues.put(AGE,iage);
		initValues.put(HEIGHT,iheight);
		initValues.put(WEIGHT,iweight);
		initValues.put(STYLE,istyle);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
		// is passed straight back to the caller.
		return mDb.insert(MEMBER_TABLE_NAME, null, initValues);

	}

	// Return true if successfully updated.
	public boolean updateMember(int irowID,String iname ,char igender,int iHPic,int iage,int iheight,int iweight, int istyle ){
		Log.d(TAG, "updateMember") ;

		int Gender = -1 ;

		if ( igender == 'F' )
			Gender = 1 ;
		else if ( igender =='M' )
			Gender = 0 ;

		ContentValues updateValues = new ContentValues();
		updateValues.put(NAMEOFMEMBER, iname);
		updateValues.put(GENDER, Gender);
		updateValues.put(HEADPIC, iHPic);
		updateValues.put(AGE,iage);
		updateValues.put(HEIGHT,iheight);
		updateValues.put(WEIGHT,iweight);
		updateValues.put(STYLE,istyle);

		// update returns how many rows changed, so false means no row had that _id; for irowID 5
		// the where clause is "_id = 5".
		return mDb.update(MEMBER_TABLE_NAME, updateValues, ID+" = " + irowID,null) > 0;
	}
	
	/**
	 * Only the program_16 column changes and the profile columns stay as they were; returns true
	 * if a row with that _id exists.
	 */
	public boolean update16Program(int irowID ,String iprogram16 ){
		ContentValues updateValues = new ContentValues();
		updateValues.put(PROGRAM_16, iprogram16);
		return mDb.update(MEMBER_TABLE_NAME, updateValues, ID+" = " + irowID,null) > 0;
	}
	
	// Return true if successfully updated.
	public boolean update32Program(int irowID ,String iprogram32 ){
		ContentValues updateValues = new ContentValues();
		updateValues.put(PROGRAM_32, iprogram32);
		return mDb.update(MEMBER_TABLE_NAME, updateValues, ID+" = " + irowID,null) > 0;
	}
	
	// Return true if successfully updated.
	public boolean updateIncline(int irowID ,String iincline ){
		ContentValues updateValues = new ContentValues();
		updateValues.put(INCLINE, iincline);
		return mDb.update(MEMBER_TABLE_NAME, updateValues, ID+" = " + irowID,null) > 0;
	}
	
	// Return true if successfully updated.
	public boolean updateTime(int irowID ,String itime ){
		ContentValues updateValues = new ContentValues();
		updateValues.put(TIME, itime);
		return mDb.update(MEMBER_TABLE_NAME, updateValues, ID+" = " + irowID,null) > 0;
	}

	// Return all rows of SQL DataBase 
	public Cursor queryAllMember(){
		// All null arguments select every column of every row with no ORDER BY, so row order is
		// whatever SQLite returns.
		return mDb.query(MEMBER_TABLE_NAME, null, null, null, null, null,null);
	}

	public int deleteMember(int irowID){
		// Returns the number of deleted rows, which is 0 when no row has that _id.
		return mDb.delete( MEMBER_TABLE_NAME, ID+" = " + irowID,null);
	}

	public Cursor queryMember(int irowID){
		// The cursor may hold no rows, so the caller should check moveToFirst() before reading
		// columns.
		return mDb.query(MEMBER_TABLE_NAME,null, ID+" = " + irowID,null,null,null,null);// id is rowID

	}

}
