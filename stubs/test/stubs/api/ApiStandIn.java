// Stand-in for the app's web API (which can't be had): a small working replacement on the JDK's
// com.sun.net.httpserver, HttpServer on 127.0.0.1:80 and HttpsServer on 127.0.0.1:443, that routes
// by Host header and path (Router) to handlers keeping their state in memory.
// The test JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts its certificate
// through -Djavax.net.ssl.trustStore; the key pair is made at build time with keytool into
// target/ (system properties stubs.api.keystore / stubs.api.keystorePassword, defaults below).
// Tests call start() before and stop() after (both idempotent; stop() drops all state); main()
// runs it on its own until killed.
package stubs.api;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiStandIn {
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    public static final String DEFAULT_KEYSTORE = "target/stubs-api-keystore.p12";
    public static final String DEFAULT_KEYSTORE_PASSWORD = "stubs-api";

    private static ApiStandIn running;

    private final Router router = new Router();
    private final Users users = new Users();
    private final SmsCodes codes = new SmsCodes();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    private ApiStandIn() {
        UserEndpoints.register(router, users, codes);
        TimelineStore timeline = new TimelineStore();
        Albums albums = new Albums();
        TimelineEndpoints.register(router, users, albums, timeline);
        AlbumEndpoints.register(router, users, albums, timeline);
        FeedbackEndpoints.register(router);
        AnalysisEndpoints.register(router);
    }

    /** Starts the stand-in unless it is running; returns the running one. */
    public static synchronized ApiStandIn start() {
        if (running == null) {
            ApiStandIn standIn = new ApiStandIn();
            try {
                standIn.listen();
            } catch (IOException | GeneralSecurityException e) {
                standIn.close();
                throw new IllegalStateException("API stand-in could not start: " + e, e);
            }
            running = standIn;
        }
        return running;
    }

    /** Stops the stand-in if it is running; its state is dropped. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    /** The running stand-in, or null. */
    public static synchronized ApiStandIn running() {
        return running;
    }

    public Router router() {
        return router;
    }

    public Users users() {
        return users;
    }

    public SmsCodes codes() {
        return codes;
    }

    private void listen() throws IOException, GeneralSecurityException {
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "api-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext("/", router);
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", router);
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String path = System.getProperty("stubs.api.keystore", DEFAULT_KEYSTORE);
        char[] password = System.getProperty("stubs.api.keystorePassword", DEFAULT_KEYSTORE_PASSWORD)
                .toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(path);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void close() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                ApiStandIn.stop();
            }
        });
        System.out.println("[api stand-in] listening on 127.0.0.1:" + HTTP_PORT + " and :" + HTTPS_PORT);
        Thread.currentThread().join();
    }
}
