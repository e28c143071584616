/*
 * Downloads a zip of static content from a server URL, extracts its entries into a staticcontent
 * directory under external storage, and records the server's data version in MetroPerfernces. The
 * four-argument constructor runs the whole chain: getDownloadPath sets the shared externalPath,
 * the version check decides whether to fetch, then copyDBtoPath downloads, unzips and deletes the
 * zip. The URL, the zip name, the target path and the byte counters are static, so every instance
 * shares them and the most recent construction overwrites them. getDownloadPath must run before
 * the copy, because every path is built from externalPath.
 */
package com.fenralor.providers;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenralor.prefernces.MetroPerfernces;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadStaticData {
    private static String TAG = "DownloadStaticData";
    private static String DOWNLOAD_URL;
    private static String ZIP_FILE_NAME;
    /**
     * Set by getDownloadPath and read by the download, unzip and exist checks.
     */
    public static String externalPath;
    private Context mContext;
    /**
     * Byte count of the most recently extracted entry; it is reset for each entry.
     */
    private static int DATA_KB_READ;
    /**
     * Byte count of the whole downloaded zip.
     */
    private static int ZIP_KB_READ;

    public DownloadStaticData(Context context) {
        mContext = context;
    }

    public DownloadStaticData(String serverUrlPath, String zipFileName, Context context, int server_static_data_version) {
        ZIP_FILE_NAME = zipFileName;
        DOWNLOAD_URL = serverUrlPath;
        this.mContext = context;
        getDownloadPath(mContext);
        MetroPerfernces metroPerfernces = new MetroPerfernces(mContext);
        Log.d(TAG, "server static data version:" + server_static_data_version);

        // Any difference triggers a fetch, whether the server version is higher or lower. For
        // example, stored 9 with server 10 downloads, while server 9 skips.
        if (server_static_data_version != metroPerfernces.getStaticDataVersion()) {
            try {
                Log.d(TAG, " download static data");
                copyDBtoPath(externalPath);
                // Reached only when download and extraction finish without an IOException. A
                // failed attempt leaves the old version stored, so the next construction tries
                // again.
                metroPerfernces.setStaticDataVersion(server_static_data_version);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams the URL's response body in 1024-byte chunks into the file at path, creating the
     * parent directory first and updating a CRC32 per chunk. The IOException is logged and
     * rethrown so the constructor skips the version update.
     */
    private void downloadDBFromServer(String path) throws IOException {

        try {
            URL url = new URL(DOWNLOAD_URL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream inStream = connection.getInputStream();

            BufferedInputStream bufin = new BufferedInputStream(inStream);

            Checksum checksum = new CRC32();
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            Log.d(TAG, "Path " + path);
            OutputStream output = new FileOutputStream(path);
            byte data[] = new byte[1024];
            int count;
            ZIP_KB_READ = 0;
            while ((count = bufin.read(data)) > 0) {
                // writing data to file
                output.write(data, 0, count);

                checksum.update(data, 0, count);
                ZIP_KB_READ += count;
            }
            // flushing output
            output.flush();
            // closing streams
            output.close();
            bufin.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void copyDBtoPath(String outFileName) throws IOException {
        Log.v(TAG, "starting db copy");

        // The zip sits inside externalPath. Because the download creates its parent directory,
        // externalPath exists before any entry is written.
        String downloadedZipPath = externalPath + File.separator + ZIP_FILE_NAME;
        downloadDBFromServer(downloadedZipPath);
        FileInputStream fileInputStream = new FileInputStream(downloadedZipPath);
        BufferedInputStream bis = new BufferedInputStream(fileInputStream);
        ZipInputStream zis = new ZipInputStream(bis);

        ZipEntry ze;

        while ((ze = zis.getNextEntry()) != null) {
            String fileName = ze.getName();
            Log.d(TAG, "Unzipping" + ze.getName());

            Log.d(TAG, "unzipping: " + externalPath);
            Log.d(TAG, "CheckSum" + ze.getCrc());
            File file = new File(externalPath);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // skip entries that would be written outside the target directory
            String targetDir = new File(externalPath).getCanonicalPath() + File.separator;
            // For example, an entry named ../x.db resolves to the parent of staticcontent, which
            // does not start with targetDir, so it is skipped. An entry named stops.txt resolves
            // inside and is written.
            if (!new File(externalPath + File.separator + fileName).getCanonicalPath().startsWith(targetDir)) {
                zis.closeEntry();
                continue;
            }

            // Each entry keeps its own name and overwrites any existing file with that name.
            OutputStream output = new FileOutputStream(externalPath + File.separator + fileName);
            byte data[] = new byte[1024];
            int count;
            DATA_KB_READ = 0;
            while ((count = zis.read(data)) > 0) {
                // writing data to file
                output.write(data, 0, count);

                DATA_KB_READ += count;
            }
            output.flush();
            output.close();
            zis.closeEntry();
        }

        zis.close();
        // Runs only after every entry was processed, so an exception thrown earlier leaves the zip
        // on disk.
        deleteDB(downloadedZipPath);
    }

    /**
     * A null path does nothing, and a missing file is ignored. The delete result is not checked.
     */
    private void deleteDB(String downloadedZipPath) {
        if (downloadedZipPath == null) {
            return;
        }
        File file = new File(downloadedZipPath);

        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Static: it overwrites the shared externalPath for all instances. Only the parent (the
     * package directory under Android/data) is created here, not staticcontent itself.
     */
    public static String getDownloadPath(Context context) {
        // For example: <external storage>/Android/data/com.fenralor/staticcontent.
        externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator +
                "data" + File.separator + context.getPackageName() + File.separator + "staticcontent";

        File file = new File(externalPath);

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return externalPath;
    }

    /**
     * Checks the staticcontent directory path, not an extracted file.
     */
    private boolean isFileExist() {
        File file = new File(externalPath);
        return file.exists();
    }
}
