package com.fenralor.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MetroShapesHelper extends SQLiteOpenHelper {
	public static final String TAG = "MetroLocalHelper";

	// The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.fenralor/databases/";

	public static final String DB_NAME = "stop_shapes.sqlite";

	private SQLiteDatabase myDataBase;

	private Context mContext;
	public static final int INTIAL_DB_VERSION = 1;
	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public MetroShapesHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {

		super(context, DB_NAME, null, version);
		this.mContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;
		
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		boolean dbExist = checkDataBase(DB_NAME);

		if (dbExist) {
			Log.d(TAG, "DB already existes");

			deleteExistedOldDb(DB_NAME);

			this.getWritableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {
				throw new Error("Error copying database");
			} finally {
				Log.v("local data base", "closed");
			}

		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getWritableDatabase();

			try {

				copyDataBase();

			} catch (IOException e) {

				throw new Error("Error copying database");

			} finally {
				Log.v("local data base", "closed");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase(String dbName) {
		boolean checkDB = false;
		try {
			String myPath = mContext.getFilesDir().getAbsolutePath().replace("files", "databases")
        					+ File.separator +dbName;
			File dbfile = new File(myPath);
			checkDB = dbfile.exists();
		} catch (SQLiteException e) {
			System.out.println("Database doesn't exist");
		}
		return checkDB;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, 268435477);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}
	void deleteExistedOldDb(String dbName) {
	    boolean isDeleted = true;
	
			File file = new File(mContext.getFilesDir().getAbsolutePath().replace("files", "databases")
					+ File.separator + dbName);
			if (file.exists()) {
				isDeleted = file.delete();
				Log.v(TAG, "isOldDBdelected:" + isDeleted);
			}
	    
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			db.disableWriteAheadLogging();

	}

}
