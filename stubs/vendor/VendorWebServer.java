/*
 * Stand-in for the vendor's web server, which can't be had here. It serves the files of a folder
 * by their path over HTTPS: a request for /app/version_info.json answers www/app/version_info.json
 * when the folder is www. It has no answer of its own. The app's fixed https address reaches it
 * through the JVM's proxy settings (https.proxyHost, https.proxyPort): it opens the tunnel that
 * the client asks for with CONNECT to itself, then speaks TLS with a certificate for HOST that the
 * JDK's keytool makes when it starts. sslSocketFactory() trusts that certificate.
 */
package vendor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class VendorWebServer {
    public static final String HOST = "www.vendor.example";

    private final Path folder;
    private final SSLContext tls;
    private final ServerSocket server;

    /** Starts serving folder on a free port of this machine's loopback address. */
    public VendorWebServer(Path folder) throws Exception {
        this.folder = folder;
        Path keys = Files.createTempDirectory("vendor").resolve("keys.p12");
        char[] password = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", new String(password),
                "-alias", "vendor", "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            store.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket tunnel = server.accept()) {
                readHead(tunnel.getInputStream());
                tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, null, tunnel.getPort(), true);
                socket.setUseClientMode(false);
                String path = readHead(socket.getInputStream()).split(" ")[1];
                Path file = folder.resolve(path.substring(1));
                boolean found = Files.isRegularFile(file);
                byte[] body = found ? Files.readAllBytes(file) : new byte[0];
                String status = found ? "200 OK" : "404 Not Found";
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                socket.close();
            } catch (IOException e) {
                // A client that went away; stop() ends the loop.
            }
        }
    }

    /** Reads a request's lines up to the empty line that ends them. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            int c = in.read();
            if (c < 0) {
                throw new EOFException();
            }
            head.append((char) c);
        }
        return head.toString();
    }

    /** A socket factory that trusts this server's certificate. */
    public SSLSocketFactory sslSocketFactory() {
        return tls.getSocketFactory();
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }
}
