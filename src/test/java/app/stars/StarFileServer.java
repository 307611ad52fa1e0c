package app.stars;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test helper: serves the files of a temporary folder under /star/ on a loopback port (404 for a
 * missing file), as a plain file server does, and points the app's "stars.url" setting at it.
 */
public final class StarFileServer {
    private final Path dir = Files.createTempDirectory("star");
    private final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);

    public StarFileServer() throws IOException {
        server.createContext("/star/", exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring("/star/".length()));
            boolean found = Files.isRegularFile(file);
            byte[] bytes = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("stars.url", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/star/");
    }

    /**
     * Writes "<name>.txt" (name: "<sign>_<period>") with every field fetchStars reads, less the
     * fields named in without; each text names the file and its field. Returns what it wrote.
     */
    public JSONObject write(String name, String... without) throws Exception {
        JSONObject file = new JSONObject("{zongheStar:3,commerce:2,health:1,jobAndStudy:4,loveStar:5,wealth:0,luckyNumber:'9'}");
        for (String field : new String[]{"healthSummary", "jobSummary", "loveSummary", "luckSummary", "releaseSummary",
                "wealthSummary", "zongheSummary", "summary", "luckyColor", "luckyStar"}) {
            file.put(field, name + " " + field);
        }
        for (String field : without) {
            file.remove(field);
        }
        write(name, file);
        return file;
    }

    /** Writes "<name>.txt" holding this object. */
    public void write(String name, JSONObject file) throws IOException {
        Files.write(dir.resolve(name + ".txt"), file.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("stars.url");
    }
}
