/*
 * Process-wide singleton that reacts to connectivity broadcasts while the app is in the
 * foreground. Each such broadcast records whether the network is up, in shared preferences and on
 * the application object. When the network is up and external storage permission is granted, it
 * also starts background IP authentication and the network work in AppUtils.
 * setBroadcastRegisterEvent(true) makes the next broadcast skip all of this and clear the flag.
 */
package com.valronor.stmj.jat.newsstand.radion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.radion.app.ApplicationLifecycleHandler;
import com.valronor.stmj.jat.newsstand.radion.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.radion.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.radion.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.radion.utils.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile NetworkChangeReceiver ourInstance;
    /**
     * When true, the next onReceive skips network handling and resets this to false, so it
     * suppresses at most one broadcast.
     */
    private boolean isBroadcastRegisterEvent = false;

    private NetworkChangeReceiver() {
        // The constructor is private, so once the singleton exists this only stops a second
        // construction by reflection.
        if (ourInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static NetworkChangeReceiver getInstance() {
        if (ourInstance == null) {
            synchronized (NetworkChangeReceiver.class) {
                // Checked again under the lock because two threads can both see null outside it;
                // only the first thread to take the lock creates the instance.
                if (ourInstance == null) {
                    ourInstance = new NetworkChangeReceiver();
                }
            }
        }
        return ourInstance;
    }

    private boolean isBroadcastRegisterEvent() {
        return isBroadcastRegisterEvent;
    }

    private void performOperationsBasedOnNetworkAvailability(Context context) {
        JBSMApplication application = (JBSMApplication) context.getApplicationContext();
        // Offline: a network dialog is flagged for the next download, the app is marked offline,
        // and nothing else runs.
        if (!AppUtils.checkNetwork(context.getApplicationContext())) {
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, true);
            application.setNetworkAvailable(false);
            return;
        }
        JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, false);
        application.setNetworkAvailable(true);

        // The network is already marked available here; missing permission skips only the IP
        // authentication and network operations.
        if (!AppUtils.isPermissionGrantedForExternalStorage(context.getApplicationContext())) {
            return;
        }

        IpUtils ipUtils = new IpUtils();
        ipUtils.performIpAuthInBackground(context.getApplicationContext(), null);
        AppUtils.handleNetworkOperations(context.getApplicationContext());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null && !isBroadcastRegisterEvent() && ApplicationLifecycleHandler.INSTANCE.isAppInForeground()) {
            performOperationsBasedOnNetworkAvailability(context);
        } else {
            // Broadcasts without extras, or those arriving in the background, also come here and
            // clear a pending skip flag.
            setBroadcastRegisterEvent(false);
        }
    }

    public void setBroadcastRegisterEvent(boolean broadcastRegisterEvent) {
        isBroadcastRegisterEvent = broadcastRegisterEvent;
    }
}
