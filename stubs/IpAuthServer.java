/*
 * Stand-in for the IP-authentication server (a sign-in service, not rebuilt here).
 * It answers every request with 200 when the caller's address is in the list it was started
 * with, and 403 otherwise; started with no addresses, it refuses everyone.
 * Start: java stubs/IpAuthServer.java <port> [address ...]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class IpAuthServer {

    public static HttpServer start(int port, List<String> authorisedAddresses) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            boolean authorised = authorisedAddresses.contains(caller);
            byte[] body = (authorised ? "authorised" : "not authorised").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(authorised ? 200 : 403, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        List<String> authorisedAddresses = Arrays.asList(args).subList(1, args.length);
        start(Integer.parseInt(args[0]), authorisedAddresses);
        System.out.println("IP-auth stand-in on port " + args[0] + ", authorising " + authorisedAddresses);
    }
}
