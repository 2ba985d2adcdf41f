/*
 * Helpers for network checks, the storage permission and the download queue.
 * handleNetworkOperations reads the unfinished rows of both download tables through the content
 * resolver on the calling thread, then hands them to background threads. Each thread streams a URL
 * into a file in the app's external files directory, marks its row finished and broadcasts a
 * DownloadInfo that carries the finished status.
 */
package com.valronor.stmj.jat.newsstand.radion.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valronor.stmj.jat.newsstand.radion.database.JBSMContract;
import com.valronor.stmj.jat.newsstand.radion.download.manager.bean.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AppUtils {

    /**
     * Status of a download queue row whose file is fetched; any other status is still queued.
     */
    public static final int DOWNLOAD_STATUS_FINISHED = 8;

    private AppUtils() {
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, the same as a network that exists
        // but is not yet connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isPermissionGrantedForExternalStorage(Context context) {
        // Reports the current grant, so a permission the user has not granted or has revoked gives
        // false.
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resumes the download queue: sequential_download rows one after another on one thread, each
     * parallel_download row on a thread of its own.
     */
    public static void handleNetworkOperations(Context context) {
        Context appContext = context.getApplicationContext();
        Uri sequentialTable = JBSMContract.SequentialDownloadTable.CONTENT_URI;
        // The query runs here, before any thread starts, so the rows are a snapshot taken on the
        // caller's thread. Rows queued later wait for the next call.
        List<ContentValues> sequentialRows = getQueuedDownloads(appContext, sequentialTable);
        // One thread for the whole table keeps the fetches in download_id order; each starts only
        // after the previous one finishes or fails.
        new Thread(() -> {
            for (ContentValues row : sequentialRows) {
                download(appContext, sequentialTable, row);
            }
        }, "sequential-download").start();

        Uri parallelTable = JBSMContract.ParallelDownloadTable.CONTENT_URI;
        for (ContentValues row : getQueuedDownloads(appContext, parallelTable)) {
            // Each row gets its own thread, so there are as many threads as queued rows and the
            // order in which they finish is not fixed.
            new Thread(() -> download(appContext, parallelTable, row), "parallel-download").start();
        }
    }

    private static List<ContentValues> getQueuedDownloads(Context context, Uri table) {
        List<ContentValues> rows = new ArrayList<>();
        // IS NOT, unlike !=, treats a NULL status as different from 8, so rows without a status
        // are queued too. The text argument "8" is compared as a number because of the column's
        // INTEGER affinity. Ordering by download_id gives the sequential thread its order.
        try (Cursor cursor = context.getContentResolver().query(table, null, "status IS NOT ?",
                new String[]{String.valueOf(DOWNLOAD_STATUS_FINISHED)}, "download_id")) {
            // A null cursor, which the resolver returns when no provider answers, yields an empty
            // list.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Fetches the row's URL into its file, marks the row finished and broadcasts the completion; a
     * failed fetch leaves the row queued for the next time the network comes back.
     */
    private static void download(Context context, Uri table, ContentValues row) {
        try {
            // A row whose file_name is "a.pdf" is written to a.pdf directly inside that directory;
            // FileOutputStream overwrites any existing file of that name.
            fetch(row.getAsString("url"), new File(context.getExternalFilesDir(null), row.getAsString("file_name")));
        } catch (IOException e) {
            // The row keeps its unfinished status, so the next call to handleNetworkOperations
            // picks it up again; no broadcast is sent for the failure.
            return;
        }
        ContentValues finished = new ContentValues();
        finished.put("status", DOWNLOAD_STATUS_FINISHED);
        // Only this row changes, matched by its id, which is read back as text from the copied
        // values.
        context.getContentResolver().update(table, finished, "download_id = ?",
                new String[]{row.getAsString("download_id")});

        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadStatus(DOWNLOAD_STATUS_FINISHED);
        // Sent after the update, so a receiver that recounts the queue already sees this row as
        // finished. The info carries only the status and leaves the action field unset.
        context.sendBroadcast(new Intent("com.valronor.stmj.jat.newsstand.radion.ACTION_DOWNLOADINGRECEIVER")
                .putExtra("extra_download_info", downloadInfo));
    }

    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int responseCode = connection.getResponseCode();
            // Any status other than 200 becomes an IOException, so download leaves the row queued.
            // getResponseCode itself throws IOException when the server cannot be reached.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " for " + url);
            }
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                // Copies in 8192-byte chunks so a large file is never held whole in memory; read
                // returns -1 only at the end of the stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
