package com.ralmevex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import static com.ralmevex.backend.Accounts.toArray;
import static com.ralmevex.backend.Accounts.wrap;
import static com.ralmevex.backend.BackendServer.fieldEz;
import static com.ralmevex.backend.Store.*;

/** Customers, attachments of users, customers and punches, messages, expense policy, invoices and payments. */
final class Records {

    private Records() {
    }

    private static final String[] CUSTOMER_FIELDS = {"customerExternalId", "name", "middleName", "lastName", "address1",
            "address2", "pincode", "city", "emailId", "state", "country", "gender", "dateOfBirth", "organizationName", "subOrg",
            "customerType", "contactNo", "mobileNo", "latitude", "longitude", "attribute18", "workLocationId"};
    private static final String[] INVOICE_FIELDS = {"ledgerType", "customerId", "customerName", "customerAddress",
            "invoiceNumber", "invoiceDate", "dueDate", "discountType", "discount", "discountPercentage", "invoiceAmount",
            "totalAmount", "taxAmount", "taxPercentage", "invoiceRemarks", "invoiceStatus", "currency"};

    static void register(BackendServer server) {
        final Store st = server.store;

        server.route("GET", "api/customer/search", false, r -> {
            st.auth(r);
            String q = r.param("globalSearch") == null ? "" : r.param("globalSearch").toLowerCase();
            int page = Math.max(0, r.paramInt("page")), size = r.paramInt("pageSize") > 0 ? r.paramInt("pageSize") : 30, seen = 0;
            JsonArray out = new JsonArray();
            for (JsonObject c : st.customers) {
                String text = (string(c, "name") + " " + string(c, "lastName") + " " + string(c, "customerExternalId") + " " + string(c, "mobileNo")
                        + " " + string(c, "city") + " " + string(c, "organizationName")).toLowerCase();
                if (!bool(c, "deleted") && text.contains(q) && seen++ >= page * size && out.size() < size) {
                    JsonObject row = c.deepCopy();
                    row.addProperty("customerWorkLocationId", string(c, "workLocationId"));
                    out.add(row);
                }
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("GET", "api/user/(\\d+)/customerids", false, r -> {
            JsonObject u = st.auth(r);
            JsonArray out = new JsonArray();
            if (st.inTeam(u, Integer.parseInt(r.group(0)))) {
                for (JsonObject c : st.customers) {
                    if (!bool(c, "deleted")) {
                        JsonObject idVersion = new JsonObject();
                        idVersion.addProperty("id", integer(c, "id"));
                        idVersion.addProperty("version", integer(c, "version"));
                        out.add(idVersion);
                    }
                }
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("GET", "api/customer/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject c = byId(st.customers, Integer.parseInt(r.group(0)));
            return c == null ? Reply.json(404, fieldEz(404, "CUSTOMER_NOT_FOUND")) : Reply.json(wrap("customer", c));
        });

        server.route("PUT", "api/customer", false, r -> {
            st.auth(r);
            JsonObject body = r.body("customer");
            JsonObject c = byId(st.customers, integer(body, "id"));
            if (c == null) {
                return Reply.json(404, fieldEz(404, "CUSTOMER_NOT_FOUND"));
            }
            takeCustomer(c, body);
            bump(c);
            return Reply.json(fieldEz(200, "CUSTOMER_UPDATED", integer(c, "id"), null));
        });

        server.route("POST", "api/customer", false, r -> {
            st.auth(r);
            JsonObject body = r.body("customer");
            if (string(body, "name").isEmpty()) {
                return Reply.json(fieldEz(400, "NAME_REQUIRED"));
            }
            for (JsonObject c : st.customers) {
                if (!string(body, "customerExternalId").isEmpty() && string(body, "customerExternalId").equals(string(c, "customerExternalId"))) {
                    return Reply.json(fieldEz(600, "DUPLICATE_CUSTOMER", integer(c, "id"), null));
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", st.newId());
            c.addProperty("version", 0);
            takeCustomer(c, body);
            bump(c);
            st.customers.add(c);
            return Reply.json(fieldEz(200, "CUSTOMER_CREATED", integer(c, "id"), null));
        });

        server.route("POST", "api/customer/geotag/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject c = byId(st.customers, Integer.parseInt(r.group(0)));
            if (c == null || r.param("latitude") == null || r.param("longitude") == null) {
                return Reply.json(404, fieldEz(404, "CUSTOMER_NOT_FOUND"));
            }
            c.addProperty("latitude", r.param("latitude"));
            c.addProperty("longitude", r.param("longitude"));
            bump(c);
            return Reply.json(fieldEz(200, "CUSTOMER_GEOTAGGED", integer(c, "id"), null));
        });

        server.route("POST", "api/attachment", true, r -> {
            JsonObject u = st.authOrNull(r);
            Req.Part file = r.files.get("file");
            String type = String.valueOf(r.param("entityType"));
            int entityId = r.paramInt("entityId");
            if (file == null) {
                return Reply.xml(new Xml("response").el("responseCode", 400).el("responseMesssage", "FILE_REQUIRED").end());
            }
            int fileId = st.newId();
            st.files.put(fileId, file);
            String url = st.fileUrl(r, fileId);
            JsonObject owner = type.equals("USER_ATTACHMENT") ? st.userById(entityId)
                    : type.equals("CUSTOMER_ATTACHMENT") ? byId(st.customers, entityId)
                    : type.equals("ATTENDANCE_ATTACHMENT") ? byId(st.punches, entityId) : null;
            if (owner == null || (u != null && type.equals("USER_ATTACHMENT") && !st.inTeam(u, entityId))) {
                return Reply.xml(new Xml("response").el("responseCode", 404).el("responseMesssage", "ENTITY_NOT_FOUND").end());
            }
            owner.addProperty(type.equals("CUSTOMER_ATTACHMENT") ? "attribute19" : "imgUrl", url);
            if (!type.equals("USER_ATTACHMENT")) {
                bump(owner);
            }
            return Reply.xml(new Xml("response").el("responseCode", 200).el("id", entityId).el("responseMesssage", url)
                    .el("entityType", type).end());
        });

        server.route("POST", "api/message/open", true, r -> {
            JsonObject u = st.auth(r);
            Xml x = new Xml("messages").open("openMessages");
            for (JsonObject m : st.messages) {
                if (forUser(m, u)) {
                    x.open("message").el("id", integer(m, "id")).el("active", bool(m, "active")).el("workflowId", integer(m, "workflowId"))
                            .close("message");
                }
            }
            return Reply.xml(x.close("openMessages").end());
        });

        server.route("POST", "api/message/details", true, r -> {
            JsonObject u = st.auth(r);
            JsonObject m = byId(st.messages, r.paramInt("messageId"));
            if (m == null || !forUser(m, u)) {
                return Reply.xml(new Xml("response").el("errorCode", 404).el("message", "MESSAGE_NOT_FOUND").end());
            }
            arr(m, "deliveredTo").add(integer(u, "id"));
            Req.Part attachment = st.files.get(integer(m, "attachmentId")), thumbnail = st.files.get(integer(m, "thumbnailId"));
            Xml x = new Xml("message").fields(m, "id", "subject", "message", "type", "documentUrl", "expiryDate", "createTime")
                    .el("active", bool(m, "active")).el("userDelete", bool(m, "userDelete")).el("workflowId", integer(m, "workflowId"));
            if (attachment != null) {
                x.el("attachmentId", integer(m, "attachmentId")).el("attachmentName", attachment.fileName);
            }
            if (thumbnail != null) {
                x.el("thumbnailId", integer(m, "thumbnailId")).el("thumbnailName", thumbnail.fileName);
            }
            return Reply.xml(x.end());
        });

        server.route("*", "api/message/attachment", false, r -> {
            JsonObject u = st.auth(r);
            int fileId = r.paramInt("attachmentId");
            for (JsonObject m : st.messages) {
                if (forUser(m, u) && (integer(m, "attachmentId") == fileId || integer(m, "thumbnailId") == fileId) && st.files.containsKey(fileId)) {
                    Req.Part file = st.files.get(fileId);
                    Reply reply = new Reply(200, file.contentType, file.data);
                    reply.headers.put("attachmentSize", String.valueOf(file.data.length));
                    return reply;
                }
            }
            return Reply.text(404, "No such attachment");
        });

        server.route("GET", "api/expense/policy", false, r -> {
            st.auth(r);
            return Reply.json(wrap("Collection", toArray(st.policies)));
        });

        server.route("GET", "api/expense/policy/document", false, r -> {
            st.auth(r);
            return new Reply(200, "application/pdf", policyPdf(st.policies));
        });

        registerInvoices(server, st);
    }

    /** The expense policy as a plain one-page PDF: a title and a line of text per policy. */
    private static byte[] policyPdf(List<JsonObject> policies) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 18 TL (Expense policy) Tj");
        for (JsonObject p : policies) {
            String line = string(p, "expenseTypeName") + " - " + string(p, "paramName") + ": up to " + string(p, "expenseLimit") + " per "
                    + string(p, "unit");
            text.append(" T* (").append(line.replaceAll("[\\\\()]", "\\\\$0")).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void takeCustomer(JsonObject c, JsonObject body) {
        for (String key : CUSTOMER_FIELDS) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                c.add(key, body.get(key));
            }
        }
        for (int i = 1; i <= 15; i++) {
            if (body.has("attribute" + i) && !body.get("attribute" + i).isJsonNull()) {
                c.add("attribute" + i, body.get("attribute" + i));
            }
        }
        if (body.has("imgUrl") && !body.get("imgUrl").isJsonNull()) {
            c.add("attribute19", body.get("imgUrl"));
        }
    }

    /** Active, unexpired messages for everyone (workflow 0) or for one of the user's workflows. */
    private static boolean forUser(JsonObject m, JsonObject u) {
        Date expiry = parse(string(m, "expiryDate"), DB);
        boolean workflow = integer(m, "workflowId") == 0;
        for (JsonElement w : arr(u, "workflows")) {
            workflow |= w.getAsInt() == integer(m, "workflowId");
        }
        return bool(m, "active") && workflow && (expiry == null || expiry.after(new Date()));
    }

    // ---- invoices and payments

    private static void registerInvoices(BackendServer server, final Store st) {
        server.route("GET", "api/invoice", false, r -> {
            st.auth(r);
            JsonArray out = new JsonArray();
            for (JsonObject inv : st.invoices) {
                JsonObject row = new JsonObject();
                row.addProperty("id", integer(inv, "id"));
                row.addProperty("version", integer(inv, "version"));
                row.addProperty("customerId", integer(inv, "customerId"));
                out.add(row);
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("GET", "api/invoice/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject inv = byId(st.invoices, Integer.parseInt(r.group(0)));
            return inv == null ? Reply.json(404, fieldEz(404, "INVOICE_NOT_FOUND")) : Reply.json(wrap("invoice", inv));
        });

        server.route("POST", "api/invoice", false, r -> {
            JsonObject u = st.auth(r);
            JsonObject body = r.body("invoice");
            if (byId(st.customers, integer(body, "customerId")) == null || arr(body, "invoiceItems").size() == 0) {
                return Reply.json(fieldEz(400, "INVALID_INVOICE"));
            }
            JsonObject inv = new JsonObject();
            inv.addProperty("id", st.newId());
            inv.addProperty("invoiceId", integer(inv, "id"));
            inv.addProperty("version", 0);
            inv.addProperty("invoiceType", false);
            inv.addProperty("createdBy", string(u, "externalId"));
            takeInvoice(st, inv, body);
            if (string(inv, "invoiceNumber").isEmpty()) {
                inv.addProperty("invoiceNumber", string(st.settings, "invoiceNumberPrefix") + integer(inv, "id"));
            }
            st.invoices.add(inv);
            return Reply.json(wrap("invoice", inv));
        });

        server.route("POST", "api/invoice/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject inv = byId(st.invoices, Integer.parseInt(r.group(0)));
            if (inv == null) {
                return Reply.json(404, fieldEz(404, "INVOICE_NOT_FOUND"));
            }
            takeInvoice(st, inv, r.body("invoice"));
            return Reply.json(fieldEz(200, "Invoice " + string(inv, "invoiceNumber") + " updated", integer(inv, "id"), null));
        });

        server.route("GET", "api/invoice/send/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject inv = byId(st.invoices, Integer.parseInt(r.group(0)));
            if (inv == null || string(inv, "emailId").isEmpty()) {
                return Reply.json(404, fieldEz(404, inv == null ? "INVOICE_NOT_FOUND" : "CUSTOMER_HAS_NO_EMAIL"));
            }
            arr(inv, "sent").add(now() + " " + string(inv, "emailId"));
            return Reply.json(fieldEz(200, "Invoice sent to " + string(inv, "emailId"), integer(inv, "id"), null));
        });

        server.route("GET", "api/payment/(\\d+)", false, r -> {
            st.auth(r);
            JsonArray out = new JsonArray();
            for (JsonObject pay : st.payments) {
                if (integer(pay, "invoiceId") == Integer.parseInt(r.group(0))) {
                    out.add(pay);
                }
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("POST", "api/payment/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject inv = byId(st.invoices, Integer.parseInt(r.group(0)));
            JsonObject body = r.body("payment");
            if (inv == null || decimal(body, "amount") <= 0) {
                return Reply.json(fieldEz(400, "INVALID_PAYMENT"));
            }
            JsonObject pay = new JsonObject();
            pay.addProperty("id", st.newId());
            pay.addProperty("invoiceId", integer(inv, "id"));
            pay.addProperty("amount", decimal(body, "amount"));
            pay.addProperty("receiptNumber", "RCPT-" + integer(pay, "id"));
            for (String key : new String[]{"paymentDate", "paymentMode", "refNo", "paymentRemarks"}) {
                pay.addProperty(key, string(body, key));
            }
            pay.addProperty("paymentDateFormatted", string(body, "paymentDate"));
            JsonObject link = new JsonObject();
            link.addProperty("id", st.newId());
            link.addProperty("paymentId", integer(pay, "id"));
            link.addProperty("invoiceId", integer(inv, "id"));
            link.addProperty("invoiceNumber", string(inv, "invoiceNumber"));
            arr(pay, "invoicePayments").add(link);
            st.payments.add(pay);
            settle(st, inv);
            return Reply.json(fieldEz(200, "PAYMENT_SAVED", integer(pay, "id"), null));
        });
    }

    /** Takes the invoice fields and lines from a request body; lines and calls get server ids. */
    private static void takeInvoice(Store st, JsonObject inv, JsonObject body) {
        for (String key : INVOICE_FIELDS) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                inv.add(key, body.get(key));
            }
        }
        JsonObject customer = byId(st.customers, integer(inv, "customerId"));
        inv.addProperty("customerExternalId", string(customer, "customerExternalId"));
        inv.addProperty("emailId", string(customer, "emailId"));
        // an update carries only the lines that changed: they replace the lines of their ids, new ones are added
        JsonArray items = arr(inv, "invoiceItems");
        for (JsonElement e : arr(body, "invoiceItems")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonObject old = byId(items, integer(item, "id"));
            item.addProperty("id", old != null ? integer(old, "id") : st.newId());
            item.addProperty("version", old != null ? integer(old, "version") + 1 : 1);
            item.addProperty("productId", integer(item, "productId"));
            item.addProperty("quantity", integer(item, "quantity"));
            if (old == null) {
                items.add(item);
            } else {
                for (String key : item.keySet()) {
                    old.add(key, item.get(key));
                }
            }
        }
        JsonArray calls = new JsonArray();
        for (JsonElement e : arr(body, "complaints")) {
            JsonObject link = e.getAsJsonObject().deepCopy();
            link.addProperty("id", integer(link, "id") > 0 ? integer(link, "id") : st.newId());
            link.addProperty("invoiceId", integer(inv, "id"));
            calls.add(link);
        }
        inv.add("complaints", calls);
        settle(st, inv);
    }

    /** Paid amount, balance and status from the payments recorded for the invoice. */
    private static void settle(Store st, JsonObject inv) {
        double paid = 0;
        for (JsonObject pay : st.payments) {
            paid += integer(pay, "invoiceId") == integer(inv, "id") ? decimal(pay, "amount") : 0;
        }
        double balance = decimal(inv, "totalAmount") - paid;
        inv.addProperty("paidAmount", paid);
        inv.addProperty("balanceAmount", balance);
        if (paid > 0) {
            inv.addProperty("invoiceStatus", balance <= 0.005 ? "Paid" : "Partially Paid");
        }
        bump(inv);
    }
}
