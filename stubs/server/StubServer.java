package server;

import com.galvonex.config.EnvConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server (the account, contact, group, file, search, meeting, app and
 * watermark services the app calls): one HTTP server on 127.0.0.1 and a free port, its state in memory
 * ({@link State}, seeded from server/seed.json on each start), answering from that state.
 *
 * <h3>Start it</h3>
 * {@code StubServer server = StubServer.start();} starts a fresh server and points the app at it
 * ({@code EnvConfig.setServerUrl}); {@code server.stop()} ends it. {@code server.state()} is its state.
 *
 * <h3>Add endpoints</h3>
 * Each part has its own file (e.g. {@code stubs/server/SearchEndpoints.java}) with
 * {@code static void register(StubServer s)} calling {@code s.route(path, handler)} per endpoint, and
 * one line in {@link #registerParts}. A handler gets a {@link Call} (params, headers, JSON body, state)
 * and returns the reply's data object (Gson writes it; a JsonElement as it is; null for none), or throws
 * {@link ApiError}(code, message) for a server error. Handlers run one at a time. A path ending in
 * {@code *} matches every path with that prefix. A part with data of its own ships
 * {@code stubs/server/<part>.json} and loads it in register with {@code s.state().seed("server/<part>.json")}.
 *
 * <h3>Replies</h3>
 * Every reply is the envelope NetManager reads: {@code {"success":true,"errorCode":0,"error":null,"data":...}},
 * or {@code {"success":false,"errorCode":code,"error":message}} for an ApiError. An unknown path
 * answers HTTP 404, a handler that breaks HTTP 500; a {@link Raw} reply is sent as it is (files, images).
 */
public final class StubServer {

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A reply sent as it is, without the envelope. */
    public static final class Raw {
        final String contentType;
        final byte[] bytes;

        public Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final State state = new State();
    private HttpServer http;
    private ExecutorService executor;

    private StubServer() {
        state.seed("server/seed.json");
        registerParts();
    }

    /** The parts' endpoints: one line each. */
    private void registerParts() {
        MeetingEndpoints.register(this);
        SearchEndpoints.register(this);
        AccountEndpoints.register(this);
        WebEndpoints.register(this);
    }

    /** Starts a server with fresh state on a free loopback port and points the app's base URL at it. */
    public static StubServer start() {
        StubServer server = new StubServer();
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::dispatch);
        server.http.start();
        EnvConfig.setServerUrl(server.url());
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public StubServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                return e.getValue();
            }
        }
        return null;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = find(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(exchange, state);
            JsonObject envelope = new JsonObject();
            try {
                Object data;
                synchronized (state) {
                    data = handler.handle(call);
                }
                if (data instanceof Raw) {
                    send(exchange, 200, ((Raw) data).contentType, ((Raw) data).bytes);
                    return;
                }
                envelope.addProperty("success", true);
                envelope.addProperty("errorCode", 0);
                envelope.add("error", null);
                envelope.add("data", GSON.toJsonTree(data));
            } catch (ApiError e) {
                envelope.addProperty("success", false);
                envelope.addProperty("errorCode", e.code);
                envelope.addProperty("error", e.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
