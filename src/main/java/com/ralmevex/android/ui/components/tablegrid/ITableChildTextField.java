/*
 * Adds header, sorting, span, key and click settings to a column description.
 */
package com.ralmevex.android.ui.components.tablegrid;

public interface ITableChildTextField extends ITableChildView{
	public String getTitle();
	public float getTitleTextSize();
	public boolean getSortable();
	public int getColspan();
	public boolean isKey();
	public boolean getClickable(); 
}
