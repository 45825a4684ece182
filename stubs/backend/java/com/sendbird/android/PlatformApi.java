/*
 * Stand-in for Sendbird's REST Platform API (v3), which can't be had here. It answers on 127.0.0.1 the three calls the
 * app makes (a user's lookup, a group channel's new name, members leaving a group channel) on the users and channels
 * that the Sendbird SDK stand-in (stubs/sdk com.sendbird.android) keeps in this process, so it runs in the app's
 * process: StartApp starts it at the port of the app's setting sendbird_api_url. The backend's users with chat on are
 * known to the service from its start, with their names, as each has connected at a login of their own (the app
 * connects a user with enableChat at login). Replies are the API's JSON objects; a refused call answers 400 with
 * {"error":true,"message":...,"code":...}.
 */
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PlatformApi {

    private final HttpServer http;

    private PlatformApi(int port, Map<String, String> users) throws IOException {
        synchronized (SendBird.LOCK) {
            for (Map.Entry<String, String> user : users.entrySet()) {
                SendBird.userOf(user.getKey()).update(user.getValue(), null);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v3/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 knowing the given users (id to nickname); port 0 picks a free port. */
    public static PlatformApi start(int port, Map<String, String> users) throws IOException {
        return new PlatformApi(port, users);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/v3/".length()).split("/");
        String method = exchange.getRequestMethod();
        JsonElement body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonObject reply;
        String token = exchange.getRequestHeaders().getFirst("Api-Token");
        if (token == null || token.isEmpty()) {
            reply = error("Invalid value: \"Api-Token\".", 400401);
        } else if (method.equals("GET") && path.length == 2 && path[0].equals("users")) {
            reply = user(path[1]);
        } else if (method.equals("PUT") && path.length == 2 && path[0].equals("group_channels")) {
            reply = rename(path[1], body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        } else if (method.equals("PUT") && path.length == 3 && path[0].equals("group_channels") && path[2].equals("leave")) {
            reply = leave(path[1], body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
        } else {
            reply = error("Invalid URL.", 400111);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.has("error") ? 400 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JsonObject user(String userId) {
        User user;
        synchronized (SendBird.LOCK) {
            user = SendBird.users.get(userId);
        }
        if (user == null) {
            return error("\"User\" not found.", SendBird.ERR_CHANNEL_NOT_FOUND);
        }
        JsonObject json = new JsonObject();
        json.addProperty("user_id", user.getUserId());
        json.addProperty("nickname", user.getNickname());
        json.addProperty("profile_url", user.getProfileUrl());
        return json;
    }

    private static JsonObject rename(String channelUrl, JsonObject body) {
        GroupChannel channel;
        synchronized (SendBird.LOCK) {
            channel = SendBird.channels.get(channelUrl);
            if (channel != null && body.has("name")) {
                channel.name = body.get("name").getAsString();
            }
        }
        if (channel == null) {
            return error("\"GroupChannel\" not found.", SendBird.ERR_CHANNEL_NOT_FOUND);
        }
        JsonObject json = new JsonObject();
        json.addProperty("channel_url", channel.getUrl());
        json.addProperty("name", channel.getName());
        json.addProperty("cover_url", channel.getCoverUrl());
        json.addProperty("data", channel.getData());
        json.addProperty("member_count", channel.getMemberCount());
        return json;
    }

    private static JsonObject leave(String channelUrl, JsonObject body) {
        GroupChannel channel;
        synchronized (SendBird.LOCK) {
            channel = SendBird.channels.get(channelUrl);
        }
        if (channel == null) {
            return error("\"GroupChannel\" not found.", SendBird.ERR_CHANNEL_NOT_FOUND);
        }
        Set<String> userIds = new HashSet<>();
        if (body.has("user_ids") && body.get("user_ids").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("user_ids")) {
                userIds.add(id.getAsString());
            }
        }
        channel.leave(userIds);
        return new JsonObject();
    }

    private static JsonObject error(String message, int code) {
        JsonObject json = new JsonObject();
        json.addProperty("error", true);
        json.addProperty("message", message);
        json.addProperty("code", code);
        return json;
    }
}
