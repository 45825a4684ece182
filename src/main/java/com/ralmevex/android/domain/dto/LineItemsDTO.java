/*
 * Serializable holder of one line item: an int id plus eleven string attributes, filled either
 * field by field through setters or all at once by the long constructor.
 */
package com.ralmevex.android.domain.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding, removing
 * or renaming a field changes it and stops older serialized copies from being read back.
 */
public class LineItemsDTO  implements Serializable{
	private int id;
	/**
	 * Quantity and the other values are kept as raw strings; nothing here parses or checks them.
	 */
	private String quantity;
	private String unit;
	private String AT5;
	private String oneNum;
	private String oneAlpha;
	private String type;
	private String N12;
	private String NN123;
	private String num1;
	private String attribute7_WL;
	private String newFlex;
	
	/**
	 * Leaves id at 0 and every string null until setters are called.
	 */
	public LineItemsDTO(){
		
	}
	
	/**
	 * Assigns arguments in declaration order; since eleven of them are Strings, swapping two
	 * compiles silently and stores values in the wrong fields.
	 */
	public LineItemsDTO(int id,String quantity,String unit,String aT5,String oneNum,String oneAlpha,
			String type,String N12,String NN123,String num1,String attribute7_WL,String newFlex){
		this.id = id;
		this.quantity = quantity;
		this.unit = unit;
		this.AT5 = aT5;
		this.oneNum = oneNum;
		this.oneAlpha = oneAlpha;
		this.type = type;
		this.N12 = N12;
		this.NN123 = NN123;
		this.num1 = num1;
		this.attribute7_WL = attribute7_WL;
		this.newFlex = newFlex;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getAT5() {
		return AT5;
	}

	public void setAT5(String aT5) {
		this.AT5 = aT5;
	}

	public String getOneNum() {
		return oneNum;
	}

	public void setOneNum(String oneNum) {
		this.oneNum = oneNum;
	}

	public String getOneAlpha() {
		return oneAlpha;
	}

	public void setOneAlpha(String oneAlpha) {
		this.oneAlpha = oneAlpha;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getN12() {
		return N12;
	}

	public void setN12(String n12) {
		this.N12 = n12;
	}

	public String getNN123() {
		return NN123;
	}

	public void setNN123(String nN123) {
		this.NN123 = nN123;
	}

	public String getNum1() {
		return num1;
	}

	public void setNum1(String num1) {
		this.num1 = num1;
	}

	public String getAttribute7_WL() {
		return attribute7_WL;
	}

	public void setAttribute7_WL(String attribute7_WL) {
		this.attribute7_WL = attribute7_WL;
	}

	public String getNewFlex() {
		return newFlex;
	}

	public void setNewFlex(String newFlex) {
		this.newFlex = newFlex;
	}
  
	
}
