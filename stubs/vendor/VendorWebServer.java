/*
 * Stand-in for the vendor's web server, which can't be had here. It serves the files of a folder
 * by their path: a request for /app/version_info.json answers www/app/version_info.json when the
 * folder is www. It has no answer of its own. The app's fixed http address reaches it through the
 * JVM's proxy settings (http.proxyHost, http.proxyPort), as a proxied request carries the path too.
 */
package vendor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class VendorWebServer {
    private final HttpServer server;

    /** Starts serving folder on a free port of this machine's loopback address. */
    public VendorWebServer(Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String host() {
        return server.getAddress().getHostString();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
