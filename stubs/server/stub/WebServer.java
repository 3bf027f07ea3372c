// Stand-in for the app's web server: serves the files in stubs/site (settings.json, data.json, their
// pictures and the web pages) on 127.0.0.1:8089, the addresses that the app's string resources name.
// A test may put another body under a path in `replaced`; an empty one answers 404, as a failed
// download.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class WebServer {
    public static final Map<String, byte[]> replaced = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start(Path site) throws IOException {
        if (server != null) return;
        Path root = site.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = root.resolve(path.substring(1)).normalize();
            byte[] body = replaced.get(path);
            if (body == null && file.startsWith(root) && Files.isRegularFile(file))
                body = Files.readAllBytes(file);
            if (body == null || body.length == 0) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                if (path.endsWith(".html")) exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }
}
