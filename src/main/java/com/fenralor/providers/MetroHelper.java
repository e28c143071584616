/*
 * Installs and checks a SQLite schedule database by downloading a zip from a server URL, unpacking
 * its entries into the app's database directory and stamping the result with the expected schema
 * version. The constructor reads the last install location from default shared preferences and
 * takes one branch per location: a fresh install, an existing internal copy or an existing
 * external copy. In each branch it checks free space, file size, readability and stored version to
 * decide whether to keep the database, recopy it or ask to move it. Each step's outcome goes
 * through setStatus, which stores it in the static status field and forwards it to the
 * StopsProvider. The chosen location is written back to preferences at the end, and progress
 * counters for the zip and database bytes are kept in public static fields.
 */
package com.fenralor.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenralor.R;
import com.fenralor.prefernces.MetroPerfernces;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MetroHelper extends SQLiteOpenHelper {

	private static final String TAG = "MetroHelper";

	/**
	 * Captured once per class load and compared with Honeycomb throughout the constructor to
	 * decide whether external storage may hold the database.
	 */
	static final int API_VERSION = Build.VERSION.SDK_INT;
	
	/**
	 * Byte threshold loaded from preferences in the constructor; until then it is -1, so every
	 * space check passes and any existing file counts as long enough.
	 */
	public static int DB_MAX_SIZE = -1;
	/**
	 * Bytes written for the zip entry being unpacked, reset to 0 per entry.
	 */
	public static int DB_KB_READ = -1;
	public static int ZIP_MAX_SIZE = -1;
	/**
	 * Bytes received so far from the server download, reset to 0 when each download starts.
	 */
	public static int ZIP_KB_READ = -1;
	public static boolean bIsCorrupted = false;
	public static boolean manualDownload = false;
	public static double megabytes_available = -1.0;

    /** Preference key storing where the database is installed */
    private static final String INSTALL_KEY = "install_location";
    
    /** Value of INSTALL_KEY to indicate not install at all */
    private static final int NOT_INSTALLED = -1;
    /** Value of INSTALL_KEY to indicate an internal installation */
    private static final int INSTALL_INTERNAL = 1;
    /** Value of INSTALL_KEY to indicate an external installation */
    private static final int INSTALL_EXTERNAL = 8;
    
    /** Preference indicating that the user does not want to be asked about moving the database */
    public static final String DONT_ASK_KEY = "dont_ask_move";
    
    /**
     * Holds the reflected Context.getExternalFilesDir method, or null when the running platform
     * lacks it; initPaths uses it to choose between the platform path and a hand-built one.
     */
    private static Method getExternalFilesDirMethod;
    
    /** The paths to the internal, external, and download database files */
    public static String internalPath, externalPath, downloadPath;
    
    /** The server url to download from */
    private static String mDbUrl;
    
    private Context mContext;
    private String m_dbName;
    private int m_dbVersion;
    /**
     * Static, so the value is shared by every instance and persisted under INSTALL_KEY when the
     * constructor finishes.
     */
    private static int install;

	private StopsProvider mProvider;

	private MetroPerfernces preferences;

	private Resources res;
	
    static {
        // Runs once when the class loads, before any constructor, so initPaths can already see
        // whether getExternalFilesDir exists.
        initCompatability();
    }
	
	public MetroHelper(Context context, int dbVersion, StopsProvider provider, String url) {
		super(context, context.getResources().getString(R.string.db_name),
				null, dbVersion);
		
		// Paths must be set before the switch, because deleteDB, isDBIntact and copyDBtoPath all
		// read them.
		initPaths(context);
		
		// Assigned before the switch, since every branch calls setStatus, which dereferences
		// mProvider.
		mProvider = provider;
		mContext = context;
		preferences = new MetroPerfernces(mContext);
		res = mContext.getResources();
		
		m_dbName = res.getString(R.string.db_name);
		m_dbVersion = dbVersion;
		
		// Loaded before the switch, because the space checks and isDBIntact compare against
		// DB_MAX_SIZE.
		DB_MAX_SIZE = preferences.getDBSize();
		ZIP_MAX_SIZE = preferences.getZipSize();
		mDbUrl = url;
		
        int state = 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        install = settings.getInt(INSTALL_KEY, NOT_INSTALLED);
        
        String extStorStatus = Environment.getExternalStorageState();
        boolean canWriteExternal = false;
        boolean canReadExternal = false;
        if (Environment.MEDIA_MOUNTED.equals(extStorStatus)) {
            canWriteExternal = true;
            canReadExternal = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorStatus)) {
            canReadExternal = true;
        }
        

        switch (install) {
        	case NOT_INSTALLED:
				Log.v(TAG, "switch: NOT_INSTALLED");
				deleteDB(internalPath);
				if (canWriteExternal) deleteDB(externalPath);
	        	// External storage is used only below Honeycomb when it is writable and has room;
	        	// in every other case the database goes to internal storage.
	        	if (API_VERSION >= Build.VERSION_CODES.HONEYCOMB || !canWriteExternal || !hasEnoughExternalSpace()) {
	        		if (hasEnoughInternalSpace()) {
	        			try {
		        			// install is set before the copy, so a failed copy still records
		        			// INSTALL_INTERNAL and the next launch takes the internal branch,
		        			// where the missing or short file fails isDBIntact and is recopied.
		        			install = INSTALL_INTERNAL;
		        			copyDBtoPath(internalPath);
		        			setStatus(MetroHelper.STATUS_OK);
	        			}
	        			catch (IOException ex){
	        	    		Log.e(TAG, "IOException internal write: " + ex.getMessage());
	        				setStatus(MetroHelper.STATUS_WRITE_INTERNAL_FAIL);	        				
	        			}
	        			
	        		}
	        		else {
	        			setStatus(MetroHelper.STATUS_OUT_OF_ROOM);
	        			install = NOT_INSTALLED;
	        		}
	        	}
	        	else {
	        		Log.v(TAG, "writing to external storage");
	        		try {
		        		install = INSTALL_EXTERNAL;
		        		copyDBtoPath(externalPath);
		    			setStatus(MetroHelper.STATUS_OK);
	        		}
	        		catch (IOException ex) {
	    				setStatus(MetroHelper.STATUS_WRITE_EXTERNAL_FAIL);
	        		}
	        	}
	        	break;
            	
			case INSTALL_INTERNAL:
				Log.v(TAG, "switch: INSTALL_INTERNAL");
				// Short-circuit order matters: checkForUpgrade opens the file, so it runs only
				// after isDBIntact has confirmed that the file exists and is readable.
				if(isDBIntact(internalPath) && (!checkForUpgrade(internalPath))) {
					boolean dont_move = settings.getBoolean(DONT_ASK_KEY, false);
						// An intact internal copy triggers a move prompt only below Honeycomb,
						// with writable external space and no stored refusal under DONT_ASK_KEY.
						if(API_VERSION < Build.VERSION_CODES.HONEYCOMB && canWriteExternal && hasEnoughExternalSpace() && !dont_move) {
							setStatus(MetroHelper.STATUS_ASK_MOVE_EXTERNAL);
						}
					else setStatus(MetroHelper.STATUS_OK);
				}
				else {
					// Reported before the copy starts so the provider sees the replacement as in
					// progress, then sees the DOWNLOADING and UNPACKING states set inside
					// copyDBtoPath.
					setStatus(MetroHelper.STATUS_UPGRADING_OR_CORRUPTED);
					if(hasEnoughInternalSpace()) {
						try {
		    				install = INSTALL_INTERNAL;
		    				copyDBtoPath(internalPath);
		    				setStatus(MetroHelper.STATUS_OK);
						}
						catch(IOException ex) {
							setStatus(MetroHelper.STATUS_WRITE_INTERNAL_FAIL);
						}
					}
					else {
						state = MetroHelper.STATUS_OUT_OF_ROOM;
						install = NOT_INSTALLED;
						setStatus(state);
					}
				}
				break;
        
			case INSTALL_EXTERNAL:
        		Log.v(TAG, "switch: INSTALL_EXTERNAL");
        		// From Honeycomb on, an external install is not kept: the external file is deleted
        		// and the database is downloaded again into internal storage.
        		if (API_VERSION >= Build.VERSION_CODES.HONEYCOMB) {
        			setStatus(MetroHelper.STATUS_UPGRADING_OR_CORRUPTED);
        			//existing external storage, no longer valid
        			deleteDB(externalPath);
		        	try {
        				install = INSTALL_INTERNAL;
	        			copyDBtoPath(internalPath);
	        			setStatus(MetroHelper.STATUS_OK);
		        	}
		        	catch (IOException ex) {
						setStatus(MetroHelper.STATUS_WRITE_INTERNAL_FAIL);
		        	}
        		}
        		else if(!canReadExternal) {
    				// The provider receives this status first; if internal space suffices it is
    				// then replaced by the move-internal prompt.
    				setStatus(MetroHelper.STATUS_WRITE_EXTERNAL_UNAVAILABLE);
    		    	if (hasEnoughInternalSpace()) setStatus(MetroHelper.STATUS_ASK_MOVE_INTERNAL);			
    	    	}
        		else if(isDBIntact(internalPath) && (!checkForUpgrade(internalPath))) {
        			setStatus(MetroHelper.STATUS_OK);
        		}
        		else if (canWriteExternal){
	        		if (hasEnoughExternalSpace()) {
	        			setStatus(MetroHelper.STATUS_UPGRADING_OR_CORRUPTED);
	        			deleteDB(externalPath);
	        			try {
	        				// Reached only when the checked copy is missing, short, unreadable or
	        				// older than m_dbVersion, so a fresh download replaces it.
	        				copyDBtoPath(externalPath);
	            			setStatus(MetroHelper.STATUS_OK);
	        			}
					catch (IOException e) {
						setStatus(MetroHelper.STATUS_WRITE_EXTERNAL_FAIL);
						e.printStackTrace();
	        			}
	        		}
	        		else {
	        			state = MetroHelper.STATUS_OUT_OF_ROOM;
	        			install = NOT_INSTALLED;
	        			setStatus(state);
	        		}
	        	}
	        	else { 		
	        		setStatus(MetroHelper.STATUS_WRITE_EXTERNAL_UNAVAILABLE);
	            }
	        	break;
        }
        // Uses commit, which writes synchronously, so the install value is stored before the
        // constructor returns.
        settings.edit().putInt(INSTALL_KEY, install).commit();
	}

	private boolean hasEnoughInternalSpace() {

		long avilable = getAvailableInternalSpace();
		// Converts bytes to binary megabytes for display; for example, 52428800 available bytes
		// gives 50.0.
		megabytes_available = (double) avilable / 1048576;
		// Both values are in bytes; equal amounts count as enough.
		if (DB_MAX_SIZE <= avilable) {
			return true;
		}
		return false;
	}

	private long getAvailableInternalSpace() {
		StatFs stat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		// The cast to long comes before the multiplication to avoid int overflow; for example,
		// 600000 blocks of 4096 bytes is 2457600000, more than Integer.MAX_VALUE.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	private boolean hasEnoughExternalSpace() {

		long avilable = getAvailableExternalSpace();

		if (DB_MAX_SIZE <= avilable) {
			return true;
		}
		return false;
	}

	private void deleteDB(String path) {

		// externalPath may be null when the external files directory is unavailable, so a null
		// path is skipped.
		if (path == null)
			return;
		File file = new File(path);

		if (file.exists())
			file.delete();
	}

    private void initPaths(Context context) {
    	Resources appR = context.getResources();
        // The internal path is the platform database location for the configured database name.
        internalPath = context.getDatabasePath(appR.getString(R.string.db_name)).getAbsolutePath();
        
        if (getExternalFilesDirMethod != null) {
            // If we can get the method to support external storage, get the paths for it
            File extDir = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when external storage is not mounted, leaving both
            // external paths null.
            if (extDir == null) {
                // external storage is not available
            	externalPath = null;
                downloadPath = null;
            }
            else {
                externalPath = extDir.getAbsolutePath() + File.separator + appR.getString(R.string.db_name);
                downloadPath = extDir.getAbsolutePath() + File.separator;
            }
        }
        else {
        	// build the external storage paths manually for older API levels
        	downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
        			File.separator + "Android" + File.separator + "data" +
        			File.separator + context.getPackageName() +
        			File.separator + "files" + File.separator;
        	
        	// downloadPath ends with a separator, so this parent is the package directory; the
        	// mkdirs at the externalPath parent below then creates the files directory under it.
        	File parent = new File(downloadPath).getParentFile();
        	if (!parent.exists()) {
        		parent.mkdirs();
        	}

        	externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
        			File.separator + "Android" + File.separator + "data" +
        			File.separator + context.getPackageName() +
        			File.separator + "files" + File.separator +
        			appR.getString(R.string.db_name);

        	File file = new File(externalPath).getParentFile();
        	if (!file.exists()) {
        		file.mkdirs();
        	}
    	}
        
        Log.v(TAG, "internal: " + internalPath);
        Log.v(TAG, "external: " + externalPath);
        Log.v(TAG, "download: " + downloadPath);
    }
    
	private static void initCompatability() {
        try {
            // getExternalFilesDir is looked up by reflection so the class still loads on API
            // levels that lack it.
            getExternalFilesDirMethod = Context.class.getMethod("getExternalFilesDir", new Class[] {String.class});
        }
        catch (NoSuchMethodException nsme) {
            // Do nothing - if method not found, we're not on a high enough API level
            getExternalFilesDirMethod = null;
        }

	}

	// download the zipped DB and unpack it into the database directory
	private void copyDBtoPath(String path) throws IOException {

		Log.v(TAG, "starting db copy");

		// Open your zip file as a FileInputStream
		FileInputStream fin;

		// The zip is stored in the download directory under the configured zip file name.
		String zipPath = downloadPath + res.getString(R.string.db_zip_name);

		setStatus(MetroHelper.STATUS_DOWNLOADING);

		// Blocks until the whole response is on disk; an IOException here propagates, and callers
		// report it as a write failure.
		downloadDBFromServer(zipPath);
		setStatus(MetroHelper.STATUS_UNPACKING);

		fin = new FileInputStream(zipPath); // from server

		BufferedInputStream bis = new BufferedInputStream(fin);
		ZipInputStream zin = new ZipInputStream(bis);
		ZipEntry ze = null;

		byte[] buffer = new byte[1024];
		int length = 0;
		File file = null;

		String output_file_name = null;

		while ((ze = zin.getNextEntry()) != null) {
			Log.v("MetroHelper", "Unzipping " + ze.getName());

			// Each entry name is resolved inside the app's database directory, and internalPath is
			// updated to point at the file just written.
			output_file_name = resolveDatabaseFile(ze.getName())
					.getAbsolutePath();
			internalPath = output_file_name;

			Log.v("MetroHelper", "unzipping to: " + internalPath);
			Log.v("MetroHelper", "CheckSum " + ze.getCrc());
			file = new File(output_file_name);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			// Opening and closing creates the file through SQLite; the entry's raw bytes then
			// overwrite it.
			SQLiteDatabase tmp_db = SQLiteDatabase.openOrCreateDatabase(file,
					null);
			tmp_db.close();

			// Get the output stream to write from
			FileOutputStream fout = new FileOutputStream(output_file_name);

			DB_KB_READ = 0; // each new entry must start from 0
			while ((length = zin.read(buffer)) > 0) {
				fout.write(buffer, 0, length);
				DB_KB_READ += length;

			}

			fout.flush();
			fout.close();
			zin.closeEntry();

		}
		zin.close();
		Log.v("MetroHelper", "streams flushed");

		// Only the last unpacked entry is opened here; stamping it with m_dbVersion lets
		// checkForUpgrade return false for it on later launches.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(output_file_name,
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		db.setVersion(m_dbVersion);
		db.close();

		Log.v("MetroHelper", "version set");
		
		// The zip is removed only after a successful unpack and version stamp.
		deleteDB(zipPath);
	}

	private File resolveDatabaseFile(String entryName) throws IOException {
		File target = mContext.getDatabasePath(entryName);
		String baseDir = mContext.getDatabasePath(m_dbName).getParentFile()
				.getCanonicalPath() + File.separator;
		// The trailing separator on baseDir makes a sibling such as databases2/x fail the prefix
		// test; an entry like ../x, whose canonical path leaves the directory, is rejected with an
		// IOException.
		if (!target.getCanonicalPath().startsWith(baseDir)) {
			throw new IOException("Zip entry outside database directory: " + entryName);
		}
		return target;
	}

	private void downloadDBFromServer(String zipPath) throws IOException {

		URL url;
		try {
			url = new URL(mDbUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();

			// The response body is streamed through a 1024-byte buffer directly into the zip file
			// at zipPath.
			InputStream in = urlConnection.getInputStream();
			BufferedInputStream bufferIn = new BufferedInputStream(in);

			// The CRC32 is updated with every chunk as the bytes are written.
			Checksum checksum = new CRC32();

			// this is the downloaded file, we unzip it
			File file = new File(zipPath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}

			Log.v(TAG, "Path " + zipPath);

			FileOutputStream bufferFileOutStream = new FileOutputStream(zipPath);

			byte[] data = new byte[1024];
			int length = 0;
			MetroHelper.ZIP_KB_READ = 0;
			while ((length = bufferIn.read(data)) > 0) {
				bufferFileOutStream.write(data, 0, length);
				checksum.update(data, 0, length);
				MetroHelper.ZIP_KB_READ += length;
			}
			bufferFileOutStream.flush();
			bufferFileOutStream.close();
			bufferIn.close();
		} catch (IOException e) {
			// Rethrown unchanged so that copyDBtoPath and the constructor's catch blocks handle it
			// as a failed copy.
			throw e;
		}
	}

	private long getAvailableExternalSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/** The current status of the schedule database. */
	public static int status;

	/** The database is ready and all is well. */
	public static final int STATUS_OK = 0;

	/** The database zip is currently being downloaded. */
	public static final int STATUS_DOWNLOADING = 1;

	/** The downloaded database zip is currently being unpacked. */
	public static final int STATUS_UNPACKING = 2;

	/** The database is being upgraded or replaced because it is not intact. */
	public static final int STATUS_UPGRADING_OR_CORRUPTED = 3;

	/** The database could not be copied to external storage. */
	public static final int STATUS_WRITE_EXTERNAL_FAIL = 4;

	/** The database could not be copied to internal storage. */
	public static final int STATUS_WRITE_INTERNAL_FAIL = 5;

	/** There is not enough free space to store the database. */
	public static final int STATUS_OUT_OF_ROOM = 6;

	/** External storage is not available for writing. */
	public static final int STATUS_WRITE_EXTERNAL_UNAVAILABLE = 7;

	/**
	 * The database is on internal storage and could be moved to external
	 * storage, if the user agrees.
	 */
	public static final int STATUS_ASK_MOVE_EXTERNAL = 8;

	/**
	 * External storage is unavailable, but the database could be written to
	 * internal storage, if the user agrees.
	 */
	public static final int STATUS_ASK_MOVE_INTERNAL = 9;

	public static final int STATUS_DOWNLOAD_NOT_POSSIBLE = 10;

	public static final int STATUS_SCHEDULE_MANUAL_UPDATE = 11;

	public static final int STATUS_SCHEDULE_MANUAL_YES = 12;

	public static final int STATUS_UNINITIALIZED = -1;

	/**
	 * Sets the status of the database copy and reports it to the content
	 * provider.
	 * 
	 * @param stat
	 *            the new status.
	 */
	private void setStatus(int stat) {
		// status is static, so the latest value can be read without an instance; every change also
		// reaches the provider.
		status = stat;
		sendStatus();
	}

	/** Reports the current status to the provider. */
	private void sendStatus() {
		Log.v(TAG, "DBManager sendStatus: " + status);
		mProvider.updateScheduleDbStatus(status);
	}

	private boolean isDBIntact(String path) {
		File file = new File(path);
		if(file.exists()) {
			Log.v(TAG, "isDBIntact: file exists");
			// A file shorter than DB_MAX_SIZE bytes fails at once without being opened.
			if(file.length() >= DB_MAX_SIZE) {
				boolean isDbIntact = false;
				SQLiteDatabase testDB = null;
	    	    Cursor c = null;
	    	    try {
	    	    	// Opened read-only; any exception while opening or querying leaves isDbIntact
	    	    	// false, so an unreadable file counts as not intact.
	    	    	testDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	    	    	c = testDB.rawQuery("SELECT COUNT(*) from stops", null);
	        		if(c.moveToFirst()) {
	       				if(c.getString(0).equals("ok")) {
	       					Log.v(TAG, "isDBIntact: true");
	       				}
	       				else c.close();
	       				// a readable stops table counts as intact
	       				isDbIntact = true;
	       			}
	        		else c.close();
	       		}
	            catch(SQLiteDatabaseCorruptException ex)
	            {
	            	Log.e(TAG, "SQLiteDatabaseCorruptException: " + ex.getMessage());
	            }
	       		catch(Exception ex){
	       			Log.e(TAG, "Exception: " + ex.getMessage());
	       		}
	       		finally {
	       			if (testDB != null) testDB.close();
	       		}
	    	    // True only when the stops count query returned a row.
	    	    if (isDbIntact) return true;
			}
			Log.v(TAG, "isDBIntact: file length: " + file.length() + " should be: " + DB_MAX_SIZE);
		}
		Log.v(TAG, "isDBIntact: false");
		return false;
	}
	
	/**
	 * Returns true when the stored version is below the expected one; for example, stored 3 with
	 * m_dbVersion 4 gives true and leads to a recopy.
	 */
	private boolean checkForUpgrade(String path) {
		
		// The caller must ensure the file exists and opens, which the constructor does by calling
		// isDBIntact first.
		SQLiteDatabase testDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		int currentVer = testDB.getVersion();
		testDB.close();
		if(currentVer < m_dbVersion) return true;
		else return false;
	}
	
	/**
	 * Empty because the database content comes only from the downloaded zip, not from SQL run
	 * here.
	 */
	@Override
    public void onCreate(SQLiteDatabase _db) {
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
    }
    
    @Override
	public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    	// disableWriteAheadLogging exists from Jelly Bean on, so the call is guarded by that
    	// level.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) db.disableWriteAheadLogging();
    }
}
