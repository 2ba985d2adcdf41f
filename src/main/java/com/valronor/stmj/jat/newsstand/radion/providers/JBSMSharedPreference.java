/*
 * Writes the app's settings to one private preferences file through a single enum instance. The
 * only value stored is whether a network dialog should be shown when a download starts.
 */
package com.valronor.stmj.jat.newsstand.radion.providers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public enum JBSMSharedPreference {
    INSTANCE;

    private static final String PREFERENCES_NAME = "jbsm_preferences";
    private static final String KEY_REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD =
            "required_to_display_network_dialog_on_download";

    public void setRequiredToDisplayNetworkDialogOnDownload(Context context, boolean required) {
        SharedPreferences preferences =
                context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply updates memory at once and writes the file on a background thread, so the caller
        // is not blocked and a write error is not reported.
        preferences.edit().putBoolean(KEY_REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD, required).apply();
    }
}
