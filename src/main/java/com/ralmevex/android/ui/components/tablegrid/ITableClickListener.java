/*
 * Receives cell clicks with the column's field name and row key.
 */
package com.ralmevex.android.ui.components.tablegrid;

public interface ITableClickListener {
	public void onTableClick(String fieldName, String keyValue);
}
