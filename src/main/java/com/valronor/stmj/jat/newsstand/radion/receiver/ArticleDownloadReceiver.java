/*
 * Forwards article download broadcasts to one registered listener. For either of the two accepted
 * actions, onReceive reads the serialized DownloadInfo extra, stamps it with the action it arrived
 * under and passes it to onArticleDownload. Both actions take the same path, so the listener tells
 * them apart only by the stamped action.
 */
package com.valronor.stmj.jat.newsstand.radion.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.radion.download.manager.bean.DownloadInfo;

public class ArticleDownloadReceiver extends BroadcastReceiver {

    /**
     * Stays null until setDownloadStatusChangeListener is called; while it is null, broadcasts are
     * dropped, not queued.
     */
    private OnDownloadStatusChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        DownloadInfo downloadInfo;
        // Matching ignores case, so an action differing only in letter case still takes this
        // branch.
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.radion.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO")) {
            downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener != null && downloadInfo != null) {
                // The callback is shared, and this stamp is the only record of which broadcast
                // produced the info.
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.radion.intent.action.GET_DOWNLOADED_ARTICLE_STATUS")) {
            downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener != null && downloadInfo != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onArticleDownload(downloadInfo);
            }
        }
    }

    public void setDownloadStatusChangeListener(OnDownloadStatusChangeListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadStatusChangeListener {
        void onArticleDownload(DownloadInfo downloadInfo);
    }
}
