/*
 * Turns one TableDataRow into the TableRow views the grid shows. It walks the column map in
 * insertion order, groups consecutive columns that share a display row into one TableRow, and
 * builds a text, edit or image-button cell for each visible column. mWidthUsed is shared by the
 * cell builders within one data row: image buttons add their measured widths to it, and later
 * percent-width cells split only the width that is left. Click listeners on cells pass the
 * column's field name and the row's key value to the optional ITableClickListener. Edit cells
 * write typed text back into the data row's value map.
 */
package com.ralmevex.android.ui.components.tablegrid;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataRowBuilder {
	
	private Context mContext;
	private AndroidResource mResourceHandler; 
	/**
	 * Field whose value in each data row is tagged onto cells and passed to the click listener;
	 * when null, every key sent is null.
	 */
	private String mKeyColumnName;
	private int mTotalWidth;
	/**
	 * Insertion order sets both cell order and where display rows break.
	 */
	private LinkedHashMap<String, ITableChildView> mColumns;
	private ITableClickListener mTableClickListener;
	/**
	 * Sum of image button widths measured so far in the current data row.
	 */
	private int mWidthUsed;
	
	public DataRowBuilder(Context context, AndroidResource resourceHandler, String keyColumnName, LinkedHashMap<String, ITableChildView> columns, int totalWidth, ITableClickListener tableClickListener){
		this.mContext = context;
		this.mResourceHandler = resourceHandler;
		this.mKeyColumnName = keyColumnName;
		this.mColumns = columns;
		this.mTotalWidth = totalWidth;
		this.mTableClickListener = tableClickListener;
	}
	
	/**
	 * Returns one TableRow per run of consecutive columns with the same display row. For example,
	 * display rows 1,1,2 give two TableRows and 1,2,1 give three. Hidden columns still end a run,
	 * so a run made only of hidden columns adds an empty TableRow.
	 */
	public ArrayList<TableRow> buildDataRow(final TableDataRow tableData){
	    ArrayList<TableRow> dataRows = new ArrayList<TableRow>();
	    
		TableRow tableRow = buildTableRow();
		String value, keyFieldValue;
		LinkedHashMap<String, String> dataValues = tableData.dataValues;
		// -1 means no run has started, so the first column opens a run without adding an empty
		// row.
		int prevDisplayRow = -1;
		// Reset so button widths from the previous data row don't shrink this row's percent
		// columns.
		this.mWidthUsed = 0;
		
        for (String columnName : mColumns.keySet()) {             
        	if(dataValues.containsKey(columnName))
        		value = dataValues.get(columnName);
        	else
        		value = null;
             
        	ITableChildView column = mColumns.get(columnName);
        	
        	// Determine the display row for the component.
        	if(column.getDisplayRow()!=prevDisplayRow){
        		if(prevDisplayRow>-1){
	        		dataRows.add(tableRow);
	        		tableRow = buildTableRow();        	
        		}
        		prevDisplayRow = column.getDisplayRow();
        	}
        	
        	// A key field absent from the data yields a null key.
        	if(this.mKeyColumnName!=null){
        		keyFieldValue = dataValues.get(this.mKeyColumnName);
        	}
        	else
        		keyFieldValue = null;        	
        	
	    	if(column.getVisible()){    		
	    		// Text cells get the looked-up value and edit cells read and write the data row
	    		// directly. Any other visible column must be a TableImageButton, or the cast
	    		// throws ClassCastException.
	    		if(column instanceof TableTextView)
		    		tableRow.addView(createTextViewCell((TableTextView)column, value, keyFieldValue));
	    		else if(column instanceof TableEditText)
					tableRow.addView(createEditTextCell((TableEditText)column, tableData));
		    	else
		    		tableRow.addView(createImageButtonCell((TableImageButton)column, keyFieldValue));
	    	}
        }        

        // Adds the last run, which the loop never closes; with no columns this is a single empty
        // TableRow.
        dataRows.add(tableRow);
        return dataRows;
	}
	
	private TableRow buildTableRow(){
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(1, 1, 1, 1); 
	    
	    TableRow aRow = new TableRow(mContext); 
	    // The black row shows around each white cell where the cell's 1-pixel margins leave a gap.
	    aRow.setBackgroundColor(mResourceHandler.getColor(android.R.color.black));
	    
	    return aRow;
	}
	
	/**
	 * Builds a white button showing the column's drawable and adds its measured width to
	 * mWidthUsed. setOnClickListener later makes the button clickable again despite
	 * setClickable(false).
	 */
	private ImageButton createImageButtonCell(final TableImageButton column, String keyFieldValue){
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(1, 1, 1, 1);
		
		ImageButton btnColumn = new ImageButton(mContext); 
		
		btnColumn.setBackgroundColor(mResourceHandler.getColor(android.R.color.white)); 
		btnColumn.setPadding(1, 1, 1, 1); 
		btnColumn.setImageDrawable(column.getDrawable());
		btnColumn.setClickable(false);
		btnColumn.setLayoutParams(layoutParams);
		// Button widths of this data row add up and are subtracted before later percent widths
		// are computed.
		btnColumn.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		this.mWidthUsed  = this.mWidthUsed + btnColumn.getMeasuredWidth();
		
		// With a pressed image, the state list shows it while pressed and the normal drawable
		// otherwise; the empty state set goes last because a state list picks the first state that
		// matches.
		if(column.downImage!=null){
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[]{android.R.attr.state_pressed},
					column.downImage);
			sld.addState(new int[]{}, column.getDrawable());
			btnColumn.setImageDrawable(sld);
		}
		
		// The key rides on the view's tag so the listener reads it from the clicked view.
		btnColumn.setTag(keyFieldValue);
		btnColumn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyFieldValue = (String) ((ImageButton) v).getTag();					
				// With no listener, clicks do nothing.
				if(mTableClickListener!=null)
					mTableClickListener.onTableClick(column.getFieldName(), keyFieldValue);
				
			}
		});
		
		return btnColumn;
	}
	
	private TextView createTextViewCell(final TableTextView column, String tableValue, String keyFieldValue){
        TextView txtColumn = null;        
	    
	    TableRow.LayoutParams layoutParams; 
		
   		// Percent 0 means wrap content; otherwise the width is that fraction of what earlier
   		// buttons left. For example, total 1000, buttons 80 and percent 0.25 give (1000-80)*0.25 =
   		// 230.
   		if(column.getPercent()==0){
   			layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);	    		
		}
		else{
			int txtMaxWidth = (int)((this.mTotalWidth - this.mWidthUsed) *
								column.getPercent());
			layoutParams = new TableRow.LayoutParams(txtMaxWidth, TableRow.LayoutParams.WRAP_CONTENT);
		}
			
		layoutParams.setMargins(1, 1, 1, 1);
		// A span above 1 lets the cell cover several table columns.
		layoutParams.span = column.colspan;    	
		
		txtColumn = new TextView(mContext); 
		
	    txtColumn.setBackgroundColor(mResourceHandler.getColor(android.R.color.white)); 
	    txtColumn.setPadding(1, 1, 1, 1); 
	    txtColumn.setText(tableValue);    
	    txtColumn.setTextSize(column.getTextSize());   
	    txtColumn.setClickable(false);
	    txtColumn.setLayoutParams(layoutParams);
	    
	    // Only columns marked clickable get a listener and a key tag.
	    if(column.getClickable()){
	    	txtColumn.setClickable(true);
	    	txtColumn.setTag(keyFieldValue);
	    	txtColumn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String keyFieldValue = (String) ((TextView) v).getTag();					
					if(mTableClickListener!=null)
						mTableClickListener.onTableClick(column.getFieldName(), keyFieldValue);
					
				}
			});
	    	
	    }
	    
	    return txtColumn;
	}
	
	/**
	 * Builds an input cell bound to the data row itself. Its text comes from the row's value for
	 * the column, and each edit writes back into that same map, so the TableDataRow holds the
	 * latest typed text.
	 */
	private EditText createEditTextCell(final TableEditText column, final TableDataRow tableData){
        EditText etColumn = null;        
	    
	    TableRow.LayoutParams layoutParams; 
		
   		if(column.getPercent()==0){
   			layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);	    		
		}
		else{
			int txtMaxWidth = (int)((this.mTotalWidth - this.mWidthUsed) *
								column.getPercent());
			layoutParams = new TableRow.LayoutParams(txtMaxWidth, TableRow.LayoutParams.WRAP_CONTENT);
		}
			
		layoutParams.setMargins(1, 1, 1, 1);
		layoutParams.span = column.colspan;    	
		
		etColumn = new EditText(mContext); 
		
		etColumn.setBackgroundColor(mResourceHandler.getColor(android.R.color.white)); 
		etColumn.setPadding(1, 1, 1, 1); 
		String fieldValue = tableData.dataValues.get(column.fieldName);
		etColumn.setText(fieldValue);    
		etColumn.setTextSize(column.getTextSize());   
		etColumn.setClickable(false);
		etColumn.setLayoutParams(layoutParams);	    
		etColumn.setInputType(column.getInputType());
		// Edit cells carry the whole data row as tag, while the other cells carry the key string.
		etColumn.setTag(tableData);
		etColumn.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Removing before putting moves the key to the end of the LinkedHashMap's
            	// iteration order; a plain put on an existing key would keep its place.
            	tableData.dataValues.remove(column.fieldName);
            	tableData.dataValues.put(column.fieldName, s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	    
	    return etColumn;
	}
}
