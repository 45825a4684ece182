/*
 * Turns server responses into the app's domain objects: XML strings become users, data sources,
 * workflows, entity labels, complaints, messages, products and dependent lists, and a few JSON
 * objects become customers or flags. Every DOM method parses through the single static Builder,
 * whose synchronized parse lets callers on different threads share one DocumentBuilder, so the
 * static initializer must have produced it before any method runs. Each DOM method walks the root
 * element's child nodes, takes an element's first child node value as its text, and routes that
 * text to setters by tag name. Most methods also swap the app's ampersand placeholder string
 * resource for a literal "&" before use. Products are read with the SAX handler ProductParser
 * instead, and the login parser starts an AppLogoDownload task as a side effect.
 */
package com.ralmevex.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.AppLogoDownload;
import com.ralmevex.android.domain.dto.ListComplaintDTO;
import com.ralmevex.android.domain.dto.ListMessageDTO;
import com.ralmevex.android.domain.dto.OpenComplaintDTO;
import com.ralmevex.android.domain.dto.OpenMessageDTO;
import com.ralmevex.android.domain.dto.WorkflowVersionDTO;
import com.ralmevex.android.domain.model.Attachments;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintSchedule;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.DataSources;
import com.ralmevex.android.domain.model.DependentList;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.Leave;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlUtil {

	/**
	 * Log tag for the initializer failure and for SAX product parse errors; the attendance
	 * settings in the login parser log under their own literal tag instead.
	 */
	private static final String TAG = XmlUtil.class.getSimpleName();
	/**
	 * Created once when the class loads. The only use shown is the single call in the static block
	 * that produces the DocumentBuilder wrapped by builder.
	 */
	private static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	/**
	 * Assigned only in the static block and read by every DOM parse method without a null check.
	 * If the factory cannot make a DocumentBuilder, this stays null and the first parse call
	 * throws NullPointerException.
	 */
	private static Builder builder;
	private static ComplaintAttachmentRepository car = ComplaintAttachmentRepository.getInstance();
	static {
		try {
			// One DocumentBuilder serves every call in the class. DocumentBuilder is not required
			// to be thread-safe, which is why it is reachable only through the synchronized
			// Builder.parse.
			builder = new Builder(factory.newDocumentBuilder());
		} catch (ParserConfigurationException e) {
			// The exception is logged and swallowed, so class initialization still completes and
			// builder stays null.
			Log.e(TAG, "Exception initializing DocumentBuilderFactory ", e);
		}
	}

	/** The shared parser, one parse at a time: the response handlers parse on several threads at once. */
	private static final class Builder {
		/**
		 * Reachable only through parse, so every use of the DocumentBuilder happens while the
		 * Builder's monitor is held.
		 */
		private final DocumentBuilder parser;

		Builder(DocumentBuilder parser) {
			this.parser = parser;
		}

		/**
		 * Locks the one static Builder instance, so concurrent callers wait for each other only
		 * while the DOM is being built. Each call gets its own Document back, so walking the tree
		 * afterwards needs no lock.
		 */
		synchronized Document parse(InputSource source) throws SAXException, IOException {
			return parser.parse(source);
		}
	}

	/**
	 * Expects a root whose child named dataSources holds dataSource elements. Trace:
	 * <r><dataSources><dataSource><id>4</id><name>X</name><workflowMapped>true</workflowMapped></dataSource></dataSources></r>
	 * yields one DataSources with id 4, name X, workflowMapped true and worklocationMapped false.
	 * Without a dataSources child, the method returns an empty list.
	 */
	@SuppressLint("NewApi")
    public static List<DataSources> parseLoginDataSourcesInfoXml(String res) throws SAXException, IOException{
		InputSource inSource = new InputSource(new StringReader(res));
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		ArrayList<DataSources> dataSourcesList = new ArrayList<DataSources>();	

		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			name = node.getNodeName();
			// The text comes from the element's first child node. It is "4" for <id>4</id>, null
			// for an empty element, and null when the first child is itself an element, because
			// element nodes have no node value. Non-element nodes such as whitespace between tags
			// also get null.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if(elem.getFirstChild() != null){

					value = elem.getFirstChild().getNodeValue();
				}
				else
					value = null;	
			}else{
				value = null;
			}
			// Only the dataSources child is expanded. The value worked out above is not used on
			// this path.
			if(name.equals("dataSources")){
				NodeList dataSourceList = node.getChildNodes();
				if(dataSourceList != null && dataSourceList.getLength() > 0) {
					for(int j=0; j < dataSourceList.getLength(); j++) {
						// Whitespace between tags shows up as #text nodes, which fail this name
						// test and are skipped. An empty dataSource element still counts and gives
						// a DataSources with default fields.
						if(dataSourceList.item(j).getNodeName().equals("dataSource")) {
							DataSources dataSource = new DataSources();
							NodeList dataSourceProperties = dataSourceList.item(j).getChildNodes();
							for(int k=0; k < dataSourceProperties.getLength(); k++){
								node = dataSourceProperties.item(k);
								name = node.getNodeName();
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null){

										value = elem.getFirstChild().getNodeValue();
									}
									else
										value = null;	
								}else{
									value = null;
								}
								// The whitespace node name #text and any unknown tag fall through
								// to the default case and are ignored.
								switch (name) {	
								case "id":
									// An empty id element gives 0. Non-numeric text throws
									// NumberFormatException out of the method, and everything
									// parsed so far is lost.
									dataSource.setDataSourceId(value != null ? Integer.parseInt(value) : 0);
									break;
								case "name":
									dataSource.setName(value);
									break;
								case "type":
									dataSource.setType(value);
									break;
								case "workflowMapped":
									// Boolean.parseBoolean gives true only for "true" in any
									// letter case. Null, empty or any other text gives false.
									dataSource.setWorkflowMapped(value != null && Boolean.parseBoolean(value));
									break;
								case "worklocationMapped":
									dataSource.setWorklocationMapped(value != null && Boolean.parseBoolean(value));
									break;
								case "searchColumn":
									dataSource.setSearchColumn(value);
									break;
								default:
									break;
								}
							}
							// Each dataSource element adds one entry. Repeated ids are not merged.
							dataSourcesList.add(dataSource);
						}}}
			}
		}
		return dataSourcesList;	
	}
	@SuppressLint("NewApi")
	public static User parseLoginInfoXml(String res, User userTemp) throws SAXException, IOException{
		InputSource is = new InputSource(new StringReader(res));
		Document doc = builder.parse(is);
		NodeList rootNodes = doc.getDocumentElement().getChildNodes();
		String name,value;
		List<User> connectedUsers = new ArrayList<User>();
		List<WorkLocation> workLocations = new ArrayList<WorkLocation>();
		User user = new User();

		for(int i = 0; i < rootNodes.getLength(); i++){
			Node node = rootNodes.item(i);
			name = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if(elem.getFirstChild() != null){

					value = elem.getFirstChild().getNodeValue();
				}
				else
					value = null;	
			}
			else{
				value = null;
			}
			if(name.equals("callSyncTime")){
				user.setCallSyncTime(value);
			}
			else if(name.equals("id")){
				// An empty id element gives 0. Non-numeric text throws NumberFormatException and
				// aborts the whole login parse.
				user.setId(value != null ? Integer.parseInt(value) : 0);
			}
			else if(name.equalsIgnoreCase("authToken")){
				// The tag is matched ignoring case, and its text is stored through setPassword, so
				// anything that later reads this User's password gets the token.
				user.setPassword(value);
			}
			else if(name.equals("workLocations")){
				// Each workLocation child becomes one WorkLocation. Other child names, including
				// #text, are skipped, and an absent or childless workLocations element leaves the
				// list empty.
				NodeList wlChildNodes = node.getChildNodes();
				if(wlChildNodes != null && wlChildNodes.getLength() > 0) {
					for(int j=0; j < wlChildNodes.getLength(); j++) {
						if(wlChildNodes.item(j).getNodeName().equals("workLocation")) {
							WorkLocation wl = new WorkLocation();
							NodeList locChildNodes = wlChildNodes.item(j).getChildNodes();
							for(int k=0; k < locChildNodes.getLength(); k++){
								// This reuses the outer loop's node and name variables. That works
								// only because nothing later in this iteration of the outer loop
								// reads them, and the outer loop reloads both at its next step.
								node = locChildNodes.item(k);
								name = node.getNodeName();
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null){

										value = elem.getFirstChild().getNodeValue();
									}
									else
										value = null;	
								}
								else{
									value = null;
								}
								switch (name) {	
								case "id":
									// Both the server id and the local id get the server's number,
									// and both become 0 when the element is empty.
									wl.setServerId(value != null ? Integer.parseInt(value) : 0);
									wl.setId(value != null ? Integer.parseInt(value) : 0);
									break;
								case "name":
									wl.setName(value);
									break;
								case "description":
									wl.setDescription(value);
									break;
								default:
									break;
								}
							}
							workLocations.add(wl);
						}}}
			}else if (name.equals("attendanceConfig")) {
				// The attendance settings are read directly with no default case, so unknown tags
				// are ignored. Because Boolean.parseBoolean(null) is false, an empty flag element
				// turns the setting off. The two text settings can be set to null.
				NodeList childNodes = node.getChildNodes();
				for (int a = 0; a < childNodes.getLength(); a++) {
					Node mNode = childNodes.item(a);
					name = mNode.getNodeName();
					if (mNode.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) mNode;
						if (elem.getFirstChild() != null) {
							value = elem.getFirstChild().getNodeValue();
						} else
							value = null;
					} else {
						value = null;
					}
					switch (name) {
					case "calculateDeviation":
						user.setCalculateDeviation(Boolean.parseBoolean(value));
						// Each recognised attendance setting is written to the debug log with its
						// raw text.
						Log.d("TestTag", "ss calculateDeviation:" + value);
						break;
					case "imgMandatory":
						user.setImgMandatory(Boolean.parseBoolean(value));
						Log.d("TestTag", "ss imgMandatory:" + value);
						break;
					case "attendanceType":
						user.setUserAttendanceType(value);
						Log.d("TestTag", "ss attendanceType:" + value);
						break;
					case "cancellationReason":
						user.setUserCancellationReason(value);
						Log.d("TestTag", "ss cancellationReason:" + value);
						break;
					case "punchinLocationMandatory":
						user.setPunchinLocationMandatory(Boolean.parseBoolean(value));
						Log.d("TestTag", "ss punchinLocationMandatory:" + value);
						break;
					case "attendanceApprovalRequired":
						Log.d("TestTag", "ss attendanceApprovalRequired:" + value);
						user.setAttendanceApprovalRequired(Boolean.parseBoolean(value));
						break;
					}
				}
			}
			else if(name.equals("currency")){
				user.setCurrency(value);
			}
			else if(name.equals("cellPin")){
				user.setCellPin(value);
			}
			else if(name.equals("locationSyncTime")){
				user.setLocationSyncTime(value);;
			}
			else if(name.equals("loginTimeout")){
				user.setLoginTimeOut(value);
			}
			else if(name.equals("name")){
				user.setUserName(value);;
			}
			else if(name.equals("role")){
				user.setRole(value);
			}
			else if(name.equals("orgId")){
				user.setOrgId(value);
			}
			else if(name.equals("loggedIn")){
				// The flag is true when the element is empty or says "true" in any case. Only
				// non-empty other text turns it off: <loggedIn/> gives true, and
				// <loggedIn>no</loggedIn> gives false.
				user.setServerLoggedIn(value == null || Boolean.parseBoolean(value) ? true : false);
			}
			else if(name.equals("mobileLogoUrl")){
				// Starts an asynchronous AppLogoDownload with the URL text, which may be null, and
				// the User being built. The method returns without waiting, so the task works on
				// this same User object after it has been handed back. On API 11 and later, the
				// thread pool executor runs the task alongside other AsyncTasks instead of
				// queueing it on the serial default.
				if (Build.VERSION.SDK_INT >= 11) {
					AppLogoDownload alld = new AppLogoDownload(value, user);
					alld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
				} else {
					new AppLogoDownload(value, user).execute(1);
				}
			}
			else if(name.equals("roleType")){
				// An empty roleType element gives 0, and non-numeric text throws
				// NumberFormatException.
				user.setRoleType(value != null ? Integer.parseInt(value) : 0);
			}
			else if(name.equals("strictClientVersionCheck")){
				user.setStrictClientVersionCheck(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("androidAppVersion")){
				user.setAndroidAppVersion(value);
			}
			else if(name.equals("productMaster")){
				user.setHasProductMaster(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("productVersion")){
				// StringUtil.isInteger guards both parses, so whenever it rejects the text, 0 is
				// stored and nothing is thrown. Text "12" sets both the current and the new
				// product version to 12.
				user.setProductVersion(StringUtil.isInteger(value) ? Integer.parseInt(value) : 0);
				user.setNewProductVersion(StringUtil.isInteger(value) ? Integer.parseInt(value) : 0);
			}
			else if(name.equals("contactLabel")){
				user.setContactLabel(value);
			}
			else if(name.equals("assetLabel")){
				user.setAssetLabel(value);
			}
			else if(name.equals("displayAsset")){
				user.setDisplayAsset(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("enableChat")){
				user.setEnableChat(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("enableGeoFencing")){
				// An empty enableGeoFencing element skips the setter and leaves the flag at the
				// User's default.
				if(!name.isEmpty()){
					if(value!=null)
						user.setEnableGeoFencing(value != null && Boolean.parseBoolean(value));
				}
			}
			else if(name.equals("geoFencingRadius")){
				// An empty element leaves the radius at its default. Text that is not a float
				// throws NumberFormatException out of the method.
				if(value!=null)
					user.setGeoFencingRadius(Float.parseFloat(value));
			}
			else if(name.equals("baseLatitude")){
				// An empty coordinate element stores the string "0". If the element is absent, the
				// setter is never called.
				if(value!=null)
					user.setBaseLatitude(value);
				else
					user.setBaseLatitude("0");
			}
			else if(name.equals("baseLongitude")){
				if(value!=null)
					user.setBaseLongitude(value);
				else
					user.setBaseLongitude("0");
			}else if(name.equalsIgnoreCase("geoFenceType")){
				// Matched ignoring case. An empty element leaves the geofence type unset.
				if(value!=null)
					user.setGeoFenceType(value);
			}else if(name.equalsIgnoreCase("taxPercentage")){
				// An empty element gives 0.0. Text that is not a number throws
				// NumberFormatException.
				user.setTaxPercentage(value != null ? Double.parseDouble(value) : 0.0);
			}else if(name.equalsIgnoreCase("invoiceNumberPrefix")){
				// This default and the "PERMANENT" one below apply only when the element is
				// present but empty. If the tag is absent, neither setter runs.
				value = value == null ? "Inv" : value;
				user.setInvoiceNumberPrefix(value);
			}else if(name.equalsIgnoreCase("employeeType")){
				value = value == null ? "PERMANENT" : value;
				user.setEmployeeType(value);
			}
			else if(name.equals("enablePasswordPolicy")){
				user.setEnablePasswordPolicy(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("displayLeave")){
				user.setDisplayLeave(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("showExpense")){
				user.setDisplayExpense(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("pinmylocation")){
				user.setDisplayPinMyLocation(value != null && Boolean.parseBoolean(value));
			}
			
			else if(name.equals("imgUrl")){
				user.setAttachmentUrl(value);
			}
			else if(name.equals("phoneNo")){
				user.setPhoneNo(value);
			}
			else if(name.equals("emailId")){
				user.setEmailId(value);
			}
			else if(name.equals("employeeNumber")){
				user.setEmployeeNumber(value);
			}
			else if(name.equals("orgName")){
				user.setOrgName(value);
			}
			else if(name.equals("locationMandatoryOnAttendance")){
				user.setLocationMandatoryOnAttendance(value != null && Boolean.parseBoolean(value));

			}
			else if(name.equals("locationMandatoryOnLogIn")){
				user.setLocationMandatoryOnLogIn(value != null && Boolean.parseBoolean(value));
			}else if(name.equals("statusUpdateAfterPunchIn")){
				user.setStatusUpdateAfterPunchIn(value != null && Boolean.parseBoolean(value));
			}
			else if(name.equals("permissions")){
				// Joins the text of each child element that has content into one comma-separated
				// string and drops the trailing comma. <permissions><p>A</p><p>B</p></permissions>
				// gives "A,B". A permissions element with only whitespace inside stores "". One
				// with no child nodes at all leaves the permission unset.
				NodeList permissionList = node.getChildNodes();
				if(permissionList != null && permissionList.getLength() > 0) {
					String permissions = "";
					for(int j=0; j < permissionList.getLength(); j++) {
						node = permissionList.item(j);
						name = node.getNodeName();
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element) node;
							if(elem.getFirstChild() != null){

								value = elem.getFirstChild().getNodeValue();
								permissions += value;
								permissions += ",";
							}
								
						}
					}
					if(!permissions.equals(""))
						permissions = permissions.substring(0, permissions.length()-1);
					user.setPermission(permissions);
				}
				
			}
			else if(name.equals("workflows")){
				// Uses the same joining as permissions, so children with texts 3 and 7 are stored
				// as "3,7". The local variable is still called permissions, but here it holds
				// workflow entries.
				NodeList workflows = node.getChildNodes();
				if(workflows != null && workflows.getLength() > 0) {
					String permissions = "";
					for(int j=0; j < workflows.getLength(); j++) {
						node = workflows.item(j);
						name = node.getNodeName();
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element) node;
							if(elem.getFirstChild() != null){

								value = elem.getFirstChild().getNodeValue();
								permissions += value;
								permissions += ",";
							}
								
						}
					}
					if(!permissions.equals(""))
						permissions = permissions.substring(0, permissions.length()-1);
					user.setWorkflows(permissions);
				}
				
			}
			else if(name.equals("connectedUsers")){
				// Each user child becomes a separate User with both its server id and local id set
				// from <id>. Tag names here are case-sensitive, and unknown ones are ignored.
				NodeList cuChildnodes = node.getChildNodes();
				if(cuChildnodes != null && cuChildnodes.getLength() > 0) {
					for(int j=0; j < cuChildnodes.getLength(); j++) {
						if(cuChildnodes.item(j).getNodeName().equals("user")) {
							User connectedUser = new User();
							NodeList userChildnodes = cuChildnodes.item(j).getChildNodes();
							for(int k=0; k < userChildnodes.getLength(); k++){
								node = userChildnodes.item(k);
								name = node.getNodeName();
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null){

										value = elem.getFirstChild().getNodeValue();
									}
									else
										value = null;	
								}
								else{
									value = null;
								}
								switch (name) {	
								case "externalId":
									connectedUser.setExternalId(value);
									break;
								case "id":
									connectedUser.setServerId(value != null ? Integer.parseInt(value) : 0);
									connectedUser.setId(value != null ? Integer.parseInt(value) : 0);
									break;
								case "name":
									connectedUser.setUserName(value);
									break;
								case "employeeNumber":
									connectedUser.setEmployeeNumber(value);
									break;
								case "phoneNo":
									connectedUser.setPhoneNo(value);
									break;
								case "emailId":
									connectedUser.setEmailId(value);
									break;
								case "orgName":
									connectedUser.setOrgName(value);
									break;
								case "imgUrl":
									connectedUser.setAttachmentUrl(value);
									break;
								case "employeeType":
									connectedUser.setEmployeeType(value);
									break;
								default:
									break;
								}
							}
							connectedUsers.add(connectedUser);
						}}}
			}
		}
		// The connected-user and work-location lists are always attached, even when empty.
		// userTemp must be non-null, or reading its externalId throws NullPointerException after
		// the whole response has been parsed.
		user.setConnectedUsers(connectedUsers);
		user.setExternalId(userTemp.getExternalId());
		user.setWorkLocation(workLocations);
		return user;
	}

	@SuppressLint("NewApi")
	public static Attachments parseAttachmentInfoXml(String res) throws SAXException, IOException{
		InputSource inSource = new InputSource(new StringReader(res));
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		List<User> connectedUsers = new ArrayList<User>();
		List<WorkLocation> workLocations = new ArrayList<WorkLocation>();
		Attachments attachments = new Attachments();

		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			name = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if(elem.getFirstChild() != null){

					value = elem.getFirstChild().getNodeValue();
				}
				else
					value = null;	
			}else{
				value = null;
				continue;
			}
			if(name.equals("id")){
				attachments.setEntityId(value != null ? Integer.parseInt(value) : 0);
			}else if(name.equalsIgnoreCase("responseMesssage")){
				attachments.setFile(value);	
			}
		}
		return attachments;	
	}

	/**
	 * Each element child of the root becomes one ComplaintWorkflow, and its child tags, compared
	 * ignoring case, go to setters. The numeric tags id, version, entityLabelVersion, displayOrder
	 * and parentId are parsed with no null check. An empty element there throws
	 * NumberFormatException, because Integer.parseInt(null) throws it.
	 */
	public static List<ComplaintWorkflow> parseComplaintWorkflow(String res) throws SAXException, IOException{
		Context context = ApplicationContext.getContext();
		InputSource inSource = new InputSource(new StringReader(res));
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		List<ComplaintWorkflow> complaintWorkflowList = new ArrayList<ComplaintWorkflow>();
		for(int i = 0 ; i < nodeList.getLength() ; i++) {
			ComplaintWorkflow workflow ;
			List<ComplaintStatus> workflowStatusList;
			Node complaintNode =  nodeList.item(i);
			if(complaintNode.getNodeType() ==  Node.ELEMENT_NODE) {
				Element complaintNodeElem = (Element) complaintNode;
				NodeList complaintNodeList = complaintNodeElem.getChildNodes();
				workflow = new ComplaintWorkflow();
				workflowStatusList = new ArrayList<ComplaintStatus>();
				for(int j = 0 ; j < complaintNodeList.getLength() ; j++) {
					Node node = complaintNodeList.item(j);
					name = node.getNodeName();
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;
						if(elem.getFirstChild() != null)
							value = elem.getFirstChild().getNodeValue();
						else
							value = null;
					}else{
						value = null;
						continue;
					}
					// Every value passes through this swap before dispatch. Each occurrence of the
					// placeholder string resource becomes a literal "&", and the check is repeated
					// at each nesting level below.
					if(value != null){
						if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
						{
							value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
						}
					}
					if(name.equalsIgnoreCase("name"))
						workflow.setName(value);
					else if(name.equalsIgnoreCase("lineItemLabel"))
						workflow.setLineItemLabel(value);
					else if(name.equalsIgnoreCase("activityLabel"))
						workflow.setActivityLabel(value);
					else if(name.equalsIgnoreCase("createLineItem"))
						workflow.setCreateLineItem(value != null && Boolean.parseBoolean(value));
					else if(name.equalsIgnoreCase("description"))
						workflow.setDescription(value);
					else if(name.equalsIgnoreCase("orgDefault"))
						workflow.setOrgDefault(value != null && Boolean.parseBoolean(value));
					else if(name.equalsIgnoreCase("active"))
						workflow.setActive(value != null && Boolean.parseBoolean(value));
					else if(name.equalsIgnoreCase("id")){
						// Server id and local id are set to the same number.
						workflow.setServerId(Integer.parseInt(value));
						workflow.setId(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("version"))
						workflow.setVersion(Integer.parseInt(value));
					else if(name.equalsIgnoreCase("entityLabelVersion"))
						workflow.setEntityLabelVersion(Integer.parseInt(value));
					else if(name.equalsIgnoreCase("displayOrder"))
						workflow.setDisplayOrder(Integer.parseInt(value));
					else if(name.equalsIgnoreCase("parentId"))
						workflow.setParentWorkflow(Integer.parseInt(value));
					else if(name.equalsIgnoreCase("locationMandatory"))
						workflow.setLocationMandatory(value != null && Boolean.parseBoolean(value));
					else if(name.equalsIgnoreCase("dependent"))
						workflow.setDependent(value != null && Boolean.parseBoolean(value));
					else if(name.equalsIgnoreCase("industryType"))
						workflow.setTypeOfWorkflow(value);
					else if(name.equalsIgnoreCase("accountType"))
						workflow.setAccountType(value);
					else if(name.equalsIgnoreCase("assetMappingType"))
						workflow.setAssetMappingType(value);
					else if(name.equalsIgnoreCase("childTriggerStatus")){
						// The status texts are joined with commas, and the trailing comma is
						// removed. A childTriggerStatus with two child elements whose texts are 5
						// and 6 gives "5,6".
						NodeList triggerStatusList = node.getChildNodes();
						if(triggerStatusList != null && triggerStatusList.getLength() > 0) {
							String status = "";
							for(int k=0; k < triggerStatusList.getLength(); k++) {
								node = triggerStatusList.item(k);
								name = node.getNodeName();
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null){

										value = elem.getFirstChild().getNodeValue();
										status += value;
										status += ",";
									}

								}
							}
							if(!status.equals(""))
								status = status.substring(0, status.length()-1);
							workflow.setChildTriggerStatus(status);
						}

					}
					else if(name.equalsIgnoreCase("children")){
						// Child workflow entries are joined the same way as trigger statuses and
						// stored as one comma-separated string.
						NodeList childrenList = node.getChildNodes();
						if(childrenList != null && childrenList.getLength() > 0) {
							String children = "";
							for(int k=0; k < childrenList.getLength(); k++) {
								node = childrenList.item(k);
								name = node.getNodeName();
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null){

										value = elem.getFirstChild().getNodeValue();
										children += value;
										children += ",";
									}

								}
							}
							if(!children.equals(""))
								children = children.substring(0, children.length()-1);
							workflow.setChildWorkflow(children);
						}

					}
					else if(name.equalsIgnoreCase("callStatus")){
						// Each callStatus element becomes one ComplaintStatus that is appended to
						// this workflow's own list. setStatus is called after every callStatus,
						// each time with the same list, so the workflow ends up with all its
						// statuses in document order. A workflow with no callStatus element never
						// gets setStatus called.
						NodeList statusList =  node.getChildNodes();
						if(statusList != null && statusList.getLength() > 0) {
							ComplaintStatus status =  new ComplaintStatus();
							List<EntityLabel> activityAttributes = new ArrayList<EntityLabel>();
							for(int k=0; k < statusList.getLength(); k++) {
								node = statusList.item(k);
								name = node.getNodeName();
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null)
										value = elem.getFirstChild().getNodeValue();
									else
										value = null;	
								}else{
									value = null;
								}
								if(value != null){
									if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
									{
										value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
									}
								}
								switch (name) {	
								case "status":
									status.setStatus(value);
									break;
								case "id":
									// Both the id and the server id are parsed separately from the
									// same text, and an empty element throws
									// NumberFormatException.
									status.setId(Integer.parseInt(value));
									status.setServerId(Integer.parseInt(value));
									break;
								case "description":
									status.setDescription(value);
									break;
								case "statusOrder":
									status.setStatusOrder(Integer.parseInt(value));
									break;
								case "action":
									status.setAction(value);
									break;
								case "captureCustomerSign":
									status.setCaptureCustomerSign(value != null && Boolean.parseBoolean(value));
									break;
								case "customerSignatureMandatory":
									// The value is stored as an int, not a boolean, and an empty
									// element gives 0.
									status.setCustomerSignatureMandatory(value != null ? Integer.parseInt(value) : 0);
									break;
								case "minimumAttachmentCount":
									// minimumAttachmentCount is stored through
									// setNumberAttachment, and an empty element gives 0.
									status.setNumberAttachment(value != null ? Integer.parseInt(value) : 0);
									break;
								case "remarksLabel":
									status.setRemarksLabel(value);
									break;
								case "endStatus":
									status.setEndStatus((value != null && Boolean.parseBoolean(value)) ? true : false);
									break;
								case "locationMandatory":
									status.setLocationMandatory((value != null && Boolean.parseBoolean(value))? true :false);
									break;
								case "mandatoryRemarks":
									status.setMandatoryRemarks((value != null && Boolean.parseBoolean(value)) ? true : false);
									break;
								case "remarksTemplate":
									status.setRemarksTemplate(value);
									break;
								case "roleType":
									// Parsed without a null check, so the element must hold
									// numeric text.
									status.setRoleType(Integer.parseInt(value));
									break;
								case "agreementUrl":
									status.setAgreementUrl(value);
									break;
								case "activityActionType":
									status.setActivityActionType(value);
									break;
								case "cameraAttachment":
									status.setCameraAttachment(value != null && Boolean.parseBoolean(value) ? true : false);
									break;
								case "nextActions":	
									// Next actions are joined with commas like the other list
									// tags. The loop reuses node and name, which is harmless
									// because the switch has already been chosen for this child.
									NodeList nexActionsList = node.getChildNodes();
									if(nexActionsList != null && nexActionsList.getLength() > 0) {
										String actions = "";
										for(int a=0; a < nexActionsList.getLength(); a++) {
											node = nexActionsList.item(a);
											name = node.getNodeName();
											if (node.getNodeType() == Node.ELEMENT_NODE) {
												Element elem = (Element) node;
												if(elem.getFirstChild() != null){

													value = elem.getFirstChild().getNodeValue();
													actions += value;
													actions += ",";
												}

											}
										}
										if(actions != null && !actions.equals(""))
											actions = actions.substring(0, actions.length()-1);
										status.setNextActions(actions);
									}
									break;
								// Builds one EntityLabel per child of activityAttributes. Inside
								// each label, most tags are matched case-sensitively, but toolTip,
								// businessDataType, attachment and attachmentMandatory ignore
								// case. The label's id is parsed with no null check.
								case "activityAttributes":
									NodeList attrList = node.getChildNodes();
									if(attrList != null && attrList.getLength() > 0) {
										Log.d(TAG,"Found activity attributes:"+attrList.getLength());
										for(int a=0; a < attrList.getLength(); a++) {
											EntityLabel activityAttribute;
											Node attrNode = attrList.item(a);
											activityAttribute = new EntityLabel();
											NodeList activityNodes = attrNode.getChildNodes();

											if(activityNodes != null && activityNodes.getLength() > 0) {
												for(int b=0; b < activityNodes.getLength(); b++) {
													Node aNode = activityNodes.item(b);
													name = aNode.getNodeName();
													if (aNode.getNodeType() == Node.ELEMENT_NODE) {
														Element elem = (Element) aNode;
														if(elem.getFirstChild() != null){
															value = elem.getFirstChild().getNodeValue();
														}
														else
															value = null;	

													}else{
														value = null;
													}
													if(value != null){
														if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
														{
															value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
														}
													}
													if(name.equals("name"))
														activityAttribute.setAttributeName(value);
													else if(name.equals("label"))
														activityAttribute.setDisplayLabel(value);
													else if(name.equals("dataType"))
														activityAttribute.setDataType(value);
													else if(name.equals("mandatory"))
														activityAttribute.setMandatory(value != null && Boolean.parseBoolean(value) ? true : false);
													else if(name.equals("id"))
														activityAttribute.setServerId(Integer.parseInt(value));
													else if(name.equals("dataSource"))
														activityAttribute.setDataSource(value);
													else if(name.equals("dependentDisplay"))
														activityAttribute.setDependentDisplay(value != null && Boolean.parseBoolean(value) ? true : false);
													else if(name.equals("listValues"))
														activityAttribute.setListValues(value);
													else if(name.equals("minVal"))
														activityAttribute.setMinValues(value);
													else if(name.equals("maxVal"))
														activityAttribute.setMaxValues(value);
													else if(name.equalsIgnoreCase("toolTip"))
														activityAttribute.setToolTip(value);
													else if(name.equalsIgnoreCase("businessDataType"))
														activityAttribute.setBusinessDataType(value);
													else if(name.equalsIgnoreCase("attachment"))
														activityAttribute.setAttachment(value != null ? Boolean.parseBoolean(value) : false);
													else if(name.equalsIgnoreCase("attachmentMandatory"))
														activityAttribute.setAttachmentMandatory(value != null ? Boolean.parseBoolean(value) : false);
												}
											}
											activityAttributes.add(activityAttribute);
										}

									}
									// Runs whenever activityAttributes is present, so the status
									// gets a list even if that list is empty.
									status.setAttributeLabel(activityAttributes);
									break;
								case "editable":
									status.setEditable(value != null && Boolean.parseBoolean(value) ? true : false);	
									break;
								default:
									break;
								}
							}
							workflowStatusList.add(status);
						}
						workflow.setStatus(workflowStatusList);
					}
				}
				// A workflow is added even if none of its child tags were recognised.
				complaintWorkflowList.add(workflow);
			}

		}


		return complaintWorkflowList;		

	}
	public static List<EntityLabel> parseEntityLabels(String res, int i)throws SAXException, IOException{

		Context context = ApplicationContext.getContext();
		InputSource inSource = new InputSource(new StringReader(res));
		Document doc = builder.parse(inSource);
		NodeList root = doc.getDocumentElement().getFirstChild().getChildNodes();
		Node node;
		String name,value;
		List<EntityLabel> entityList = new ArrayList<EntityLabel>();
		for(int j = 0 ; j < root.getLength() ; j++) {
			Node entity =  root.item(j);
			if(entity.getNodeType() ==  Node.ELEMENT_NODE) {
				Element entityElem = (Element) entity;
				NodeList childList = entityElem.getChildNodes();
				EntityLabel entityLabel = new EntityLabel();
				// The label is added before its fields are filled. Later setters act on the same
				// object, so the list sees them.
				entityList.add(entityLabel);
				for(int k = 0 ; k < childList.getLength() ; k++) {
					node = childList.item(k);
					name = node.getNodeName();
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) node;
						if(elem.getFirstChild() != null){
							value = elem.getFirstChild().getNodeValue();
						}
						else
							value = null;	
					}else{
						value = null;
					}
					if(value != null){
						if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
						{
							value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
						}
					}
					if(name.equals("name"))
						entityLabel.setAttributeName(value);
					else if(name.equals("label"))
						entityLabel.setDisplayLabel(value);
					else if(name.equals("dataType"))
						entityLabel.setDataType(value);
					else if(name.equals("dependentDisplay")){
						entityLabel.setDependentDisplay(value != null ? Boolean.parseBoolean(value) : false);
					}

					else if(name.equals("id")){
						// An empty id element throws NumberFormatException here before the zero
						// check is reached.
						int id = Integer.parseInt(value);
						// labels without a server id get a negative id built from the caller's index and the position
						if(id == 0){
							// With i = 3 and j = 7 the string is "37", which gives id -37. j
							// counts every child node of the container, including whitespace text,
							// so with indented XML the element positions are 1, 3, 5 and so on.
							id = -Integer.parseInt(""+i+""+j);
						}
						entityLabel.setServerId(id);

					}
					else if(name.equals("dataSource"))
						entityLabel.setDataSource(value);
					else if(name.equals("mandatory"))
						entityLabel.setMandatory(value != null ? Boolean.parseBoolean(value)  : false);

					else if(name.equals("listValues"))
						entityLabel.setListValues(value);
					else if(name.equals("minVal"))
						entityLabel.setMinValues(value);
					else if(name.equals("maxVal"))
						entityLabel.setMaxValues(value);
					else if(name.equalsIgnoreCase("mappedName"))
						entityLabel.setMappedName(value);
					else if(name.equalsIgnoreCase("displayOrder"))
						entityLabel.setDisplayOrder(Integer.parseInt(value));
					else if(name.equalsIgnoreCase("businessDataType"))
						entityLabel.setBusinessDataType(value);
					else if(name.equalsIgnoreCase("toolTip"))
						entityLabel.setToolTip(value);
					else if(name.equalsIgnoreCase("displayUi"))
						entityLabel.setDisplayUi(value != null ? Boolean.parseBoolean(value) : false);
					else if(name.equalsIgnoreCase("attachment"))
						entityLabel.setAttachment(value != null ? Boolean.parseBoolean(value) : false);
					else if(name.equalsIgnoreCase("attachmentMandatory"))
						entityLabel.setAttachmentMandatory(value != null ? Boolean.parseBoolean(value) : false);
				}

			}


		}			

		return entityList;
	}

	/**
	 * The root holds container elements, and each container's children are call entries, workflow
	 * entries or version numbers. The call and workflow lists are created and attached to the DTO
	 * only when the first matching entry appears, so getOpenComplaints or getWfVersion stays null
	 * when the response has none.
	 */
	public static ListComplaintDTO parseListComplaintDto( String res) throws SAXException, IOException {
		InputSource inSource = new InputSource(new StringReader(res));
		Context context = ApplicationContext.getContext();
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		ListComplaintDTO listDto = new ListComplaintDTO();
		ArrayList<OpenComplaintDTO> openComplaintDTOs = null;
		ArrayList<WorkflowVersionDTO> wfVersionDTOs = null;

		for(int i = 0; i < nodeList.getLength(); i++){

			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE){
				Element elem = (Element)node;
				NodeList childNodes = elem.getChildNodes();
				// value is reset for each container. Inside the loop it is reassigned only for
				// element children, and non-element children named #text match no switch case.
				value = null;


				for(int j =0; j < childNodes.getLength() ; j++ ) { /* for the scnerio within <call >  n number of calls </call> we are looping  */

					Node cnode = childNodes.item(j);
					name = cnode.getNodeName();
					if(cnode.getNodeType() == Node.ELEMENT_NODE) {
						Element celem = (Element) cnode;
						Node cnode1  =                celem.getFirstChild();
						name    = cnode.getNodeName();                           /* identifying the tag */
						if(cnode1 == null){
							value = null;
						}else{
							value   = cnode1.getNodeValue();
						}
						if(value != null){
							if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
							{
								value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
							}
						}

					}


					// The switch runs for every child. #text and unknown names match no case and
					// are ignored.
					switch(name) {
					case "call" :                      
						NodeList list = cnode.getChildNodes();
						if(list != null && list.getLength() > 0) {
							// The list is attached to the DTO before it is filled, so later adds
							// show up through the DTO.
							if (openComplaintDTOs == null) {
								openComplaintDTOs = new ArrayList<OpenComplaintDTO>();
								listDto.setOpenComplaints(openComplaintDTOs);
							}


							OpenComplaintDTO compDTO  = new OpenComplaintDTO();
							for(int k = 0 ; k< list.getLength() ; k++) {   
								cnode = list.item(k);  /* should be externalId deleted version or id  */
								if(cnode.getNodeType() == Node.ELEMENT_NODE) {
									Element celem = (Element) cnode;
									Node cnode1 =  celem.getFirstChild();
									name = cnode.getNodeName();
									if(cnode1 == null) {
										value = null;
									}else {
										value = cnode1.getNodeValue();
									}
									if(value != null){
										if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
										{
											value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
										}
									}
									else
										value = null;
									// An externalId is stored only when its text is non-empty,
									// while deleted, version and id fall back to false or 0.
									if(name.equals("externalId") && value != null) {                            
										compDTO.setExternalId(value);
									}else if(name.equals("deleted")) {
										compDTO.setDeleted(value != null && Boolean.parseBoolean(value));
									}else if(name.equals("version")) {
										compDTO.setVersion(value != null ? Integer.parseInt(value) : 0);
									}else if(name.equals("id")) {
										compDTO.setId(value != null ? Integer.parseInt(value) : 0);
									}}

							}
							openComplaintDTOs.add(compDTO);   
						}
						break;
					case "workflow" :
						list = cnode.getChildNodes();
						if(list != null && list.getLength() > 0) {
							if(wfVersionDTOs == null){
								wfVersionDTOs = new ArrayList<WorkflowVersionDTO>();
								listDto.setWfVersion(wfVersionDTOs);
							}

							// One WorkflowVersionDTO is made per workflow entry. Its id is set
							// only when non-empty, and its versions fall back to 0.
							WorkflowVersionDTO wfdto = new WorkflowVersionDTO();
							for(int m = 0; m < list.getLength(); m++) {
								cnode = list.item(m);
								if(cnode.getNodeType() == Node.ELEMENT_NODE) {
									Element celem = (Element) cnode;
									Node cnode1 = celem.getFirstChild();
									name = cnode.getNodeName();
									if(cnode1 == null)
										value = null;
									else
										value = cnode1.getNodeValue();
									if(value != null){
										if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
										{
											value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
										}
									}
									else
										value = null;
									if(name.equals("id") && value != null) {                            
										wfdto.setId(Integer.parseInt(value));
									}else if(name.equals("version")) {
										wfdto.setVersion(value != null ? Integer.parseInt(value) : 0);
									}else if(name.equals("entityLabelVersion")) {
										wfdto.setEntityLabelVersion(value != null ? Integer.parseInt(value) : 0);
									}
								}
							}
							wfVersionDTOs.add(wfdto);
						} 
						break;
					// These four version values are parsed with no null check, so an empty element
					// throws NumberFormatException. A later container with the same tag overwrites
					// the earlier number.
					case "complaintStatusVersion" : listDto.setComplaintStatusVersion(Integer.parseInt(value));
					break;
					case "maintenanceVersion" : listDto.setMaintenanceVersion(Integer.parseInt(value));
					break;
					case "labelVersion" : listDto.setLabelVersion(Integer.parseInt(value));
					break;
					case "productVersion" : listDto.setProductVersion(Integer.parseInt(value));
					break;



					}


				}



			}
		}
		return listDto;
	}
	/**
	 * Mirrors parseListComplaintDto but handles only message entries. The message list is created
	 * and attached on first use, so it stays null when there are none.
	 */
	public static ListMessageDTO parseListMessageDto( String res) throws SAXException, IOException{
		InputSource inSource = new InputSource(new StringReader(res));
		Context context = ApplicationContext.getContext();
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		ListMessageDTO openMessageDTO = new ListMessageDTO();
		ArrayList<OpenMessageDTO> messageDtos = null;
		for(int i = 0; i < nodeList.getLength(); i++){

			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.ELEMENT_NODE){
				Element elem = (Element)node;
				NodeList childNodes = elem.getChildNodes();
				for(int j =0; j < childNodes.getLength() ; j++ ) { 
					Node cnode = childNodes.item(j);
					name = cnode.getNodeName();
					if(cnode.getNodeType() == Node.ELEMENT_NODE) {
						Element celem = (Element) cnode;
						Node cnode1  =                celem.getFirstChild();
						name    = cnode.getNodeName();                           /* identifying the tag */
						if(cnode1 == null)
							value = null;
						else
							value   = cnode1.getNodeValue();	
						if(value != null){
							if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
							{
								value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
							}
						}
					}
					if(name.equals("message")) {
						NodeList msglist = cnode.getChildNodes();
						if(msglist != null && msglist.getLength() > 0) {
							if(messageDtos == null){
								messageDtos = new ArrayList<OpenMessageDTO>();
								openMessageDTO.setOpenMessages(messageDtos);
							}
							OpenMessageDTO messageDTO = new OpenMessageDTO();
							for(int m = 0; m < msglist.getLength(); m++) {
								cnode = msglist.item(m);
								if(cnode.getNodeType() == Node.ELEMENT_NODE) {
									Element celem2 = (Element) cnode;
									Node cnode1_1 = celem2.getFirstChild();
									name = cnode.getNodeName();
									if(cnode1_1 == null)
										value = null;
									else
										value = cnode1_1.getNodeValue();
									if(value != null){
										if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
										{
											value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
										}
									}
									// active is set only when it has text. id is parsed with no
									// null check, and workflowId is kept as a string.
									if(name.equals("active") && value != null) {                            
										messageDTO.setActive(Boolean.parseBoolean(value));
									}else if(name.equals("id")) {
										messageDTO.setId(Integer.parseInt(value));
									}else if(name.equals("workflowId")) {
										messageDTO.setWorkflowId(value);
									}
								}
							}
							messageDtos.add(messageDTO);
						}
					}
				}
			}
		}
		return openMessageDTO;
	}
	/**
	 * Builds a new Complaint, Customer and ComplaintSchedule from a flat root. Three root tags,
	 * activities, lineItems and attachments, become lists. Every other element is a scalar field
	 * routed to the complaint, the customer or the schedule. After the loop, the customer and
	 * schedule are attached and invalid coordinates are cleared.
	 */
	public static Complaint getComplaintDetails( String res, Complaint c1) throws SAXException, IOException {
		InputSource inSource = new InputSource(new StringReader(res));
		Context context = ApplicationContext.getContext();
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		Complaint complaint = new Complaint();
		Customer customer = new Customer();
		ComplaintSchedule complaintSchedule = new ComplaintSchedule();
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			name = node.getNodeName();
			// The activity list is attached to the complaint before it is filled. It stays unset
			// when activities has no child nodes.
			if(name.equals("activities")){
				NodeList activities = node.getChildNodes();
				if(activities != null && activities.getLength() > 0) {
					List<ComplaintActivity> complaintActivityList  =  new ArrayList<ComplaintActivity>();
					complaint.setActivities(complaintActivityList);
					for(int j=0; j < activities.getLength(); j++) {
						Node actnode = activities.item(j);
						if(actnode.getNodeType() == Node.ELEMENT_NODE) {
							ComplaintActivity complaintActivity = new ComplaintActivity();
							NodeList activityNodes = actnode.getChildNodes();
							for(int k=0; k < activityNodes.getLength(); k++) {
								node = activityNodes.item(k);
								if(node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null)
										value = elem.getFirstChild().getNodeValue();
									else
										value = null;	
									// name is refreshed only for element children. Non-element
									// children leave the loop through continue before any check
									// runs.
									name = node.getNodeName();
								}else{
									value = null;
									continue;

								}
								if(value != null){
									if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
									{
										value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
									}
								}
								// The server id is set only when the text is non-empty.
								if(name.equals("id") && value != null) {                            
									complaintActivity.setServerId(Integer.parseInt(value));
								}else if(name.equals("action")) {
									complaintActivity.setAction(value);
								}else if(name.equals("activityTime")) {
									// DateUtil.stringToLongDateTime converts the text, and an
									// empty element gives null.
									complaintActivity.setActivityTime(value != null ? DateUtil.stringToLongDateTime(value) : null);
								}else if(name.equals("status")) {
									complaintActivity.setStatus(value);
								}else if(name.equals("remarks")) {
									// Empty remarks become "" instead of null.
									value = value == null ? "" : value;
									complaintActivity.setRemarks(value);
								}else if(name.equals("purpose")) {
									complaintActivity.setPurpose(value);
								} else if(name.equals("attribute1")) {
									complaintActivity.setAttribute1(value);
								} else if(name.equals("attribute2")){
									complaintActivity.setAttribute2(value);
								} else if(name.equals("attribute3")) {
									complaintActivity.setAttribute3(value);
								} else if(name.equals("attribute4")) {
									complaintActivity.setAttribute4(value);
								} else if(name.equals("attribute5")) {
									complaintActivity.setAttribute5(value);
								} else if(name.equals("attribute6")) {
									complaintActivity.setAttribute6(value);
								} else if(name.equals("attribute7")) {
									complaintActivity.setAttribute7(value);
								} else if(name.equals("attribute8")) {
									complaintActivity.setAttribute8(value);
								} else if(name.equals("attribute9")) {
									complaintActivity.setAttribute9(value);
								} else if(name.equals("attribute10")) {
									complaintActivity.setAttribute10(value);
								} else if(name.equals("attribute11")) {
									complaintActivity.setAttribute11(value);
								} else if(name.equals("attribute12")) {
									complaintActivity.setAttribute12(value);
								} else if(name.equals("attribute13")) {
									complaintActivity.setAttribute13(value);
								} else if(name.equals("attribute14")) {
									complaintActivity.setAttribute14(value);
								} else if(name.equals("attribute15")) {
									complaintActivity.setAttribute15(value);
								} else if(name.equals("attribute16")) {
									complaintActivity.setAttribute16(value);
								} else if(name.equals("attribute17")) {
									complaintActivity.setAttribute17(value);
								} else if(name.equals("attribute18")) {
									complaintActivity.setAttribute18(value);
								} else if(name.equals("attribute19")) {
									complaintActivity.setAttribute19(value);
								} else if(name.equals("attribute20")) {
									complaintActivity.setAttribute20(value);
								} else if(name.equals("attribute21")) {
									complaintActivity.setAttribute21(value);
								} else if(name.equals("attribute22")) {
									complaintActivity.setAttribute22(value);
								} else if(name.equals("attribute23")) {
									complaintActivity.setAttribute23(value);
								} else if(name.equals("attribute24")) {
									complaintActivity.setAttribute24(value);
								} else if(name.equals("attribute25")) {
									complaintActivity.setAttribute25(value);
								} else if(name.equals("attribute26")) {
									complaintActivity.setAttribute26(value);
								} else if(name.equals("attribute27")) {
									complaintActivity.setAttribute27(value);
								} else if(name.equals("attribute28")) {
									complaintActivity.setAttribute28(value);
								} else if(name.equals("attribute29")) {
									complaintActivity.setAttribute29(value);
								} else if(name.equals("attribute30")) {
									complaintActivity.setAttribute30(value);
								} else if(name.equals("attribute31")) {
									complaintActivity.setAttribute31(value);
								} else if(name.equals("attribute32")) {
									complaintActivity.setAttribute32(value);
								} else if(name.equals("attribute33")) {
									complaintActivity.setAttribute33(value);
								} else if(name.equals("attribute34")) {
									complaintActivity.setAttribute34(value);
								} else if(name.equals("attribute35")) {
									complaintActivity.setAttribute35(value);
								} else if(name.equals("attribute36")) {
									complaintActivity.setAttribute36(value);
								} else if(name.equals("attribute37")) {
									complaintActivity.setAttribute37(value);
								} else if(name.equals("attribute38")) {
									complaintActivity.setAttribute38(value);
								} else if(name.equals("attribute39")) {
									complaintActivity.setAttribute39(value);
								} else if(name.equals("attribute40")) {
									complaintActivity.setAttribute40(value);
								} else if(name.equals("attribute41")) {
									complaintActivity.setAttribute41(value);
								} else if(name.equals("attribute42")) {
									complaintActivity.setAttribute42(value);
								} else if(name.equals("attribute43")) {
									complaintActivity.setAttribute43(value);
								} else if(name.equals("attribute44")) {
									complaintActivity.setAttribute44(value);
								} else if(name.equals("attribute45")) {
									complaintActivity.setAttribute45(value);
								} else if(name.equals("attribute46")) {
									complaintActivity.setAttribute46(value);
								} else if(name.equals("attribute47")) {
									complaintActivity.setAttribute47(value);
								} else if(name.equals("attribute48")) {
									complaintActivity.setAttribute48(value);
								} else if(name.equals("attribute49")) {
									complaintActivity.setAttribute49(value);
								} else if(name.equals("attribute50")) {
									complaintActivity.setAttribute50(value);
								}
								else if(name.equals("actor")) {
									// The actor name is built in document order: firstName is
									// appended with a trailing space, and lastName is appended as
									// it is. Ana then Ruiz gives "Ana Ruiz", but the "first last"
									// form holds only when firstName comes before lastName.
									NodeList nodeactor = node.getChildNodes();
									String actorName = "";
									for(int l= 0 ; l < nodeactor.getLength() ; l++ ){
										Node nodeact = nodeactor.item(l);	
										if(nodeact.getNodeType() == Node.ELEMENT_NODE) {
											Element elem  = (Element) nodeact;
											if(elem.getFirstChild() != null)
												value = elem.getFirstChild().getNodeValue();
											else
												value = null;	
											name = nodeact.getNodeName();
										}else{
											value = null;
											continue;
										}
										if(value != null){
											if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
											{
												value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
											}
										}

										if(name.equals("firstName")) {
											actorName += value + " ";
										}else if(name.equals("lastName")){
											actorName += value;
										}else if(name.equals("externalId")){
											complaintActivity.setActorExternalId(value);
										}
									}
									complaintActivity.setActorName(actorName);
								}
							}
							complaintActivityList.add(complaintActivity);
						}
					}
				}
			}else if(name.equals("lineItems")){
				// Each line item element becomes one ComplaintLineItem. Its version and productId
				// are parsed with no null check, and only attribute1 through attribute25 are
				// mapped.
				NodeList lineItems = node.getChildNodes();
				if(lineItems != null && lineItems.getLength() > 0) {
					List<ComplaintLineItem> complaintLineList = new ArrayList<ComplaintLineItem>();
					complaint.setLineItems(complaintLineList);
					for(int j=0; j < lineItems.getLength(); j++) {
						Node listnode = lineItems.item(j);
						if(listnode.getNodeType() == Node.ELEMENT_NODE) { 
							ComplaintLineItem lineItem = new ComplaintLineItem();
							NodeList lineItemNodes = listnode.getChildNodes();
							for(int k=0; k < lineItemNodes.getLength(); k++) {
								node = lineItemNodes.item(k);

								if(node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null)
										value = elem.getFirstChild().getNodeValue();
									else
										value = null;
									name = node.getNodeName();
								}else{
									value = null;
									continue;
								}
								if(value != null){
									if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
									{
										value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
									}

								}
								if(name.equals("id") && value != null) {                            
									lineItem.setServerId(Integer.parseInt(value));
								}else if(name.equals("externalId")) {
									lineItem.setExternalId(value);
								}else if(name.equals("quantity")) {
									lineItem.setQuantity(value);
								}else if(name.equals("type")) {
									lineItem.setType(value);
								}else if(name.equals("unit")) {
									lineItem.setUnit(value);
								}else if(name.equals("updatedAt")) {
									// An empty updatedAt gives null. Otherwise DateUtil converts
									// the text.
									lineItem.setUpdatedAt(value != null ? DateUtil.stringToLongDateTime(value) : null);
								}else if(name.equals("version")) {
									lineItem.setVersion(Integer.parseInt(value));
								}else if(name.equals("attribute1")) {
									lineItem.setAttribute1(value);
								} else if(name.equals("attribute2")){
									lineItem.setAttribute2(value);
								} else if(name.equals("attribute3")) {
									lineItem.setAttribute3(value);
								} else if(name.equals("attribute4")) {
									lineItem.setAttribute4(value);
								} else if(name.equals("attribute5")) {
									lineItem.setAttribute5(value);
								} else if(name.equals("attribute6")) {
									lineItem.setAttribute6(value);
								} else if(name.equals("attribute7")) {
									lineItem.setAttribute7(value);
								} else if(name.equals("attribute8")) {
									lineItem.setAttribute8(value);
								} else if(name.equals("attribute9")) {
									lineItem.setAttribute9(value);
								} else if(name.equals("attribute10")) {
									lineItem.setAttribute10(value);
								} else if(name.equals("attribute11")) {
									lineItem.setAttribute11(value);
								} else if(name.equals("attribute12")) {
									lineItem.setAttribute12(value);
								} else if(name.equals("attribute13")) {
									lineItem.setAttribute13(value);
								} else if(name.equals("attribute14")) {
									lineItem.setAttribute14(value);
								} else if(name.equals("attribute15")) {
									lineItem.setAttribute15(value);
								} else if(name.equals("attribute16")) {
									lineItem.setAttribute16(value);
								} else if(name.equals("attribute17")) {
									lineItem.setAttribute17(value);
								} else if(name.equals("attribute18")) {
									lineItem.setAttribute18(value);
								} else if(name.equals("attribute19")) {
									lineItem.setAttribute19(value);
								} else if(name.equals("attribute20")) {
									lineItem.setAttribute20(value);
								} else if(name.equals("attribute21")) {
									lineItem.setAttribute21(value);
								} else if(name.equals("attribute22")) {
									lineItem.setAttribute22(value);
								} else if(name.equals("attribute23")) {
									lineItem.setAttribute23(value);
								} else if(name.equals("attribute24")) {
									lineItem.setAttribute24(value);
								} else if(name.equals("attribute25")) {
									lineItem.setAttribute25(value);
								}
								else if(name.equals("deleted")) {
									lineItem.setDeleted(value != null && Boolean.parseBoolean(value));
								}
								else if(name.equals("productId")) {
									lineItem.setProductId(Integer.parseInt(value));
								}
							}
							complaintLineList.add(lineItem);
						}
					}
				}
			}else if(name.equals("attachments")){
				// Each attachment element becomes one ComplaintAttachment, and the list is
				// attached to the complaint before it is filled.
				NodeList attachments = node.getChildNodes();
				if(attachments != null && attachments.getLength() > 0) {
					Collection<ComplaintAttachment> complaintAttachmentList = new ArrayList<ComplaintAttachment>();
					complaint.setComplaintAttachment(complaintAttachmentList);
					for(int j=0; j < attachments.getLength(); j++) {
						Node attachNode = attachments.item(j);
						if(attachNode.getNodeType() == Node.ELEMENT_NODE){
							ComplaintAttachment complaintAttachment = new ComplaintAttachment();
							NodeList attachsNodes = attachNode.getChildNodes();
							for(int k=0; k < attachsNodes.getLength(); k++) {
								node = attachsNodes.item(k);
								if(node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null)
										value = elem.getFirstChild().getNodeValue();
									else
										value = null;
									name = node.getNodeName();
								}else{
									value = null;
									continue;
								}
								if(value != null){
									if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
									{
										value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
									}
								}
								if(name.equals("id") && value != null) {                            
									complaintAttachment.setServerId(value != null ? Integer.parseInt(value) :0);
								}else if(name.equals("description")) {
									complaintAttachment.setDescription(value);
								}else if(name.equals("name")) {
									complaintAttachment.setName(value);
								}else if(name.equals("activityId")){
									// The activity link is kept as the server's activity id, with
									// 0 when empty.
									complaintAttachment.setActivityIdServer(value != null ?Integer.parseInt(value) : 0);
								}else if(name.equals("lineItemId")){
									complaintAttachment.setLineItemServerId(value != null ? Integer.parseInt(value) : 0);
									// A lineItemId tag also marks the attachment as belonging to a
									// line item by setting the flag to 1, whatever the id text is.
									complaintAttachment.setIsLineAttach(1);
								}
							}
							complaintAttachmentList.add(complaintAttachment);
						}

					}
				}

			}else{
				// For whitespace root children, value becomes null and name stays #text, which
				// matches no branch below.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					if(elem.getFirstChild() != null)
						value = elem.getFirstChild().getNodeValue();
					else
						value = null;
					name = node.getNodeName();
				}else{
					value = null;
				}
				if(value != null){
					if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
					{
						value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
					}
				}

				// The complaint's server id is parsed with no null check, so an empty id element
				// throws NumberFormatException.
				if(name.equals("id"))
					complaint.setServerId(Integer.parseInt(value));
				else if(name.equals("parent")){
					// Takes the same node as node. Its externalId and id children become the
					// parent links, and the id falls back to 0 when empty.
					NodeList parentNode = nodeList.item(i).getChildNodes();
					for(int j=0; j<parentNode.getLength(); j++){
						node = parentNode.item(j);
						name = node.getNodeName();
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element elem = (Element) node;
							if(elem.getFirstChild() != null)
								value = elem.getFirstChild().getNodeValue();
							else
								value = null;	
						}else{
							value = null;
							continue;
						}
						if(name.equals("externalId")){
							complaint.setParentExternalId(value);
						}else if(name.equals("id")){
							complaint.setParentId((value != null) ? Integer.parseInt(value) : 0);
						}
					}
				}
				else if(name.equals("callNo"))
					complaint.setExternalId(value);
				else if(name.equals("customerName")){
					// The customer name and address fields are written both onto the complaint and
					// onto the separate Customer object.
					complaint.setCustomerName(value);
					customer.setCustomerName(value);
				}else if(name.equals("customerMiddleName")){
					complaint.setCustomerMiddleName(value);
					customer.setCustomerMiddleName(value);
				}else if(name.equals("customerLastName")){
					complaint.setCustomerLastName(value);
					customer.setCustomerLastName(value);
				}else if(name.equals("customerAddress1")){
					complaint.setCustomerAddress1(value);
					customer.setCustomerAddress1(value);
				}else if(name.equals("customerAddress2")){
					complaint.setCustomerAddress2(value);
					customer.setCustomerAddress2(value);
				}else if(name.equals("customerId")){
					// Both _id and id on the customer get the same number, or 0 when the element
					// is empty.
					customer.set_id(value != null ? Integer.parseInt(value):0);
					customer.setId(value != null ? Integer.parseInt(value):0);
				}else if(name.equals("customerAttribute1")){
					customer.setCustomerAttribute1(value);
				}else if(name.equals("customerAttribute2")){
					customer.setCustomerAttribute2(value);
				}else if(name.equals("customerAttribute3")){
					customer.setCustomerAttribute3(value);
				}else if(name.equals("customerAttribute4")){
					customer.setCustomerAttribute4(value);
				}else if(name.equals("customerAttribute5")){
					customer.setCustomerAttribute5(value);
				}
				else if(name.equals("customerAttribute6")){
					customer.setCustomerAttribute6(value);
				}
				else if(name.equals("customerAttribute7")){
					customer.setCustomerAttribute7(value);
				}else if(name.equals("customerAttribute8")){
					customer.setCustomerAttribute8(value);
				}
				else if(name.equals("customerAttribute9")){
					customer.setCustomerAttribute9(value);
				}
				else if(name.equals("customerAttribute10")){
					customer.setCustomerAttribute10(value);
				}
				else if(name.equals("customerAttribute11")){
					customer.setCustomerAttribute11(value);
				}else if(name.equals("customerAttribute12")){
					customer.setCustomerAttribute12(value);
				}
				else if(name.equals("customerAttribute13")){
					customer.setCustomerAttribute13(value);
				}else if(name.equals("customerAttribute14")){
					customer.setCustomerAttribute14(value);
				}else if(name.equals("customerAttribute15")){
					// After attribute15, latitude and longitude are stored in customer attributes
					// 16 and 17, and customerImgUrl in attribute 19. The coordinate check after
					// the loop relies on 16 and 17 holding them.
					customer.setCustomerAttribute15(value);
				}else if(name.equals("latitude"))
					customer.setCustomerAttribute16(value);
				else if(name.equals("longitude"))
					customer.setCustomerAttribute17(value);
				else if(name.equals("customerAttribute18"))
					customer.setCustomerAttribute18(value);
				else if(name.equals("customerImgUrl"))
					customer.setCustomerAttribute19(value);
				else if(name.equals("customerAttribute20"))
					customer.setCustomerAttribute20(value);
				else if(name.equals("customerSubOrg"))
					customer.setCustomerSubOrg(value);
				else if(name.equals("customerType"))
					customer.setCustomerType(value);
				else if(name.equals("city"))
					customer.setCustomerCity(value);
				else if(name.equals("state"))
					customer.setCustomerState(value);
				else if(name.equals("country"))
					customer.setCustomerCountry(value);
				else if(name.equals("country"))
					customer.setCustomerCountry(value);
				else if(name.equals("pincode"))
					customer.setCustomerPinCode(value);
				else if(name.equals("mobileNo"))
					customer.setCustomerMobileNo(value);
				else if(name.equals("emailId"))
					customer.setCustomerEmail(value);
				else if(name.equals("dateOfBirth"))
					customer.setCustomerDOB(value);
				else if(name.equals("gender"))
					customer.setCustomerGender(value);
				else if(name.equals("customerExternalId"))
					customer.setCustomerExternalId(value);
				else if(name.equals("organizationName"))
					customer.setCustomerOrganization(value);
				else if(name.equals("model"))
					complaint.setModelName(value);
				else if(name.equals("contactNo"))
					complaint.setCustomerContactNo(value);
				else if(name.equals("customerContactNo"))
					customer.setCustomerContactNo(value);
				else if(name.equals("contactPerson"))
					complaint.setCustomerContact(value);
				else if(name.equals("dateLogged")){
					// One dateLogged value sets both the created date and the client create time,
					// or both become null when empty.
					complaint.setCreatedDate(value != null ? DateUtil.stringToLongDateTime(value) : null);
					complaint.setClientCreateTime(value != null ? DateUtil.stringToLongDateTime(value) : null);
				}
				else if(name.equals("problemDescription"))
					complaint.setProblemDescription(value);
				else if(name.equals("status"))
					complaint.setStatus(value);
				else if(name.equals("productName"))
					complaint.setProductName(value);
				else if(name.equals("productSerialNo"))
					complaint.setProductSerialNo(value);
				else if(name.equals("warrantyAMC"))
					complaint.setProductWarrantyType(value);
				else if(name.equals("workLocationId")){
					complaint.setWorklocationId(value != null ? Integer.parseInt(value):0);
				}else if(name.equals("callType")){
					// The callType text is stored as the workflow name.
					complaint.setWorkflowName(value);
				}
				else if(name.equals("assignee")){
					// The assignee and the start and end times go to the schedule, while
					// appointmentTime goes to the complaint itself.
					complaintSchedule.setAssigneeExternalId(value);
				}else if(name.equals("appointmentTime")){ 
					complaint.setAppointmentTime(value != null ? DateUtil.stringToLongDateTime(value) : null);
				}
				else if(name.equals("startTime")){
					complaintSchedule.setStartTime(value != null ? DateUtil.stringToLongDateTime(value) : null);
				}else if(name.equals("endTime")){
					complaintSchedule.setEndTime(value != null ? DateUtil.stringToLongDateTime(value) : null);
				} else if(name.equals("specialInstructions"))
					complaint.setSpecialInstructions(value);
				else if(name.equals("remarks"))
					complaint.setRemarks(value);
				else if(name.equals("deleted"))
					complaint.setDeleted(value != null ? Boolean.parseBoolean(value) : false);
				else if(name.equals("version"))
					complaint.setVersion(value != null ? Integer.parseInt(value) : 0);
				else if(name.equals("workflowId"))
					complaint.setWorkflowId(value != null ? Integer.parseInt(value) : 0);
				else if(name.equals("attribute1"))
					complaint.setAttribute1(value);
				else if(name.equals("attribute2"))
					complaint.setAttribute2(value);
				else if(name.equals("attribute3"))
					complaint.setAttribute3(value);
				else if(name.equals("attribute4"))
					complaint.setAttribute4(value);
				else if(name.equals("attribute5"))
					complaint.setAttribute5(value);
				else if(name.equals("attribute6"))
					complaint.setAttribute6(value);
				else if(name.equals("attribute7"))
					complaint.setAttribute7(value);
				else if(name.equals("attribute8"))
					complaint.setAttribute8(value);
				else if(name.equals("attribute9"))
					complaint.setAttribute9(value);
				else if(name.equals("attribute10")){
					complaint.setAttribute10(value);
				}else if(name.equals("attribute11"))
					complaint.setAttribute11(value);
				else if(name.equals("attribute12"))
					complaint.setAttribute12(value);
				else if(name.equals("attribute13"))
					complaint.setAttribute13(value);
				else if(name.equals("attribute14"))
					complaint.setAttribute14(value);
				else if(name.equals("attribute15"))
					complaint.setAttribute15(value);
				else if(name.equals("attribute16"))
					complaint.setAttribute16(value);
				else if(name.equals("attribute17"))
					complaint.setAttribute17(value);
				else if(name.equals("attribute18"))
					complaint.setAttribute18(value);
				else if(name.equals("attribute19"))
					complaint.setAttribute19(value);
				else if(name.equals("attribute20"))
					complaint.setAttribute20(value);
				else if(name.equals("attribute21"))
					complaint.setAttribute21(value);
				else if(name.equals("attribute22"))
					complaint.setAttribute22(value);
				else if(name.equals("attribute23"))
					complaint.setAttribute23(value);
				else if(name.equals("attribute24"))
					complaint.setAttribute24(value);
				else if(name.equals("attribute25"))
					complaint.setAttribute25(value);
				else if(name.equals("attribute26"))
					complaint.setAttribute26(value);
				else if(name.equals("attribute27"))
					complaint.setAttribute27(value);
				else if(name.equals("attribute28"))
					complaint.setAttribute28(value);
				else if(name.equals("attribute29"))
					complaint.setAttribute29(value);
				else if(name.equals("attribute30"))
					complaint.setAttribute30(value);
				else if(name.equals("createdBy"))
					complaint.setCreatedBy(value);
			}
		}
		// The schedule and customer are always attached, even if the response carried none of
		// their fields.
		complaint.setSchedule(complaintSchedule);
		complaint.setCustomer(customer);

		// When CommonUtil.hasValidLatLong rejects the customer, both coordinate attributes are set
		// to null, so callers see either a pair that passed the check or no coordinates.
		if(!CommonUtil.hasValidLatLong(complaint.getCustomer())){
			complaint.getCustomer().setCustomerAttribute16(null);
			complaint.getCustomer().setCustomerAttribute17(null);
		}

		return complaint;
	}
	/**
	 * Reads one message from a flat root. Non-element children are skipped, and every value has
	 * its ampersand placeholder swapped. id sets both the local and the server id. workflowId and
	 * id are parsed with no null check. attachmentId and thumbnailId are set only when their text
	 * is non-empty.
	 */
	public static Message getMessageDetails( String res) throws SAXException, IOException{
		InputSource inSource = new InputSource(new StringReader(res));
		Context context = ApplicationContext.getContext();
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		Message message = new Message();
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			name = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if(elem.getFirstChild() != null)
					value = elem.getFirstChild().getNodeValue();
				else
					value = null;	
			}else{
				value = null;
				continue;
			}
			if(value != null){
				if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
				{
					value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
				}
			}
			if(name.equals("active"))
				message.setActive(Boolean.parseBoolean(value));
			else if(name.equalsIgnoreCase("attachmentId")){
				if(value!=null && !value.equals(""))
					message.setAttachmentId(Integer.parseInt(value));
			}
			else if(name.equalsIgnoreCase("attachmentName"))   
				message.setAttachmentName(value);                                       
			else if(name.equals("documentUrl"))
				message.setDocumentURL(value);
			else if(name.equals("expiryDate"))
				message.setExpiryDate(DateUtil.stringToLongDateTime(value));
			else if(name.equals("id")){
				message.setId(Integer.parseInt(value));
				message.setServerId(Integer.parseInt(value));
			}
			else if(name.equals("message"))
				message.setMessage(value);
			else if(name.equals("subject"))
				message.setSubject(value);
			else if(name.equals("type"))
				message.setType(value);
			else if(name.equals("userDelete"))
				message.setUserDelete(Boolean.parseBoolean(value));
			else if(name.equals("workflowId"))
				message.setWorkflowId(Integer.parseInt(value));
			else if(name.equals("createTime")){
				message.setCreateTime(DateUtil.stringToLongDateTime(value));
			}else if(name.equals("thumbnailId")){
				if(value!=null && !value.equals(""))
					message.setThumbnailId(Integer.parseInt(value));
			}else if(name.equals("thumbnailName")){
				message.setThumbnailName(value);
			}
		}
		// The created and sync timestamps record the device time of this parse and are not taken
		// from the response.
		message.setCreatedDate(new Date());
		message.setSyncDateTime(new Date());
		return message;
	}

	/**
	 * On SDK levels above 7 this returns the qualified name, and otherwise the local name.
	 * endElement uses it so its tag comparisons work across both platform behaviours.
	 */
	private static String qLocal(String qName, String localName) {
		if (Build.VERSION.SDK_INT > 7) {
			return qName;
		}
		return localName;
	}

	/**
	 * A SAX handler that needs an enclosing XmlUtil because it is an inner class, which
	 * parseProduct supplies. startElement resets the text buffer and starts a Product at each
	 * product tag. characters collects text, and endElement copies that text into the current
	 * Product or, at a closing product, adds it to productList. The state lives on the instance,
	 * so each parse needs its own handler.
	 */
	class ProductParser extends DefaultHandler {
		/**
		 * Collects each Product when its closing tag is seen, and is returned by parse.
		 */
		private List<Product> productList = new ArrayList<Product>();
		private Product product;
		/**
		 * Holds the text collected since the most recent start tag.
		 */
		private String tempVal;

		public ProductParser() {}

		/**
		 * Makes a new SAXParser on each call instead of using the shared DOM builder. Any
		 * exception, including a NumberFormatException thrown from endElement, is logged and
		 * swallowed, and the products completed before the failure are returned.
		 */
		public List<Product> parse(final InputStream in) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				SAXParser parser = spf.newSAXParser();
				parser.parse(in, this);
			} catch (Exception e) {
				Log.e(TAG, "Exception Parsion Products :", e);
			}
			return productList;
		}

		@Override
		public void startElement(String nsURI, String localName, String qName,
				Attributes attrs) throws SAXException {
			// The buffer is reset at every start tag, so when a leaf element closes it holds
			// exactly that element's text.
			tempVal = "";
			if (qName.equalsIgnoreCase("product")) {

				// A field tag that arrives before any product start tag would meet a null product.
				// The resulting exception ends the parse and is caught in parse.
				product = new Product();

			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may deliver one text node in several pieces, so each piece is appended instead
			// of replacing the buffer.
			tempVal = tempVal + new String(ch, start, length);
		}

		/**
		 * Called when tag closing ie: </name>
		 * */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			qName = qLocal(qName, localName);
			// All tag comparisons ignore case. A closing product tag adds the current Product,
			// whose fields were filled as its child tags closed.
			if (qName.equalsIgnoreCase("product")) {
				productList.add(product);
			} else if (qName.equalsIgnoreCase("catagory")) {
				product.setCategory(tempVal);
			} else if (qName.equalsIgnoreCase("type")) {
				product.setType(tempVal);
			} else if (qName.equalsIgnoreCase("itemNo")) {
				product.setItemId(tempVal);
			} else if (qName.equalsIgnoreCase("manufacturer")) {
				product.setManufacturer(tempVal);
			} else if (qName.equalsIgnoreCase("id")) {
				// The same id text is parsed four times: for the id, the server id, _id and the
				// product image id. Non-numeric text throws NumberFormatException, which ends the
				// SAX parse.
				product.setId(Integer.parseInt(tempVal));
				product.setServerId(Integer.parseInt(tempVal));	
				product.set_id(Integer.parseInt(tempVal));
				product.getProductImage().setId(Integer.parseInt(tempVal));
			}else if (qName.equalsIgnoreCase("name")) {
				product.setName(tempVal);
			}else if (qName.equalsIgnoreCase("description")) {
				product.setDescription(tempVal);
			}else if (qName.equalsIgnoreCase("price")) {
				product.setPrice(tempVal);
			}else if (qName.equalsIgnoreCase("unitOfMeasure")) {
				product.setUnitOfMeasure(tempVal);
			} else if (qName.equalsIgnoreCase("imgUrl")) {
				// The image URL is stored on the product's image object, not on the product
				// itself.
				product.getProductImage().setImageUrl(tempVal);

			}else if (qName.equalsIgnoreCase("type")) {
				product.setType(tempVal);
			}

		}
	}

	/**
	 * Returns the number in the first root child element named either id or version, whichever
	 * comes first. <r><version>3</version><id>9</id></r> returns 3. An empty element gives 0, and
	 * a root with neither tag also returns 0.
	 */
	public static int getSaveReturnId( String res) throws SAXException, IOException{
		InputSource inSource = new InputSource(new StringReader(res));
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		int customerId = 0;
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			name = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if(elem.getFirstChild() != null)
					value = elem.getFirstChild().getNodeValue();
				else
					value = null;	
			}else{
				value = null;
				continue;
			}
			if(name.equals("id")){
				customerId = (value != null ? Integer.parseInt(value) : 0);
				break;
			}else if(name.equals("version")){
				customerId = (value != null ? Integer.parseInt(value) : 0);
				break;
			}
		}
		return customerId;
	}
	/**
	 * Returns the first version child's number, 0 when it is empty, and 0 when there is none.
	 * Other tags are skipped.
	 */
	public static int getSaveReturnVersion( String res) throws SAXException, IOException{
		InputSource inSource = new InputSource(new StringReader(res));
		Document doc = builder.parse(inSource);
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		String name,value;
		int customerId = 0;
		for(int i = 0; i < nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			name = node.getNodeName();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) node;
				if(elem.getFirstChild() != null)
					value = elem.getFirstChild().getNodeValue();
				else
					value = null;	
			}else{
				value = null;
				continue;
			}
			if(name.equals("version")){
				customerId = (value != null ? Integer.parseInt(value) : 0);
				break;
			}
		}
		return customerId;
	}
	public static List<Product> parseProduct(final String data) {
		// A throwaway XmlUtil instance exists only to host the inner ProductParser. getBytes uses
		// the platform default charset, which is UTF-8 on Android.
		return new XmlUtil().new ProductParser().parse(new ByteArrayInputStream(data.getBytes()));
	}
	/**
	 * Walks root, then its element children, then grandchildren named attribute, ignoring case.
	 * Inside each attribute, the order of its children matters: dependents must come first to fill
	 * the temporary list, then entityId sets the child id on every entry, then parentEntityId sets
	 * the parent id and adds the entries to the result. Trace: dependents holding parent A and
	 * children B, then entityId 12, then parentEntityId 4, gives one entry (A, B, 12, 4). Entries
	 * seen after parentEntityId are never added.
	 */
	public static List<DependentList> parseDependentList(String res)
			throws SAXException, IOException {
		Context context = ApplicationContext.getContext();
		InputSource in = new InputSource(new StringReader(res));
		Document mdocument = builder.parse(in);

		NodeList attributeNodes= mdocument.getDocumentElement().getChildNodes();
		String name,value;
		List<DependentList> dependentListData = new ArrayList<DependentList>();
		Node childNode;
		for(int i = 0 ; i < attributeNodes.getLength() ; i++) {

			childNode = attributeNodes.item(i);

			if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childEleement = (Element) childNode;
				NodeList grandChildNodeList = childEleement.getChildNodes();
				for(int j=0 ; j < grandChildNodeList.getLength();j++){
					Node grandChildNode = grandChildNodeList.item(j);
					name = grandChildNode.getNodeName();
					if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {
						Element elem = (Element) grandChildNode;
						if(elem.getFirstChild() != null)
							value = elem.getFirstChild().getNodeValue();
						else
							value = null;	
					}else{
						value = null;
					}
					if(value != null){
						if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
						{
							value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
						}
					}
					if(name.equalsIgnoreCase("attribute")){
						List<DependentList> dependentListTemp = new ArrayList<DependentList>();
						NodeList dependentNodes = grandChildNode.getChildNodes();
						if(dependentNodes != null && dependentNodes.getLength() > 0) { 
							for(int k = 0;k<dependentNodes.getLength();k++){
								Node node = dependentNodes.item(k);
								name = node.getNodeName();
								if (node.getNodeType() == Node.ELEMENT_NODE) {
									Element elem = (Element) node;
									if(elem.getFirstChild() != null)
										value = elem.getFirstChild().getNodeValue();
									else
										value = null;	
								}else{
									value = null;
								}
								if(value != null){
									if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
									{
										value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
									}
								}
								if(name.equals("entityId"))
								{  
									// If entityId comes before dependents, this loop finds an
									// empty list and the id is lost. A non-numeric id is logged
									// and skipped for each entry instead of aborting the parse.
									for(DependentList dependentList:dependentListTemp) {
										if(value!=null)
										{
											try
											{
												dependentList.setChildId(Integer.parseInt(value));
											}
											catch(NumberFormatException e)
											{
												android.util.Log.d("VIVZ", "parseDependentList: entityID Parse Exception");
												ThrowableExtension.printStackTrace(e);
											}
										}
									}
								} 
								else if(name.equals("parentEntityId"))
								{
									for(DependentList dependentList:dependentListTemp) {
										if(value!=null)
										{
											try
											{
												dependentList.setParentId(Integer.parseInt(value));
											}
											catch(NumberFormatException e)
											{
												android.util.Log.d("VIVZ", "parseDependentList: parentEntityId Parse Exception");
												ThrowableExtension.printStackTrace(e);
											}
										}
									}

									// Only parentEntityId moves entries into the result, so an
									// attribute without it contributes nothing.
									dependentListData.addAll(dependentListTemp);
								}
								else if(name.equals("dependents")){
									NodeList dependentNames = node.getChildNodes();
									if(dependentNames != null && dependentNames.getLength() > 0) { 
										for(int l = 0; l < dependentNames.getLength();l++) {
											NodeList childNodeList = dependentNames.item(l).getChildNodes();
											// One DependentList is made per child of dependents.
											// Its children tag sets the child name, and its parent
											// tag sets the parent name.
											DependentList dependentList = new DependentList();
											for(int m = 0 ; m < childNodeList.getLength() ; m++){
												Node childNodeTemp = childNodeList.item(m);
												name = childNodeTemp.getNodeName();
												if (childNodeTemp.getNodeType() == Node.ELEMENT_NODE) {
													Element elem = (Element) childNodeTemp;
													if(elem.getFirstChild() != null)
														value = elem.getFirstChild().getNodeValue();
													else
														value = null;	
												}else{
													value = null;
												}
												if(value != null){
													if(value.contains(context.getString(R.string.AmpersandReplacePattern)))
													{
														value = value.replace(context.getString(R.string.AmpersandReplacePattern),"&");
													}
												}
												if(name.equals("children")) {
													dependentList.setChildName(value);
												}else if(name.equals("parent")) {
													dependentList.setParentName(value);
												}
											} 
											dependentListTemp.add(dependentList);
										}
									}            
								}                
							}
						}

					}
				}


			}
		}



		return dependentListData;

	}


	/**
	 * Looks only at the root's first child node. If that node is an element named id, its number
	 * is returned. Any other first node, including whitespace text before the id, returns 0, and
	 * an empty id element throws NumberFormatException.
	 */
	public static int parsePunchInResponse(String res1) throws IOException, SAXException {
		InputSource inSource = new InputSource(new StringReader(res1));
		Document doc = builder.parse(inSource);
		NodeList rootNodes = doc.getDocumentElement().getChildNodes();
		String name,value;
		Node attributeElem = rootNodes.item(0);
		name = attributeElem.getNodeName();
		if (attributeElem.getNodeType() == Node.ELEMENT_NODE) {
			Element elem = (Element) attributeElem;
			if(elem.getFirstChild() != null){
				value = elem.getFirstChild().getNodeValue();
			}
			else
				value = null;	
		}
		else{
			value = null;
		}
		if(name.equals("id"))
			return Integer.parseInt(value);

		return 0;
	}

	/**
	 * Keeps only the message tag's text, as the response message. If several message tags appear,
	 * the last one wins, and userTemp must be non-null to supply the externalId.
	 */
	public static User parseLoginResponseXml(String res, User userTemp) throws SAXException, IOException{
		InputSource in = new InputSource(new StringReader(res));
		Document doc = builder.parse(in);
		String name,value;
		NodeList attributeNodes= doc.getDocumentElement().getChildNodes();
		Node childNode;
		User user = new User();
		for(int i=0;i<attributeNodes.getLength();i++)
		{
			childNode = attributeNodes.item(i);
			name = childNode.getNodeName();
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element elem = (Element) childNode;
				if(elem.getFirstChild() != null){
					value = elem.getFirstChild().getNodeValue();
				}
				else
					value = null;	
			}
			else{
				value = null;
			}
			if(name.equals("message"))
			{	
				user.setResponseMessage(value);
			}

		}
		user.setExternalId(userTemp.getExternalId());
		return user;
	}

	public static int getCustomerSaveReturnId(String res)throws SAXException, IOException {

		InputSource in = new InputSource(new StringReader(res));
		Document mdocument = builder.parse(in);
		// Unlike the other parsers, this searches the whole document, at any depth, for elements
		// named attribute.
		NodeList attributeNodes= mdocument.getElementsByTagName("attribute");

		String name;
		int param=0;
		Map<String,Object> attributes = new HashMap<String, Object>();
		int length = attributeNodes.getLength();
		for(int i = 0 ; i< length;i++){
			// Each attribute element is keyed by its name attribute and must have numeric text. A
			// missing name attribute or empty text throws, and non-numeric text throws
			// NumberFormatException. The loop stops at customerId, so attributes a=5 then
			// customerId=42 return 42, and 0 is returned when no customerId is seen.
			name = attributeNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
			attributes.put(name, new Integer(attributeNodes.item(i).getFirstChild().getNodeValue()));
			if(name.equals("customerId"))
				break;
		}

		if(attributes != null && attributes.size() > 0 && attributes.containsKey("customerId")){
			param = (Integer)attributes.get("customerId");
		}
		return param;
	}
	public static List<Leave> parseLeaves(JSONObject response) throws JSONException {

		// The leaves come from the JSON array stored under the response's top-level key.
		// getJSONArray throws JSONException if that key is missing or not an array.
		JSONArray leavesArray = response.getJSONArray("FieldEZResponse");
		List<Leave> leaves = new ArrayList<Leave>();
		for(int i=0;i<leavesArray.length();i++){
			JSONObject jsonObj =  leavesArray.getJSONObject(i);
			Iterator iter = jsonObj.keys();
			while (iter.hasNext()) {
				// Every key of each element is printed to standard output.
				String key = (String)iter.next();
				System.out.println(key);
			}
			// getInt throws JSONException when an element has no id or a non-numeric one, so every
			// element must carry a numeric id.
			jsonObj.getInt("id");
			Leave leave = new Leave();
			leave.setId(jsonObj.has("id") ? jsonObj.getInt("id") : 0);

		}
		return null;
	}


	/**
	 * Maps each object in the array under the "ArrayList" key to a Customer. A missing key gives
	 * "" instead of null. Latitude and longitude go to attributes 16 and 17, and
	 * customerWorkLocationId goes to attribute 20, in line with the XML complaint parser's use of
	 * 16 and 17.
	 */
	public static List<Customer> parseCustomers(JSONObject response) throws JSONException{
		JSONArray customersArray = response.getJSONArray("ArrayList");
		List<Customer> customers = new ArrayList<Customer>();
		for(int i=0;i<customersArray.length();i++){
			JSONObject jsonObj =  customersArray.getJSONObject(i);
			Iterator iter = jsonObj.keys();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				System.out.println(key);
			}
			Customer customer = new Customer();
			// _id and id get the same value, 0 when the key is missing. A non-numeric id throws
			// JSONException from getInt.
			customer.set_id(jsonObj.has("id") ? jsonObj.getInt("id") : 0);
			customer.setId(jsonObj.has("id") ? jsonObj.getInt("id") : 0);
			customer.setCustomerName(jsonObj.has("name") ? jsonObj.getString("name") : "");
			customer.setCustomerMiddleName(jsonObj.has("middleName") ? jsonObj.getString("middleName") : "");
			customer.setCustomerLastName(jsonObj.has("lastName") ? jsonObj.getString("lastName") : "");
			customer.setCustomerAddress1(jsonObj.has("address1") ? jsonObj.getString("address1") : "");
			customer.setCustomerAddress2(jsonObj.has("address2") ? jsonObj.getString("address2") : "");
			customer.setCustomerCity(jsonObj.has("city") ? jsonObj.getString("city") : "");
			customer.setCustomerState(jsonObj.has("state") ? jsonObj.getString("state") : "");
			customer.setCustomerCountry(jsonObj.has("country") ? jsonObj.getString("country") : "");
			customer.setCustomerPinCode(jsonObj.has("pincode") ? jsonObj.getString("pincode") : "");
			customer.setCustomerExternalId(jsonObj.has("customerExternalId") ? jsonObj.getString("customerExternalId") : "");
			customer.setCustomerEmail(jsonObj.has("emailId") ? jsonObj.getString("emailId") : "");
			customer.setCustomerGender(jsonObj.has("gender") ? jsonObj.getString("gender") : "");
			customer.setCustomerDOB(jsonObj.has("dateOfBirth") ? jsonObj.getString("dateOfBirth") : "");
			customer.setCustomerOrganization(jsonObj.has("organizationName") ? jsonObj.getString("organizationName") : "");
			customer.setCustomerMobileNo(jsonObj.has("mobileNo") ? jsonObj.getString("mobileNo") : "");
			customer.setCustomerType(jsonObj.has("customerType") ? jsonObj.getString("customerType") : "");
			customer.setCustomerSubOrg(jsonObj.has("subOrg") ? jsonObj.getString("subOrg") : "");
			customer.setCustomerAttribute1(jsonObj.has("attribute1") ? jsonObj.getString("attribute1") : "");
			customer.setCustomerAttribute2(jsonObj.has("attribute2") ? jsonObj.getString("attribute2") : "");
			customer.setCustomerAttribute3(jsonObj.has("attribute3") ? jsonObj.getString("attribute3") : "");
			customer.setCustomerAttribute4(jsonObj.has("attribute4") ? jsonObj.getString("attribute4") : "");
			customer.setCustomerAttribute5(jsonObj.has("attribute5") ? jsonObj.getString("attribute5") : "");
			customer.setCustomerAttribute6(jsonObj.has("attribute6") ? jsonObj.getString("attribute6") : "");
			customer.setCustomerAttribute7(jsonObj.has("attribute7") ? jsonObj.getString("attribute7") : "");
			customer.setCustomerAttribute8(jsonObj.has("attribute8") ? jsonObj.getString("attribute8") : "");
			customer.setCustomerAttribute9(jsonObj.has("attribute9") ? jsonObj.getString("attribute9") : "");
			customer.setCustomerAttribute10(jsonObj.has("attribute10") ? jsonObj.getString("attribute10") : "");
			customer.setCustomerAttribute11(jsonObj.has("attribute11") ? jsonObj.getString("attribute11") : "");
			customer.setCustomerAttribute12(jsonObj.has("attribute12") ? jsonObj.getString("attribute12") : "");
			customer.setCustomerAttribute13(jsonObj.has("attribute13") ? jsonObj.getString("attribute13") : "");
			customer.setCustomerAttribute14(jsonObj.has("attribute14") ? jsonObj.getString("attribute14") : "");
			customer.setCustomerAttribute15(jsonObj.has("attribute15") ? jsonObj.getString("attribute15") : "");
			customer.setCustomerAttribute16(jsonObj.has("latitude") ? jsonObj.getString("latitude") : "");
			customer.setCustomerAttribute17(jsonObj.has("longitude") ? jsonObj.getString("longitude") : "");
			customer.setCustomerAttribute18(jsonObj.has("attribute18") ? jsonObj.getString("attribute18") : "");
			customer.setCustomerAttribute19(jsonObj.has("attribute19") ? jsonObj.getString("attribute19") : "");
			customer.setCustomerAttribute20(jsonObj.has("customerWorkLocationId") ? jsonObj.getString("customerWorkLocationId") : "");
			customer.setCustomerContactNo(jsonObj.has("contactNo") ? jsonObj.getString("contactNo") : "");

			// Customers that fail CommonUtil.hasValidLatLong keep no coordinates. Any exception
			// from the two setters is printed and the customer is still added.
			if(!CommonUtil.hasValidLatLong(customer)){
				try {
					customer.setCustomerAttribute16(null);
					customer.setCustomerAttribute17(null);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			customers.add(customer);		
		}
		return customers;
	}
	/**
	 * Succeeds only when the nested object's responseCode is exactly 200. A missing code counts as
	 * 0 and returns false, while a missing nested object throws JSONException.
	 */
	public static boolean resetPasswordSuccess(JSONObject response) throws JSONException{
		JSONObject resetPasswordObj = response.getJSONObject("FieldEZResponse");
		int responseCode = resetPasswordObj.has("responseCode") ? resetPasswordObj.getInt("responseCode") : 0;
		return responseCode==200?true:false;

	}

}
