/*
 * Drives the connectivity receiver through openApp, setOnline and sendConnectivityBroadcast. It
 * reads the outcome from the network-dialog flag in jbsm_preferences and from the app's
 * network-available state. The first test shows that the first broadcast after registration is
 * skipped, so scenarios send two. The other tests cover going online, running in the background
 * and a broadcast without extras.
 */
package com.valronor.stmj.jat.newsstand.radion.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.radion.AppTestCase;
import com.valronor.stmj.jat.newsstand.radion.database.JBSMContract;
import com.valronor.stmj.jat.newsstand.radion.providers.JBSMSharedPreference;

import org.junit.Test;

public class NetworkChangeReceiverTest extends AppTestCase {

    /**
     * Reads the flag straight from the preferences file, which gives false when the flag was never
     * written.
     */
    private static boolean networkDialogRequired() {
        return app().getSharedPreferences("jbsm_preferences", Context.MODE_PRIVATE)
                .getBoolean("required_to_display_network_dialog_on_download", false);
    }

    @Test
    public void goingOfflineAfterTheRegistrationBroadcastAsksForTheNetworkDialog() {
        openApp();
        app().setNetworkAvailable(true);
        setOnline(false);

        sendConnectivityBroadcast();
        assertFalse("the registration broadcast is skipped", networkDialogRequired());
        assertTrue(app().isNetworkAvailable());

        sendConnectivityBroadcast();
        assertTrue(networkDialogRequired());
        assertFalse(app().isNetworkAvailable());
    }

    @Test
    public void onlineWithoutStoragePermissionOnlyUpdatesTheFlags() throws InterruptedException {
        openApp();
        JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(app(), true);
        setOnline(true);

        sendConnectivityBroadcast();
        sendConnectivityBroadcast();

        assertFalse(networkDialogRequired());
        assertTrue(app().isNetworkAvailable());
        // Gives any IP authentication started by the receiver time to write a row before the table
        // is checked to be empty.
        Thread.sleep(300);
        assertEquals("no IP auth started", 0, count(JBSMContract.AuthenticationTable.CONTENT_URI, null));
    }

    @Test
    public void inBackgroundOrWithoutExtrasNothingChanges() {
        setOnline(false);
        sendConnectivityBroadcast();
        sendConnectivityBroadcast();
        assertFalse("app in background", networkDialogRequired());

        openApp();
        // A bare CONNECTIVITY_ACTION without extras; the flag must stay false after it is
        // delivered.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("broadcast without extras", networkDialogRequired());

        sendConnectivityBroadcast();
        assertTrue(networkDialogRequired());
    }
}
