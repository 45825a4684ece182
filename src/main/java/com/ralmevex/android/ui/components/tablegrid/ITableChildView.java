/*
 * Describes a table column: data field, order, display row and visibility.
 */
package com.ralmevex.android.ui.components.tablegrid;

public interface ITableChildView {
	public String getFieldName();

	public int getDisplayOrder();

	public int getDisplayRow();

	public boolean getVisible();

	public void setVisible(boolean value);
}
