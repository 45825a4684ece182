/*
 * Wraps a list of label/value Attribute entries and exposes named getters. Each getter passes one
 * fixed label to getValueForLabel, which scans the list in order and returns the first matching
 * value, or null. The list starts empty, so a lookup on a fresh instance returns null. The
 * constructor and setAttribute replace the list with whatever they are given.
 */
package com.ralmevex.android.domain.dto.ComplaintDTOs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Attributes implements Serializable {
	@SerializedName("attribute")
	private List<Attribute> attribute = new ArrayList<Attribute>();
	
	public Attributes()
	{
		
	}
	
	public Attributes(List<Attribute> attribute) {
		super();
		this.attribute = attribute;
	}
	public List<Attribute> getAttribute() {
		return attribute;
	}
	public void setAttribute(List<Attribute> attribute) {
		this.attribute = attribute;
	}
	
	/**
	 * Each named getter differs only in the label it passes. Matching ignores case, so an entry
	 * labelled "lead number" also answers here. Exposing another field means adding a getter with
	 * its exact label.
	 */
	public String getLeadNumber()
	{
		return getValueForLabel("Lead Number");
	}
	
	public String getLeadSource()
	{
		return getValueForLabel("Source of Lead");
	}
	
	public String getBranchId()
	{
		return getValueForLabel("Branch ID");
	}
	
	public String getSubProduct()
	{
		return getValueForLabel("Sub Product");
	}
	
	public String getNewNum()
	{
		return getValueForLabel("New_Num");
	}
	
	public String getAT10()
	{
		return getValueForLabel("AT10");
	}
	
	public String getWorkLocation()
	{
		return getValueForLabel("Work Location");
	}
	
	public String getQuantity()
	{
		return getValueForLabel("Quantity");
	}
	
	public String getType()
	{
		return getValueForLabel("Type");
	}
	
	public String getUnit()
	{
		return getValueForLabel("Unit");
	}
	
	public String getOneNum()
	{
		return getValueForLabel("OneNum");
	}
	
	public String getOneAlpha()
	{
		return getValueForLabel("OneAlpha");
	}
	
	public String getN12()
	{
		return getValueForLabel("N12");
	}
	
	public String getNN123()
	{
		return getValueForLabel("NN123");
	}
	
	public String getNum1()
	{
		return getValueForLabel("Num1");
	}
	
	public String getAT5()
	{
		return getValueForLabel("AT5");
	}
	
	public String getAttribute7_WL()
	{
		return getValueForLabel("Attribute7_WL");
	}
	
	public String getNewFlex()
	{
		return getValueForLabel("NewFlex");
	}
	
	// Returns the value of the first attribute whose label matches, ignoring case, or null
	private String getValueForLabel(String label)
	{
		// Starting at null means an empty list, or a list with no match, returns null rather than
		// failing.
		String value = null;	
		for (Attribute attribute : this.attribute) {
			if(attribute.getLabel().equalsIgnoreCase(label))
			{
				value = attribute.getValue();
				// Stopping here keeps the first of several entries with the same label. For
				// example, "Quantity" entries with values "3" then "5" yield "3".
				break;
			}
		}
		return value;
	}
}
