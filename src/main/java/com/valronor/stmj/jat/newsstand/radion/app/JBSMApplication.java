/*
 * Starts the app's process-wide listeners when the application is created: the foreground tracker
 * for activity lifecycle events and the shared network-change receiver for connectivity
 * broadcasts. It also holds a network-availability flag behind a getter and setter.
 */
package com.valronor.stmj.jat.newsstand.radion.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.stmj.jat.newsstand.radion.receiver.NetworkChangeReceiver;

public class JBSMApplication extends Application {

    /**
     * Volatile, so a value written on one thread is seen by reads on other threads without
     * locking.
     */
    private volatile boolean networkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ApplicationLifecycleHandler.INSTANCE);
        // The sticky broadcast delivered on registration is skipped once.
        NetworkChangeReceiver networkChangeReceiver = NetworkChangeReceiver.getInstance();
        // This must come before registerReceiver, because the sticky broadcast can arrive as part
        // of the registration itself.
        networkChangeReceiver.setBroadcastRegisterEvent(true);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }
}
