/*
 * Stand-in for the app's media server (the host media.example that SuraDataApi names), written for this
 * project because that server can't be reached from here: a small local HTTP server that serves the files
 * of a sample-data folder by request path. It also takes request lines in proxy form
 * ("GET http://media.example/... HTTP/1.1"), so the app reaches it through the JVM's proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>) with no change to its code.
 *
 * Run: java stubs/server/java/stubserver/MediaServer.java [port] [data dir]   (defaults: 18089, stubs/server/data)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MediaServer implements HttpHandler {

    private final File dataDir;
    private final HttpServer server;

    private MediaServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    /**
     * Starts serving dataDir on 127.0.0.1; port 0 takes a free port (see getPort).
     */
    public static MediaServer start(int port, File dataDir) throws IOException {
        MediaServer mediaServer = new MediaServer(port, dataDir);
        mediaServer.server.start();
        return mediaServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // getPath() drops the scheme and host of a proxy-form request line
        File file = new File(dataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(dataDir.getPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file.toPath(), body);
        }
    }

    private static String contentType(String fileName) {
        if (fileName.endsWith(".json")) return "application/json";
        if (fileName.endsWith(".mp3")) return "audio/mpeg";
        if (fileName.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        MediaServer mediaServer = start(port, dataDir);
        System.out.println("Serving " + mediaServer.dataDir + " on 127.0.0.1:" + mediaServer.getPort());
    }
}
