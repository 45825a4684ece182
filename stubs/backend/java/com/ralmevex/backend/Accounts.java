package com.ralmevex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import static com.ralmevex.backend.BackendServer.fieldEz;
import static com.ralmevex.backend.Store.*;

/** Login and users, attendance, locations, leave and the support directory. */
final class Accounts {

    private Accounts() {
    }

    static void register(BackendServer server) {
        final Store st = server.store;

        server.route("POST", "api/login", true, r -> {
            JsonObject u = st.user(r.param("user.externalId"));
            String password = r.param("user.password");
            if (u == null || password == null || !password.equals(string(u, "password"))) {
                return Reply.xml(new Xml("response").el("message", "INVALID_LOGIN").end());
            }
            u.addProperty("lastLogin", now());
            u.addProperty("deviceNo", r.param("user.deviceNo"));
            u.addProperty("appVersion", r.param("user.appVersion"));
            return Reply.xml(loginReply(st, r, u));
        });

        server.route("POST", "api/user/resetpassword", false, r -> {
            JsonObject u = st.auth(r);
            String newPassword = r.param("newPassword");
            if (!string(u, "externalId").equalsIgnoreCase(String.valueOf(r.param("userId")))) {
                return Reply.json(fieldEz(403, "NOT_ALLOWED"));
            }
            if (!string(u, "password").equals(r.param("oldPassword"))) {
                return Reply.json(fieldEz(400, "INVALID_OLD_PASSWORD"));
            }
            if (newPassword == null || newPassword.equals(string(u, "password"))) {
                return Reply.json(fieldEz(400, "INVALID_NEW_PASSWORD"));
            }
            u.addProperty("password", newPassword);
            u.addProperty("passwordChangeRequired", false);
            st.dropToken(u);
            return Reply.json(fieldEz(200, "PASSWORD_CHANGED", integer(u, "id"), null));
        });

        server.route("GET", "api/logout", false, r -> {
            JsonObject u = st.auth(r);
            u.addProperty("lastLogout", now());
            st.dropToken(u);
            return Reply.text(200, "LOGGED_OUT");
        });

        server.route("POST", "api/user/(\\d+)", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject target = st.userById(Integer.parseInt(r.group(0)));
            if (target == null || !st.inTeam(u, integer(target, "id"))) {
                return Reply.json(404, fieldEz(404, "USER_NOT_FOUND"));
            }
            copyAs(r, target, "mobileNumber", "phoneNo");
            copyAs(r, target, "emailId", "emailId");
            return Reply.json(fieldEz(200, "USER_UPDATED", integer(target, "id"), null));
        });

        server.route("GET", "api/datasource", false, r -> {
            st.auth(r);
            JsonObject source = byId(st.dataSources, r.paramInt("id"));
            JsonArray rows = new JsonArray();
            if (source != null) {
                for (JsonElement e : arr(source, "records")) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.addProperty("orgId", integer(st.org, "id"));
                    row.addProperty("type", string(source, "type"));
                    row.addProperty("deleted", "false");
                    row.addProperty("dataSourceId", integer(source, "id"));
                    rows.add(row);
                }
            }
            return Reply.json(wrap("ArrayList", rows));
        });

        server.route("GET", "api/support/levels/(\\d+)", false, r -> {
            st.auth(r);
            return Reply.json(wrap("List", toArray(st.supportLevels)));
        });

        server.route("GET", "api/support/ids/(\\d+)", false, r -> {
            st.auth(r);
            return Reply.json(wrap("List", toArray(st.supportIds)));
        });

        // a file's small version (".thumbnail") is the stored image itself
        server.route("*", "files/(\\d+)(?:\\.thumbnail)?", false, r -> {
            Req.Part file = st.files.get(Integer.parseInt(r.group(0)));
            return file == null ? Reply.text(404, "No such file") : new Reply(200, file.contentType, file.data);
        });

        registerAttendance(server, st);
        registerLeave(server, st);
        registerAdvancedLeave(server, st);
    }

    private static String loginReply(Store st, Req r, JsonObject u) {
        JsonObject set = st.settings;
        JsonObject flags = u.getAsJsonObject("flags");
        Xml x = new Xml("user")
                .el("id", integer(u, "id")).el("authToken", st.token(u)).el("name", string(u, "name")).el("role", string(u, "role"))
                .el("roleType", integer(u, "roleType")).el("orgId", integer(st.org, "id")).el("orgName", string(st.org, "name"))
                .el("loggedIn", !bool(u, "passwordChangeRequired"))
                .fields(set, "callSyncTime", "locationSyncTime", "loginTimeout", "currency", "cellPin", "androidAppVersion",
                        "productVersion", "contactLabel", "assetLabel", "geoFencingRadius", "baseLatitude", "baseLongitude",
                        "geoFenceType", "taxPercentage", "invoiceNumberPrefix")
                .fields(u, "employeeType", "imgUrl", "phoneNo", "emailId", "employeeNumber");
        for (String flag : flags.keySet()) {
            x.el(flag, flags.get(flag));
        }
        if (st.org.has("logoFile")) {
            x.el("mobileLogoUrl", st.fileUrl(r, integer(st.org, "logoFile")));
        }
        x.open("attendanceConfig");
        for (String key : st.attendanceConfig.keySet()) {
            x.el(key, st.attendanceConfig.get(key));
        }
        x.close("attendanceConfig").open("workLocations");
        for (JsonElement id : arr(u, "workLocations")) {
            JsonObject wl = byId(st.workLocations, id.getAsInt());
            if (wl != null) {
                x.open("workLocation").fields(wl, "id", "name", "description").close("workLocation");
            }
        }
        x.close("workLocations").open("permissions");
        for (JsonElement p : arr(u, "permissions")) {
            x.el("permission", p);
        }
        x.close("permissions").open("workflows");
        for (JsonElement w : arr(u, "workflows")) {
            x.el("workflow", w);
        }
        x.close("workflows").open("connectedUsers");
        for (JsonObject other : st.team(u)) {
            if (other != u) {
                x.open("user").fields(other, "id", "externalId", "name", "employeeNumber", "phoneNo", "emailId", "imgUrl",
                        "employeeType").el("orgName", string(st.org, "name")).close("user");
            }
        }
        x.close("connectedUsers").open("dataSources");
        for (JsonObject source : st.dataSources) {
            x.open("dataSource").fields(source, "id", "name", "type", "workflowMapped", "worklocationMapped", "searchColumn")
                    .close("dataSource");
        }
        return x.close("dataSources").end();
    }

    // ---- attendance and location

    private static final String PUNCH_TIME = "dd-MM-yyyy hh:mm a";

    private static void registerAttendance(BackendServer server, final Store st) {
        server.route("POST", "api/punch", true, r -> {
            JsonObject u = st.auth(r);
            Date time = parse(r.param("punchTime"), SEND, DB);
            Date actual = parse(r.param("actualPunchTime"), SEND, DB);
            time = time != null ? time : new Date();
            String day = format(time, "yyyyMMdd");
            boolean out = "OUT".equalsIgnoreCase(r.param("punchType"));
            JsonObject punch = null;
            if (out) {
                // the open record of the day whose punch in is the latest at or before this punch out
                for (JsonObject p : st.punches) {
                    if (integer(p, "user") == integer(u, "id") && day.equals(string(p, "day")) && !p.has("punchOutTime")
                            && p.get("punchInAt").getAsLong() <= time.getTime()
                            && (punch == null || p.get("punchInAt").getAsLong() >= punch.get("punchInAt").getAsLong())) {
                        punch = p;
                    }
                }
            }
            if (punch == null) {
                punch = new JsonObject();
                punch.addProperty("id", st.newId());
                punch.addProperty("user", integer(u, "id"));
                punch.addProperty("day", day);
                punch.addProperty("version", 0);
                if (!bool(st.attendanceConfig, "attendanceApprovalRequired")) {
                    // a punch that needs approval has no status until a manager decides it
                    punch.addProperty("status", "Approved");
                }
                st.punches.add(punch);
            }
            String side = out ? "punchOut" : "punchIn";
            if (!out) {
                punch.addProperty("punchInAt", time.getTime());
            }
            punch.addProperty(side + "Time", format(time, PUNCH_TIME));
            punch.addProperty("actualP" + side.substring(1) + "Time", format(actual != null ? actual : time, PUNCH_TIME));
            copyAs(r, punch, "location", side + "Location");
            punch.addProperty(side + "Latitude", num(r, "latitude"));
            punch.addProperty(side + "Longitude", num(r, "longitude"));
            punch.addProperty("punchType", out ? "OUT" : "IN");
            copyAs(r, punch, "attendanceType", "type");
            copyAs(r, punch, "remarks", "remarks");
            copyAs(r, punch, "deviceNo", "deviceNo");
            bump(punch);
            return Reply.xml(new Xml("response").el("id", integer(punch, "id")).el("errorCode", 200).end());
        });

        server.route("GET", "api/attendance/listId/(\\d{8})", false, r -> {
            JsonObject u = st.auth(r);
            JsonArray ids = new JsonArray();
            for (JsonObject p : st.punches) {
                if (r.group(0).equals(string(p, "day")) && st.inTeam(u, integer(p, "user"))) {
                    JsonObject idVersion = new JsonObject();
                    idVersion.addProperty("id", integer(p, "id"));
                    idVersion.addProperty("version", integer(p, "version"));
                    ids.add(idVersion);
                }
            }
            return Reply.json(wrap("ArrayList", ids));
        });

        server.route("GET", "api/attendance/(\\d+)", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject punch = byId(st.punches, Integer.parseInt(r.group(0)));
            if (punch == null || !st.inTeam(u, integer(punch, "user"))) {
                return Reply.json(404, fieldEz(404, "ATTENDANCE_NOT_FOUND"));
            }
            JsonObject dto = punch.deepCopy();
            dto.remove("day");
            dto.remove("punchInAt");
            dto.addProperty("latitude", decimal(punch, "punchInLatitude"));
            dto.addProperty("longitude", decimal(punch, "punchInLongitude"));
            return Reply.json(wrap("AttendanceDetailsDTO", dto));
        });

        server.route("PUT", "api/attendance/statusUpdate", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject body = r.body("attendanceStatus");
            JsonObject punch = byId(st.punches, integer(body, "id"));
            if (punch == null || !st.isManager(u) || !st.inTeam(u, integer(punch, "user")) || integer(punch, "user") == integer(u, "id")) {
                return Reply.json(fieldEz(403, "NOT_ALLOWED"));
            }
            punch.addProperty("status", string(body, "status"));
            punch.addProperty("approvedBy", string(u, "name"));
            if (body.has("cancellationReason")) {
                punch.addProperty("cancellationReason", string(body, "cancellationReason"));
            }
            bump(punch);
            return Reply.json(fieldEz(200, "ATTENDANCE_UPDATED", integer(punch, "id"), null));
        });

        server.route("POST", "api/location", true, r -> {
            JsonObject u = st.auth(r);
            JsonObject point = new JsonObject();
            point.addProperty("id", st.newId());
            point.addProperty("user", integer(u, "id"));
            point.addProperty("locationTime", convert(r.param("locationTime"), DB, SEND, DB));
            copy(r, point, "location", "captureMode", "latitude", "longitude", "type", "deviceNo", "distanceTravelled",
                    "batteryPercentage");
            st.locations.add(point);
            return Reply.xml(new Xml("response").el("id", integer(point, "id")).el("errorCode", 200).end());
        });
    }

    // ---- leave requests (simple leave screens)

    private static void registerLeave(BackendServer server, final Store st) {
        server.route("POST", "api/leave", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject body = r.body("leave");
            JsonObject leave = new JsonObject();
            leave.addProperty("id", st.newId());
            leave.addProperty("userId", integer(u, "id"));
            leave.addProperty("firstName", string(u, "name"));
            leave.addProperty("status", "Pending");
            leave.addProperty("leaveType", string(body, "leaveType"));
            leave.addProperty("reason", string(body, "reason"));
            leave.addProperty("leaveFromDate", convert(string(body, "leaveFromDate"), "yyyy-MM-dd", "dd-MM-yyyy hh:mm a", "dd-MM-yyyy"));
            leave.addProperty("leaveToDate", convert(string(body, "leaveToDate"), "yyyy-MM-dd", "dd-MM-yyyy hh:mm a", "dd-MM-yyyy"));
            leave.addProperty("createdDate", format(new Date(), "yyyy-MM-dd"));
            if (!leave.has("leaveFromDate") || !leave.has("leaveToDate")) {
                return Reply.json(fieldEz(400, "INVALID_DATES"));
            }
            st.leaves.add(leave);
            return Reply.json(fieldEz(200, "LEAVE_SAVED", integer(leave, "id"), null));
        });

        server.route("GET", "api/leave", false, r -> {
            JsonObject u = st.auth(r);
            int userId = r.paramInt("userId");
            JsonArray out = new JsonArray();
            for (JsonObject leave : st.leaves) {
                int owner = integer(leave, "userId");
                boolean wanted = userId > 0 ? owner == userId && st.inTeam(u, owner) : owner != integer(u, "id") && st.inTeam(u, owner);
                if (wanted) {
                    out.add(leave);
                }
            }
            return Reply.json(wrap("List", out));
        });

        server.route("PUT", "api/leave/(\\d+)", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject leave = byId(st.leaves, Integer.parseInt(r.group(0)));
            JsonObject body = r.body("leave");
            if (leave == null || !st.isManager(u) || !st.inTeam(u, integer(leave, "userId"))) {
                return Reply.json(fieldEz(403, "NOT_ALLOWED"));
            }
            leave.addProperty("status", string(body, "status"));
            leave.addProperty("rejectedRemarks", string(body, "rejectedRemarks"));
            return Reply.json(fieldEz(200, "LEAVE_UPDATED", integer(leave, "id"), null));
        });
    }

    // ---- leave balances, applications, comp-offs and approvals

    private static final String LOG_DATE = "dd/MM/yyyy", SENT_DATE = "MM/dd/yyyy";

    private static void registerAdvancedLeave(BackendServer server, final Store st) {
        server.route("GET", "api/advleave/masterdata/(\\d+)/(\\d+)", false, r -> {
            st.auth(r);
            int year = Integer.parseInt(r.group(0));
            if (Integer.parseInt(r.group(1)) != integer(st.org, "id")) {
                return Reply.json(404, fieldEz(404, "ORG_NOT_FOUND"));
            }
            JsonObject leave = st.leaveMaster.deepCopy();
            for (JsonElement e : arr(leave, "leaveMasterData")) {
                e.getAsJsonObject().addProperty("year", year);
            }
            JsonArray holidays = new JsonArray();
            for (JsonElement day : st.holidays) {
                holidays.add(year + "-" + day.getAsString());
            }
            leave.add("holidays", holidays);
            return Reply.json(wrap("leave", leave));
        });

        server.route("GET", "api/advleave/history/(\\d+)/(\\d+)", false, r -> {
            JsonObject u = st.auth(r);
            int year = Integer.parseInt(r.group(0)), userId = Integer.parseInt(r.group(1));
            JsonArray out = new JsonArray();
            if (st.inTeam(u, userId)) {
                for (JsonElement e : arr(st.leaveMaster, "leaveMasterData")) {
                    JsonObject type = e.getAsJsonObject();
                    boolean compOff = isCompOff(type);
                    int taken = 0, earned = 0, version = 1;
                    for (JsonObject log : st.advLeaves) {
                        if (integer(log, "userId") == userId && integer(log, "year") == year && integer(log, "leaveOrgId") == integer(type, "leaveOrgId")) {
                            version += integer(log, "version");
                            taken += "Approved".equalsIgnoreCase(string(log, "status")) ? integer(log, "leaveCount") : 0;
                        }
                    }
                    for (JsonObject log : st.compOffs) {
                        if (compOff && integer(log, "userId") == userId && integer(log, "year") == year) {
                            version += integer(log, "version");
                            earned += "Approved".equalsIgnoreCase(string(log, "status")) ? integer(log, "leaveCount") : 0;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.addProperty("id", userId * 100 + integer(type, "primaryId"));
                    row.addProperty("primaryId", integer(type, "primaryId"));
                    row.addProperty("leaveOrgId", integer(type, "leaveOrgId"));
                    row.addProperty("leaveName", string(type, "leaveOrgName"));
                    row.addProperty("leaveCount", compOff ? earned : integer(type, "leaveCount"));
                    row.addProperty("leaveApproved", taken);
                    row.addProperty("leaveHistoryVersion", version);
                    row.addProperty("userId", userId);
                    row.addProperty("year", year);
                    out.add(row);
                }
            }
            return Reply.json(wrap("List", out));
        });

        listRoute(server, st, "api/advleave/user/(\\d+)/(\\d+)", st.advLeaves);
        listRoute(server, st, "api/advleave/compoff/user/(\\d+)/(\\d+)", st.compOffs);
        listRoute(server, st, "api/advleave/subordinate/(\\d+)", st.advLeaves);
        listRoute(server, st, "api/advleave/compoff/subordinate/(\\d+)", st.compOffs);
        listRoute(server, st, "api/advleave/pending", st.advLeaves);
        listRoute(server, st, "api/advleave/compoff/pending", st.compOffs);

        server.route("POST", "api/advleave/(apply|compoff/apply)", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject body = r.body("leave");
            boolean compOffRequest = r.group(0).startsWith("compoff");
            JsonObject type = null;
            for (JsonElement e : arr(st.leaveMaster, "leaveMasterData")) {
                if (integer(e.getAsJsonObject(), "leaveOrgId") == integer(body, "leaveId")) {
                    type = e.getAsJsonObject();
                }
            }
            Date start = parse(string(body, "startDate"), SENT_DATE), end = parse(string(body, "endDate"), SENT_DATE);
            int count = integer(body, "leaveCount");
            if (type == null || start == null || end == null || end.before(start) || count <= 0) {
                return Reply.json(fieldEz(400, "INVALID_LEAVE_REQUEST"));
            }
            int year = Integer.parseInt(format(start, "yyyy"));
            if (!compOffRequest && count > balance(st, u, type, year)) {
                return Reply.json(fieldEz(400, "INSUFFICIENT_LEAVE_BALANCE"));
            }
            JsonObject log = new JsonObject();
            log.addProperty("id", st.newId());
            log.addProperty("version", 1);
            log.addProperty("leaveType", compOffRequest ? "Comp Off" : string(type, "leaveOrgName"));
            log.addProperty("primaryId", integer(type, "primaryId"));
            log.addProperty("leaveOrgId", integer(type, "leaveOrgId"));
            log.addProperty("reason", string(body, "reason"));
            log.addProperty("status", "Pending");
            log.addProperty("active", false);
            log.addProperty("leaveCount", count);
            log.addProperty("startDate", format(start, LOG_DATE));
            log.addProperty("endDate", format(end, LOG_DATE));
            log.addProperty("firstName", string(u, "name"));
            log.addProperty("userId", integer(u, "id"));
            log.addProperty("year", year);
            log.addProperty("rejectedRemarks", "");
            (compOffRequest ? st.compOffs : st.advLeaves).add(log);
            JsonObject content = new JsonObject();
            content.addProperty("id", integer(log, "id"));
            content.addProperty("version", 1);
            content.addProperty("leaveId", integer(type, "leaveOrgId"));
            content.addProperty("leaveCount", count);
            content.addProperty("reason", string(log, "reason"));
            content.addProperty("startDate", format(start, SENT_DATE));
            content.addProperty("endDate", format(end, SENT_DATE));
            return Reply.json(fieldEz(200, compOffRequest ? "Comp off applied" : "Leave applied", integer(log, "id"), content));
        });

        server.route("PUT", "api/advleave/cancel", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject body = r.body("leave");
            boolean compOff = "Comp Off".equalsIgnoreCase(string(body, "leaveType"));
            JsonObject log = byId(compOff ? st.compOffs : st.advLeaves, integer(body, "leaveId"));
            if (log == null || integer(log, "userId") != integer(u, "id") || !"Pending".equalsIgnoreCase(string(log, "status"))) {
                return Reply.json(fieldEz(400, "CANNOT_CANCEL"));
            }
            log.addProperty("status", "Cancelled");
            log.addProperty("active", false);
            bump(log);
            JsonObject content = new JsonObject();
            content.addProperty("leaveType", compOff ? "Comp Off" : string(log, "leaveType"));
            content.addProperty("leaveId", integer(log, "id"));
            content.addProperty("version", integer(log, "version"));
            return Reply.json(fieldEz(200, "Leave cancelled", integer(log, "id"), content));
        });

        server.route("PUT", "api/advleave/(approve|compoff/approve)", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject body = r.body("leave");
            boolean compOff = r.group(0).startsWith("compoff");
            JsonObject log = byId(compOff ? st.compOffs : st.advLeaves, integer(body, "leaveId"));
            if (log == null || !st.isManager(u) || integer(log, "userId") == integer(u, "id") || !st.inTeam(u, integer(log, "userId"))) {
                return Reply.json(fieldEz(403, "NOT_ALLOWED"));
            }
            String status = string(body, "status");
            log.addProperty("status", status);
            log.addProperty("active", "Approved".equalsIgnoreCase(status));
            if (body.has("rejectedRemarks")) {
                log.addProperty("rejectedRemarks", string(body, "rejectedRemarks"));
            }
            bump(log);
            JsonObject content = log.deepCopy();
            content.addProperty("leaveId", integer(log, "id"));
            return Reply.json(fieldEz(200, "Leave " + status, integer(log, "id"), content));
        });
    }

    private static boolean isCompOff(JsonObject type) {
        return "Comp Off".equalsIgnoreCase(string(type, "leaveType"));
    }

    /** Days of a leave type still free in the year: entitlement less approved and pending requests. */
    private static int balance(Store st, JsonObject u, JsonObject type, int year) {
        int left = integer(type, "leaveCount");
        if (isCompOff(type)) {
            for (JsonObject log : st.compOffs) {
                if (integer(log, "userId") == integer(u, "id") && integer(log, "year") == year && "Approved".equalsIgnoreCase(string(log, "status"))) {
                    left += integer(log, "leaveCount");
                }
            }
        }
        for (JsonObject log : st.advLeaves) {
            String status = string(log, "status");
            if (integer(log, "userId") == integer(u, "id") && integer(log, "year") == year && integer(log, "leaveOrgId") == integer(type, "leaveOrgId")
                    && ("Approved".equalsIgnoreCase(status) || "Pending".equalsIgnoreCase(status))) {
                left -= integer(log, "leaveCount");
            }
        }
        return left;
    }

    /**
     * Leave or comp-off lists: by year and user, by user, or (no path values) the requests
     * pending with the caller as manager.
     */
    private static void listRoute(BackendServer server, final Store st, String path, final List<JsonObject> logs) {
        server.route("GET", path, false, r -> {
            JsonObject u = st.auth(r);
            JsonArray out = new JsonArray();
            int year = r.groups.length == 2 ? Integer.parseInt(r.group(0)) : 0;
            int userId = r.groups.length > 0 ? Integer.parseInt(r.group(r.groups.length - 1)) : 0;
            for (JsonObject log : logs) {
                int owner = integer(log, "userId");
                boolean wanted = userId > 0
                        ? owner == userId && st.inTeam(u, owner) && (year == 0 || integer(log, "year") == year)
                        : owner != integer(u, "id") && st.inTeam(u, owner) && "Pending".equalsIgnoreCase(string(log, "status"));
                if (wanted) {
                    out.add(log);
                }
            }
            return Reply.json(wrap("List", out));
        });
    }

    // ---- small helpers shared by the handler classes

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o);
        }
        return out;
    }

    static void copyAs(Req r, JsonObject into, String param, String key) {
        String v = r.param(param);
        if (v != null) {
            into.addProperty(key, v);
        }
    }

    static double num(Req r, String name) {
        try {
            String v = r.param(name);
            return v == null ? 0 : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
