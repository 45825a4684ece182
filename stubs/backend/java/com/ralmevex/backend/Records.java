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
            String q = r.p("globalSearch") == null ? "" : r.p("globalSearch").toLowerCase();
            int page = Math.max(0, r.pi("page")), size = r.pi("pageSize") > 0 ? r.pi("pageSize") : 30, seen = 0;
            JsonArray out = new JsonArray();
            for (JsonObject c : st.customers) {
                String text = (s(c, "name") + " " + s(c, "lastName") + " " + s(c, "customerExternalId") + " " + s(c, "mobileNo")
                        + " " + s(c, "city") + " " + s(c, "organizationName")).toLowerCase();
                if (!b(c, "deleted") && text.contains(q) && seen++ >= page * size && out.size() < size) {
                    JsonObject row = c.deepCopy();
                    row.addProperty("customerWorkLocationId", s(c, "workLocationId"));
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
                    if (!b(c, "deleted")) {
                        JsonObject idVersion = new JsonObject();
                        idVersion.addProperty("id", n(c, "id"));
                        idVersion.addProperty("version", n(c, "version"));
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
            JsonObject c = byId(st.customers, n(body, "id"));
            if (c == null) {
                return Reply.json(404, fieldEz(404, "CUSTOMER_NOT_FOUND"));
            }
            takeCustomer(c, body);
            bump(c);
            return Reply.json(fieldEz(200, "CUSTOMER_UPDATED", n(c, "id"), null));
        });

        server.route("POST", "api/customer", false, r -> {
            st.auth(r);
            JsonObject body = r.body("customer");
            if (s(body, "name").isEmpty()) {
                return Reply.json(fieldEz(400, "NAME_REQUIRED"));
            }
            for (JsonObject c : st.customers) {
                if (!s(body, "customerExternalId").isEmpty() && s(body, "customerExternalId").equals(s(c, "customerExternalId"))) {
                    return Reply.json(fieldEz(600, "DUPLICATE_CUSTOMER", n(c, "id"), null));
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", st.newId());
            c.addProperty("version", 0);
            takeCustomer(c, body);
            bump(c);
            st.customers.add(c);
            return Reply.json(fieldEz(200, "CUSTOMER_CREATED", n(c, "id"), null));
        });

        server.route("POST", "api/customer/geotag/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject c = byId(st.customers, Integer.parseInt(r.group(0)));
            if (c == null || r.p("latitude") == null || r.p("longitude") == null) {
                return Reply.json(404, fieldEz(404, "CUSTOMER_NOT_FOUND"));
            }
            c.addProperty("latitude", r.p("latitude"));
            c.addProperty("longitude", r.p("longitude"));
            bump(c);
            return Reply.json(fieldEz(200, "CUSTOMER_GEOTAGGED", n(c, "id"), null));
        });

        server.route("POST", "api/attachment", true, r -> {
            JsonObject u = st.authOrNull(r);
            Req.Part file = r.files.get("file");
            String type = String.valueOf(r.p("entityType"));
            int entityId = r.pi("entityId");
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
                    x.open("message").el("id", n(m, "id")).el("active", b(m, "active")).el("workflowId", n(m, "workflowId"))
                            .close("message");
                }
            }
            return Reply.xml(x.close("openMessages").end());
        });

        server.route("POST", "api/message/details", true, r -> {
            JsonObject u = st.auth(r);
            JsonObject m = byId(st.messages, r.pi("messageId"));
            if (m == null || !forUser(m, u)) {
                return Reply.xml(new Xml("response").el("errorCode", 404).el("message", "MESSAGE_NOT_FOUND").end());
            }
            arr(m, "deliveredTo").add(n(u, "id"));
            Req.Part attachment = st.files.get(n(m, "attachmentId")), thumbnail = st.files.get(n(m, "thumbnailId"));
            Xml x = new Xml("message").fields(m, "id", "subject", "message", "type", "documentUrl", "expiryDate", "createTime")
                    .el("active", b(m, "active")).el("userDelete", b(m, "userDelete")).el("workflowId", n(m, "workflowId"));
            if (attachment != null) {
                x.el("attachmentId", n(m, "attachmentId")).el("attachmentName", attachment.fileName);
            }
            if (thumbnail != null) {
                x.el("thumbnailId", n(m, "thumbnailId")).el("thumbnailName", thumbnail.fileName);
            }
            return Reply.xml(x.end());
        });

        server.route("*", "api/message/attachment", false, r -> {
            JsonObject u = st.auth(r);
            int fileId = r.pi("attachmentId");
            for (JsonObject m : st.messages) {
                if (forUser(m, u) && (n(m, "attachmentId") == fileId || n(m, "thumbnailId") == fileId) && st.files.containsKey(fileId)) {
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
            String line = s(p, "expenseTypeName") + " - " + s(p, "paramName") + ": up to " + s(p, "expenseLimit") + " per "
                    + s(p, "unit");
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
        Date expiry = parse(s(m, "expiryDate"), DB);
        boolean workflow = n(m, "workflowId") == 0;
        for (JsonElement w : arr(u, "workflows")) {
            workflow |= w.getAsInt() == n(m, "workflowId");
        }
        return b(m, "active") && workflow && (expiry == null || expiry.after(new Date()));
    }

    // ---- invoices and payments

    private static void registerInvoices(BackendServer server, final Store st) {
        server.route("GET", "api/invoice", false, r -> {
            st.auth(r);
            JsonArray out = new JsonArray();
            for (JsonObject inv : st.invoices) {
                JsonObject row = new JsonObject();
                row.addProperty("id", n(inv, "id"));
                row.addProperty("version", n(inv, "version"));
                row.addProperty("customerId", n(inv, "customerId"));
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
            if (byId(st.customers, n(body, "customerId")) == null || arr(body, "invoiceItems").size() == 0) {
                return Reply.json(fieldEz(400, "INVALID_INVOICE"));
            }
            JsonObject inv = new JsonObject();
            inv.addProperty("id", st.newId());
            inv.addProperty("invoiceId", n(inv, "id"));
            inv.addProperty("version", 0);
            inv.addProperty("invoiceType", false);
            inv.addProperty("createdBy", s(u, "externalId"));
            takeInvoice(st, inv, body);
            if (s(inv, "invoiceNumber").isEmpty()) {
                inv.addProperty("invoiceNumber", s(st.settings, "invoiceNumberPrefix") + n(inv, "id"));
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
            return Reply.json(fieldEz(200, "Invoice " + s(inv, "invoiceNumber") + " updated", n(inv, "id"), null));
        });

        server.route("GET", "api/invoice/send/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject inv = byId(st.invoices, Integer.parseInt(r.group(0)));
            if (inv == null || s(inv, "emailId").isEmpty()) {
                return Reply.json(404, fieldEz(404, inv == null ? "INVOICE_NOT_FOUND" : "CUSTOMER_HAS_NO_EMAIL"));
            }
            arr(inv, "sent").add(now() + " " + s(inv, "emailId"));
            return Reply.json(fieldEz(200, "Invoice sent to " + s(inv, "emailId"), n(inv, "id"), null));
        });

        server.route("GET", "api/payment/(\\d+)", false, r -> {
            st.auth(r);
            JsonArray out = new JsonArray();
            for (JsonObject pay : st.payments) {
                if (n(pay, "invoiceId") == Integer.parseInt(r.group(0))) {
                    out.add(pay);
                }
            }
            return Reply.json(wrap("ArrayList", out));
        });

        server.route("POST", "api/payment/(\\d+)", false, r -> {
            st.auth(r);
            JsonObject inv = byId(st.invoices, Integer.parseInt(r.group(0)));
            JsonObject body = r.body("payment");
            if (inv == null || d(body, "amount") <= 0) {
                return Reply.json(fieldEz(400, "INVALID_PAYMENT"));
            }
            JsonObject pay = new JsonObject();
            pay.addProperty("id", st.newId());
            pay.addProperty("invoiceId", n(inv, "id"));
            pay.addProperty("amount", d(body, "amount"));
            pay.addProperty("receiptNumber", "RCPT-" + n(pay, "id"));
            for (String key : new String[]{"paymentDate", "paymentMode", "refNo", "paymentRemarks"}) {
                pay.addProperty(key, s(body, key));
            }
            pay.addProperty("paymentDateFormatted", s(body, "paymentDate"));
            JsonObject link = new JsonObject();
            link.addProperty("id", st.newId());
            link.addProperty("paymentId", n(pay, "id"));
            link.addProperty("invoiceId", n(inv, "id"));
            link.addProperty("invoiceNumber", s(inv, "invoiceNumber"));
            arr(pay, "invoicePayments").add(link);
            st.payments.add(pay);
            settle(st, inv);
            return Reply.json(fieldEz(200, "PAYMENT_SAVED", n(pay, "id"), null));
        });
    }

    /** Takes the invoice fields and lines from a request body; lines and calls get server ids. */
    private static void takeInvoice(Store st, JsonObject inv, JsonObject body) {
        for (String key : INVOICE_FIELDS) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                inv.add(key, body.get(key));
            }
        }
        JsonObject customer = byId(st.customers, n(inv, "customerId"));
        inv.addProperty("customerExternalId", s(customer, "customerExternalId"));
        inv.addProperty("emailId", s(customer, "emailId"));
        // an update carries only the lines that changed: they replace the lines of their ids, new ones are added
        JsonArray items = arr(inv, "invoiceItems");
        for (JsonElement e : arr(body, "invoiceItems")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            JsonObject old = byId(items, n(item, "id"));
            item.addProperty("id", old != null ? n(old, "id") : st.newId());
            item.addProperty("version", old != null ? n(old, "version") + 1 : 1);
            item.addProperty("productId", n(item, "productId"));
            item.addProperty("quantity", n(item, "quantity"));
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
            link.addProperty("id", n(link, "id") > 0 ? n(link, "id") : st.newId());
            link.addProperty("invoiceId", n(inv, "id"));
            calls.add(link);
        }
        inv.add("complaints", calls);
        settle(st, inv);
    }

    /** Paid amount, balance and status from the payments recorded for the invoice. */
    private static void settle(Store st, JsonObject inv) {
        double paid = 0;
        for (JsonObject pay : st.payments) {
            paid += n(pay, "invoiceId") == n(inv, "id") ? d(pay, "amount") : 0;
        }
        double balance = d(inv, "totalAmount") - paid;
        inv.addProperty("paidAmount", paid);
        inv.addProperty("balanceAmount", balance);
        if (paid > 0) {
            inv.addProperty("invoiceStatus", balance <= 0.005 ? "Paid" : "Partially Paid");
        }
        bump(inv);
    }
}
