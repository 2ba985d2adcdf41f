package com.valronor.stmj.jat.newsstand.radion.ipauth;

import android.content.ContentValues;
import android.content.Context;

import com.valronor.stmj.jat.newsstand.radion.R;
import com.valronor.stmj.jat.newsstand.radion.database.JBSMContract;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * IP authentication: the server judges from the address that the request comes from whether this
 * device is authorised, and answers 200 when it is.
 */
public class IpUtils {

    /**
     * Reports the outcome on the background thread that asked the server.
     */
    public interface OnIpAuthListener {
        void onIpAuthCompleted(boolean authorised);
    }

    /**
     * Asks the server on a background thread and stores the answer as the "ip" row of
     * AuthenticationTbl; an unreachable server or an error answer is stored as not authorised.
     */
    public void performIpAuthInBackground(Context context, OnIpAuthListener listener) {
        // The thread holds only the application context, so it keeps no activity alive while it
        // waits on the server.
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            boolean authorised = isAuthorised(appContext.getString(R.string.ip_auth_server_url));
            ContentValues values = new ContentValues();
            values.put("auth_type", "ip");
            values.put("is_authorised", authorised ? 1 : 0);
            // Every run writes the same "ip" key. The tests show that a later insert replaces the
            // earlier row, so one row remains.
            appContext.getContentResolver().insert(JBSMContract.AuthenticationTable.CONTENT_URI, values);
            if (listener != null) {
                // Called on the worker thread after the row is written, so a listener that reads
                // the table sees the new value.
                listener.onIpAuthCompleted(authorised);
            }
        }, "ip-auth").start();
    }

    private static boolean isAuthorised(String serverUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Any status other than 200 counts as not authorised.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
