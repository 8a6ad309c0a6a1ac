// Stand-in for the wallpaper backend (ServiceGenerator.BASE_URL, http://backend.example/api/), which
// can't be had here: a loopback HTTP server. /api/queryWallpapers.php answers the JSON array of
// {id, url, name} built from the files in the folder it is given, /api/files/<name> serves those
// files, and an unreadable folder gives status 500 with a text body.
// The app reaches it through the JVM settings http.proxyHost=127.0.0.1, http.proxyPort=<port>.
// Run: java stubs/backend/WallpaperBackend.java <folder> [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WallpaperBackend {
    private static final String FILES = "/api/files/";
    private final File folder;
    private final HttpServer server;
    /** The path of every request served, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public WallpaperBackend(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/queryWallpapers.php", this::list);
        server.createContext(FILES, this::file);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        File[] files = folder.listFiles(File::isFile);
        if (files == null) {
            send(exchange, 500, "text/plain", "cannot read the wallpaper folder " + folder);
            return;
        }
        Arrays.sort(files);
        // The URLs name the host that was asked for, so they come back through the same proxy.
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + FILES;
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            String url = base + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1)
                    .append(",\"url\":\"").append(quote(url))
                    .append("\",\"name\":\"").append(quote(name)).append("\"}");
        }
        send(exchange, 200, "application/json", json.append("]").toString());
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String name = path.substring(FILES.length());
        File file = new File(folder, name);
        if (name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no wallpaper named " + name);
            return;
        }
        String type = Files.probeContentType(file.toPath());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    private static String quote(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/backend/WallpaperBackend.java <folder> [port]");
            System.exit(2);
        }
        WallpaperBackend backend = new WallpaperBackend(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + backend.port()
                + "/api/ - start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + backend.port());
    }
}
