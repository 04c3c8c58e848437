// Stand-in for Flickr's API and photo hosts (Flickr can't be reached from here): a small HTTP
// server on 127.0.0.1 that answers flickr.photos.search in Flickr's JSON from a folder of photo
// files matched by their names, and serves those files at the URLs FlickrPhotoModel builds.
package host.flickr;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A photo's title is its file name without the extension; it matches a search when every word of
 * the text is one of the words of its file name (case ignored). Its id and secret come from the
 * file name, so a photo URL ({host}/{server}/{id}_{secret}[_size].jpg) maps back to the file.
 * A folder that can't be listed answers 500; an unknown photo 404.
 */
public class FlickrStandIn {

    private static final Pattern PHOTO_PATH = Pattern.compile(".*/(\\d+)_([0-9a-f]+)(_[a-z])?\\.jpg");

    /** The path of every request, in the order received. */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());

    private final File folder;
    private final HttpServer server;

    /** Starts serving the photo files of folder on a free port. */
    public FlickrStandIn(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Points FlickrClient and FlickrPhotoModel at this server. */
    public void pointSettings() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("legend.flickr.endpoint", base + "/services/rest");
        System.setProperty("legend.flickr.photoHost", base);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        paths.add(exchange.getRequestURI().getPath());
        try {
            // Only the method parameter is read. api_key, format and nojsoncallback are ignored,
            // so the reply is always bare JSON. Flickr, given format=json alone, wraps its reply
            // in jsonFlickrApi(...), and it rejects a missing or unknown api_key.
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            File[] files = folder.listFiles(File::isFile);
            Matcher photo = PHOTO_PATH.matcher(exchange.getRequestURI().getPath());
            if (files == null) {
                send(exchange, 500, "text/plain", "photo folder unreadable".getBytes(StandardCharsets.UTF_8));
            } else if ("flickr.photos.search".equals(params.get("method"))) {
                send(exchange, 200, "application/json", search(files, params).getBytes(StandardCharsets.UTF_8));
            } else if (photo.matches()) {
                File file = null;
                for (File f : files) {
                    if (id(f).equals(photo.group(1)) && secret(f).equals(photo.group(2))) {
                        file = f;
                    }
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
                } else {
                    // The size suffix is ignored and the file is sent unchanged. Flickr serves a
                    // scaled copy for each suffix.
                    send(exchange, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
                }
            } else {
                send(exchange, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private String search(File[] files, Map<String, String> params) {
        List<String> words = words(params.getOrDefault("text", ""));
        Arrays.sort(files);
        List<File> matches = new ArrayList<>();
        for (File f : files) {
            if (!words.isEmpty() && words(title(f)).containsAll(words)) {
                matches.add(f);
            }
        }
        // Any per_page is taken as given. Flickr caps it at 500.
        int perPage = Integer.parseInt(params.getOrDefault("per_page", "100"));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        List<Map<String, Object>> photos = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, matches.size()); i++) {
            File f = matches.get(i);
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", id(f));
            p.put("owner", "00000000@N00");
            p.put("secret", secret(f));
            p.put("server", "65535");
            p.put("farm", 66);
            p.put("title", title(f));
            p.put("ispublic", 1);
            p.put("isfriend", 0);
            p.put("isfamily", 0);
            p.put("media", "photo");
            photos.add(p);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("page", page);
        result.put("pages", (matches.size() + perPage - 1) / perPage);
        result.put("perpage", perPage);
        // Flickr sends the total as a string.
        result.put("total", String.valueOf(matches.size()));
        result.put("photo", photos);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("photos", result);
        answer.put("stat", "ok");
        return new Gson().toJson(answer);
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }

    private static String title(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static String id(File f) {
        return Long.toString(f.getName().hashCode() & 0xffffffffL);
    }

    private static String secret(File f) {
        return Integer.toHexString(f.getName().hashCode());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
