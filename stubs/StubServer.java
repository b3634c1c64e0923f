/*
 * Stand-in for the app's two outside servers, which cannot be had here: the ad-switch service
 * (https://adswitch.example/api/switch) and the speed-test file (http://speedtest.example/100MB.bin).
 * The JVM hosts file stubs/hosts points both names at 127.0.0.1; this server listens there.
 *   java stubs/StubServer.java [port] [tlsPort] [true|false]     (defaults: 80, 443, true)
 * /100MB.bin streams 100 MB over http on port. /api/switch answers the ad switch given on the
 * command line over https on tlsPort, with a certificate for adswitch.example that the JDK's
 * keytool makes once per run; clientContext() trusts it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    static final long SPEED_TEST_BYTES = 100L * 1024 * 1024;
    private static final char[] PASSWORD = "stubpass".toCharArray();
    private static KeyStore keys;

    private final HttpServer server;
    private final HttpsServer tlsServer;
    /** The raw query of the latest ad-switch request. */
    public volatile String lastSwitchQuery;

    /** Starts serving on 127.0.0.1 at the given ports; adSwitch is what /api/switch answers. */
    public StubServer(int port, int tlsPort, boolean adSwitch) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), tlsPort), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(context));
        tlsServer.createContext("/api/switch", exchange -> {
            lastSwitchQuery = exchange.getRequestURI().getRawQuery();
            answer(exchange, Boolean.toString(adSwitch));
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        tlsServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        tlsServer.start();
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A TLS context that trusts this server's certificate, for a client in the same JVM. */
    public SSLContext clientContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", keys().getCertificate("stub"));
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        return context;
    }

    /** The key and self-signed certificate for adswitch.example, made by keytool on first use. */
    private static synchronized KeyStore keys() throws IOException, GeneralSecurityException, InterruptedException {
        if (keys == null) {
            Path dir = Files.createTempDirectory("stub-tls");
            Path file = dir.resolve("stub.p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=adswitch.example",
                    "-ext", "SAN=dns:adswitch.example", "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore made = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                made.load(in, PASSWORD);
            }
            Files.delete(file);
            Files.delete(dir);
            keys = made;
        }
        return keys;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int tlsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        boolean adSwitch = args.length <= 2 || Boolean.parseBoolean(args[2]);
        new StubServer(port, tlsPort, adSwitch);
        System.out.println("stub server on 127.0.0.1:" + port + " (http) and :" + tlsPort + " (https), ad switch " + adSwitch);
    }
}
