/*
 * Represents one customer as a row in an ORMLite table, as a Gson-mapped JSON object, and as the
 * parameters of a customer search request. Most fields are strings that the multi-argument
 * constructors normalize from null to "". The search parameters live in keyVal. setLoginKeyValue,
 * or the User constructor that calls it, must create that map before setPage, setPageSize or
 * getUrl run. Those methods then add paging keys, and getUrl turns the whole map into a query
 * string. takeFormFields copies every String field from another Customer by reflection, and
 * equalsByAttribs compares two customers by name and address only.
 */
package com.ralmevex.android.domain.model;

import android.net.Uri;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "customer451")
public class Customer extends BaseModel implements Serializable {

    @DatabaseField
    @Expose
    @SerializedName("name")
    private String customerName;

    @DatabaseField
    @Expose
    @SerializedName("address1")
    private String customerAddress1;

    @DatabaseField
    @Expose
    @SerializedName("address2")
    private String customerAddress2;

    @DatabaseField
    private String customerContact;

    /**
     * rowId is never stored or serialized. It is set only by the 43-argument constructor and by
     * setRowId.
     */
    private int rowId;

    @DatabaseField
    @Expose
    @SerializedName("contactNo")
    private String customerContactNo;

    /**
     * _id is stored in its own column. set_id and the 43-argument constructor also pass it to
     * BaseModel's setId, so the two ids stay equal when set through them.
     */
    @DatabaseField
    private int _id;

    /**
     * complaintId and workflowId are stored but not serialized, and no constructor sets them; they
     * change only through their setters.
     */
    @DatabaseField
    private int complaintId;
    @DatabaseField
    private int workflowId;

    @DatabaseField
    @Expose
    @SerializedName("middleName")
    private String customerMiddleName;

    @DatabaseField
    @Expose
    @SerializedName("lastName")
    private String customerLastName;

    @DatabaseField
    @Expose
    @SerializedName("emailId")
    private String customerEmail;

    @DatabaseField
    @Expose
    @SerializedName("city")
    private String customerCity;

    @DatabaseField
    @Expose
    @SerializedName("state")
    private String customerState;

    @DatabaseField
    @Expose
    @SerializedName("country")
    private String customerCountry;

    @DatabaseField
    @Expose
    @SerializedName("dateOfBirth")
    private String customerDOB;

    @DatabaseField
    @Expose
    @SerializedName("gender")
    private String customerGender;

    @DatabaseField
    @Expose
    @SerializedName("customerExternalId")
    private String customerExternalId;

    @DatabaseField
    @Expose
    @SerializedName("pincode")
    private String customerPinCode;

    @DatabaseField
    @Expose
    @SerializedName("organizationName")
    private String customerOrganization;

    @DatabaseField
    @Expose
    @SerializedName("mobileNo")
    private String customerMobileNo;

    @DatabaseField
    @Expose
    @SerializedName("attribute1")
    private String customerAttribute1;

    @DatabaseField
    @Expose
    @SerializedName("attribute2")
    private String customerAttribute2;

    @DatabaseField
    @Expose
    @SerializedName("attribute3")
    private String customerAttribute3;

    @DatabaseField
    @Expose
    @SerializedName("attribute4")
    private String customerAttribute4;

    @DatabaseField
    @Expose
    @SerializedName("attribute5")
    private String customerAttribute5;

    @DatabaseField
    @Expose
    @SerializedName("attribute6")
    private String customerAttribute6;

    @DatabaseField
    @Expose
    @SerializedName("attribute7")
    private String customerAttribute7;

    @DatabaseField
    @Expose
    @SerializedName("attribute8")
    private String customerAttribute8;

    @DatabaseField
    @Expose
    @SerializedName("attribute9")
    private String customerAttribute9;

    @DatabaseField
    @Expose
    @SerializedName("attribute10")
    private String customerAttribute10;

    @DatabaseField
    @Expose
    @SerializedName("attribute11")
    private String customerAttribute11;

    @DatabaseField
    @Expose
    @SerializedName("attribute12")
    private String customerAttribute12;

    @DatabaseField
    @Expose
    @SerializedName("attribute13")
    private String customerAttribute13;

    @DatabaseField
    @Expose
    @SerializedName("attribute14")
    private String customerAttribute14;

    @DatabaseField
    @Expose
    @SerializedName("attribute15")
    private String customerAttribute15;

    /**
     * Attribute 16 is read from and written to JSON under the key "latitude", not "attribute16".
     * Renaming that key changes the wire format.
     */
    @DatabaseField
    @Expose
    @SerializedName("latitude")
    private String customerAttribute16;

    /**
     * In the same way, attribute 17 carries the JSON key "longitude".
     */
    @DatabaseField
    @Expose
    @SerializedName("longitude")
    private String customerAttribute17;

    @DatabaseField
    @Expose
    @SerializedName("attribute18")
    private String customerAttribute18;

    @DatabaseField
    @Expose
    @SerializedName("attribute19")
    private String customerAttribute19;

    @DatabaseField
    @Expose
    @SerializedName("attribute20")
    private String customerAttribute20;

    @DatabaseField
    @Expose
    @SerializedName("subOrg")
    private String customerSubOrg;

    @DatabaseField
    @Expose
    @SerializedName("customerType")
    private String customerType;

    /**
     * This integer maps to the JSON key "type", separate from the string customerType under
     * "customerType". No constructor sets it.
     */
    @Expose
    @SerializedName("type")
    @DatabaseField
    private int customerTypeId;

    /**
     * assets arrives from JSON only and has no column. convertArraytoList copies it into assetList
     * for code that needs a growable list.
     */
    @Expose
    @SerializedName("assets")
    private ComplaintAsset[] assets;

    public ArrayList<ComplaintAsset> getAssetList() {
        return assetList;
    }

    public void setAssetList(ArrayList<ComplaintAsset> assetList) {
        this.assetList = assetList;
    }

    /**
     * assetList holds the copy made by convertArraytoList or whatever setAssetList was given. It
     * is neither stored nor serialized, and it stays null until one of those runs.
     */
    private ArrayList<ComplaintAsset> assetList;

    /**
     * assetList is rebuilt only when assets is non-null and non-empty. With a null or zero-length
     * array, assetList keeps its previous value, which may be null. Any exception is printed and
     * swallowed, leaving assetList as it was before the call or as an empty list.
     */
    public void convertArraytoList() {
        if (assets != null && assets.length > 0) {
            try {
                // Arrays.asList returns a fixed-size view of the array. Copying it into a new
                // ArrayList gives a list that can grow and shrink without touching assets.
                List<ComplaintAsset> ar = Arrays.asList(assets);
                assetList = new ArrayList<ComplaintAsset>();
                assetList.addAll(ar);
            } catch (Exception e1) {
                ThrowableExtension.printStackTrace(e1);
            }
        }
    }

    /**
     * distance is held only in memory and is changed through setDistance.
     */
    private float distance;

    //Key value map for search string
    private Map<String, String> keyVal;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        // The local _id and BaseModel's id are written together, so either one can be used to look
        // up the same row.
        this._id = _id;
        setId(_id);
    }

    public int getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(int workflowId) {
        this.workflowId = workflowId;
    }

    /**
     * Leaves every field at its default, keyVal included, so setLoginKeyValue must run before any
     * of the search helpers.
     */
    public Customer() {
        super();
    }

    /**
     * Builds a customer from 43 string and int values, typically one stored record. isDirty and
     * isPosting are numeric strings. customerContact is filled here, but customerTypeId,
     * complaintId and workflowId stay 0.
     */
    public Customer(int rowId, int id, String customerName, String customerContact,
                    String customerContactNo, String customerMiddleName, String customerLastName,
                    String customerAddress1, String customerAddress2, String customerAttribute1,
                    String customerAttribute2, String customerAttribute3, String customerAttribute4,
                    String customerAttribute5, String customerAttribute6, String customerAttribute7,
                    String customerAttribute8, String customerAttribute9, String customerAttribute10,
                    String customerAttribute11, String customerAttribute12, String customerAttribute13,
                    String customerAttribute14, String customerAttribute15, String customerAttribute16,
                    String customerAttribute17, String customerAttribute18, String customerAttribute19,
                    String customerAttribute20, String customerSubOrg, String customerType,
                    String customerEmail, String customerCity, String customerState,
                    String customerCountry, String customerDOB, String customerGender,
                    String customerExternalId, String customerPinCode, String customerOrganization,
                    String customerMobileNo, String isDirty, String isPosting) {

        // Each string field replaces null with "". That keeps the equals calls in equalsByAttribs
        // and string handling elsewhere from meeting null for the fields set here.
        this.customerName = (customerName == null ? "" : customerName);
        this.customerMiddleName = (customerMiddleName == null ? "" : customerMiddleName);
        this.customerLastName = (customerLastName == null ? "" : customerLastName);
        this.customerAddress1 = (customerAddress1 == null ? "" : customerAddress1);
        this.customerAddress2 = (customerAddress2 == null ? "" : customerAddress2);
        this.customerContact = (customerContact == null ? "" : customerContact);
        this.customerContactNo = (customerContactNo == null ? "" : customerContactNo);

        // An id of 0 or less is treated as "no server id": both _id and BaseModel's id keep their
        // defaults. For example, id 0 leaves _id at 0, while id 57 sets both ids to 57.
        if (id > 0) {
            this._id = id;
            setId(id);
        }
        this.rowId = rowId;
        this.customerEmail = (customerEmail == null ? "" : customerEmail);
        this.customerCity = (customerCity == null ? "" : customerCity);
        this.customerState = (customerState == null ? "" : customerState);
        this.customerCountry = (customerCountry == null ? "" : customerCountry);
        this.customerGender = (customerGender == null ? "" : customerGender);
        this.customerExternalId = (customerExternalId == null ? "" : customerExternalId);
        this.customerPinCode = (customerPinCode == null ? "" : customerPinCode);
        this.customerOrganization = (customerOrganization == null ? "" : customerOrganization);
        this.customerMobileNo = (customerMobileNo == null ? "" : customerMobileNo);
        this.customerAttribute1 = (customerAttribute1 == null ? "" : customerAttribute1);
        this.customerAttribute2 = (customerAttribute2 == null ? "" : customerAttribute2);
        this.customerAttribute3 = (customerAttribute3 == null ? "" : customerAttribute3);
        this.customerAttribute4 = (customerAttribute4 == null ? "" : customerAttribute4);
        this.customerAttribute5 = (customerAttribute5 == null ? "" : customerAttribute5);
        this.customerDOB = (customerDOB == null ? "" : customerDOB);
        this.customerAttribute6 = (customerAttribute6 == null ? "" : customerAttribute6);
        this.customerAttribute7 = (customerAttribute7 == null ? "" : customerAttribute7);
        this.customerAttribute8 = (customerAttribute8 == null ? "" : customerAttribute8);
        this.customerAttribute9 = (customerAttribute9 == null ? "" : customerAttribute9);
        this.customerAttribute10 = (customerAttribute10 == null ? "" : customerAttribute10);
        this.customerAttribute11 = (customerAttribute11 == null ? "" : customerAttribute11);
        this.customerAttribute12 = (customerAttribute12 == null ? "" : customerAttribute12);
        this.customerAttribute13 = (customerAttribute13 == null ? "" : customerAttribute13);
        this.customerAttribute14 = (customerAttribute14 == null ? "" : customerAttribute14);
        this.customerAttribute15 = (customerAttribute15 == null ? "" : customerAttribute15);
        this.customerAttribute16 = (customerAttribute16 == null ? "" : customerAttribute16);
        this.customerAttribute17 = (customerAttribute17 == null ? "" : customerAttribute17);
        this.customerAttribute18 = (customerAttribute18 == null ? "" : customerAttribute18);
        this.customerAttribute19 = (customerAttribute19 == null ? "" : customerAttribute19);
        this.customerAttribute20 = (customerAttribute20 == null ? "" : customerAttribute20);
        this.customerSubOrg = (customerSubOrg == null ? "" : customerSubOrg);
        this.customerType = (customerType == null ? "" : customerType);
        // Integer.parseInt requires a numeric string. "1" gives true, "0" or "2" gives false, and
        // null, "" or "true" throws NumberFormatException out of the constructor. Posting is set
        // before dirty.
        setPosting((Integer.parseInt(isPosting) == 1));
        setDirty((Integer.parseInt(isDirty) == 1));
    }

    /**
     * The name is stored as given, null included, and every other string stays null.
     * equalsByAttribs therefore cannot be called on such an object, because it calls equals on
     * this object's name and address1.
     */
    public Customer(String customerName) {
        super();
        this.customerName = customerName;
    }

    /**
     * Fills only the name, address and contact fields, each null turned into "". The remaining
     * strings stay null.
     */
    public Customer(String customerName, String customerMiddleName, String customerLastName,
                    String customerAddress1, String customerAddress2, String customerContact,
                    String customerContactNo) {
        super();
        this.customerName = (customerName == null ? "" : customerName);
        this.customerMiddleName = (customerMiddleName == null ? "" : customerMiddleName);
        this.customerLastName = (customerLastName == null ? "" : customerLastName);
        this.customerAddress1 = (customerAddress1 == null ? "" : customerAddress1);
        this.customerAddress2 = (customerAddress2 == null ? "" : customerAddress2);
        this.customerContact = (customerContact == null ? "" : customerContact);
        this.customerContactNo = (customerContactNo == null ? "" : customerContactNo);
    }

    /**
     * Fills the profile, address and attribute fields with null turned into "". It does not set
     * ids, rowId, the dirty or posting flags, or customerContact.
     */
    public Customer(String customerName, String customerMiddleName, String customerLastName,
                    String customerAddress1, String customerAddress2, String customerCity,
                    String customerState, String customerCountry, String customerPinCode,
                    String customersDOB, String customerEmail, String customerGender,
                    String customerExternalId, String customerOrganization,
                    String customerMobileNo, String customerContactNo,
                    String customerAttribute1, String customerAttribute2, String customerAttribute3,
                    String customerAttribute4, String customerAttribute5, String customerAttribute6,
                    String customerAttribute7, String customerAttribute8, String customerAttribute9,
                    String customerAttribute10, String customerAttribute11,
                    String customerAttribute12, String customerAttribute13,
                    String customerAttribute14, String customerAttribute15,
                    String customerAttribute16, String customerAttribute17,
                    String customerAttribute18, String customerAttribute19,
                    String customerAttribute20, String customerSubOrg, String customerType) {

        this.customerName = (customerName == null ? "" : customerName);
        this.customerMiddleName = (customerMiddleName == null ? "" : customerMiddleName);
        this.customerLastName = (customerLastName == null ? "" : customerLastName);
        this.customerAddress1 = (customerAddress1 == null ? "" : customerAddress1);
        this.customerAddress2 = (customerAddress2 == null ? "" : customerAddress2);
        this.customerCity = (customerCity == null ? "" : customerCity);
        this.customerState = (customerState == null ? "" : customerState);
        this.customerCountry = (customerCountry == null ? "" : customerCountry);
        this.customerPinCode = (customerPinCode == null ? "" : customerPinCode);
        // The parameter is spelled customersDOB and is stored in customerDOB.
        this.customerDOB = (customersDOB == null ? "" : customersDOB);
        this.customerEmail = (customerEmail == null ? "" : customerEmail);
        this.customerGender = (customerGender == null ? "" : customerGender);
        this.customerExternalId = (customerExternalId == null ? "" : customerExternalId);
        this.customerOrganization = (customerOrganization == null ? "" : customerOrganization);
        this.customerMobileNo = (customerMobileNo == null ? "" : customerMobileNo);
        this.customerContactNo = (customerContactNo == null ? "" : customerContactNo);
        this.customerAttribute1 = (customerAttribute1 == null ? "" : customerAttribute1);
        this.customerAttribute2 = (customerAttribute2 == null ? "" : customerAttribute2);
        this.customerAttribute3 = (customerAttribute3 == null ? "" : customerAttribute3);
        this.customerAttribute4 = (customerAttribute4 == null ? "" : customerAttribute4);
        this.customerAttribute5 = (customerAttribute5 == null ? "" : customerAttribute5);
        this.customerAttribute6 = (customerAttribute6 == null ? "" : customerAttribute6);
        this.customerAttribute7 = (customerAttribute7 == null ? "" : customerAttribute7);
        this.customerAttribute8 = (customerAttribute8 == null ? "" : customerAttribute8);
        this.customerAttribute9 = (customerAttribute9 == null ? "" : customerAttribute9);
        this.customerAttribute10 = (customerAttribute10 == null ? "" : customerAttribute10);
        this.customerAttribute11 = (customerAttribute11 == null ? "" : customerAttribute11);
        this.customerAttribute12 = (customerAttribute12 == null ? "" : customerAttribute12);
        this.customerAttribute13 = (customerAttribute13 == null ? "" : customerAttribute13);
        this.customerAttribute14 = (customerAttribute14 == null ? "" : customerAttribute14);
        this.customerAttribute15 = (customerAttribute15 == null ? "" : customerAttribute15);
        this.customerAttribute16 = (customerAttribute16 == null ? "" : customerAttribute16);
        this.customerAttribute17 = (customerAttribute17 == null ? "" : customerAttribute17);
        this.customerAttribute18 = (customerAttribute18 == null ? "" : customerAttribute18);
        this.customerAttribute19 = (customerAttribute19 == null ? "" : customerAttribute19);
        this.customerAttribute20 = (customerAttribute20 == null ? "" : customerAttribute20);
        this.customerSubOrg = (customerSubOrg == null ? "" : customerSubOrg);
        this.customerType = (customerType == null ? "" : customerType);
    }

    /**
     * Builds a customer used as a search request. BaseModel receives the user first, then keyVal
     * is created with the user's credentials, so paging and constraints can be added afterwards.
     */
    public Customer(User user) {
        super(user);
        setLoginKeyValue(user);
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerContact() {
        return customerContact;
    }

    public void setCustomerContact(String customerContact) {
        this.customerContact = customerContact;
    }

    public String getCustomerContactNo() {
        return customerContactNo;
    }

    public void setCustomerContactNo(String customerContactNo) {
        this.customerContactNo = customerContactNo;
    }

    public String getCustomerAddress1() {
        return customerAddress1;
    }

    public void setCustomerAddress1(String customerAddress1) {
        this.customerAddress1 = customerAddress1;
    }

    public String getCustomerAddress2() {
        return customerAddress2;
    }

    public void setCustomerAddress2(String customerAddress2) {
        this.customerAddress2 = customerAddress2;
    }

    public String getCustomerMiddleName() {
        return customerMiddleName;
    }

    public void setCustomerMiddleName(String customerMiddleName) {
        this.customerMiddleName = customerMiddleName;
    }

    public String getCustomerLastName() {
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public int getComplaintId() {
        return complaintId;
    }

    public void setComplaintId(int complaintId) {
        this.complaintId = complaintId;
    }

    public String getCustomerAttribute1() {
        return customerAttribute1;
    }

    public void setCustomerAttribute1(String customerAttribute1) {
        this.customerAttribute1 = customerAttribute1;
    }

    public String getCustomerAttribute2() {
        return customerAttribute2;
    }

    public void setCustomerAttribute2(String customerAttribute2) {
        this.customerAttribute2 = customerAttribute2;
    }

    public String getCustomerAttribute3() {
        return customerAttribute3;
    }

    public void setCustomerAttribute3(String customerAttribute3) {
        this.customerAttribute3 = customerAttribute3;
    }

    public String getCustomerAttribute4() {
        return customerAttribute4;
    }

    public void setCustomerAttribute4(String customerAttribute4) {
        this.customerAttribute4 = customerAttribute4;
    }

    public String getCustomerAttribute5() {
        return customerAttribute5;
    }

    public void setCustomerAttribute5(String customerAttribute5) {
        this.customerAttribute5 = customerAttribute5;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerCity() {
        return customerCity;
    }

    public void setCustomerCity(String customerCity) {
        this.customerCity = customerCity;
    }

    public String getCustomerState() {
        return customerState;
    }

    public void setCustomerState(String customerState) {
        this.customerState = customerState;
    }

    public String getCustomerCountry() {
        return customerCountry;
    }

    public void setCustomerCountry(String customerCountry) {
        this.customerCountry = customerCountry;
    }

    public String getCustomerDOB() {
        return customerDOB;
    }

    public void setCustomerDOB(String customerDOB) {
        this.customerDOB = customerDOB;
    }

    public String getCustomerGender() {
        return customerGender;
    }

    public void setCustomerGender(String customerGender) {
        this.customerGender = customerGender;
    }

    public String getCustomerExternalId() {
        return customerExternalId;
    }

    public void setCustomerExternalId(String customerExternalId) {
        this.customerExternalId = customerExternalId;
    }

    public String getCustomerPinCode() {
        return customerPinCode;
    }

    public void setCustomerPinCode(String customerPinCode) {
        this.customerPinCode = customerPinCode;
    }

    public String getCustomerOrganization() {
        return customerOrganization;
    }

    public void setCustomerOrganization(String customerOrganization) {
        this.customerOrganization = customerOrganization;
    }

    public String getCustomerMobileNo() {
        return customerMobileNo;
    }

    public void setCustomerMobileNo(String customerMobileNo) {
        this.customerMobileNo = customerMobileNo;
    }

    public String getCustomerAttribute6() {
        return customerAttribute6;
    }

    public void setCustomerAttribute6(String customerAttribute6) {
        this.customerAttribute6 = customerAttribute6;
    }

    public String getCustomerAttribute7() {
        return customerAttribute7;
    }

    public void setCustomerAttribute7(String customerAttribute7) {
        this.customerAttribute7 = customerAttribute7;
    }

    public String getCustomerAttribute8() {
        return customerAttribute8;
    }

    public void setCustomerAttribute8(String customerAttribute8) {
        this.customerAttribute8 = customerAttribute8;
    }

    public String getCustomerAttribute9() {
        return customerAttribute9;
    }

    public void setCustomerAttribute9(String customerAttribute9) {
        this.customerAttribute9 = customerAttribute9;
    }

    public String getCustomerAttribute10() {
        return customerAttribute10;
    }

    public void setCustomerAttribute10(String customerAttribute10) {
        this.customerAttribute10 = customerAttribute10;
    }

    public String getCustomerAttribute11() {
        return customerAttribute11;
    }

    public void setCustomerAttribute11(String customerAttribute11) {
        this.customerAttribute11 = customerAttribute11;
    }

    public String getCustomerAttribute12() {
        return customerAttribute12;
    }

    public void setCustomerAttribute12(String customerAttribute12) {
        this.customerAttribute12 = customerAttribute12;
    }

    public String getCustomerAttribute13() {
        return customerAttribute13;
    }

    public void setCustomerAttribute13(String customerAttribute13) {
        this.customerAttribute13 = customerAttribute13;
    }

    public String getCustomerAttribute14() {
        return customerAttribute14;
    }

    public void setCustomerAttribute14(String customerAttribute14) {
        this.customerAttribute14 = customerAttribute14;
    }

    public String getCustomerAttribute15() {
        return customerAttribute15;
    }

    public void setCustomerAttribute15(String customerAttribute15) {
        this.customerAttribute15 = customerAttribute15;
    }

    public String getCustomerAttribute16() {
        return customerAttribute16;
    }

    public void setCustomerAttribute16(String customerAttribute16) {
        this.customerAttribute16 = customerAttribute16;
    }

    public String getCustomerAttribute17() {
        return customerAttribute17;
    }

    public void setCustomerAttribute17(String customerAttribute17) {
        this.customerAttribute17 = customerAttribute17;
    }

    public String getCustomerAttribute18() {
        return customerAttribute18;
    }

    public void setCustomerAttribute18(String customerAttribute18) {
        this.customerAttribute18 = customerAttribute18;
    }

    public String getCustomerAttribute19() {
        return customerAttribute19;
    }

    public void setCustomerAttribute19(String customerAttribute19) {
        this.customerAttribute19 = customerAttribute19;
    }

    public String getCustomerAttribute20() {
        return customerAttribute20;
    }

    public void setCustomerAttribute20(String customerAttribute20) {
        this.customerAttribute20 = customerAttribute20;
    }

    public String getCustomerSubOrg() {
        return customerSubOrg;
    }

    public void setCustomerSubOrg(String customerSubOrg) {
        this.customerSubOrg = customerSubOrg;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public int getCustomerTypeId() {
        return customerTypeId;
    }

    public void setCustomerTypeId(int customerTypeId) {
        this.customerTypeId = customerTypeId;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Requires keyVal to exist, so call setLoginKeyValue or use the User constructor first.
     * Calling it again overwrites the earlier page number.
     */
    public void setPage(int value) {
        keyVal.put("page", Integer.toString(value));
    }

    public void setPageSize(int pageSize) {
        // A size of 0 or less falls back to 10. For example, setPageSize(0) stores "10" and
        // setPageSize(25) stores "25". Like setPage, it needs keyVal to exist.
        if (pageSize <= 0) {
            pageSize = 10;
        }
        keyVal.put("pageSize", Integer.toString(pageSize));
    }

    /**
     * Creates a new map each time, so constraints, paging and the clientSearch flag added earlier
     * are discarded. The external id is stored under "apiKey" and the password under "apiToken".
     */
    public void setLoginKeyValue(User user) {
        keyVal = new HashMap<String, String>();
        keyVal.put("apiKey", user.getExternalId());
        keyVal.put("apiToken", user.getPassword());
    }

    public void setSearchConstraints(String key, String value) {
        // Unlike setPage and setPageSize, this quietly does nothing while keyVal is null. A
        // repeated key replaces its earlier value.
        if (keyVal != null) {
            keyVal.put(key, value);
        }
    }

    @Override
    public Map<String, String> toKeyValuePair() {
        // Returns the live keyVal map itself, or null before setLoginKeyValue runs. Changes made
        // by the caller show up in later getUrl calls.
        return keyVal;
    }

    /**
     * Compares the name and address fields with those of the given customer.
     */
    public boolean equalsByAttribs(Customer customer) {
        // A null argument is simply unequal. Name and first address use case-sensitive
        // String.equals called on this object's values, so those two must be non-null here.
        // Address 2, middle name and last name go through StringUtil.isEqualsByIncludingEmpty
        // instead. Contact, city and every other field are ignored.
        if (customer == null) {
            return false;
        } else if (customerName.equals(customer.getCustomerName())
                && customerAddress1.equals(customer.getCustomerAddress1())
                && StringUtil.isEqualsByIncludingEmpty(customerAddress2, customer.getCustomerAddress2())
                && StringUtil.isEqualsByIncludingEmpty(customer.getCustomerMiddleName(), customerMiddleName)
                && StringUtil.isEqualsByIncludingEmpty(customer.getCustomerLastName(),
                customerLastName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes the fields that a form set on its copy of this customer; a field that the form has no
     * row for keeps this customer's value. A form reads such a field as null; the call form's
     * customer constructor turns that null into "", so with emptyIsUnset an empty field is kept too.
     */
    public Customer takeFormFields(Customer form, boolean emptyIsUnset) {
        // getDeclaredFields covers only the fields declared in Customer, so fields inherited from
        // BaseModel are never copied. Non-String fields such as the ids, assets, distance and
        // keyVal are left alone.
        for (java.lang.reflect.Field field : Customer.class.getDeclaredFields()) {
            if (field.getType() == String.class) {
                try {
                    String value = (String) field.get(form);
                    // For example, if the form's city is "X" and this object's is "Y", this object
                    // takes "X". A null city in the form always keeps "Y". An empty city keeps "Y"
                    // only when emptyIsUnset is true; otherwise "Y" becomes "".
                    if (value != null && !(emptyIsUnset && value.isEmpty())) {
                        field.set(this, value);
                    }
                } catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // Returns this object, not the form, so the merged customer can be used directly in a
        // chained call.
        return this;
    }

    @Override
    public String toString() {
        // The bare first name is the display text, for example in adapters that call toString. It
        // is null for a customer made by the no-argument or one-argument constructor without a
        // name.
        return customerName;
    }

    public String getUrl() {
        // Writing clientSearch into keyVal itself means the flag stays in the map after the call
        // and appears in every later toKeyValuePair result. keyVal must already exist.
        keyVal.put("clientSearch", "true");
        StringBuilder sb = new StringBuilder(Constants.getUrlToSearchCustomers());
        sb.append("?");
        // count places "&" before every pair except the first. For example, with apiKey "a b" and
        // page "2", the URL is the search URL followed by
        // "?apiKey=a%20b&page=2&clientSearch=true", though the pairs come in HashMap order, which
        // is not fixed.
        int count = 0;
        for (String key : keyVal.keySet()) {
            if (count > 0) {
                sb.append("&");
            }
            count++;
            sb.append(key);
            sb.append("=");
            // Only values are encoded, using Android's Uri.encode, so keys must already be
            // URL-safe. Uri.encode returns null for a null value, and the builder then appends the
            // text "null".
            sb.append(Uri.encode(keyVal.get(key)));
        }
        return sb.toString();
    }
}
