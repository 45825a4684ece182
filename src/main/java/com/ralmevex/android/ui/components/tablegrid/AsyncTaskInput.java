package com.ralmevex.android.ui.components.tablegrid;

import java.util.ArrayList;

// Class holding input to Table Asynchronous task
public class AsyncTaskInput {
	/**
	 * The list reference is kept as given, so later changes to it show here.
	 */
	public final ArrayList<TableDataRow> dataRows;
	
	public AsyncTaskInput(ArrayList<TableDataRow> dataRows){
		this.dataRows = dataRows;
	}
}
