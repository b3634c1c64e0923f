/*
 * Stand-in for the app's two outside servers, which cannot be had here: the ad-switch service
 * (http://adswitch.example/api/switch) and the speed-test file (http://speedtest.example/100MB.bin).
 * The JVM hosts file stubs/hosts points both names at 127.0.0.1; this server listens there.
 *   java stubs/StubServer.java [port] [true|false]     (defaults: 80, true)
 * /api/switch answers the ad switch given on the command line; /100MB.bin streams 100 MB.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class StubServer {
    static final long SPEED_TEST_BYTES = 100L * 1024 * 1024;

    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the given port; adSwitch is what /api/switch answers. */
    public StubServer(int port, boolean adSwitch) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/switch", exchange -> {
            byte[] body = Boolean.toString(adSwitch).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/100MB.bin", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, SPEED_TEST_BYTES);
            byte[] chunk = new byte[64 * 1024];
            try (OutputStream out = exchange.getResponseBody()) {
                for (long sent = 0; sent < SPEED_TEST_BYTES; sent += chunk.length) {
                    out.write(chunk, 0, (int) Math.min(chunk.length, SPEED_TEST_BYTES - sent));
                }
            } catch (IOException e) {
                // the client stops reading after its test window
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        boolean adSwitch = args.length <= 1 || Boolean.parseBoolean(args[1]);
        new StubServer(port, adSwitch);
        System.out.println("stub server on 127.0.0.1:" + port + ", ad switch " + adSwitch);
    }
}
