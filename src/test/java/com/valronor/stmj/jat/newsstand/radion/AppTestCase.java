package com.valronor.stmj.jat.newsstand.radion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.radion.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.radion.database.DBHelper;
import com.valronor.stmj.jat.newsstand.radion.download.manager.bean.DownloadInfo;
import com.valronor.stmj.jat.newsstand.radion.receiver.DownloadActionChangeReceiver;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Boots the app from its manifest and drives it as a user and the system would. Robolectric keeps
 * static fields from one test to the next, where Android would start a new process: after each
 * test, the app is closed and the database singleton dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static because openApp is static. closeAppAndDatabase resets it after every test.
     */
    private static ActivityController<Activity> openActivity;

    /** What the listeners of the test's receivers were told, one line a callback. */
    protected final List<String> calls = new ArrayList<>();

    @After
    public void closeAppAndDatabase() throws ReflectiveOperationException {
        if (openActivity != null) {
            // Stopping the activity brings ApplicationLifecycleHandler.INSTANCE back to zero
            // started activities. That enum keeps its count across tests.
            openActivity.pause().stop().destroy();
            openActivity = null;
        }
        // The singleton would otherwise carry the previous test's open database into the next
        // test. Reflection is needed because the field is private.
        Field instance = DBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        DBHelper dbHelper = (DBHelper) instance.get(null);
        if (dbHelper != null) {
            dbHelper.close();
            instance.set(null, null);
        }
    }

    public static JBSMApplication app() {
        return (JBSMApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The user opens the app: one activity is started, until the test ends.
     */
    public static void openApp() {
        openActivity = Robolectric.buildActivity(Activity.class).setup();
    }

    public static void setOnline(boolean online) {
        // A null active network is what AppUtils.checkNetwork reads as offline.
        NetworkInfo network = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    public static void grantStoragePermission() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void sendConnectivityBroadcast() {
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        // Receivers run on the main looper, which Robolectric leaves paused. Idling it delivers
        // the broadcast before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the app online with the storage permission and sends the registration broadcast, then
     * the broadcast that acts.
     */
    public static void openAppAndReconnect() {
        openApp();
        setOnline(true);
        grantStoragePermission();
        // The first broadcast stands in for the sticky one that is skipped after registration.
        // Only this second one is handled.
        sendConnectivityBroadcast();
        sendConnectivityBroadcast();
    }

    /**
     * Runs the main looper until the condition holds, for work done on background threads.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
            // Idling between polls lets broadcasts and inserts made on background threads reach
            // main-looper receivers.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static int count(Uri uri, String selection, String... selectionArgs) {
        try (Cursor cursor = app().getContentResolver().query(uri, null, selection, selectionArgs, null)) {
            // Throws NullPointerException when the provider answers null, as it does for an
            // unknown URI.
            return cursor.getCount();
        }
    }

    /**
     * Registers a DownloadActionChangeReceiver for these actions, as the app's screens do, with a
     * listener that records each callback in {@link #calls}.
     */
    protected void registerDownloadActionChangeReceiver(String... actions) {
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        receiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
            @Override
            public void onDownloadInfoUpdated(DownloadInfo info) {
                calls.add("updated " + info.getDownloadIntentFilterAction());
            }

            @Override
            public void onDownloadCompleted(DownloadInfo info) {
                calls.add("completed " + info.getDownloadStatus());
            }

            @Override
            public void onDownloadCancel(DownloadInfo info) {
                calls.add("cancelled " + info.getDownloadStatus());
            }

            @Override
            public void onDownloadingUpdateBadge(int pendingDownloadCount) {
                calls.add("badge " + pendingDownloadCount);
            }
        });
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        app().registerReceiver(receiver, filter);
    }
}
