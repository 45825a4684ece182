/*
 * Feeds hand-written server replies to the XmlUtil and JSONUtil parsers and checks the objects
 * they return. Login XML goes through parseLoginInfoXml and parseLoginDataSourcesInfoXml, and a
 * refused login goes through parseLoginResponseXml. The open call list and the product XML use
 * their own parsers, while JSON call history and call details go through JSONUtil. The details
 * test also writes its result through Java serialization.
 */
package com.ralmevex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmevex.android.domain.dto.ComplaintDTOs.ComplaintDetailsDTO;
import com.ralmevex.android.domain.dto.ListComplaintDTO;
import com.ralmevex.android.domain.dto.OpenComplaintDTO;
import com.ralmevex.android.domain.handler.CallHistoryDTO;
import com.ralmevex.android.domain.model.DataSources;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The server's replies read the way the response handlers read them. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyParsingTest {

    /**
     * One login reply with a single work location, connected user and data source, plus two
     * permissions and two workflows, used by the login test.
     */
    private static final String LOGIN_REPLY = "<user><id>7</id><authToken>tok-9</authToken><name>Engineer One</name>"
            + "<orgId>638</orgId><loggedIn>true</loggedIn><cellPin>1234</cellPin>"
            + "<workLocations><workLocation><id>3</id><name>North</name><description>N</description></workLocation></workLocations>"
            + "<permissions><permission>download.customer</permission><permission>complaint.schedule</permission></permissions>"
            + "<workflows><workflow>12</workflow><workflow>14</workflow></workflows>"
            + "<connectedUsers><user><id>8</id><externalId>eng2</externalId><name>Engineer Two</name></user></connectedUsers>"
            + "<dataSources><dataSource><id>5</id><name>Parts</name><type>LIST</type></dataSource></dataSources></user>";

    @Test
    public void aLoginReplyBecomesTheUserWithWorkflowsPermissionsAndTeam() throws Exception {
        // The user as typed on the login screen; the reply has no top-level externalId, so the
        // parsed user's externalId must come from here.
        User typed = new User();
        typed.setExternalId("eng1");

        User user = XmlUtil.parseLoginInfoXml(LOGIN_REPLY, typed);
        List<DataSources> sources = XmlUtil.parseLoginDataSourcesInfoXml(LOGIN_REPLY);

        assertEquals("eng1", user.getExternalId());
        assertEquals(7, user.getId());
        // The reply's authToken is expected in the password field.
        assertEquals("tok-9", user.getPassword());
        assertEquals("Engineer One", user.getUserName());
        // The workflow elements are joined with a comma, in reply order.
        assertEquals("12,14", user.getWorkflows());
        assertTrue(user.hasPermission("download.customer"));
        // A permission absent from the reply is not granted.
        assertFalse(user.hasPermission("show.invoice"));
        assertEquals("North", user.getWorkLocation().get(0).getName());
        // The connected user keeps its own externalId, separate from the typed one.
        assertEquals("eng2", user.getConnectedUsers().get(0).getExternalId());
        // A second parser reads the data sources from the same reply.
        assertEquals(5, sources.get(0).getDataSourceId());
    }

    @Test
    public void aRefusedLoginKeepsTheServersMessage() throws Exception {
        User typed = new User();
        typed.setExternalId("eng1");

        // A reply with only a message still yields a user, carrying that message and the typed
        // externalId.
        User refused = XmlUtil.parseLoginResponseXml("<response><message>USER_LOCKED</message></response>", typed);

        assertEquals("USER_LOCKED", refused.getResponseMessage());
        assertEquals("eng1", refused.getExternalId());
    }

    @Test
    public void theOpenCallListGivesEachCallAndWorkflowVersion() throws Exception {
        // Two calls, the second marked deleted, then one workflow version and a product version
        // inside calls.
        ListComplaintDTO list = XmlUtil.parseListComplaintDto("<response><calls>"
                + "<call><externalId>C-1</externalId><deleted>false</deleted><version>3</version><id>41</id></call>"
                + "<call><externalId>C-2</externalId><deleted>true</deleted><version>1</version><id>42</id></call>"
                + "<workflow><id>12</id><version>2</version><entityLabelVersion>5</entityLabelVersion></workflow>"
                + "<productVersion>9</productVersion></calls></response>");

        List<String> ids = new ArrayList<String>();
        for (OpenComplaintDTO call : list.getOpenComplaints()) {
            ids.add(call.getExternalId() + "/" + call.getId() + "/v" + call.getVersion());
        }
        // The deleted call is still listed, and the order follows the reply.
        assertEquals("[C-1/41/v3, C-2/42/v1]", ids.toString());
        assertEquals(12, list.getWfVersion().get(0).getId());
        assertEquals(5, list.getWfVersion().get(0).getEntityLabelVersion());
        assertEquals(9, list.getProductVersion());
    }

    @Test
    public void aCustomersCallHistoryBecomesItsDtos() throws Exception {
        // The list sits under an ArrayList key, and the second call has no latitude.
        List<CallHistoryDTO> calls = new ArrayList<CallHistoryDTO>(JSONUtil.parseCallHistory(new JSONObject(
                "{\"ArrayList\":[{\"id\":\"41\",\"callNo\":\"C-1\",\"status\":\"Open\",\"workflowFk\":12,\"latitude\":12.5},"
                        + "{\"id\":\"42\",\"callNo\":\"C-2\",\"status\":\"Closed\",\"workflowFk\":12}]}")));

        assertEquals(2, calls.size());
        assertEquals("C-1", calls.get(0).getCallNo());
        assertEquals("Open", calls.get(0).getStatus());
        // A delta of 0 asks for the exact value 12.5.
        assertEquals(12.5, calls.get(0).getLatitude(), 0);
        assertEquals("Closed", calls.get(1).getStatus());
    }

    @Test
    public void aCallsDetailsWithItsAttributesCanBeWrittenAsASerializableExtra() throws Exception {
        // The attributes are nested as ticket, details, attributes, then an attribute array of one
        // item.
        ComplaintDetailsDTO call = JSONUtil.parseComplaintData(new JSONObject("{\"ticket\":{\"details\":{\"attributes\":"
                + "{\"attribute\":[{\"label\":\"Model\",\"value\":\"X2\",\"displayOrder\":1}]}}}}"));

        // writeObject throws NotSerializableException if the details, or anything they reach, is
        // not Serializable, which fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(call.getTicket().getDetails());
        assertEquals("X2", call.getTicket().getDetails().getAttributes().getAttribute().get(0).getValue());
    }

    @Test
    public void aProductNameWithAnEscapedCharacterIsReadWhole() {
        List<Product> products = XmlUtil.parseProduct("<products><product><id>701</id>"
                + "<name>Fan &amp; Motor</name><description>Outdoor fan motor</description></product></products>");

        // The &amp; entity must come back as & within one name, not cut the name at the entity.
        assertEquals("Fan & Motor", products.get(0).getName());
        assertEquals("Outdoor fan motor", products.get(0).getDescription());
    }
}
