/*
 * Checks that reconnecting downloads every row queued in the sequential and parallel download
 * tables. A local HTTP server on a free port serves known bytes under /files/. Each test inserts
 * rows with status 0, reopens the app with openAppAndReconnect and waits for completion calls. It
 * then compares the saved files in the external files directory and counts the rows whose status
 * became DOWNLOAD_STATUS_FINISHED.
 */
package com.valronor.stmj.jat.newsstand.radion.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.radion.AppTestCase;
import com.valronor.stmj.jat.newsstand.radion.database.JBSMContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class AppUtilsTest extends AppTestCase {

    private static final Uri SEQUENTIAL = JBSMContract.SequentialDownloadTable.CONTENT_URI;
    private static final Uri PARALLEL = JBSMContract.ParallelDownloadTable.CONTENT_URI;

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Serves "content of <path>" for each path under /files/, 404 elsewhere.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            byte[] body = ("content of " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();

        // Only the downloading-receiver action is registered, so each finished download is
        // expected to appear in calls as one completed entry.
        registerDownloadActionChangeReceiver("com.valronor.stmj.jat.newsstand.radion.ACTION_DOWNLOADINGRECEIVER");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void queue(Uri table, String url, String fileName) {
        ContentValues row = new ContentValues();
        row.put("url", url);
        row.put("file_name", fileName);
        // Status 0 marks the row as queued, and the failure test counts rows still at 0.
        row.put("status", 0);
        app().getContentResolver().insert(table, row);
    }

    private static int finishedRows(Uri table) {
        return count(table, "status = ?", String.valueOf(AppUtils.DOWNLOAD_STATUS_FINISHED));
    }

    @Test
    public void reconnectingDownloadsEveryQueuedFile() throws Exception {
        queue(SEQUENTIAL, url("/files/s1"), "s1.pdf");
        queue(SEQUENTIAL, url("/files/s2"), "s2.pdf");
        queue(PARALLEL, url("/files/p1"), "p1.pdf");
        queue(PARALLEL, url("/files/p2"), "p2.pdf");

        openAppAndReconnect();

        // Polls until four completion calls are recorded, and only then checks the files and the
        // rows.
        waitUntil(() -> calls.size() == 4);
        assertEquals(Collections.nCopies(4, "completed " + AppUtils.DOWNLOAD_STATUS_FINISHED), calls);
        for (String name : new String[]{"s1", "s2", "p1", "p2"}) {
            File file = new File(app().getExternalFilesDir(null), name + ".pdf");
            assertArrayEquals(("content of /files/" + name).getBytes(StandardCharsets.UTF_8),
                    Files.readAllBytes(file.toPath()));
        }
        assertEquals(2, finishedRows(SEQUENTIAL));
        assertEquals(2, finishedRows(PARALLEL));
    }

    @Test
    public void failedFetchLeavesItsRowQueuedAndSendsNothing() throws Exception {
        // /missing lies outside the /files/ context, so the server answers 404, and nothing is
        // expected to listen on port 1. Both rows are expected to stay at status 0 with no
        // completion call.
        queue(SEQUENTIAL, url("/missing"), "missing.pdf");
        queue(SEQUENTIAL, "http://127.0.0.1:1/unreachable", "unreachable.pdf");
        queue(SEQUENTIAL, url("/files/s3"), "s3.pdf");

        openAppAndReconnect();

        // The good row comes last in the sequence: once its completion is in, the others are done.
        waitUntil(() -> !calls.isEmpty());
        assertEquals(List.of("completed " + AppUtils.DOWNLOAD_STATUS_FINISHED), calls);
        assertEquals(1, finishedRows(SEQUENTIAL));
        assertEquals(2, count(SEQUENTIAL, "status = ? AND file_name != ?", "0", "s3.pdf"));
    }
}
