/*
 * Routes download broadcasts to one listener by intent action. The DownloadInfo extra is read once
 * up front, and each path stamps it with its action before calling back. Details broadcasts go to
 * onDownloadInfoUpdated. Receiver broadcasts are split by status into cancel or completed. The
 * downloading broadcast updates the badge with the pending count.
 */
package com.valronor.stmj.jat.newsstand.radion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.radion.download.manager.bean.DownloadInfo;

public class DownloadActionChangeReceiver extends BroadcastReceiver {

    private OnDownloadActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Read before the action check, so a missing extra stops every action, including the badge
        // action whose callback never uses the info.
        DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
        if (downloadInfo == null) {
            return;
        }
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.radion.ACTION_DOWNLOAD_DETAILS")) {
            // With no listener set, a broadcast is dropped, not queued.
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onDownloadInfoUpdated(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.radion.ACTION_DOWNLOADINGRECEIVER")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // status 45 marks a cancelled download
                if (downloadInfo.getDownloadStatus() == 45) {
                    listener.onDownloadCancel(downloadInfo);
                } else {
                    listener.onDownloadCompleted(downloadInfo);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.radion.downloadingbroadcast")) {
            if (listener != null) {
                // The badge callback does not receive the info, so this stamp only changes the
                // object that was read from the extra.
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // A missing count extra is passed on as 0.
                listener.onDownloadingUpdateBadge(intent.getIntExtra("extra_total_pending_download_count", 0));
            }
        }
    }

    public void setDownloadActionChangeListener(OnDownloadActionListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadActionListener {
        void onDownloadInfoUpdated(DownloadInfo downloadInfo);

        void onDownloadCompleted(DownloadInfo downloadInfo);

        void onDownloadCancel(DownloadInfo downloadInfo);

        void onDownloadingUpdateBadge(int pendingDownloadCount);
    }
}
