/*
 * Serves canned responses from files under a content directory. start() binds a loopback HTTP
 * server on a free port once and keeps its base URL in a system property, so later calls return
 * that URL without starting another. handle() sends each request, by path, to a builder that
 * rereads the catalogue files on every call, so edited files are picked up without a restart. Any
 * RuntimeException becomes a 500 whose body is the exception's text, and the exchange is always
 * closed in the finally block.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content API and its CDN (the hosts that the app names can't be reached): a
 * small HTTP server on localhost that answers from the catalogue under stubs/content. Each
 * wallpaper is one JSON file in catalogue/wallpapers/ (its API attributes, plus "categories",
 * "published" and "rank", which the server uses to choose), and
 * the CDN's files are those under cdn/. Served paths:
 * <ul>
 * <li>GET api/wallpapers?shortname=&amp;page=&amp;notype[]=&amp;unpublished= : the wallpapers of the
 * category (shortname), without the type notype, the unpublished ones only with unpublished=1,
 * in file-name order, PAGE_SIZE a page from page 0;</li>
 * <li>POST api/top-recc-wallpapers?shortname=&amp;notype[]= with a body {"installed": [package
 * names]}: the same choice less the installed wallpapers, by rank (highest first), TOP_SIZE at
 * most;</li>
 * <li>GET /api/new?page=&amp;size=&amp;dev= and /api/top?page=&amp;size= : the keyboard themes of
 * catalogue/keyboards/ (the unpublished ones only with dev=1), in file-name order or by rank, with
 * their paired wallpaper's attributes; GET api/paired?page=&amp;size= : the {keyboard, wallpaper}
 * pairs. A theme's package is its folder under cdn/api/res/, zipped on request;</li>
 * <li>GET s3/bucket/key : the keyboard's language packs, an S3 bucket (sendBucketObject);</li>
 * <li>GET api/vfx : the effects of catalogue/vfx/ (title, type "overlay" or "touch", and the icon
 * and package paths relative to the resource CDN, cdn/api/res/);</li>
 * <li>GET api/callscreens?page= : the call screens of catalogue/callscreens/ (one JSON file each, its
 * API attributes), in file-name order, PAGE_SIZE a page from page 0;</li>
 * <li>GET anything else: the file of that path under cdn/; for a path name.zip with no such file
 * but a folder name beside it, that folder's files zipped on the fly (a package: no zip is stored);
 * else 404.</li>
 * </ul>
 * The GIF API (GIPHY's v1, which takes no key here) is answered from giphy/: each GIF or sticker is
 * a tiny GIF file in giphy/gifs/ or giphy/stickers/ with a JSON file beside it (its "title", "tags"
 * and trending "rank"; make_gifs.py there made them):
 * <ul>
 * <li>GET v1/gifs|stickers/trending?limit= : by rank (highest first), limit at most;</li>
 * <li>GET v1/gifs|stickers/search?q=&amp;limit= : those with each word of q among their tags, by
 * rank;</li>
 * <li>GET giphy/gifs|stickers/name.gif : the GIF file.</li>
 * </ul>
 * Both lists answer {"data": [{"id", "title", "images": {"fixed_width_downsampled": {"url"}}}]},
 * the URLs pointing back at this server.
 * GET api/boom-texts : the boom text's backgrounds, boomtext/backgrounds/name.gif each with its
 * thumbnail boomtext/thumbs/name.gif (make_backgrounds.py there made them), as [{"type": "gif",
 * "image", "thumb"}], the URLs pointing back at this server; GET boomtext/backgrounds|thumbs/name.gif :
 * the file.
 * The app is pointed at it through its settings (theme.supercolor.settings.AppSettings: the API and
 * CDN bases). One server runs per JVM: start() returns the running one's base URL.
 */
public final class ContentServer {
    public static final int PAGE_SIZE = 3;
    public static final int TOP_SIZE = 10;
    private static final String URL_PROPERTY = "content.server.url";
    private static final String PACKAGE_PREFIX = "com.privolor.livewallpaper.";
    /** Highest "rank" first. */
    private static final Comparator<JsonObject> BY_RANK = (a, b) -> Integer.compare(intOf(b, "rank"), intOf(a, "rank"));

    private final File root;

    private ContentServer(File root) {
        this.root = root;
    }

    /** Starts the server on a free localhost port (once per JVM) and returns its base URL. */
    public static synchronized String start() throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        if (url != null) {
            return url;
        }
        File root = new File(System.getProperty("content.dir", "stubs/content")).getAbsoluteFile();
        ContentServer content = new ContentServer(root);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", content::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        url = "http://localhost:" + http.getAddress().getPort() + "/";
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.equals("/api/wallpapers")) {
                sendJson(exchange, page(choose(query), parseInt(query.get("page")), PAGE_SIZE));
            } else if (path.equals("/api/top-recc-wallpapers")) {
                List<String> installed = readInstalled(exchange);
                List<JsonObject> chosen = new ArrayList<>();
                for (JsonObject item : choose(query)) {
                    if (!installed.contains(PACKAGE_PREFIX + item.get("shortname").getAsString())) {
                        chosen.add(item);
                    }
                }
                chosen.sort(BY_RANK);
                sendJson(exchange, chosen.subList(0, Math.min(TOP_SIZE, chosen.size())));
            } else if (path.matches("/v1/(gifs|stickers)/(trending|search)")) {
                sendGiphyList(exchange, path, query);
            } else if (path.matches("/(giphy/(gifs|stickers)|boomtext/(backgrounds|thumbs))/[^/]+\\.gif")) {
                sendGifFile(exchange, path);
            } else if (path.equals("/api/boom-texts")) {
                sendBoomTexts(exchange);
            } else if (path.equals("/api/new") || path.equals("/api/top")) {
                sendJson(exchange, page(keyboards(query, path.equals("/api/top")), parseInt(query.get("page")), parseInt(query.get("size"))));
            } else if (path.equals("/api/paired")) {
                sendJson(exchange, page(pairedKeyboards(), parseInt(query.get("page")), parseInt(query.get("size"))));
            } else if (path.startsWith("/s3/")) {
                sendBucketObject(exchange, path.substring("/s3/".length()));
            } else if (path.equals("/api/vfx")) {
                sendJson(exchange, readVfxEffects());
            } else if (path.equals("/api/callscreens")) {
                sendJson(exchange, page(readAll(new File(root, "catalogue/callscreens")), parseInt(query.get("page")), PAGE_SIZE));
            } else {
                sendFile(exchange, path);
            }
        } catch (RuntimeException e) {
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** The catalogue's wallpapers that the query's category, type and published rules keep. */
    private List<JsonObject> choose(Map<String, String> query) throws IOException {
        String category = query.get("shortname");
        String notype = query.get("notype[]");
        boolean unpublished = parseInt(query.get("unpublished")) == 1;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject item : readAll(new File(root, "catalogue/wallpapers"))) {
            if (category != null && !category.isEmpty() && !hasCategory(item, category)) continue;
            if (notype != null && !notype.isEmpty() && item.has("lw_type") && notype.equals(item.get("lw_type").getAsString())) continue;
            if (!unpublished && item.has("published") && !item.get("published").getAsBoolean()) continue;
            chosen.add(item);
        }
        return chosen;
    }

    /**
     * The catalogue's keyboard themes (catalogue/keyboards/), the unpublished ones only with dev=1,
     * in file-name order or by rank (highest first); a theme's "paired" wallpaper (a shortname of
     * catalogue/wallpapers/) is answered as its "wallpaper" attributes.
     */
    private List<JsonObject> keyboards(Map<String, String> query, boolean byRank) throws IOException {
        boolean unpublished = parseInt(query.get("dev")) == 1;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject item : readAll(new File(root, "catalogue/keyboards"))) {
            if (!unpublished && item.has("published") && !item.get("published").getAsBoolean()) continue;
            if (item.has("paired")) {
                JsonObject wallpaper = readJson(new File(root, "catalogue/wallpapers/" + item.remove("paired").getAsString() + ".json"));
                item.add("wallpaper", wallpaper);
            }
            chosen.add(item);
        }
        if (byRank) {
            chosen.sort(BY_RANK);
        }
        return chosen;
    }

    /** The published keyboard themes that have a paired wallpaper, as {keyboard, wallpaper} pairs. */
    private List<JsonObject> pairedKeyboards() throws IOException {
        List<JsonObject> pairs = new ArrayList<>();
        for (JsonObject keyboard : keyboards(new HashMap<>(), false)) {
            if (keyboard.has("wallpaper")) {
                JsonObject pair = new JsonObject();
                pair.add("wallpaper", keyboard.remove("wallpaper"));
                pair.add("keyboard", keyboard);
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /** The page (from 0) of size items; none past the end. */
    private static List<JsonObject> page(List<JsonObject> items, int page, int size) {
        if (page < 0 || size <= 0) {
            return new ArrayList<>();
        }
        int from = (int) Math.min((long) page * size, items.size());
        return items.subList(from, (int) Math.min((long) from + size, items.size()));
    }

    private static List<JsonObject> readAll(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        List<JsonObject> items = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                items.add(readJson(file));
            }
        }
        return items;
    }

    private static JsonObject readJson(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The effects of catalogue/vfx/, one JSON file each (title, type, icon, resource), in file-name order. */
    private List<JsonObject> readVfxEffects() throws IOException {
        return readAll(new File(root, "catalogue/vfx"));
    }

    private static boolean hasCategory(JsonObject item, String category) {
        if (!item.has("categories")) {
            return false;
        }
        for (JsonElement each : item.getAsJsonArray("categories")) {
            if (category.equals(each.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> readInstalled(HttpExchange exchange) throws IOException {
        List<String> installed = new ArrayList<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (body.isEmpty()) {
            return installed;
        }
        JsonElement json = JsonParser.parseString(body);
        if (json.isJsonObject() && json.getAsJsonObject().has("installed")) {
            for (JsonElement each : json.getAsJsonObject().getAsJsonArray("installed")) {
                installed.add(each.getAsString());
            }
        }
        return installed;
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        File cdn = new File(root, "cdn").getCanonicalFile();
        File file = new File(cdn, path).getCanonicalFile();
        File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
        if (file.getPath().startsWith(cdn.getPath() + File.separator) && !file.isFile()
                && path.endsWith(".zip") && folder.isDirectory()) {
            sendZip(exchange, folder);
            return;
        }
        if (!file.getPath().startsWith(cdn.getPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String name = file.getName();
        sendFileBody(exchange, file, name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream");
    }

    private static void sendFileBody(HttpExchange exchange, File file, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * The S3 endpoint of the keyboard's language packs (path-style: s3/bucket/key). Each bucket is a
     * folder under s3/; its v2/manifest.json is computed from the files under
     * v2/type/language/version/, with their size, time and MD5 checksum; any other key is that file.
     */
    private void sendBucketObject(HttpExchange exchange, String bucketAndKey) throws IOException {
        File s3 = new File(root, "s3").getCanonicalFile();
        File file = new File(s3, bucketAndKey).getCanonicalFile();
        int slash = bucketAndKey.indexOf('/');
        if (slash > 0 && bucketAndKey.substring(slash + 1).equals("v2/manifest.json")) {
            File bucket = new File(s3, bucketAndKey.substring(0, slash)).getCanonicalFile();
            if (bucket.getPath().startsWith(s3.getPath() + File.separator) && bucket.isDirectory()) {
                sendJson(exchange, languagesManifest(bucket));
                return;
            }
        }
        if (!file.getPath().startsWith(s3.getPath() + File.separator) || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        sendFileBody(exchange, file, "application/octet-stream");
    }

    private static JsonObject languagesManifest(File bucket) throws IOException {
        JsonArray resources = new JsonArray();
        long lastModified = 0;
        Path v2 = new File(bucket, "v2").toPath();
        List<Path> files = new ArrayList<>();
        if (Files.isDirectory(v2)) {
            try (Stream<Path> walk = Files.walk(v2)) {
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
        }
        for (Path each : files) {
            Path relative = v2.relativize(each);
            if (relative.getNameCount() != 4) continue;
            String type = relative.getName(0).toString();
            String language = relative.getName(1).toString();
            String versionName = relative.getName(2).toString();
            JsonArray version = new JsonArray();
            for (String part : versionName.split("\\.")) {
                version.add(Integer.parseInt(part));
            }
            byte[] bytes = Files.readAllBytes(each);
            long modified = Files.getLastModifiedTime(each).toMillis();
            lastModified = Math.max(lastModified, modified);
            JsonObject resource = new JsonObject();
            resource.addProperty("urn", type + ":" + language + ":" + versionName);
            resource.addProperty("path", bucket.toPath().relativize(each).toString().replace(File.separatorChar, '/'));
            resource.addProperty("type", type);
            resource.addProperty("language", language);
            resource.add("version", version);
            resource.addProperty("version_name", versionName);
            resource.addProperty("size", bytes.length);
            resource.addProperty("last_modified", modified);
            resource.addProperty("checksum", md5(bytes));
            resources.add(resource);
        }
        JsonObject manifest = new JsonObject();
        manifest.addProperty("schema_version", 2);
        manifest.addProperty("last_modified", lastModified);
        JsonArray channels = new JsonArray();
        channels.add("release");
        manifest.add("channels", channels);
        manifest.add("resources", resources);
        return manifest;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers with a zip of the folder's files, their paths relative to the folder. */
    private static void sendZip(HttpExchange exchange, File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(folder.toPath())) {
                files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path each : files) {
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(each).toString().replace(File.separatorChar, '/')));
                Files.copy(each, zip);
                zip.closeEntry();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/zip");
        exchange.sendResponseHeaders(200, bytes.size());
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    private static void sendJson(HttpExchange exchange, List<JsonObject> items) throws IOException {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        sendJson(exchange, array);
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        byte[] body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The GIF API's trending or search list, from the catalogue of giphy/gifs or giphy/stickers. */
    private void sendGiphyList(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String kind = path.split("/")[2];
        String q = path.endsWith("/search") ? query.getOrDefault("q", "").trim().toLowerCase() : "";
        List<String> words = q.isEmpty() ? new ArrayList<>() : Arrays.asList(q.split("\\s+"));
        File[] files = new File(root, "giphy/" + kind).listFiles((dir, name) -> name.endsWith(".json"));
        List<JsonObject> chosen = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            JsonObject item = readJson(file);
            List<String> tags = new ArrayList<>();
            item.getAsJsonArray("tags").forEach(tag -> tags.add(tag.getAsString().toLowerCase()));
            if (tags.containsAll(words)) {
                item.addProperty("id", file.getName().replaceFirst("\\.json$", ""));
                chosen.add(item);
            }
        }
        chosen.sort(BY_RANK);
        int limit = parseInt(query.get("limit"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/giphy/" + kind + "/";
        JsonArray data = new JsonArray();
        for (JsonObject item : chosen.subList(0, limit > 0 ? Math.min(limit, chosen.size()) : chosen.size())) {
            JsonObject image = new JsonObject();
            image.addProperty("url", base + item.get("id").getAsString() + ".gif");
            JsonObject images = new JsonObject();
            images.add("fixed_width_downsampled", image);
            // Each element gets only "images" here, unlike GIPHY's v1 API, whose GIF objects also
            // carry "id" and "title" and whose answer also has "pagination" and "meta"; an
            // "offset" parameter is ignored too, so every call starts from the first item.
            JsonObject element = new JsonObject();
            element.add("images", images);
            data.add(element);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        sendJson(exchange, answer);
    }

    /** The boom text's backgrounds (boomtext/backgrounds/, in file-name order), each with its thumbnail. */
    private void sendBoomTexts(HttpExchange exchange) throws IOException {
        File[] files = new File(root, "boomtext/backgrounds").listFiles((dir, name) -> name.endsWith(".gif"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/boomtext/";
        List<JsonObject> backgrounds = new ArrayList<>();
        Arrays.sort(files);
        for (File file : files) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "gif");
            item.addProperty("image", base + "backgrounds/" + file.getName());
            item.addProperty("thumb", base + "thumbs/" + file.getName());
            backgrounds.add(item);
        }
        sendJson(exchange, backgrounds);
    }

    /** A GIF file of the GIF API's or the boom text's catalogue. */
    private void sendGifFile(HttpExchange exchange, String path) throws IOException {
        File file = new File(root, path.substring(1));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        sendFileBody(exchange, file, "image/gif");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int intOf(JsonObject item, String key) {
        return item.has(key) ? item.get(key).getAsInt() : 0;
    }
}
