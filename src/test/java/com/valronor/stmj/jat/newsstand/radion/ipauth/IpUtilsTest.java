/*
 * Tests IP authentication against a local HTTP server that is given a list of client addresses to
 * accept. The server starts on the port named in the app's server URL resource, so the code under
 * test reaches it unchanged. Each check reads the outcome from the listener, from the ip row of
 * AuthenticationTbl, or from both.
 */
package com.valronor.stmj.jat.newsstand.radion.ipauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.radion.AppTestCase;
import com.valronor.stmj.jat.newsstand.radion.R;
import com.valronor.stmj.jat.newsstand.radion.database.JBSMContract;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.IpAuthServer;

public class IpUtilsTest extends AppTestCase {

    private HttpServer server;

    private void startServer(List<String> authorisedAddresses) throws Exception {
        // Only the port is reused, so the test server listens where IpUtils will connect.
        int port = Uri.parse(app().getString(R.string.ip_auth_server_url)).getPort();
        server = IpAuthServer.start(port, authorisedAddresses);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The stored IP-auth row: 1 authorised, 0 not, -1 none yet. */
    private static int storedIpAuth() {
        try (Cursor cursor = app().getContentResolver().query(JBSMContract.AuthenticationTable.CONTENT_URI,
                new String[]{"is_authorised"}, "auth_type = ?", new String[]{"ip"}, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    private static boolean authenticateWithListener() throws InterruptedException {
        BlockingQueue<Boolean> outcome = new ArrayBlockingQueue<>(1);
        // outcome::add serves as the listener; the capacity-one queue hands the single result from
        // the background thread to this one.
        new IpUtils().performIpAuthInBackground(app(), outcome::add);
        return outcome.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void reconnectingStoresThatTheAuthorisedAddressIsAuthorised() throws Exception {
        startServer(List.of("127.0.0.1"));

        openAppAndReconnect();

        // The reconnect path is expected to start IP authentication on a background thread, so the
        // test waits for the row instead of reading it at once.
        waitUntil(() -> storedIpAuth() != -1);
        assertEquals(1, storedIpAuth());
        assertTrue(authenticateWithListener());
    }

    @Test
    public void refusedOrUnreachableServerMeansNotAuthorised() throws Exception {
        // An empty list means no address is accepted, so the server answers with something other
        // than 200.
        startServer(List.of());
        assertEquals("refused", false, authenticateWithListener());
        assertEquals(0, storedIpAuth());

        stopServer();
        startServer(List.of("127.0.0.1"));
        authenticateWithListener();
        stopServer();
        // With the server stopped, the connection fails with an IOException, which IpUtils also
        // stores as 0.
        assertEquals("unreachable", false, authenticateWithListener());
        assertEquals("one row, replaced", 0, storedIpAuth());
        // The earlier authorised result and this failure share the ip key, so the second insert
        // replaced the first row instead of adding another.
        assertEquals(1, count(JBSMContract.AuthenticationTable.CONTENT_URI, null));
    }
}
