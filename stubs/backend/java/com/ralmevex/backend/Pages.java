/*
 * Part of the backend stand-in (see BackendServer): the web pages the app opens in the browser or a web view,
 * "Forgot Password?" (the server's base), "Register" (registration/) and "Raise a Support Ticket" (support). Each is
 * a plain HTML form that posts back to its own address; the stand-in keeps what is sent (Store.pageForms) and
 * answers with the request's number.
 */
package com.ralmevex.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static com.ralmevex.backend.Store.now;

final class Pages {

    private Pages() {
    }

    /** Path, title and form fields (name, label) of each page. */
    private static final String[][][] PAGES = {
            {{"", "Forgot Password"}, {"userId", "User ID"}, {"emailId", "Registered email"}},
            {{"registration", "Register"}, {"name", "Your name"}, {"organizationName", "Company"}, {"emailId", "Email"},
                    {"phoneNo", "Phone"}},
            {{"support", "Raise a Support Ticket"}, {"userId", "User ID"}, {"subject", "Subject"}, {"description", "Description"}}};

    static void register(BackendServer server) {
        final Store st = server.store;
        for (final String[][] page : PAGES) {
            server.route("GET", page[0][0], false, r -> html(form(page)));
            server.route("POST", page[0][0], false, r -> {
                JsonObject request = new JsonObject();
                request.addProperty("id", st.newId());
                request.addProperty("page", page[0][1]);
                request.addProperty("time", now());
                for (int i = 1; i < page.length; i++) {
                    request.addProperty(page[i][0], r.param(page[i][0]) == null ? "" : r.param(page[i][0]));
                }
                st.pageForms.add(request);
                return html("<h1>" + page[0][1] + "</h1><p>Received: request number " + Store.integer(request, "id") + ".</p>");
            });
        }
    }

    private static String form(String[][] page) {
        StringBuilder html = new StringBuilder("<h1>" + page[0][1] + "</h1><form method=\"post\">");
        for (int i = 1; i < page.length; i++) {
            html.append("<p><label>").append(page[i][1]).append("<br><input name=\"").append(page[i][0])
                    .append("\"></label></p>");
        }
        return html.append("<p><button type=\"submit\">Send</button></p></form>").toString();
    }

    private static Reply html(String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ralmevex</title></head><body>" + body
                + "</body></html>";
        return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
