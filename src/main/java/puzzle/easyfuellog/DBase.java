package puzzle.easyfuellog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Opens fuellog.db with the fillups and costs tables, and copies it to and from EFLBackup on
 * external storage. open() must run before any query, since mDB is null until then.
 */
public class DBase {

/**
 * Static because importDB and exportDB are static and use it for their toasts. Each new DBase
 * replaces it, so one must exist before those calls.
 */
private static Context mCtx;

/**
 * Package of BuildConfig, used to build the path of the app's database file.
 */
private static final String PACKAGE_NAME = BuildConfig.class.getPackage().getName();

private static final String DB_NAME = "fuellog.db";     	// name of database file
/**
 * onUpgrade only reruns onCreate, whose IF NOT EXISTS leaves existing tables as they are. Raising
 * this therefore changes no columns.
 */
private static final int DB_VERSION = 1;                    // version of database

private static final String DB_FILLUPS_TABLE = "fillups";	// name of table
private static final String DB_FILLUPS_CREATE = 	// sql string to create table
			"create table IF NOT EXISTS " +
			DB_FILLUPS_TABLE + "(" +
			"_id integer primary key autoincrement," +
			"Odometer integer," +
			"Amount real," +
			"TotalPrice real," +
			"Date integer," +					// time of fillup
			"Note text," +
			"Full integer," +
			"parama integer," +
			"paramb real," +
			"paramc text" +
		");";

private static final String DB_COSTS_TABLE = "costs";	// name of table
private static final String DB_COSTS_CREATE = 	// sql string to create table
			"create table IF NOT EXISTS " +
			DB_COSTS_TABLE + "(" +
			"_id integer primary key autoincrement," +
			"Odometer integer," +
			"TotalPrice real," +
			"Date integer," +					// time of cost
			"Note text," +
			"parama integer," +
			"paramb real," +
			"paramc text" +
		");";
	

private DBHelper mDBHelper;
private SQLiteDatabase mDB;

public DBase(Context ctx) {
    mCtx = ctx;
}

// open database
public void open() {
	// On failure the error is toasted and mDB keeps its previous value.
	try{
	    mDBHelper = new DBHelper(mCtx, DB_NAME, null, DB_VERSION);
	    mDB = mDBHelper.getWritableDatabase();
	}
	catch(Exception e){
		EMsg(e.toString());
   }
}

// close database
public void close() {
    if (mDBHelper!= null) mDBHelper.close();
}

// DB ----------------------------------------------------------------------

/**
 * class for creation and initialization of database or return read and write access to existing database
 */
private class DBHelper extends SQLiteOpenHelper {

	// constructor
    public DBHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

	@Override
    public void onCreate(SQLiteDatabase db) {
		try{
	        db.execSQL(DB_FILLUPS_CREATE);
	        db.execSQL(DB_COSTS_CREATE);
		}
		catch(Exception e){
			EMsg(e.toString());
	   }
    }

	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 onCreate(db);
	 }

}

// fillups

/*
 * read all data from table and return cursor
 * if direction is ascending then direction = true
 * else direction = false
 */
public Cursor getAllFillupData(Boolean direction) {
	// direction must not be null, since unboxing it throws NullPointerException.
	String sortOrder="DESC";
	if (direction) sortOrder="ASC";
    // Fillups are ordered by Odometer, while costs are ordered by Date.
    return  mDB.query(DB_FILLUPS_TABLE, null, null, null, null, null, "Odometer"+" "+sortOrder);
}

public void addFillupRec(int odometer, float amount, float totalprice, long date) {
    ContentValues cv = new ContentValues();
    cv.put("Odometer", odometer);
    cv.put("Amount", amount);
    cv.put("TotalPrice", totalprice);
    cv.put("Date", date);
    mDB.insert(DB_FILLUPS_TABLE, null, cv);
}

public void updateFillupRec(long id, int odometer, float amount,float totalprice, long date) {
    ContentValues cv = new ContentValues();
    cv.put("Odometer", odometer);
    cv.put("Amount", amount);
    cv.put("TotalPrice", totalprice);
    cv.put("Date", date);
    // The long id goes straight into the where clause, matching only that row.
    mDB.update(DB_FILLUPS_TABLE, cv,  "_id"+" = " + String.valueOf(id), null);
}

public void delFillupRec(long id) {
    mDB.delete(DB_FILLUPS_TABLE, "_id"+" = " + String.valueOf(id), null);
}

// costs

/*
 * read all data from table and return cursor
 * if direction is ascending then direction = true
 * else direction = false
 */
public Cursor getAllCostData(Boolean direction) {
	String sortOrder="DESC";
	if (direction) sortOrder="ASC";
    return  mDB.query(DB_COSTS_TABLE, null, null, null, null, null, "Date"+" "+sortOrder);
}

public void addCostRec(int odometer, float totalprice, long date,String note) {
    ContentValues cv = new ContentValues();
    cv.put("Odometer", odometer);
    cv.put("Note", note);
    cv.put("TotalPrice", totalprice);
    cv.put("Date", date);
    mDB.insert(DB_COSTS_TABLE, null, cv);
}

public void updateCostRec(long id, int odometer, float totalprice, long date, String note) {
    ContentValues cv = new ContentValues();
    cv.put("Odometer", odometer);
    cv.put("Note", note);
    cv.put("TotalPrice", totalprice);
    cv.put("Date", date);
    mDB.update(DB_COSTS_TABLE, cv,  "_id"+" = " + String.valueOf(id), null);
}

public void delCostRec(long id) {
    mDB.delete(DB_COSTS_TABLE, "_id"+" = " + String.valueOf(id), null);
}

// folder EFLBackup on external storage holds the backup file to restore

// import database from BACKUP
public static void importDB() {
    try {
        File sd = Environment.getExternalStorageDirectory();     	// external storage root
        File data = Environment.getDataDirectory();					// /data
        // If external storage is not writable, nothing is copied and no message shows.
        if (sd.canWrite()) {
        	// File normalizes the doubled slashes, giving
        	// /data/data/<package>/databases/fuellog.db.
        	String currentDBPath = "//data//"+PACKAGE_NAME+"//databases//"+DB_NAME;
            String backupDBPath = "//EFLBackup//"+DB_NAME;
            // Data flows from the copy in EFLBackup into the app's database file.
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd, backupDBPath);
            // FileOutputStream truncates the target, so the copy of src.size() bytes from position
            // 0 fully replaces it. Both channels close even when the copy fails.
            try (FileChannel src = new FileInputStream(backupDB).getChannel();
                 FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                dst.transferFrom(src, 0, src.size());
            }
			Toast.makeText(mCtx, "database imported...", Toast.LENGTH_LONG).show();
        }
    } catch (Exception e) {
		Toast.makeText(mCtx, "database import error...", Toast.LENGTH_LONG).show();
    }
}

// export Database to folder EFLBackup
public static void exportDB() {
    try {
    	File folder = new File(Environment.getExternalStorageDirectory(), "EFLBackup");
    	if (!folder.exists()) {
    		// Created before the canWrite check, so the folder may exist even when no copy
    		// follows.
    		folder.mkdirs();	// creating a directory
    	}
    	
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        if (sd.canWrite()) {
        	String currentDBPath = "//data//"+PACKAGE_NAME+"//databases//"+DB_NAME;
            String backupDBPath = "//EFLBackup//"+DB_NAME;
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd, backupDBPath);
            try (FileChannel src = new FileInputStream(currentDB).getChannel();
                 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                dst.transferFrom(src, 0, src.size());
            }
			Toast.makeText(mCtx, "database exported to: " + backupDBPath, Toast.LENGTH_LONG).show();
        }
    } catch (Exception e) {
		Toast.makeText(mCtx, "database export error...", Toast.LENGTH_LONG).show();
    }
}

void EMsg(String outStr){
	Toast.makeText(mCtx, outStr, Toast.LENGTH_SHORT).show();
	Log.d("pFuelLog",outStr);
}

}
