/*
 * Builds table rows off the UI thread and adds them to a TableLayout as they become ready.
 * doInBackground runs each input data row through DataRowBuilder and publishes every resulting
 * TableRow; onProgressUpdate then adds them on the UI thread in publish order.
 */
package com.ralmevex.android.ui.components.tablegrid;

import android.os.AsyncTask;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

public class TableAsyncTask extends AsyncTask<AsyncTaskInput, TableRow, String> {

	private TableLayout mTableLayout;
	private AsyncTaskInput mTaskInput;
	private DataRowBuilder mDataRowBuilder;
	
	public TableAsyncTask(TableLayout tableLayout, DataRowBuilder dataRowBuilder){
		this.mTableLayout = tableLayout;
		this.mDataRowBuilder = dataRowBuilder;
	}
	
	@Override
	protected String doInBackground(AsyncTaskInput... taskInput) {
		// Only the first input is used.
		this.mTaskInput = taskInput[0];
		
		for(TableDataRow tableData : this.mTaskInput.dataRows){
			ArrayList<TableRow> dataRows = this.mDataRowBuilder.buildDataRow(tableData);
			for(TableRow tableRow : dataRows)
				this.publishProgress(tableRow);
		}	
		
		return null;
	}

	@Override
    protected void onProgressUpdate(TableRow... tableRows) {
        // Each publishProgress call passes exactly one row.
        mTableLayout.addView(tableRows[0]);
    }
}
