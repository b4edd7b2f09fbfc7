// Stand-in for the app's content server (online themes and songs under Constants.DOMAIN_URL), which can't be had here: a local folder is served. See the class comment.
package unnamed;

import android.os.Environment;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server that ThemePanel and OnlineMusicFragment call under Constants.DOMAIN_URL. It serves
 * one folder, given by the setting System.getProperty("moviemaker.content.dir"), default
 * &lt;external storage&gt;/moviemaker/content:
 * <pre>
 *   GET /VideoMaker/VideoList.php   {"result":[{"thumb":[...]},{"song":[...]}]}: the names of the files
 *                                   Themes/*_thumb_*.png and of the files of Songs/, sorted
 *   GET /VideoMaker/Themes/&lt;file&gt;   the bytes of the folder's file Themes/&lt;file&gt;, and so for Songs/&lt;file&gt;;
 *                                   404 for a file that is missing or outside the folder
 * </pre>
 * A missing folder lists no theme and no song.
 */
public class ContentServer {

    /** Serves the setting's folder on the host and port of Constants.DOMAIN_URL (the setting moviemaker.server). */
    public static HttpServer start() throws IOException {
        URI root = URI.create(Constants.DOMAIN_URL);
        File folder = new File(System.getProperty("moviemaker.content.dir",
                new File(Environment.getExternalStorageDirectory(), "moviemaker/content").getPath()));
        return start(folder, new InetSocketAddress(root.getHost(), root.getPort() < 0 ? 80 : root.getPort()));
    }

    public static HttpServer start(File folder, InetSocketAddress address) throws IOException {
        Path root = folder.toPath().toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/VideoMaker/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/VideoMaker/".length());
            Path file = root.resolve(path).normalize();
            byte[] body = path.equals("VideoList.php") ? list(folder)
                    : file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static byte[] list(File folder) {
        List<String> thumbs = new ArrayList<String>();
        for (String name : names(new File(folder, "Themes"))) {
            if (name.contains("_thumb_") && name.endsWith(".png")) {
                thumbs.add(name);
            }
        }
        return new Gson().toJson(Map.of("result", List.of(Map.of("thumb", thumbs),
                Map.of("song", names(new File(folder, "Songs")))))).getBytes(StandardCharsets.UTF_8);
    }

    /** The names of the folder's files, sorted; none for a missing folder. */
    private static List<String> names(File dir) {
        List<String> names = new ArrayList<String>();
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile()) {
                names.add(file.getName());
            }
        }
        Collections.sort(names);
        return names;
    }
}
