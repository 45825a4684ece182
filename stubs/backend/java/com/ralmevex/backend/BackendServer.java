/*
 * Stand-in for the app's backend server, which can't be had here. It answers the requests the app
 * sends, at the paths util/Constants builds, in the XML and JSON shapes the app's response handlers
 * read. It starts from backend-seed.json and keeps what the app posts in memory only.
 * Start: java -cp <classes>:<gson.jar> com.ralmevex.backend.BackendServer [port] [seed.json]
 */
package com.ralmevex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    interface Handler {
        Reply handle(Req r) throws Exception;
    }

    /** Thrown by a handler when the request carries no credentials, or ones that match no user. */
    static final class AuthError extends RuntimeException {
        final boolean given;

        AuthError(boolean given) {
            super(given ? "INVALID_CREDENTIALS" : "CREDENTIALS_REQUIRED");
            this.given = given;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean xml;
        final Handler handler;

        Route(String method, String path, boolean xml, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.xml = xml;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<Route>();
    final Store store;

    private BackendServer(int port, Store store) throws IOException {
        this.store = store;
        Accounts.register(this);
        Calls.register(this);
        Records.register(this);
        Pages.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts on 127.0.0.1 with the seed from the class path; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        return start(port, null);
    }

    public static BackendServer start(int port, String seedPath) throws IOException {
        InputStream seed;
        if (seedPath != null) {
            seed = new java.io.FileInputStream(seedPath);
        } else {
            seed = BackendServer.class.getResourceAsStream("/backend-seed.json");
            if (seed == null) {
                seed = new java.io.FileInputStream(new File("stubs/backend/resources/backend-seed.json"));
            }
        }
        try {
            return new BackendServer(port, new Store(seed));
        } finally {
            seed.close();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The users with chat on (enableChat), id to name: the app connects each to the chat service at their login. */
    public java.util.Map<String, String> chatUsers() {
        java.util.Map<String, String> users = new java.util.LinkedHashMap<String, String>();
        synchronized (store) {
            for (JsonObject u : store.users) {
                if (Store.bool(u.getAsJsonObject("flags"), "enableChat")) {
                    users.put(Store.string(u, "id"), Store.string(u, "name"));
                }
            }
        }
        return users;
    }

    /** Whether the app has acknowledged that it received the call with that server id. */
    public boolean acknowledged(int callId) {
        synchronized (store) {
            JsonObject call = store.call(callId, null);
            return call != null && Store.bool(call, "acknowledged");
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    /** Registers a handler; xml marks the endpoints whose errors the app reads as XML. */
    void route(String method, String pathRegex, boolean xml, Handler handler) {
        routes.add(new Route(method, pathRegex, xml, handler));
    }

    private void dispatch(HttpExchange exchange) {
        Reply reply;
        try {
            Req req = new Req(exchange);
            Route found = null;
            for (Route route : routes) {
                Matcher m = route.path.matcher(req.path);
                if (m.matches() && (route.method.equals("*") || route.method.equals(req.method))) {
                    req.groups = new String[m.groupCount()];
                    for (int i = 0; i < m.groupCount(); i++) {
                        req.groups[i] = m.group(i + 1);
                    }
                    found = route;
                    break;
                }
            }
            if (found == null) {
                reply = Reply.text(404, "Not found: " + req.method + " /" + req.path);
            } else {
                synchronized (store) {
                    try {
                        reply = found.handler.handle(req);
                    } catch (AuthError e) {
                        // 409 is what the app takes for a session ended on the server
                        reply = found.xml ? Reply.xml(new Xml("response").el("errorCode", e.given ? 409 : 401)
                                .el("message", e.given ? "SESSION_EXPIRED" : e.getMessage()).end())
                                : Reply.json(401, fieldEz(401, e.getMessage()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            for (java.util.Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    /** The JSON envelope the app reads: {"FieldEZResponse":{responseCode, responseMesssage, ...}}. */
    static JsonObject fieldEz(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("responseCode", code);
        inner.addProperty("responseMesssage", message);
        JsonObject outer = new JsonObject();
        outer.add("FieldEZResponse", inner);
        return outer;
    }

    static JsonObject fieldEz(int code, String message, int id, JsonElement content) {
        JsonObject reply = fieldEz(code, message);
        reply.getAsJsonObject("FieldEZResponse").addProperty("id", id);
        if (content != null) {
            reply.getAsJsonObject("FieldEZResponse").add("responseContent", content);
        }
        return reply;
    }
}
