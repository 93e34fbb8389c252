package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's backend, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 that answers the calls the app makes (../shared/API.md) from the data set it ships
 * (data/stubs/server/data.json), computing each answer from the request and from what earlier
 * calls changed. State lives in memory for the life of the process.
 */
public class StubServer {

    /** All the data's times are local to this zone. */
    public static final ZoneId ZONE = ZoneId.of("Europe/Madrid");

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    /** The API key that rest/login accepts (the app sends GetApiToken's). */
    static final String API_KEY = System.getProperty("stubs.server.apiKey", "YOUR_API_KEY");

    /** The web-services version that GET / reports, a setting: 1.1.* is the old API. */
    static String version() {
        return System.getProperty("stubs.server.version", "2.0.0");
    }

    static boolean oldApi() {
        return version().startsWith("1.1.");
    }

    /** A failed call: its HTTP status and the error body {code, message[, error_data]}. */
    public static class ApiError extends RuntimeException {
        final int status;
        final String code;
        final JsonObject data;

        public ApiError(int status, String code, String message) {
            this(status, code, message, null);
        }

        public ApiError(int status, String code, String message, JsonObject data) {
            super(message);
            this.status = status;
            this.code = code;
            this.data = data;
        }
    }

    /** One call as the handlers see it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final JsonElement body;
        /** Headers to send with the answer. */
        public final Map<String, String> responseHeaders = new HashMap<>();

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, JsonElement body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String param(String name) {
            return query.get(name);
        }

        public Integer intParam(String name) {
            String value = query.get(name);
            try {
                return value == null || value.isEmpty() ? null : Integer.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, "400", "Bad number " + name);
            }
        }

        public int intParam(String name, int otherwise) {
            Integer value = intParam(name);
            return value == null ? otherwise : value;
        }

        /** Under the old API (1.1.*), the old query names (camelCase, resultsPerPage, numresults) stand for the new ones, unknown there. */
        void oldNames() {
            if (!oldApi()) {
                return;
            }
            Map<String, String> old = new HashMap<>(query);
            query.clear();
            old.forEach((k, v) -> {
                if (!k.contains("_")) {
                    query.put(k.equals("resultsPerPage") ? "page_size" : k.equals("numresults") ? "num_results" : k.replaceAll("([A-Z])", "_$1").toLowerCase(), v);
                }
            });
        }

        public JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    /** Answers one route; what it returns goes out wrapped in {date, total_results, results}. */
    public interface Handler {
        Object handle(Request request) throws IOException;
    }

    /** An answer sent as it is, not wrapped. */
    public static class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An answer wrapped with its own total_results (a page of a longer list). */
    public static class Page {
        final Object results;
        final int total;

        public Page(Object results, int total) {
            this.results = results;
            this.total = total;
        }
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        route("GET", "/", r -> {
            JsonObject info = new JsonObject();
            info.addProperty("version", version());
            return new Raw("application/json", info.toString().getBytes(StandardCharsets.UTF_8));
        });
        Store store = Store.load();
        PublicRoutes.register(this, store);
        PrivateRoutes.register(this, store);
    }

    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public static StubServer start(int port) throws IOException {
        StubServer stubServer = new StubServer(port);
        stubServer.server.start();
        return stubServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static String now() {
        return OffsetDateTime.now(ZONE).format(ISO);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            JsonElement body = null;
            byte[] bytes = readAll(exchange.getRequestBody());
            if (bytes.length > 0) {
                try {
                    body = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
                } catch (JsonParseException e) {
                    throw new ApiError(400, "400", "Bad JSON body");
                }
            }
            Handler handler = routes.get(method + " " + path);
            if (handler == null) {
                handler = prefixRoute(method, path);
            }
            if (handler == null) {
                throw new ApiError(404, "404", "Not found: " + method + " " + path);
            }
            Request request = new Request(method, path, query, headers, body);
            Object result;
            synchronized (this) {
                result = handler.handle(request);
            }
            request.responseHeaders.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                send(exchange, 200, raw.contentType, raw.bytes);
                return;
            }
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("date", now());
            Object results = result;
            Integer total = null;
            if (result instanceof Page) {
                results = ((Page) result).results;
                total = ((Page) result).total;
            } else if (result instanceof java.util.Collection) {
                total = ((java.util.Collection<?>) result).size();
            }
            wrapper.addProperty("total_results", total);
            wrapper.add("results", gson.toJsonTree(results));
            send(exchange, 200, "application/json", gson.toJson(wrapper).getBytes(StandardCharsets.UTF_8));
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            if (e.data != null) {
                error.add("error_data", e.data);
            }
            send(exchange, e.status, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("code", "500");
            error.addProperty("message", String.valueOf(e));
            send(exchange, 500, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A route registered as "METHOD /prefix/*" takes every path below the prefix. */
    private Handler prefixRoute(String method, String path) {
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("/*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
                query.put(key, value);
            }
        }
        return query;
    }

    /** Starts the server on the port given (or the app's, 18089) until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("Replacement server on http://127.0.0.1:" + port + "/");
    }
}
