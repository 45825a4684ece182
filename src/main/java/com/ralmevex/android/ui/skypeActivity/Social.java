/*
 * Holds one contact row's data: the name, the shift text and the Skype, WhatsApp and phone
 * identifiers that the contact list reads when binding and on icon clicks.
 */
package com.ralmevex.android.ui.skypeActivity;

@SuppressWarnings("ALL")
public class Social {

    String employeeName;
    String skypeId;
    String whatsappId;
    String phoneNumber;
    /**
     * Shift text that the list splits on TO into start and end, so binding needs both parts
     * present.
     */
    String shiftTime;

    /**
     * Parameter order differs from field order, with shift second and then Skype, WhatsApp and
     * phone, so callers must pass the shift text in that slot.
     */
    public Social(String employeeName, String shiftTime, String skypeId, String whatsappId, String phoneNumber) {
        this.employeeName = employeeName;
        this.skypeId = skypeId;
        this.whatsappId = whatsappId;
        this.phoneNumber = phoneNumber;
        this.shiftTime = shiftTime;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getSkypeId() {
        return skypeId;
    }

    public void setSkypeId(String skypeId) {
        this.skypeId = skypeId;
    }

    public String getWhatsappId() {
        return whatsappId;
    }

    public void setWhatsappId(String whatsappId) {
        this.whatsappId = whatsappId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getShiftTime() {
        return shiftTime;
    }

    public void setShiftTime(String shiftTime) {
        this.shiftTime = shiftTime;
    }
}
