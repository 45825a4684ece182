/*
 * Runs HttpConnector against a local JDK HttpServer that records each request body and answers
 * with a set reply. Before each test, eng1 is logged in through SessionManager. post then fakes
 * the app's process importance through the shadowed ActivityManager and posts to a workflow URL,
 * so each test can check how an errorCode in the reply changes the session. The fields reply and
 * received are the state shared by the server handler and the tests.
 */
package com.ralmevex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.handler.ResponseHandler;
import com.ralmevex.android.domain.model.HandlerContext;
import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.mobile.ApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Session errors in a server reply end the session the way HttpConnector acts on them; a JSON body reaches the server as written. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectorSessionErrorTest {

    private HttpServer server;
    /**
     * The body the server sends back; it must be set before a request, since the handler reads it
     * on every call.
     */
    private String reply;
    /**
     * The raw bytes of the last request body the server received.
     */
    private byte[] received;
    private final Context context = ApplicationContext.getContext();
    private final SessionManager session = new SessionManager(context);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the request URLs read it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            received = readAll(exchange.getRequestBody());
            byte[] body = reply.getBytes("UTF-8");
            // The length is the byte count of the UTF-8 reply, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Each test starts logged in, so a lost session can only come from the reply.
        session.createLoginSession("eng1", "secret", "Engineer One", "12", null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Returns what the response handler was given, read right after postData returns, so the tests
     * rely on the handler being called before then. The importance argument sets how the app's own
     * process looks to ServiceTools.
     */
    private String post(String body, int importance) {
        reply = body;
        // A single running process named after the app's package stands for the app itself.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.importance = importance;
        List<ActivityManager.RunningAppProcessInfo> processes = Collections.singletonList(process);
        shadowOf(ServiceTools.activityManager).setProcesses(processes);
        final String[] handled = new String[1];
        User user = new User();
        user.setExternalId("eng1");
        HttpConnector connector = new HttpConnector();
        HttpConnector.isWorkflow = true;
        connector.postData(new HandlerContext(new ResponseHandler() {
            @Override
            public void processResponse(String response, HandlerContext handlerContext) {
                handled[0] = response;
            }
        }, user, "http://localhost:" + server.getAddress().getPort() + "/api/workflow/", Constants.HttpType.POST));
        return handled[0];
    }

    @Test
    public void error407EndsTheSessionAndForgetsTheUser() {
        String handled = post("<response><errorCode>407</errorCode></response>", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        // The reply still reaches the handler after the session is ended.
        assertTrue(handled.contains("<errorCode>407</errorCode>"));
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get("id"));
    }

    @Test
    public void error409InTheBackgroundEndsTheSession() {
        post("<response><errorCode>409</errorCode></response>", ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);

        assertFalse(session.isLoggedIn());
        // Unlike 407, a 409 in the background keeps the stored user id.
        assertEquals("eng1", session.getUserDetails().get("id"));
    }

    @Test
    public void error409OnScreenAsksTheUserToSignInAgain() {
        post("<response><errorCode>409</errorCode></response>", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        // On screen, the session stays open and a logout-message broadcast is sent instead.
        assertTrue(session.isLoggedIn());
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf((Application) context).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        assertTrue(actions.contains("com.fieldez.mobile.ACTION_LOGOUT_MESSAGE"));
    }

    @Test
    public void aLeaveReasonInHindiReachesTheServerAsWritten() throws Exception {
        reply = "{}";
        Leave leave = new Leave();
        leave.setUser(new User());
        leave.setStartTime(new Date());
        leave.setEndTime(new Date());
        leave.setLeaveType("Casual");
        // A reason outside ASCII, to check the encoding of the body.
        leave.setReason("\u092C\u0941\u0916\u093E\u0930");
        HandlerContext context = new HandlerContext(new ResponseHandler() {
            @Override
            public void processResponse(String response, HandlerContext handlerContext) {
            }
        }, leave, "http://localhost:" + server.getAddress().getPort() + "/api/leave", Constants.HttpType.POST);
        // With this content type, the test expects the Leave to arrive as JSON carrying a reason
        // field.
        context.setContentType("application/json");
        HttpConnector connector = new HttpConnector();
        HttpConnector.isWorkflow = true;
        connector.postData(context);

        // The received bytes are decoded as UTF-8 and shown whole if the check fails.
        assertTrue(new String(received, "UTF-8"), new String(received, "UTF-8").contains("\"reason\":\"\u092C\u0941\u0916\u093E\u0930\""));
    }
}
