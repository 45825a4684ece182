package com.ralmevex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.ralmevex.backend.Accounts.wrap;
import static com.ralmevex.backend.BackendServer.fieldEz;
import static com.ralmevex.backend.Store.*;

/** Workflow configuration, products, calls with their activities, line items and attachments, expenses. */
final class Calls {

    private Calls() {
    }

    private static final String[] LABEL_FIELDS = {"id", "name", "label", "dataType", "dataSource", "listValues", "minVal",
            "maxVal", "mappedName", "businessDataType", "toolTip"};
    private static final String[] CALL_FIELDS = {"parent", "customerName", "customerMiddleName", "customerLastName",
            "customerAddress1", "customerAddress2", "contactPerson", "contactNo", "model", "productName", "productSerialNo",
            "warrantyAMC", "problemDescription", "specialInstructions", "remarks", "createdBy", "assignee", "latitude", "longitude"};
    private static final String[] CALL_TIMES = {"dateLogged", "appointmentTime", "startTime", "endTime"};
    /** Detail tag and customer record key for the customer part of a call. */
    private static final String[][] CUSTOMER_TAGS = {{"customerName", "name"}, {"customerMiddleName", "middleName"},
            {"customerLastName", "lastName"}, {"customerAddress1", "address1"}, {"customerAddress2", "address2"},
            {"latitude", "latitude"}, {"longitude", "longitude"}, {"customerAttribute18", "attribute18"},
            {"customerImgUrl", "attribute19"}, {"customerAttribute20", "workLocationId"}, {"customerSubOrg", "subOrg"},
            {"customerType", "customerType"},
            {"city", "city"}, {"state", "state"}, {"country", "country"}, {"pincode", "pincode"}, {"mobileNo", "mobileNo"},
            {"emailId", "emailId"}, {"dateOfBirth", "dateOfBirth"}, {"gender", "gender"},
            {"customerExternalId", "customerExternalId"}, {"organizationName", "organizationName"},
            {"customerContactNo", "contactNo"}};
    private static final String[] LINE_FIELDS = {"externalId", "type", "quantity", "unit", "productId", "deleted"};
    private static final String[] EXPENSE_FIELDS = {"expenseExternalId", "engineerId", "managerId", "status", "totalAmount",
            "remarks", "outOfPolicy"};

    static void register(BackendServer server) {
        final Store st = server.store;

        server.route("POST", "api/workflow", true, r -> {
            st.auth(r);
            JsonObject wf = byId(st.workflows, r.paramInt("workflowId"));
            Xml x = new Xml("workflows");
            if (wf != null) {
                workflow(x, wf);
            }
            return Reply.xml(x.end());
        });

        server.route("POST", "api/entitylabels", true, r -> {
            st.auth(r);
            JsonObject wf = byId(st.workflows, r.paramInt("workflowId"));
            if (wf == null) {
                return error("errorCode", 404, "WORKFLOW_NOT_FOUND");
            }
            Xml x = new Xml("entityLabels").open("labels");
            for (JsonElement e : arr(wf, "entityLabels")) {
                label(x.open("label"), e.getAsJsonObject()).close("label");
            }
            return Reply.xml(x.close("labels").end());
        });

        server.route("POST", "api/dependentlist", true, r -> {
            st.auth(r);
            JsonObject wf = byId(st.workflows, r.paramInt("workflowId"));
            Xml x = new Xml("dependentLists").open("dependentList");
            for (JsonElement e : wf == null ? new JsonArray() : arr(wf, "dependentLists")) {
                JsonObject list = e.getAsJsonObject();
                x.open("attribute").open("dependents");
                for (JsonElement d : arr(list, "dependents")) {
                    x.open("dependent").fields(d.getAsJsonObject(), "parent", "children").close("dependent");
                }
                x.close("dependents").fields(list, "entityId", "parentEntityId").close("attribute");
            }
            return Reply.xml(x.close("dependentList").end());
        });

        server.route("POST", "api/products", true, r -> {
            st.auth(r);
            Xml x = new Xml("products");
            for (JsonObject p : st.products) {
                x.open("product").fields(p, "id", "name", "description", "price", "unitOfMeasure", "catagory", "type",
                        "itemNo", "manufacturer", "imgUrl").close("product");
            }
            return Reply.xml(x.end());
        });

        server.route("*", "api/complaint/open", true, r -> callList(st, r, false));
        server.route("*", "api/complaint/closed", true, r -> callList(st, r, true));

        server.route("*", "api/complaint(?:/(\\d+))?", true, r -> {
            st.auth(r);
            JsonObject call = r.group(0) != null ? st.call(Integer.parseInt(r.group(0)), null)
                    : st.call(r.paramInt("id", "complaintId"), r.param("callNo", "externalId", "complaintExternalId"));
            return call == null ? error("errorCode", 404, "CALL_NOT_FOUND") : Reply.xml(callDetail(st, call));
        });

        server.route("*", "api/complaint/(save|edit)", true, r -> saveCall(st, r, r.group(0).equals("edit")));

        server.route("POST", "api/complaint/activity(/edit)?", true, r -> {
            JsonObject u = st.auth(r);
            JsonObject target = st.call(r.paramInt("complaintId"), r.param("externalId"));
            JsonObject wf = target == null ? null : byId(st.workflows, integer(target, "workflowId"));
            if (target == null) {
                target = expense(st, r.paramInt("complaintId"), r.param("externalId"));
                wf = expenseWorkflow(st);
                if (target != null && (!st.isManager(u) || !st.inTeam(u, integer(target, "engineerId")))) {
                    return error("errorCode", 403, "NOT_ALLOWED");
                }
            }
            String status = r.param("status");
            if (target == null || (status != null && st.status(wf, status) == null)) {
                return error("errorCode", target == null ? 404 : 400, target == null ? "CALL_NOT_FOUND" : "UNKNOWN_STATUS");
            }
            JsonObject activity = r.group(0) != null ? byId(arr(target, "activities"), r.paramInt("id")) : null;
            if (r.group(0) != null && activity == null) {
                return error("errorCode", 404, "ACTIVITY_NOT_FOUND");
            }
            if (activity == null) {
                activity = new JsonObject();
                activity.addProperty("id", st.newId());
                activity.addProperty("actor", string(u, "externalId"));
                arr(target, "activities").add(activity);
                if (status != null) {
                    target.addProperty("status", string(st.status(wf, status), "status"));
                }
            }
            copy(r, activity, "status", "action", "remarks", "purpose", "location", "latitude", "longitude", "deviceNo", "mobileNo");
            copyNumbered(r, activity, "attribute", 50);
            String time = convert(r.param("activityTime"), DB, SEND, DB);
            activity.addProperty("activityTime", time != null ? time : now());
            Req.Part signature = r.files.get("file");
            if (signature != null) {
                int fileId = st.newId();
                st.files.put(fileId, signature);
                activity.addProperty("signatureFile", fileId);
            }
            bump(target);
            return Reply.xml(new Xml("response").el("id", integer(activity, "id")).el("errorCode", 200).end());
        });

        server.route("POST", "api/complaint/attachment", true, r -> {
            st.auth(r);
            JsonObject call = st.call(0, r.param("externalId"));
            if (call == null) {
                // the bill of an expense's line
                call = expense(st, 0, r.param("externalId"));
            }
            Req.Part file = r.files.get("attachment");
            if (call == null || file == null) {
                return error("errorCode", 400, "INVALID_ATTACHMENT");
            }
            int id = st.newId();
            st.files.put(id, file);
            JsonObject att = new JsonObject();
            att.addProperty("id", id);
            att.addProperty("name", r.param("attachmentName") != null ? r.param("attachmentName") : file.fileName);
            copyAs(r, att, "attachmentDescription", "description");
            att.addProperty("activityId", r.paramInt("activityId"));
            att.addProperty("lineItemId", r.paramInt("lineItemId"));
            att.addProperty("createTime", now());
            arr(call, "attachments").add(att);
            bump(call);
            return Reply.xml(new Xml("response").el("id", id).el("errorCode", 200).end());
        });

        server.route("*", "api/complaint/attachment/download", false, r -> {
            st.auth(r);
            Req.Part file = st.files.get(r.paramInt("attachmentId"));
            return file == null ? Reply.text(404, "No such attachment") : new Reply(200, file.contentType, file.data);
        });

        server.route("POST", "api/complaint/schedule", true, r -> {
            st.auth(r);
            JsonObject call = st.call(0, r.param("externalId"));
            JsonObject assignee = st.user(r.param("assigneeExternalId"));
            if (call == null || assignee == null) {
                return error("responseCode", 404, call == null ? "CALL_NOT_FOUND" : "USER_NOT_FOUND");
            }
            call.addProperty("assignee", string(assignee, "externalId"));
            setTime(call, "startTime", r.param("scheduleStartTime"));
            setTime(call, "endTime", r.param("scheduleEndTime"));
            bump(call);
            return Reply.xml(new Xml("response").el("responseCode", 200).el("id", integer(call, "id")).end());
        });

        server.route("POST", "api/lineitem(/edit)?", true, r -> {
            st.auth(r);
            JsonObject call = st.call(r.paramInt("complaintId"), r.param("complaintExternalId"));
            if (call == null) {
                return error("responseCode", 404, "CALL_NOT_FOUND");
            }
            JsonObject in = new JsonObject();
            in.addProperty("id", r.paramInt("id"));
            copy(r, in, LINE_FIELDS);
            copyNumbered(r, in, "attribute", 25);
            JsonObject item = saveLineItem(st, call, in);
            return Reply.xml(new Xml("response").el("responseCode", 200).el("id", integer(item, "id")).el("version", integer(item, "version")).end());
        });

        server.route("POST", "api/complaint/(\\d+)/lineitems", false, r -> {
            st.auth(r);
            JsonObject call = st.call(Integer.parseInt(r.group(0)), null);
            if (call == null || r.json == null || !r.json.has("ArrayList")) {
                return Reply.json(404, fieldEz(404, "CALL_NOT_FOUND"));
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : r.json.getAsJsonArray("ArrayList")) {
                JsonObject item = saveLineItem(st, call, e.getAsJsonObject());
                JsonObject idPair = new JsonObject();
                idPair.addProperty("externalId", string(item, "externalId"));
                idPair.addProperty("id", integer(item, "id"));
                out.add(idPair);
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("GET", "api/complaint/(\\d+)/lineitems/(\\d+)/delete", false, r -> {
            st.auth(r);
            JsonObject call = st.call(Integer.parseInt(r.group(0)), null);
            JsonObject item = call == null ? null : byId(arr(call, "lineItems"), Integer.parseInt(r.group(1)));
            if (item == null) {
                return Reply.json(404, fieldEz(404, "LINE_ITEM_NOT_FOUND"));
            }
            item.addProperty("deleted", true);
            bump(item);
            JsonObject reply = new JsonObject();
            reply.addProperty("responseCode", 200);
            reply.addProperty("id", integer(item, "id"));
            return Reply.json(wrap("fieldez", reply));
        });

        server.route("POST", "api/complaint/(\\d+)/ack", false, r -> {
            st.auth(r);
            JsonObject call = st.call(Integer.parseInt(r.group(0)), null);
            if (call == null) {
                return Reply.json(404, fieldEz(404, "CALL_NOT_FOUND"));
            }
            call.addProperty("acknowledged", true);
            return Reply.json(fieldEz(200, "ACKNOWLEDGED"));
        });

        server.route("GET", "api/complaint/view/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject call = st.call(Integer.parseInt(r.group(0)), null);
            return call == null ? Reply.json(404, fieldEz(404, "CALL_NOT_FOUND"))
                    : Reply.json(wrap("ComplaintDetailsDTO", wrap("ticket", ticket(st, call))));
        });

        server.route("GET", "api/complaint/(\\d+)/attachments", false, r -> {
            st.auth(r);
            JsonObject call = st.call(Integer.parseInt(r.group(0)), null);
            JsonArray out = new JsonArray();
            for (JsonElement e : call == null ? new JsonArray() : arr(call, "attachments")) {
                JsonObject att = e.getAsJsonObject();
                JsonObject dto = new JsonObject();
                dto.addProperty("id", integer(att, "id"));
                dto.addProperty("activityId", integer(att, "activityId"));
                dto.addProperty("caption", string(att, "description").isEmpty() ? string(att, "name") : string(att, "description"));
                dto.addProperty("createTime", string(att, "createTime"));
                out.add(dto);
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("GET", "api/customer/(\\d+)/history", false, r -> {
            st.auth(r);
            JsonArray out = new JsonArray();
            for (JsonObject call : st.calls) {
                if (integer(call, "customerId") == Integer.parseInt(r.group(0))) {
                    out.add(history(st, call));
                }
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("*", "api/reminder(?:/([^/]+))?", false, r -> {
            st.auth(r);
            String ticket = r.group(0) != null ? r.group(0) : r.param("ticketId", "ticket_id", "complaintId", "id");
            JsonObject call = ticket == null ? null : ticket.matches("\\d+") ? st.call(Integer.parseInt(ticket), null) : st.call(0, ticket);
            if (call == null) {
                return Reply.json(404, fieldEz(404, "CALL_NOT_FOUND"));
            }
            String when = string(call, "startTime").isEmpty() ? string(call, "appointmentTime") : string(call, "startTime");
            JsonObject dto = new JsonObject();
            dto.addProperty("id", st.newId());
            dto.addProperty("msg", "Reminder: call " + string(call, "callNo") + " is due " + when);
            dto.addProperty("when", when);
            dto.addProperty("complaintId", integer(call, "id"));
            return Reply.json(wrap("ReminderMessageDTO", dto));
        });

        registerParts(server, st);
        registerExpenses(server, st);
    }

    // ---- configuration

    private static void workflow(Xml x, JsonObject wf) {
        x.open("workflow").fields(wf, "id", "name", "description", "version", "entityLabelVersion", "displayOrder", "parentId",
                "orgDefault", "active", "createLineItem", "lineItemLabel", "activityLabel", "locationMandatory", "dependent",
                "industryType", "accountType", "assetMappingType");
        for (JsonElement e : arr(wf, "statuses")) {
            JsonObject status = e.getAsJsonObject();
            x.open("callStatus").fields(status, "id", "status", "description", "statusOrder", "action", "remarksLabel",
                    "remarksTemplate", "agreementUrl", "activityActionType")
                    .el("roleType", integer(status, "roleType")).el("endStatus", bool(status, "endStatus"))
                    .el("captureCustomerSign", bool(status, "captureCustomerSign"))
                    .el("customerSignatureMandatory", integer(status, "customerSignatureMandatory"))
                    .el("minimumAttachmentCount", integer(status, "minimumAttachmentCount"))
                    .el("locationMandatory", bool(status, "locationMandatory")).el("mandatoryRemarks", bool(status, "mandatoryRemarks"))
                    .el("cameraAttachment", bool(status, "cameraAttachment"))
                    .el("editable", !status.has("editable") || bool(status, "editable"));
            if (arr(status, "nextActions").size() > 0) {
                x.open("nextActions");
                for (JsonElement a : arr(status, "nextActions")) {
                    x.el("action", a);
                }
                x.close("nextActions");
            }
            if (arr(status, "activityAttributes").size() > 0) {
                x.open("activityAttributes");
                for (JsonElement a : arr(status, "activityAttributes")) {
                    label(x.open("attribute"), a.getAsJsonObject()).close("attribute");
                }
                x.close("activityAttributes");
            }
            x.close("callStatus");
        }
        x.close("workflow");
    }

    private static Xml label(Xml x, JsonObject l) {
        return x.fields(l, LABEL_FIELDS).el("displayOrder", integer(l, "displayOrder")).el("mandatory", bool(l, "mandatory"))
                .el("dependentDisplay", bool(l, "dependentDisplay")).el("displayUi", !l.has("displayUi") || bool(l, "displayUi"))
                .el("attachment", bool(l, "attachment")).el("attachmentMandatory", bool(l, "attachmentMandatory"));
    }

    // ---- calls

    /** Whether the call is the user's: assigned to them or their team, or created by them and not assigned. */
    private static boolean visible(Store st, JsonObject u, JsonObject call) {
        String assignee = string(call, "assignee");
        if (assignee.isEmpty()) {
            return string(call, "createdBy").equalsIgnoreCase(string(u, "externalId"));
        }
        JsonObject a = st.user(assignee);
        return a != null && st.inTeam(u, integer(a, "id"));
    }

    /** Open calls with the workflow and product versions, or one page (10, counted from 1) of closed calls. */
    private static Reply callList(Store st, Req r, boolean closed) {
        JsonObject u = st.auth(r);
        JsonObject who = u;
        JsonObject subordinate = st.user(r.param("subordinateExternalId"));
        if (subordinate != null && st.inTeam(u, integer(subordinate, "id"))) {
            who = subordinate;
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject call : st.calls) {
            if (!bool(call, "deleted") && st.isClosed(call) == closed && visible(st, who, call)) {
                found.add(call);
            }
        }
        if (closed) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return integer(b, "id") - integer(a, "id");
                }
            });
            int page = Math.max(1, r.paramInt("page", "pageIndex", "pageNo")) - 1;
            found = found.subList(Math.min(found.size(), page * 10), Math.min(found.size(), page * 10 + 10));
        }
        Xml x = new Xml("complaints").open("calls");
        for (JsonObject call : found) {
            x.open("call").el("id", integer(call, "id")).el("externalId", string(call, "callNo")).el("version", integer(call, "version"))
                    .el("deleted", bool(call, "deleted")).close("call");
        }
        if (!closed) {
            for (JsonElement id : arr(u, "workflows")) {
                JsonObject wf = byId(st.workflows, id.getAsInt());
                if (wf != null) {
                    x.open("workflow").fields(wf, "id", "version", "entityLabelVersion").close("workflow");
                }
            }
            x.el("productVersion", integer(st.settings, "productVersion"));
        }
        return Reply.xml(x.close("calls").end());
    }

    /** Creates or updates a call from the form XmlUtil's tags name; a new call number seen again is a duplicate (600). */
    private static Reply saveCall(Store st, Req r, boolean edit) {
        JsonObject u = st.auth(r);
        int id = r.paramInt("id");
        JsonObject call = st.call(id, r.param("callNo"));
        if (call == null && id > 0) {
            call = st.call(id, null);
        }
        if (call != null && !edit && id <= 0) {
            return error("responseCode", 600, "DUPLICATE_CALL");
        }
        if (call == null) {
            JsonObject wf = byId(st.workflows, r.paramInt("workflowId"));
            if (wf == null) {
                return error("responseCode", 400, "UNKNOWN_WORKFLOW");
            }
            call = new JsonObject();
            int newId = st.newId();
            call.addProperty("id", newId);
            call.addProperty("callNo", r.param("callNo") != null ? r.param("callNo") : "C-" + newId);
            call.addProperty("workflowId", integer(wf, "id"));
            call.addProperty("status", firstStatus(wf));
            call.addProperty("createdBy", string(u, "externalId"));
            call.addProperty("dateLogged", now());
            call.addProperty("version", 0);
            if (!st.isManager(u)) {
                call.addProperty("assignee", string(u, "externalId"));
            }
            st.calls.add(call);
        }
        copy(r, call, CALL_FIELDS);
        JsonObject status = st.status(byId(st.workflows, integer(call, "workflowId")), r.param("status"));
        if (status != null) {
            call.addProperty("status", string(status, "status"));
        }
        copyNumbered(r, call, "attribute", 30);
        if (r.paramInt("workLocationId") > 0) {
            call.addProperty("workLocationId", r.paramInt("workLocationId"));
        }
        for (String key : CALL_TIMES) {
            setTime(call, key, r.param(key));
        }
        JsonObject customer = byId(st.customers, r.paramInt("customerId") > 0 ? r.paramInt("customerId") : integer(call, "customerId"));
        if (customer == null && r.param("customerName") != null) {
            customer = new JsonObject();
            customer.addProperty("id", st.newId());
            customer.addProperty("version", 1);
            customer.addProperty("name", r.param("customerName"));
            copyAs(r, customer, "customerMiddleName", "middleName");
            copyAs(r, customer, "customerLastName", "lastName");
            copyAs(r, customer, "customerAddress1", "address1");
            copyAs(r, customer, "customerAddress2", "address2");
            copyAs(r, customer, "contactNo", "mobileNo");
            customer.addProperty("workLocationId", integer(call, "workLocationId"));
            st.customers.add(customer);
        }
        Xml x = new Xml("response").el("responseCode", 200).el("id", integer(call, "id"));
        if (customer != null) {
            call.addProperty("customerId", integer(customer, "id"));
            x.attribute("customerId", integer(customer, "id"));
        }
        bump(call);
        return Reply.xml(x.el("version", integer(call, "version")).end());
    }

    private static String firstStatus(JsonObject wf) {
        JsonObject first = null;
        for (JsonElement e : wf == null ? new JsonArray() : arr(wf, "statuses")) {
            if (first == null || integer(e.getAsJsonObject(), "statusOrder") < integer(first, "statusOrder")) {
                first = e.getAsJsonObject();
            }
        }
        return string(first, "status");
    }

    /** The call as XmlUtil.getComplaintDetails reads it. */
    private static String callDetail(Store st, JsonObject call) {
        JsonObject wf = byId(st.workflows, integer(call, "workflowId"));
        JsonObject customer = byId(st.customers, integer(call, "customerId"));
        Xml x = new Xml("complaint").el("id", integer(call, "id")).el("callNo", string(call, "callNo")).el("version", integer(call, "version"))
                .el("deleted", bool(call, "deleted")).el("workflowId", integer(call, "workflowId")).el("callType", string(wf, "name"))
                .el("workLocationId", integer(call, "workLocationId"));
        if (customer != null) {
            x.el("customerId", integer(customer, "id"));
            for (String[] tag : CUSTOMER_TAGS) {
                boolean ownValue = tag[0].startsWith("customer") && !string(call, tag[0]).isEmpty();
                x.el(tag[0], ownValue ? call.get(tag[0]) : customer.get(tag[1]));
            }
            for (int i = 1; i <= 15; i++) {
                x.el("customerAttribute" + i, customer.get("attribute" + i));
            }
        }
        x.fields(call, "status", "contactPerson", "contactNo", "model", "productName", "productSerialNo", "warrantyAMC",
                "problemDescription", "specialInstructions", "remarks", "createdBy", "assignee");
        x.fields(call, CALL_TIMES);
        for (int i = 1; i <= 30; i++) {
            x.el("attribute" + i, call.get("attribute" + i));
        }
        JsonObject parent = call.has("parent") ? st.call(0, string(call, "parent")) : null;
        if (parent != null) {
            x.open("parent").el("externalId", string(parent, "callNo")).el("id", integer(parent, "id")).close("parent");
        }
        x.open("activities");
        for (JsonElement e : arr(call, "activities")) {
            JsonObject a = e.getAsJsonObject();
            x.open("activity").fields(a, "id", "action", "activityTime", "status", "remarks", "purpose");
            for (int i = 1; i <= 50; i++) {
                x.el("attribute" + i, a.get("attribute" + i));
            }
            JsonObject actor = st.user(string(a, "actor"));
            if (actor != null) {
                String[] names = string(actor, "name").split(" ", 2);
                x.open("actor").el("firstName", names[0]).el("lastName", names.length > 1 ? names[1] : null)
                        .el("externalId", string(actor, "externalId")).close("actor");
            }
            x.close("activity");
        }
        x.close("activities").open("lineItems");
        for (JsonElement e : arr(call, "lineItems")) {
            JsonObject item = e.getAsJsonObject();
            x.open("lineItem").fields(item, "id", "externalId", "quantity", "type", "unit", "updatedAt")
                    .el("version", integer(item, "version")).el("deleted", bool(item, "deleted")).el("productId", integer(item, "productId"));
            for (int i = 1; i <= 25; i++) {
                x.el("attribute" + i, item.get("attribute" + i));
            }
            x.close("lineItem");
        }
        x.close("lineItems").open("attachments");
        for (JsonElement e : arr(call, "attachments")) {
            JsonObject att = e.getAsJsonObject();
            x.open("attachment").fields(att, "id", "description", "name").el("activityId", integer(att, "activityId"));
            if (integer(att, "lineItemId") > 0) {
                x.el("lineItemId", integer(att, "lineItemId"));
            }
            x.close("attachment");
        }
        return x.close("attachments").end();
    }

    /** Adds a line item to the call, or updates the one with the same server id or external id. */
    private static JsonObject saveLineItem(Store st, JsonObject call, JsonObject in) {
        JsonObject item = integer(in, "id") > 0 ? byId(arr(call, "lineItems"), integer(in, "id")) : null;
        for (JsonElement e : arr(call, "lineItems")) {
            if (item == null && !string(in, "externalId").isEmpty() && string(in, "externalId").equals(string(e.getAsJsonObject(), "externalId"))) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", st.newId());
            arr(call, "lineItems").add(item);
        }
        for (String key : in.keySet()) {
            if (!key.equals("id") && !in.get(key).isJsonNull()) {
                item.add(key, in.get(key));
            }
        }
        item.addProperty("productId", integer(item, "productId"));
        item.addProperty("deleted", bool(item, "deleted"));
        item.addProperty("updatedAt", now());
        bump(item);
        bump(call);
        return item;
    }

    private static JsonObject ticket(Store st, JsonObject call) {
        JsonObject wf = byId(st.workflows, integer(call, "workflowId"));
        JsonObject status = st.status(wf, string(call, "status"));
        JsonObject customer = byId(st.customers, integer(call, "customerId"));
        JsonObject header = new JsonObject();
        header.addProperty("id", integer(call, "id"));
        header.addProperty("externalId", string(call, "callNo"));
        header.addProperty("workflowName", string(wf, "name"));
        header.addProperty("workflowId", integer(call, "workflowId"));
        header.addProperty("statusId", integer(status, "id"));
        header.addProperty("status", string(call, "status"));
        header.addProperty("craeteTime", string(call, "dateLogged"));
        JsonArray activities = arr(call, "activities");
        header.addProperty("lastUpdatedTime", activities.size() > 0
                ? string(activities.get(activities.size() - 1).getAsJsonObject(), "activityTime") : string(call, "dateLogged"));
        header.addProperty("createdBy", string(call, "createdBy"));
        header.addProperty("isClosed", st.isClosed(call));
        header.addProperty("isDeleted", bool(call, "deleted"));
        header.addProperty("isCrew", false);
        header.addProperty("createLineItem", bool(wf, "createLineItem"));
        header.addProperty("appointmentTime", string(call, "appointmentTime"));
        JsonObject permissions = new JsonObject();
        permissions.addProperty("edit", String.valueOf(!st.isClosed(call)));
        permissions.addProperty("statusUpdate", String.valueOf(!st.isClosed(call)));
        permissions.addProperty("schedule", String.valueOf(!st.isClosed(call)));
        header.add("permissions", permissions);

        JsonObject details = new JsonObject();
        JsonObject schedule = new JsonObject();
        schedule.addProperty("startTime", string(call, "startTime"));
        schedule.addProperty("endTime", string(call, "endTime"));
        details.add("schedule", schedule);
        JsonArray callAttributes = new JsonArray();
        for (JsonElement e : arr(wf, "entityLabels")) {
            JsonObject l = e.getAsJsonObject();
            String name = string(l, "name");
            if (name.startsWith("Complaint.") && !name.equals("Complaint.call")) {
                String key = name.substring(10).equals("customerContactNo") ? "contactNo" : name.substring(10);
                String value = string(call, key).isEmpty() && key.equals("customerName") ? string(customer, "name") : string(call, key);
                callAttributes.add(attribute(string(l, "label"), value, integer(l, "displayOrder")));
            }
        }
        details.add("attributes", wrap("attribute", callAttributes));
        JsonArray activityList = new JsonArray();
        for (JsonElement e : activities) {
            JsonObject a = e.getAsJsonObject();
            JsonObject aStatus = st.status(wf, string(a, "status"));
            JsonObject dto = new JsonObject();
            dto.addProperty("id", integer(a, "id"));
            dto.addProperty("statusId", integer(aStatus, "id"));
            dto.addProperty("status", string(a, "status"));
            dto.addProperty("when", string(a, "activityTime"));
            dto.addProperty("actualCreateTime", string(a, "activityTime"));
            dto.addProperty("remarks", string(a, "remarks"));
            dto.addProperty("location", string(a, "location"));
            dto.addProperty("latitude", decimal(a, "latitude"));
            dto.addProperty("longitude", decimal(a, "longitude"));
            dto.addProperty("deviceNo", string(a, "deviceNo"));
            JsonObject actor = st.user(string(a, "actor"));
            dto.addProperty("updatedBy", actor != null ? string(actor, "name") : string(a, "actor"));
            JsonArray values = new JsonArray();
            for (JsonElement l : aStatus == null ? new JsonArray() : arr(aStatus, "activityAttributes")) {
                String key = string(l.getAsJsonObject(), "name").replace("Activity.", "");
                values.add(attribute(string(l.getAsJsonObject(), "label"), string(a, key), integer(l.getAsJsonObject(), "displayOrder")));
            }
            dto.add("attributes", wrap("attribute", values));
            activityList.add(dto);
        }
        details.add("activities", wrap("activity", activityList));
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(call, "lineItems")) {
            JsonObject item = e.getAsJsonObject();
            if (bool(item, "deleted")) {
                continue;
            }
            JsonArray values = new JsonArray();
            values.add(attribute("Quantity", string(item, "quantity"), 1));
            values.add(attribute("Type", string(item, "type"), 2));
            for (JsonElement l : arr(wf, "entityLabels")) {
                String name = string(l.getAsJsonObject(), "name");
                if (name.startsWith("ComplaintLineItem.attribute")) {
                    values.add(attribute(string(l.getAsJsonObject(), "label"), string(item, name.substring(18)), integer(l.getAsJsonObject(), "displayOrder")));
                }
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("id", integer(item, "id"));
            dto.add("attributes", wrap("attribute", values));
            items.add(dto);
        }
        details.add("lineItems", wrap("item", items));
        JsonObject invoices = new JsonObject();
        double total = 0;
        for (JsonObject inv : st.invoices) {
            for (JsonElement c : arr(inv, "complaints")) {
                total += integer(c.getAsJsonObject(), "complaintId") == integer(call, "id") ? decimal(inv, "totalAmount") : 0;
            }
        }
        invoices.addProperty("totlaAmmount", total);
        invoices.add("invoice", new JsonArray());
        invoices.addProperty("currency", string(st.settings, "currency"));
        details.add("invoices", invoices);

        JsonObject labels = new JsonObject();
        String callLabel = "Call";
        for (JsonElement e : arr(wf, "entityLabels")) {
            if (string(e.getAsJsonObject(), "name").equals("Complaint.call")) {
                callLabel = string(e.getAsJsonObject(), "label");
            }
        }
        labels.addProperty("callLabel", callLabel);
        labels.addProperty("customerLabel", "Customer");
        labels.addProperty("engineerLabel", "Engineer");
        labels.addProperty("crewLabel", "Crew");
        labels.addProperty("lineItemLabel", string(wf, "lineItemLabel"));
        JsonObject ticket = new JsonObject();
        ticket.add("header", header);
        ticket.add("details", details);
        ticket.add("labels", labels);
        return ticket;
    }

    private static JsonObject attribute(String label, String value, int displayOrder) {
        JsonObject a = new JsonObject();
        a.addProperty("label", label);
        a.addProperty("value", value);
        a.addProperty("displayOrder", displayOrder);
        return a;
    }

    private static JsonObject history(Store st, JsonObject call) {
        JsonObject customer = byId(st.customers, integer(call, "customerId"));
        JsonObject wf = byId(st.workflows, integer(call, "workflowId"));
        JsonObject engineer = st.user(string(call, "assignee"));
        JsonObject workLocation = byId(st.workLocations, integer(call, "workLocationId"));
        JsonArray activities = arr(call, "activities");
        JsonObject h = new JsonObject();
        h.addProperty("id", String.valueOf(integer(call, "id")));
        h.addProperty("callNo", string(call, "callNo"));
        h.addProperty("createTime", string(call, "dateLogged"));
        h.addProperty("lastActivityTime", activities.size() > 0
                ? string(activities.get(activities.size() - 1).getAsJsonObject(), "activityTime") : string(call, "dateLogged"));
        h.addProperty("orgFk", integer(st.org, "id"));
        h.addProperty("status", string(call, "status"));
        h.addProperty("statusFk", integer(st.status(wf, string(call, "status")), "id"));
        h.addProperty("workflowFk", integer(call, "workflowId"));
        h.addProperty("workflow", string(wf, "name"));
        h.addProperty("customerFk", integer(call, "customerId"));
        h.addProperty("customerName", string(customer, "name"));
        h.addProperty("customerAddress1", string(customer, "address1"));
        h.addProperty("latitude", decimal(customer, "latitude"));
        h.addProperty("longitude", decimal(customer, "longitude"));
        h.addProperty("workLocationFk", integer(call, "workLocationId"));
        h.addProperty("workLocation", string(workLocation, "name"));
        h.addProperty("problemDescription", string(call, "problemDescription"));
        h.addProperty("productName", string(call, "productName"));
        h.addProperty("productSerialNo", string(call, "productSerialNo"));
        h.addProperty("productWarrantyType", string(call, "warrantyAMC"));
        h.addProperty("appointmentTime", string(call, "appointmentTime"));
        h.addProperty("scheduleEndTime", string(call, "endTime"));
        h.addProperty("engid", integer(engineer, "id"));
        h.addProperty("engineer", string(engineer, "name"));
        return h;
    }

    // ---- part orders

    private static void registerParts(BackendServer server, final Store st) {
        server.route("GET", "api/partdetails/details", false, r -> {
            st.auth(r);
            JsonArray out = new JsonArray();
            for (JsonObject part : st.parts) {
                if (integer(part, "complaint_fk") == r.paramInt("complaintId")) {
                    out.add(part);
                }
            }
            return Reply.json(wrap("Collection", out));
        });

        server.route("POST", "api/partdetails/create", false, r -> {
            st.auth(r);
            JsonObject part = r.body("partDetails").deepCopy();
            if (st.call(integer(part, "complaint_fk"), null) == null) {
                return Reply.json(404, fieldEz(404, "CALL_NOT_FOUND"));
            }
            part.addProperty("id", st.newId());
            part.addProperty("serverId", integer(part, "id"));
            // the app sends the part as "orderNumber--partNumber--lineNumber" and matches the list on the three
            String[] numbers = (string(part, "partStatus") + "----").split("--", -1);
            part.addProperty("partOrderNumber", numbers[0]);
            part.addProperty("partNumber", numbers[1]);
            part.addProperty("lineNumber", numbers[2]);
            st.parts.add(part);
            return Reply.json(wrap("Map", wrap("id", new com.google.gson.JsonPrimitive(integer(part, "id")))));
        });

        server.route("GET", "api/partdetails/delete", false, r -> {
            st.auth(r);
            JsonObject part = byId(st.parts, r.paramInt("id"));
            if (part == null) {
                return Reply.text(404, "PART_NOT_FOUND");
            }
            st.parts.remove(part);
            return Reply.text(200, "DELETED");
        });
    }

    // ---- expenses (calls of the EXPENSE workflow on the app)

    private static JsonObject expenseWorkflow(Store st) {
        for (JsonObject wf : st.workflows) {
            if ("EXPENSE".equalsIgnoreCase(string(wf, "accountType"))) {
                return wf;
            }
        }
        return null;
    }

    private static JsonObject expense(Store st, int id, String externalId) {
        for (JsonObject e : st.expenses) {
            if (externalId != null ? externalId.equals(string(e, "expenseExternalId")) : id > 0 && integer(e, "id") == id) {
                return e;
            }
        }
        return null;
    }

    private static void registerExpenses(BackendServer server, final Store st) {
        server.route("*", "api/expense/save", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject in = r.json != null && r.json.has("expense") ? r.body("expense") : r.json != null ? r.json : new JsonObject();
            String externalId = first(r, in, "expenseExternalId", "callNo", "externalId");
            JsonObject expense = expense(st, first(r, in, "id").isEmpty() ? 0 : integer(in, "id"), externalId.isEmpty() ? null : externalId);
            if (expense == null) {
                expense = new JsonObject();
                expense.addProperty("id", st.newId());
                expense.addProperty("version", 0);
                expense.addProperty("expenseExternalId", externalId.isEmpty() ? "EXP-" + integer(expense, "id") : externalId);
                expense.addProperty("engineerId", integer(u, "id"));
                expense.addProperty("managerId", integer(u, "managerId"));
                expense.addProperty("status", firstStatus(expenseWorkflow(st)));
                st.expenses.add(expense);
            }
            String[][] aliases = {{"managerId", "attribute1"}, {"engineerId", "attribute2"}, {"tagCallIds", "attribute3"},
                    {"outOfPolicy", "attribute4"}, {"status", "status"}, {"remarks", "remarks"}};
            for (String[] alias : aliases) {
                String v = first(r, in, alias[0], alias[1]);
                // a new expense names manager "0": the engineer's own manager stays
                if (!v.isEmpty() && !(alias[0].equals("managerId") && v.equals("0"))) {
                    expense.addProperty(alias[0], v);
                }
            }
            String date = convert(first(r, in, "expenseDate", "appointmentTime"), "MM-dd-yyyy", "MM-dd-yyyy", SEND, DB,
                    "MM/dd/yyyy", "yyyy-MM-dd");
            if (date != null) {
                expense.addProperty("expenseDate", date);
            }
            JsonArray lineIds = new JsonArray();
            for (String key : new String[]{"expenseLineItems", "lineItems"}) {
                if (in.has(key) && in.get(key).isJsonArray()) {
                    for (JsonElement e : in.getAsJsonArray(key)) {
                        JsonObject item = saveLineItem(st, expense, e.getAsJsonObject());
                        item.addProperty("lineItemId", integer(item, "id"));
                        JsonObject idPair = new JsonObject();
                        idPair.addProperty("externalId", string(item, "externalId"));
                        idPair.addProperty("id", integer(item, "id"));
                        lineIds.add(idPair);
                    }
                }
            }
            expense.addProperty("totalAmount", total(arr(expense, "lineItems")));
            bump(expense);
            JsonObject reply = fieldEz(200, "EXPENSE_SAVED", integer(expense, "id"), lineIds);
            reply.getAsJsonObject("FieldEZResponse").addProperty("version", integer(expense, "version"));
            reply.getAsJsonObject("FieldEZResponse").addProperty("totalAmount", string(expense, "totalAmount"));
            return Reply.json(reply);
        });

        server.route("*", "api/expense/list", false, r -> {
            JsonObject u = st.auth(r);
            JsonArray out = new JsonArray();
            for (JsonObject e : st.expenses) {
                if (st.inTeam(u, integer(e, "engineerId"))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", integer(e, "id"));
                    row.addProperty("version", integer(e, "version"));
                    for (String key : EXPENSE_FIELDS) {
                        row.addProperty(key, string(e, key));
                    }
                    row.addProperty("expenseDate", string(e, "expenseDate"));
                    row.add("manager", manager(st, e));
                    out.add(row);
                }
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("GET", "api/expense/(\\d+)", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject e = expense(st, Integer.parseInt(r.group(0)), null);
            if (e == null || !st.inTeam(u, integer(e, "engineerId"))) {
                return Reply.json(404, fieldEz(404, "EXPENSE_NOT_FOUND"));
            }
            JsonObject dto = new JsonObject();
            dto.addProperty("id", integer(e, "id"));
            dto.addProperty("expenseExternalId", string(e, "expenseExternalId"));
            dto.add("manager", manager(st, e));
            dto.add("expenseLineItems", arr(e, "lineItems"));
            return Reply.json(wrap("expense", dto));
        });
    }

    /** The sum of the amounts (attribute7) of the lines not deleted. */
    private static String total(JsonArray lines) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : lines) {
            String amount = string(e.getAsJsonObject(), "attribute7").trim();
            if (!bool(e.getAsJsonObject(), "deleted") && amount.matches("-?\\d+(\\.\\d+)?")) {
                total = total.add(new BigDecimal(amount));
            }
        }
        return total.stripTrailingZeros().toPlainString();
    }

    private static JsonObject manager(Store st, JsonObject expense) {
        JsonObject m = new JsonObject();
        m.addProperty("name", string(st.userById(integer(expense, "managerId")), "name"));
        return m;
    }

    /** The first non-empty value among the JSON body's keys and the request parameters. */
    private static String first(Req r, JsonObject in, String... keys) {
        for (String key : keys) {
            if (!string(in, key).isEmpty()) {
                return string(in, key);
            }
            if (r.param(key) != null) {
                return r.param(key);
            }
        }
        return "";
    }

    // ---- helpers

    private static Reply error(String codeTag, int code, String message) {
        return Reply.xml(new Xml("response").el(codeTag, code).el("message", message).end());
    }

    private static void setTime(JsonObject o, String key, String sent) {
        String time = convert(sent, DB, SEND, DB);
        if (time != null) {
            o.addProperty(key, time);
        }
    }

    private static void copyNumbered(Req r, JsonObject into, String prefix, int count) {
        for (int i = 1; i <= count; i++) {
            copy(r, into, prefix + i);
        }
    }

    private static void copyAs(Req r, JsonObject into, String param, String key) {
        Accounts.copyAs(r, into, param, key);
    }
}
