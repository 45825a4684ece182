/*
 * Stores one part ordered for a call as an ORMLite row, tied to that call by complaint_fk. The
 * order, part and line numbers are all kept as text, so values with leading zeros or letters are
 * kept exactly as given. Ten generic attribute columns carry extra text with no fixed meaning in
 * this class, and partStatus can be set but has no getter here.
 */
package com.ralmevex.android.domain.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * A part ordered for a call, with its order, part and line numbers and status.
 */
@DatabaseTable
public class HpPartDetails extends BaseModel {

	/**
	 * An int link to the call; a part never linked holds 0, which matches no call id that starts
	 * at 1.
	 */
	@DatabaseField
	private int complaint_fk;
	@DatabaseField
	private String partOrderNumber;
	@DatabaseField
	private String partNumber;
	/**
	 * A String, so comparing line numbers is textual: "10" sorts before "9" unless callers parse
	 * them to numbers first.
	 */
	@DatabaseField
	private String lineNumber;
	@DatabaseField
	private String partStatus;
	/**
	 * Free text columns; each getter returns null until its setter has run on this object or the
	 * row was loaded with a value for that column.
	 */
	@DatabaseField
	private String attribute1;
	@DatabaseField
	private String attribute2;
	@DatabaseField
	private String attribute3;
	@DatabaseField
	private String attribute4;
	@DatabaseField
	private String attribute5;
	@DatabaseField
	private String attribute6;
	@DatabaseField
	private String attribute7;
	@DatabaseField
	private String attribute8;
	@DatabaseField
	private String attribute9;
	@DatabaseField
	private String attribute10;

	public HpPartDetails() {
	}

	/**
	 * Returns null because this model has no key/value form.
	 */
	@Override
	public Map<String, String> toKeyValuePair() {
		return null;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}

	public String getAttribute3() {
		return attribute3;
	}

	public void setAttribute3(String attribute3) {
		this.attribute3 = attribute3;
	}

	public String getAttribute4() {
		return attribute4;
	}

	public void setAttribute4(String attribute4) {
		this.attribute4 = attribute4;
	}

	public String getAttribute5() {
		return attribute5;
	}

	public void setAttribute5(String attribute5) {
		this.attribute5 = attribute5;
	}

	public String getAttribute6() {
		return attribute6;
	}

	public void setAttribute6(String attribute6) {
		this.attribute6 = attribute6;
	}

	public String getAttribute7() {
		return attribute7;
	}

	public void setAttribute7(String attribute7) {
		this.attribute7 = attribute7;
	}

	public String getAttribute8() {
		return attribute8;
	}

	public void setAttribute8(String attribute8) {
		this.attribute8 = attribute8;
	}

	public String getAttribute9() {
		return attribute9;
	}

	public void setAttribute9(String attribute9) {
		this.attribute9 = attribute9;
	}

	public String getAttribute10() {
		return attribute10;
	}

	public void setAttribute10(String attribute10) {
		this.attribute10 = attribute10;
	}

	/**
	 * The call id this part was stored against, used to match parts to their call.
	 */
	public int getComplaint_fk() {
		return complaint_fk;
	}

	public void setComplaint_fk(int complaint_fk) {
		this.complaint_fk = complaint_fk;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(String partNumber) {
		this.partNumber = partNumber;
	}

	public String getPartOrderNumber() {
		return partOrderNumber;
	}

	public void setPartOrderNumber(String partOrderNumber) {
		this.partOrderNumber = partOrderNumber;
	}

	public void setPartStatus(String partStatus) {
		this.partStatus = partStatus;
	}
}
