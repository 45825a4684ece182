/*
 * Pairs an EntityLabel with an Android View and/or a raw string value, and sorts by the label's
 * display order. The table row, product value, reflective setter Method and error flag all start
 * unset and are filled only through setters.
 */
package com.ralmevex.android.domain.dto;

import android.view.View;

import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.ui.components.tablegrid.TableDataRow;
import com.ralmevex.android.util.CommonUtil;

import java.lang.reflect.Method;

public class CustomItemDTO implements Comparable<CustomItemDTO> {

	private final EntityLabel entityLabel;

	public EntityLabel getEntityLabel() {
		return entityLabel;
	}

	public View getView() {
		return view;
	}

	private final View view;

	private TableDataRow tdr;

	public TableDataRow getTdr() {
		return tdr;
	}

	public void setTdr(TableDataRow tdr) {
		this.tdr = tdr;
	}

	public CustomItemDTO(EntityLabel entityLabel, View view) {
		this.entityLabel = entityLabel;
		this.view = view;
	}
	
	/**
	 * With no View, the string is stored only as rawValue; read it through getRawValue rather than
	 * getValue.
	 */
	public CustomItemDTO(EntityLabel entityLabel,String value) {
		this.entityLabel = entityLabel;
		this.view=null;
		this.rawValue=value;
	}


	public CustomItemDTO(EntityLabel entityLabel, String value, View view) {
		this.entityLabel = entityLabel;
		this.view = view;
		this.rawValue = value;
	}


	/**
	 * Reads the current content of the view through CommonUtil and ignores rawValue, so the two
	 * may differ.
	 */
	public String getValue() {
		return CommonUtil.getValue(view);
	}

	/**
	 * Orders by ascending display order: labels with orders 3 and 7 give 3 - 7 = -4, so the first
	 * sorts before the second.
	 */
	public int compareTo(CustomItemDTO dto) {
		return this.entityLabel.getDisplayOrder()
				- dto.getEntityLabel().getDisplayOrder();
	}

	private String productValue;

	private Method setterMethod;

	public String getProductValue() {
		return productValue;
	}

	public void setProductValue(String productValue) {
		this.productValue = productValue;
	}

	public Method getSetterMethod() {
		return setterMethod;
	}

	public void setSetterMethod(Method setterMethod) {
		this.setterMethod = setterMethod;
	}

	private String rawValue;

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}
	private boolean isErrorEnabled;

	public boolean isErrorEnabled() {
		return isErrorEnabled;
	}

	public void setErrorEnabled(boolean isErrorEnabled) {
		this.isErrorEnabled = isErrorEnabled;
	}
}
