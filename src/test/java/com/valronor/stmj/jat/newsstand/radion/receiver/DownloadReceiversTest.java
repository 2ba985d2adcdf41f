/*
 * Tests two download receivers by sending intents that carry a DownloadInfo extra and checking the
 * strings their listeners add to the shared calls list. ArticleDownloadReceiver is registered for
 * two article actions and reports each hit with its action. The other receiver is expected to
 * produce cancelled, completed, updated or badge calls, chosen by the action, the download status
 * and a pending-count extra. Each send drains the main looper, so every listener call has already
 * happened when the assertions run.
 */
package com.valronor.stmj.jat.newsstand.radion.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.radion.AppTestCase;
import com.valronor.stmj.jat.newsstand.radion.download.manager.bean.DownloadInfo;

import org.junit.Test;

import java.util.List;

public class DownloadReceiversTest extends AppTestCase {

    private static final String ARTICLE_MEDIA_INFO =
            "com.valronor.stmj.jat.newsstand.radion.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO";
    private static final String ARTICLE_STATUS =
            "com.valronor.stmj.jat.newsstand.radion.intent.action.GET_DOWNLOADED_ARTICLE_STATUS";
    private static final String DOWNLOAD_DETAILS = "com.valronor.stmj.jat.newsstand.radion.ACTION_DOWNLOAD_DETAILS";
    private static final String DOWNLOADING_RECEIVER = "com.valronor.stmj.jat.newsstand.radion.ACTION_DOWNLOADINGRECEIVER";
    private static final String DOWNLOADING_BROADCAST = "com.valronor.stmj.jat.newsstand.radion.downloadingbroadcast";
    private static final String OTHER = "com.valronor.stmj.jat.newsstand.radion.OTHER";

    /**
     * Builds an intent whose only extra is a DownloadInfo holding just the given status, under the
     * key the receivers read. Tests that need no such extra use a bare Intent instead.
     */
    private static Intent broadcast(String action, int downloadStatus) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadStatus(downloadStatus);
        return new Intent(action).putExtra("extra_download_info", downloadInfo);
    }

    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        // Robolectric queues the broadcast on the main looper, and idling it runs onReceive before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ArticleDownloadReceiver registerArticleDownloadReceiver() {
        ArticleDownloadReceiver receiver = new ArticleDownloadReceiver();
        receiver.setDownloadStatusChangeListener(info -> calls.add("article " + info.getDownloadIntentFilterAction()));
        IntentFilter filter = new IntentFilter(ARTICLE_MEDIA_INFO);
        filter.addAction(ARTICLE_STATUS);
        app().registerReceiver(receiver, filter);
        return receiver;
    }

    @Test
    public void articleDownloadReachesTheListenerWithItsAction() {
        registerArticleDownloadReceiver();

        send(broadcast(ARTICLE_MEDIA_INFO, 1));

        assertEquals(List.of("article " + ARTICLE_MEDIA_INFO), calls);
    }

    @Test
    public void articleDownloadReceiverMatchesEitherActionInAnyCaseAndNeedsExtraAndListener() {
        ArticleDownloadReceiver receiver = registerArticleDownloadReceiver();

        // The receiver is called directly rather than through the filter, so the lower-case action
        // reaches it. The assertion expects it to match ignoring case and to report the lower-case
        // action to the listener.
        receiver.onReceive(app(), broadcast(ARTICLE_STATUS.toLowerCase(), 1));
        // This intent has no DownloadInfo extra, and the later one is sent after the listener is
        // set to null; the assertion expects neither to add a call.
        send(new Intent(ARTICLE_STATUS));
        receiver.setDownloadStatusChangeListener(null);
        send(broadcast(ARTICLE_STATUS, 1));

        assertEquals(List.of("article " + ARTICLE_STATUS.toLowerCase()), calls);
    }

    @Test
    public void downloadDetailsReachOnDownloadInfoUpdated() {
        registerDownloadActionChangeReceiver(DOWNLOAD_DETAILS, DOWNLOADING_RECEIVER, DOWNLOADING_BROADCAST, OTHER);

        send(broadcast(DOWNLOAD_DETAILS, 1));

        assertEquals(List.of("updated " + DOWNLOAD_DETAILS), calls);
    }

    @Test
    public void downloadActionChangeReceiverRoutesEachAction() {
        registerDownloadActionChangeReceiver(DOWNLOAD_DETAILS, DOWNLOADING_RECEIVER, DOWNLOADING_BROADCAST, OTHER);

        // Expected routing: status 45 gives cancelled and status 8 gives completed. A
        // pending-count extra of 3 gives badge 3, and no such extra gives badge 0. OTHER with
        // status 1 adds nothing, and neither does a broadcast without the DownloadInfo extra.
        send(broadcast(DOWNLOADING_RECEIVER, 45));
        send(broadcast(DOWNLOADING_RECEIVER, 8));
        send(broadcast(DOWNLOADING_BROADCAST, 0).putExtra("extra_total_pending_download_count", 3));
        send(broadcast(DOWNLOADING_BROADCAST, 0));
        send(broadcast(OTHER, 1));
        send(new Intent(DOWNLOADING_BROADCAST).putExtra("extra_total_pending_download_count", 5));

        assertEquals(List.of("cancelled 45", "completed 8", "badge 3", "badge 0"), calls);
    }
}
