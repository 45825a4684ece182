package com.ralmevex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The organisation's data: the seed, plus everything the app posts, kept in memory. */
final class Store {

    static final String DB = "yyyy-MM-dd HH:mm:ss";
    /** How the app sends times (DateUtil's send formats). */
    static final String SEND = "MM/dd/yyyy HH:mm:ss";

    final JsonObject org;
    final JsonObject settings;
    final JsonObject attendanceConfig;
    final JsonObject leaveMaster;
    final JsonArray holidays;
    final List<JsonObject> users, workLocations, workflows, dataSources, customers, products, calls, messages,
            policies, supportLevels, supportIds;
    final List<JsonObject> punches = new ArrayList<JsonObject>(), locations = new ArrayList<JsonObject>(),
            leaves = new ArrayList<JsonObject>(), advLeaves = new ArrayList<JsonObject>(),
            compOffs = new ArrayList<JsonObject>(), payments = new ArrayList<JsonObject>(),
            parts = new ArrayList<JsonObject>();
    final List<JsonObject> expenses, invoices;
    final Map<Integer, Req.Part> files = new HashMap<Integer, Req.Part>();
    /** The forms sent from the web pages (Pages). */
    final List<JsonObject> pageForms = new ArrayList<JsonObject>();
    private final Map<Integer, String> tokens = new HashMap<Integer, String>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10000;

    Store(InputStream seedStream) {
        JsonObject seed = new JsonParser().parse(new InputStreamReader(seedStream, StandardCharsets.UTF_8)).getAsJsonObject();
        org = seed.getAsJsonObject("organisation");
        settings = org.getAsJsonObject("settings");
        attendanceConfig = org.getAsJsonObject("attendanceConfig");
        leaveMaster = seed.getAsJsonObject("leave");
        holidays = seed.getAsJsonArray("holidays");
        users = list(seed, "users");
        workLocations = list(seed, "workLocations");
        workflows = list(seed, "workflows");
        dataSources = list(seed, "dataSources");
        customers = list(seed, "customers");
        products = list(seed, "products");
        calls = list(seed, "calls");
        for (JsonObject call : calls) {
            fromToday(call);
        }
        messages = list(seed, "messages");
        policies = list(seed, "expensePolicy");
        supportLevels = list(seed, "supportLevels");
        supportIds = list(seed, "supportIds");
        expenses = list(seed, "expenses");
        invoices = list(seed, "invoices");
        for (JsonObject f : list(seed, "files")) {
            files.put(integer(f, "id"), new Req.Part(string(f, "name"), string(f, "contentType"),
                    java.util.Base64.getDecoder().decode(string(f, "base64"))));
        }
    }

    /** A seed time written "today+N HH:mm:ss" (or today-N) is N days from the day the stand-in starts. */
    private static void fromToday(JsonObject call) {
        for (Map.Entry<String, JsonElement> e : call.entrySet()) {
            String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            if (value.matches("today[+-]\\d+ .*")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(value.substring(5, value.indexOf(' '))));
                e.setValue(new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime())
                        + value.substring(value.indexOf(' '))));
            }
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (seed.has(key)) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    int newId() {
        return ++nextId;
    }

    // ---- users and credentials

    JsonObject user(String externalId) {
        for (JsonObject u : users) {
            if (externalId != null && string(u, "externalId").equalsIgnoreCase(externalId.trim())) {
                return u;
            }
        }
        return null;
    }

    JsonObject userById(int id) {
        return byId(users, id);
    }

    /** The token the login reply hands out; the app sends it back as user.password. */
    String token(JsonObject user) {
        String t = tokens.get(integer(user, "id"));
        if (t == null) {
            t = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            tokens.put(integer(user, "id"), t);
        }
        return t;
    }

    void dropToken(JsonObject user) {
        tokens.remove(integer(user, "id"));
    }

    private static final String[][] CREDENTIALS = {{"user.externalId", "user.password"},
            {"assignee.externalId", "assignee.password"}, {"appLoginId", "appPassword"}, {"apiKey", "apiToken"}};

    /** The user the request's credentials name: password or login token, as the app sends either. */
    JsonObject auth(Req r) {
        JsonObject user = authOrNull(r);
        if (user == null) {
            throw new BackendServer.AuthError(false);
        }
        return user;
    }

    /** Like auth, but null when the request carries no credentials at all. */
    JsonObject authOrNull(Req r) {
        boolean given = false;
        for (String[] pair : CREDENTIALS) {
            String id = r.param(pair[0]);
            String secret = r.param(pair[1]);
            if (id == null || secret == null) {
                continue;
            }
            given = true;
            JsonObject u = user(id);
            if (u == null) {
                u = user(urlDecode(id));
            }
            if (u != null && (matches(u, secret) || matches(u, urlDecode(secret)))) {
                return u;
            }
        }
        if (given) {
            throw new BackendServer.AuthError(true);
        }
        return null;
    }

    private boolean matches(JsonObject u, String secret) {
        return secret.equals(string(u, "password")) || (tokens.containsKey(integer(u, "id")) && secret.equals(tokens.get(integer(u, "id"))));
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    boolean isManager(JsonObject u) {
        return integer(u, "roleType") == 1;
    }

    /** The user and, for a manager, the users reporting to them. */
    List<JsonObject> team(JsonObject u) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        out.add(u);
        for (JsonObject other : users) {
            if (integer(other, "managerId") == integer(u, "id") && other != u) {
                out.add(other);
            }
        }
        return out;
    }

    boolean inTeam(JsonObject u, int userId) {
        for (JsonObject member : team(u)) {
            if (integer(member, "id") == userId) {
                return true;
            }
        }
        return false;
    }

    // ---- lookups

    static JsonObject byId(List<JsonObject> list, int id) {
        for (JsonObject o : list) {
            if (integer(o, "id") == id) {
                return o;
            }
        }
        return null;
    }

    static JsonObject byId(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (integer(e.getAsJsonObject(), "id") == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The call with the given call number, or, when no number is given, the given server id. */
    JsonObject call(int id, String callNo) {
        for (JsonObject c : calls) {
            if (callNo != null ? callNo.equals(string(c, "callNo")) : id > 0 && integer(c, "id") == id) {
                return c;
            }
        }
        return null;
    }

    JsonObject status(JsonObject workflow, String statusName) {
        if (workflow != null) {
            for (JsonElement e : arr(workflow, "statuses")) {
                if (string(e.getAsJsonObject(), "status").equalsIgnoreCase(String.valueOf(statusName))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    boolean isClosed(JsonObject call) {
        JsonObject st = status(byId(workflows, integer(call, "workflowId")), string(call, "status"));
        return st != null && bool(st, "endStatus");
    }

    String fileUrl(Req r, int fileId) {
        return r.base + "files/" + fileId;
    }

    // ---- record helpers

    static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int integer(JsonObject o, String key) {
        String v = string(o, key);
        try {
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double decimal(JsonObject o, String key) {
        try {
            return Double.parseDouble(string(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String key) {
        return Boolean.parseBoolean(string(o, key));
    }

    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static void bump(JsonObject o) {
        o.addProperty("version", integer(o, "version") + 1);
    }

    /** Copies the request values of the given names that are present onto the record. */
    static void copy(Req r, JsonObject into, String... keys) {
        for (String key : keys) {
            String v = r.param(key);
            if (v != null) {
                into.addProperty(key, v);
            }
        }
    }

    static String now() {
        return format(new Date(), DB);
    }

    static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** Parses a whole string with the first pattern that fits it, or null. */
    static Date parse(String value, String... patterns) {
        if (value == null) {
            return null;
        }
        for (String pattern : patterns) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
            f.setLenient(pattern.contains("hh"));
            ParsePosition pos = new ParsePosition(0);
            Date date = f.parse(value.trim(), pos);
            if (date != null && pos.getIndex() == value.trim().length()) {
                return date;
            }
        }
        return null;
    }

    /** Re-formats a time the app sent in one of the from patterns; null when it fits none. */
    static String convert(String value, String to, String... from) {
        return format(parse(value, from), to);
    }
}
