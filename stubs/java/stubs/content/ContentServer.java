/*
 * A stand-in for the content service that the app's content SDK (app.cache.GalleryApi and
 * app.cache.client.push.PushRegistration) talks to, because the real service can't be had.
 * It serves the content of one JSON document on the loopback interface and records what the app
 * sends, for tests to read.
 *
 * The document: {"galleries": {"<gallery id>": [item, ...], ...}, "evidence": {...}}, where an
 * item is {"id", "available_at", "fields": {name: value}} as described in app.cache.model.GalleryItem
 * (a poll field starts from the "votes" written in the document). Every "{base}" in a served
 * string is replaced by this server's address, so the document can point at media it serves
 * itself or at nothing fixed; every "{stream}" is replaced by the stream server's address that the
 * server is given (stubs.stream.IcyStreamServer).
 *
 * Protocol (JSON; the header X-Device-Id names the device):
 *   GET  /galleries/{id}/items[?sort=field:asc|desc ...][&offset=n][&size=n] -> {"items": [...]}
 *        sort keys apply in order; a field is "id", "available_at" or a field name (numbers
 *        compare as numbers); a poll field shows this device's vote as "voted_index" (-1: none)
 *   GET  /items/{id}                           -> {"item": item}
 *   GET  /evidence                             -> {"evidence": {...} or null}
 *   GET  /media/{file}                         -> that file of the media folder, with its content type
 *   POST /messages {"name", "message"}         -> {"ok": true}
 *   POST /polls/{id}/votes {"index"}           -> {"voted_index": index}  (409 if the device voted)
 *   POST /push/register {"device", "token"}    -> {"ok": true}
 *   POST /push/subscribe {"device", "topics"}  -> {"ok": true}
 * Errors: 4xx with {"error": "message"}.
 *
 * Start from a test: ContentServer server = new ContentServer(json, mediaFolder, streamAddress).start(0),
 * or ContentServer.fromFile(file, streamAddress) with the folder "media" beside the file; then point
 * the app at server.getBaseUrl() (CacheConfig.baseUrl, or the system property content.baseUrl before
 * the app starts); server.stop() at the end.
 * From a shell: java -cp <classes>:<android-all jar (org.json)> stubs.content.ContentServer <port> <file> <stream address>
 */
package stubs.content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentServer {

    private final JSONObject content;
    private final File media;
    private HttpServer server;

    private final List<Map<String, String>> messages = new ArrayList<>();
    /** poll id -> device -> answer index */
    private final Map<Long, Map<String, Integer>> votes = new HashMap<>();
    private final Map<String, String> registrations = new LinkedHashMap<>();
    private final Map<String, List<String>> subscriptions = new LinkedHashMap<>();

    public ContentServer(String json) throws JSONException {
        this(json, null, null);
    }

    /**
     * media: the folder that GET /media/{file} answers from; stream: the address put for "{stream}".
     */
    public ContentServer(String json, File media, String stream) throws JSONException {
        content = new JSONObject(stream == null ? json : json.replace("{stream}", stream));
        this.media = media;
    }

    public static ContentServer fromFile(String path, String stream) throws IOException, JSONException {
        return new ContentServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8),
                new File(new File(path).getAbsoluteFile().getParentFile(), "media"), stream);
    }

    /**
     * Listens on the loopback interface; port 0 takes any free port.
     */
    public ContentServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        InetAddress address = server.getAddress().getAddress();
        String host = address.getHostAddress();
        return "http://" + (address instanceof Inet6Address ? "[" + host + "]" : host) + ":" + getPort();
    }

    /** Live messages received, each with "name", "message" and "device". */
    public synchronized List<Map<String, String>> getMessages() {
        return new ArrayList<>(messages);
    }

    /** The votes recorded for a poll: device -> answer index. */
    public synchronized Map<String, Integer> getVotes(long pollId) {
        return new HashMap<>(votes.getOrDefault(pollId, Collections.emptyMap()));
    }

    /** Votes recorded for one answer of a poll (besides those written in the document). */
    public synchronized int getVoteCount(long pollId, int answerIndex) {
        return Collections.frequency(getVotes(pollId).values(), answerIndex);
    }

    /** Push registrations: device -> token. */
    public synchronized Map<String, String> getRegistrations() {
        return new LinkedHashMap<>(registrations);
    }

    /** Topic subscriptions: device -> topics. */
    public synchronized Map<String, List<String>> getSubscriptions() {
        return new LinkedHashMap<>(subscriptions);
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/media/") && media != null) {
            File file = new File(media, path.substring("/media/".length()));
            if (file.getParentFile().equals(media) && file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                return;
            }
        }
        int status = 200;
        JSONObject answer;
        try {
            synchronized (this) {
                answer = route(exchange);
            }
        } catch (Failure e) {
            status = e.status;
            answer = error(e.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = error(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject route(HttpExchange exchange) throws IOException, JSONException, Failure {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().split("/");
        String device = exchange.getRequestHeaders().getFirst("X-Device-Id");
        if (device == null) {
            device = "";
        }
        if (method.equals("GET")) {
            if (path.length == 4 && path[1].equals("galleries") && path[3].equals("items")) {
                return listItems(path[2], query(exchange.getRequestURI().getRawQuery()), device);
            }
            if (path.length == 3 && path[1].equals("items")) {
                return new JSONObject().put("item", view(findItem(Long.parseLong(path[2])), device));
            }
            if (path.length == 2 && path[1].equals("evidence")) {
                return new JSONObject().put("evidence", content.has("evidence") ? content.get("evidence") : JSONObject.NULL);
            }
        } else if (method.equals("POST")) {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.length == 2 && path[1].equals("messages")) {
                Map<String, String> message = new LinkedHashMap<>();
                message.put("name", body.getString("name"));
                message.put("message", body.getString("message"));
                message.put("device", device);
                messages.add(message);
                return new JSONObject().put("ok", true);
            }
            if (path.length == 4 && path[1].equals("polls") && path[3].equals("votes")) {
                return vote(Long.parseLong(path[2]), body.getInt("index"), device);
            }
            if (path.length == 3 && path[1].equals("push") && path[2].equals("register")) {
                registrations.put(body.getString("device"), body.getString("token"));
                return new JSONObject().put("ok", true);
            }
            if (path.length == 3 && path[1].equals("push") && path[2].equals("subscribe")) {
                List<String> topics = subscriptions.computeIfAbsent(body.getString("device"), k -> new ArrayList<>());
                JSONArray list = body.getJSONArray("topics");
                for (int i = 0; i < list.length(); i++) {
                    topics.add(list.getString(i));
                }
                return new JSONObject().put("ok", true);
            }
        }
        throw new Failure(404, "not found: " + method + " " + exchange.getRequestURI().getPath());
    }

    private JSONObject listItems(String galleryId, Map<String, List<String>> query, String device) throws JSONException, Failure {
        JSONArray gallery = content.getJSONObject("galleries").optJSONArray(galleryId);
        if (gallery == null) {
            throw new Failure(404, "no gallery " + galleryId);
        }
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < gallery.length(); i++) {
            items.add(gallery.getJSONObject(i));
        }
        // Stable sorts from the last key to the first leave the first key as the main order.
        List<String> sorts = query.getOrDefault("sort", Collections.emptyList());
        for (int i = sorts.size() - 1; i >= 0; i--) {
            String[] sort = sorts.get(i).split(":");
            Comparator<JSONObject> order = byField(sort[0]);
            items.sort(sort.length > 1 && sort[1].equals("desc") ? order.reversed() : order);
        }
        int offset = Math.min(intParam(query, "offset", 0), items.size());
        int end = Math.min(offset + intParam(query, "size", items.size()), items.size());
        JSONArray page = new JSONArray();
        for (JSONObject item : items.subList(offset, end)) {
            page.put(view(item, device));
        }
        return new JSONObject().put("items", page);
    }

    private JSONObject vote(long pollId, int index, String device) throws JSONException, Failure {
        JSONObject poll = findPoll(pollId);
        boolean known = false;
        JSONArray answers = poll.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            known |= answers.getJSONObject(i).getInt("index") == index;
        }
        if (!known) {
            throw new Failure(400, "no answer " + index + " in poll " + pollId);
        }
        Map<String, Integer> byDevice = votes.computeIfAbsent(pollId, k -> new HashMap<>());
        if (byDevice.containsKey(device)) {
            throw new Failure(409, "already voted");
        }
        byDevice.put(device, index);
        return new JSONObject().put("voted_index", index);
    }

    private JSONObject findItem(long id) throws JSONException, Failure {
        JSONObject galleries = content.getJSONObject("galleries");
        for (Iterator<String> names = galleries.keys(); names.hasNext(); ) {
            JSONArray gallery = galleries.getJSONArray(names.next());
            for (int i = 0; i < gallery.length(); i++) {
                if (gallery.getJSONObject(i).getLong("id") == id) {
                    return gallery.getJSONObject(i);
                }
            }
        }
        throw new Failure(404, "no item " + id);
    }

    private JSONObject findPoll(long pollId) throws JSONException, Failure {
        JSONObject galleries = content.getJSONObject("galleries");
        for (Iterator<String> names = galleries.keys(); names.hasNext(); ) {
            JSONArray gallery = galleries.getJSONArray(names.next());
            for (int i = 0; i < gallery.length(); i++) {
                for (JSONObject poll : polls(gallery.getJSONObject(i))) {
                    if (poll.getLong("id") == pollId) {
                        return poll;
                    }
                }
            }
        }
        throw new Failure(404, "no poll " + pollId);
    }

    private static List<JSONObject> polls(JSONObject item) {
        List<JSONObject> polls = new ArrayList<>();
        JSONObject fields = item.optJSONObject("fields");
        if (fields != null) {
            for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                JSONObject field = fields.optJSONObject(names.next());
                if (field != null && field.optString("type").equals("poll")) {
                    polls.add(field);
                }
            }
        }
        return polls;
    }

    /**
     * A copy of the item as this device sees it: poll votes counted and its own vote shown.
     */
    private JSONObject view(JSONObject item, String device) throws JSONException {
        JSONObject copy = new JSONObject(item.toString());
        for (JSONObject poll : polls(copy)) {
            Map<String, Integer> byDevice = votes.getOrDefault(poll.getLong("id"), Collections.emptyMap());
            poll.put("voted_index", byDevice.getOrDefault(device, -1));
            JSONArray answers = poll.getJSONArray("answers");
            for (int i = 0; i < answers.length(); i++) {
                JSONObject answer = answers.getJSONObject(i);
                answer.put("votes", answer.optInt("votes") + Collections.frequency(byDevice.values(), answer.getInt("index")));
            }
        }
        return copy;
    }

    private static Comparator<JSONObject> byField(final String field) {
        return (a, b) -> compare(sortValue(a, field), sortValue(b, field));
    }

    private static Object sortValue(JSONObject item, String field) {
        if (field.equals("id") || field.equals("available_at")) {
            return item.opt(field);
        }
        JSONObject fields = item.optJSONObject("fields");
        return fields == null ? null : fields.opt(field);
    }

    /** Numbers (or numeric strings) compare as numbers, anything else as text; missing last. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        Double x = number(a);
        Double y = number(b);
        if (x != null && y != null) {
            return Double.compare(x, y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int intParam(Map<String, List<String>> query, String name, int fallback) {
        List<String> values = query.get(name);
        return values == null ? fallback : Integer.parseInt(values.get(0));
    }

    private static Map<String, List<String>> query(String raw) throws IOException {
        Map<String, List<String>> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    /**
     * Starts the server: args[0] the port (0 for any free one), args[1] the content file, args[2] the
     * stream server's address (such as http://127.0.0.1:8000).
     */
    public static void main(String[] args) throws Exception {
        ContentServer server = fromFile(args[1], args[2]).start(Integer.parseInt(args[0]));
        System.out.println("Content server at " + server.getBaseUrl());
    }
}
