/*
 * Describes an editable-text column for the table grid. It holds layout, header and sort settings
 * read from the TableGridView styleable attributes and exposes them through the column interfaces.
 * It also supplies ascending and descending comparators that order TableDataRow objects by this
 * column's field. The XML constructors fill the settings through init, while the Context-only
 * constructor leaves them at field defaults until setTextViewAttributes assigns fixed values and
 * builds the comparators. Both comparators read the enclosing instance's field name at compare
 * time, so a later change to it affects later sorts.
 */
package com.ralmevex.android.ui.components.tablegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralmevex.mobile.R;

import java.util.Comparator;

public class TableEditText extends EditText implements ITableChildTextField{
	
	public int displayRow;	
	public boolean isVisible = true;
	public int colspan;
	/**
	 * Header text size in pixels, set from the sp attribute or the current text size.
	 */
	public int titleTextSize;
	/**
	 * Fraction of the width left after image buttons that DataRowBuilder gives this column's
	 * cells; 0 means wrap content.
	 */
	public float fieldPercent;
	
	private TableSortDescComparator mDescComparator;
	private TableSortAscComparator mAscComparator;
	private AndroidResource mResourceHandler;

	/**
	 * Extra field names compared in order when this column's values tie; null means only this
	 * column's field counts.
	 */
	public String[] secondarySorts;
	public String title;
	public boolean isSortable;
	public boolean isKey;	
	public String fieldName;
	public int displayOrder;
	public boolean isClickable;
	
	private Paint mPaint;
	private Rect mRect;
	
	/**
	 * Leaves the settings at field defaults and both comparators null until setTextViewAttributes
	 * runs.
	 */
	public TableEditText(Context context) {
		super(context);
		
		this.mResourceHandler = new AndroidResource(context);
		
		this.mRect = new Rect();
	    this.mPaint = new Paint();
	    mPaint.setStyle(Paint.Style.STROKE);
	    mPaint.setColor(0x800000ff);
	}
	
	public TableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mResourceHandler = new AndroidResource(context);		
		this.init(attrs);	    
	}
	
	public TableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mResourceHandler = new AndroidResource(context);		
		this.init(attrs);	    
	}

	/**
	 * Reads the column settings from the TableGridView styleable by attribute index. The
	 * comparators are built only afterwards, because they take the secondarySorts reference as it
	 * stands at that moment.
	 */
	private void init(AttributeSet attrs){
		TypedArray noticeAttributes =
	        getContext().obtainStyledAttributes(attrs, R.styleable.TableGridView);
		
		this.fieldName = noticeAttributes.getString(5);
		this.title = noticeAttributes.getString(0);
		this.titleTextSize = noticeAttributes.getInt(9, -1);
		// -1 marks an absent title size. A given value is in sp and is scaled by display density;
		// for example, 12 at density 2.0 becomes 24 pixels.
		if(titleTextSize==-1){
			this.titleTextSize = (int) this.getTextSize();
		}
		else{
			this.titleTextSize = (int)spToPixels(this.titleTextSize);
		}		
		this.displayOrder = noticeAttributes.getInt(7, -1);			
		// Without attributes, the column sits on display row 1, spans one column and has percent
		// 0.
		this.displayRow = noticeAttributes.getInt(8, 1);	
		this.isSortable = noticeAttributes.getBoolean(1, false);			
		this.isKey = noticeAttributes.getBoolean(2, false);			
		this.isClickable = noticeAttributes.getBoolean(3, false);			
		this.isVisible = noticeAttributes.getBoolean(4, true);			
		this.colspan = noticeAttributes.getInt(10, 1);
		this.fieldPercent = noticeAttributes.getFloat(11, 0);
		
		// Secondary sorts are read only for sortable columns. The split trims around commas, so
		// "a, b" yields "a" and "b".
		if(this.isSortable){
			String sortFieldsString = noticeAttributes.getString(6);
			if(sortFieldsString!=null)
				this.secondarySorts = sortFieldsString.trim().split("\\s*,\\s*");
			else
				this.secondarySorts = null;	
		}
		
		// Returns the TypedArray to the framework, so no attribute may be read after this point.
		noticeAttributes.recycle();
		
		this.mAscComparator = new TableSortAscComparator(this.secondarySorts);
		this.mDescComparator = new TableSortDescComparator(this.secondarySorts);
	}
	
	/**
	 * Returns null for an instance built with the Context-only constructor until
	 * setTextViewAttributes runs.
	 */
	public TableSortAscComparator getAscSort(){
		return this.mAscComparator;
	}
	
	public TableSortDescComparator getDescSort(){
		return this.mDescComparator;
	}
	
	/**
	 * Uses the display density only; for example, 10 sp at density 1.5 gives 15.0 pixels.
	 */
	private float spToPixels(int sp){
		return (sp * this.mResourceHandler.getDisplayDensity());
	}
	
	@Override
	public int getDisplayRow() {
		return this.displayRow;
	}

	@Override
	public int getDisplayOrder() {
		return this.displayOrder;
	}

	@Override
	public String getFieldName() {
		return this.fieldName;
	}

	@Override
	public boolean getVisible() {
		return this.isVisible;
	}
	
	@Override
	public void setVisible(boolean value){
		this.isVisible = value;
	}

	@Override
	public boolean getSortable() {
		return this.isSortable;
	}
	
	@Override
	public String getTitle() {		
		return this.title;
	}	

	@Override
	public boolean getClickable(){
		return this.isClickable;
	}
	
	@Override
	public boolean isKey() {
		return this.isKey;
	}
	
	@Override
	public int getColspan(){
		return this.colspan;
	}
	
	@Override
	public float getTitleTextSize(){
		return this.titleTextSize;
	}
	
	public float getPercent(){
		return this.fieldPercent;
	}
	
	/**
	 * Resets the column to one display row, one span, wrap-content width and no secondary sorts,
	 * then rebuilds both comparators to match. The header size becomes 10 sp converted to pixels,
	 * and setTextSize(9) is taken in sp.
	 */
	public void setTextViewAttributes(){
		this.displayRow = 1;
		this.colspan = 1;
		this.fieldPercent = (float) 0;
		
		this.secondarySorts = null;		
		this.mAscComparator = new TableSortAscComparator(this.secondarySorts);
		this.mDescComparator = new TableSortDescComparator(this.secondarySorts);
		
		this.setBackgroundResource(R.drawable.table_edittext_selector);
		
		this.titleTextSize = (int) this.spToPixels(10);
		this.setTextSize(9);		
	}
	
	/**
	 * Sorts case-insensitively from A to Z by this column's field, then by each secondary field in
	 * turn. Every compared row must hold non-null values for all of these fields, since a null
	 * makes compareToIgnoreCase throw NullPointerException.
	 */
	class TableSortAscComparator implements Comparator<TableDataRow> {
		private String[] mSecondarySorts;
		
		public TableSortAscComparator(String[] secondarySorts)
		{
			this.mSecondarySorts = secondarySorts;
		}
		
	    public int compare(TableDataRow leftTable, TableDataRow rightTable)
	    {
	    	int result = 0;	    	
	    	if(TableEditText.this.secondarySorts==null){
	    		// For example, "apple" and "Apple" compare equal here, so with secondary sorts the
	    		// secondary fields decide the order.
	    		result = (leftTable.dataValues.get(TableEditText.this.fieldName).compareToIgnoreCase(rightTable.dataValues.get(TableEditText.this.fieldName)));
	    	}
	    	else {
	    		result = (leftTable.dataValues.get(TableEditText.this.fieldName).compareToIgnoreCase(rightTable.dataValues.get(TableEditText.this.fieldName)));
	    		if(result!=0)
	    			return result;
	    		
	    		// The first secondary field that differs decides; if all tie, the result stays 0.
	    		for(int index=0; index<this.mSecondarySorts.length; index++){
		    		result = (leftTable.dataValues.get(this.mSecondarySorts[index]).compareToIgnoreCase(rightTable.dataValues.get(this.mSecondarySorts[index])));	    		
		    		if(result!=0)
		    			return result;
	    		}
	    	}
	    	
	        return result;
	    }
	}
	
	/**
	 * Uses the same scheme as the ascending comparator with the operands swapped, so every
	 * comparison, including the secondary fields, runs from Z to A.
	 */
	class TableSortDescComparator implements Comparator<TableDataRow> {
		private String[] mSecondarySorts;
		
		public TableSortDescComparator(String[] secondarySorts)
		{
			this.mSecondarySorts = secondarySorts;
		}
		
	    public int compare(TableDataRow leftTable, TableDataRow rightTable)
	    {
	    	int result = 0;
	    	
	    	if(TableEditText.this.secondarySorts==null){
	    		result = (rightTable.dataValues.get(TableEditText.this.fieldName).compareToIgnoreCase(leftTable.dataValues.get(TableEditText.this.fieldName)));
	    	}
	    	else {
	    		result = (rightTable.dataValues.get(TableEditText.this.fieldName).compareToIgnoreCase(leftTable.dataValues.get(TableEditText.this.fieldName)));
	    		if(result!=0)
	    			return result;
	    		
	    		// As in the ascending order, the first differing secondary field decides and a
	    		// full tie returns 0.
	    		for(int index=0; index<this.mSecondarySorts.length; index++){
		    		result = (rightTable.dataValues.get(this.mSecondarySorts[index]).compareToIgnoreCase(leftTable.dataValues.get(this.mSecondarySorts[index])));	    		
		    		if(result!=0)
		    			return result;
	    		}
	    	}
	    	
	        return result;
	    }
	}
}
