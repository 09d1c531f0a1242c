package stream;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the radio's stream server, which can't be had here: an HTTP server on 127.0.0.1, on a
 * free port, that streams the audio it is given at the path of the stream's URL (404 elsewhere). Like
 * a live station, the stream has no length and stays open until the server is stopped. It routes this
 * JVM's https URLs to itself, with the same path, so the app's unchanged Constants.URL_STREAMING
 * reaches it.
 */
public class StreamServer {

    private static final String PORT = "stream.server.port";
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CountDownLatch stopped = new CountDownLatch(1);

    public StreamServer(String streamUrl, byte[] audio) throws IOException {
        String path = new URL(streamUrl).getPath();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals(path)) {
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(audio);
                exchange.getResponseBody().flush();
                try {
                    stopped.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        route(server.getAddress().getPort());
    }

    public void stop() {
        stopped.countDown();
        server.stop(0);
        executor.shutdown();
    }

    /**
     * The factory can be set once per JVM, while Robolectric loads this class again for each sandbox:
     * the port lives in a system property, which also tells whether the factory is set.
     */
    private static void route(int port) {
        boolean routed = System.getProperty(PORT) != null;
        System.setProperty(PORT, String.valueOf(port));
        if (!routed) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
                }
            });
        }
    }
}
