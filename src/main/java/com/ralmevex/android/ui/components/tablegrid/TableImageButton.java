/*
 * Holds an image button column for the table grid, reading its field name, display row and order,
 * visibility, colspan and pressed image from the TableGridView styled attributes.
 */
package com.ralmevex.android.ui.components.tablegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ralmevex.mobile.R;

public class TableImageButton extends ImageButton implements ITableChildView {
	public String fieldName;
	public int displayOrder;
	public int displayRow;
	public boolean isVisible;
	public int colspan;
	public Drawable downImage;

	public TableImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	public TableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public TableImageButton(Context context) {
		// This constructor skips init, so fieldName is null, display row and order are 0 and the
		// column starts hidden.
		super(context);
	}

	/**
	 * Attributes are read by index. Defaults are display order -1, display row 1, visible, and
	 * colspan 1.
	 */
	private void init(AttributeSet attrs){
		TypedArray typedArray;
		typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TableGridView);
		this.fieldName = typedArray.getString(5);
		this.displayOrder = typedArray.getInt(7, -1);
		this.displayRow = typedArray.getInt(8, 1);
		this.isVisible = typedArray.getBoolean(4, true);
		this.colspan = typedArray.getInt(10,1);
		this.downImage = typedArray.getDrawable(12);
		typedArray.recycle();
	}
	
	@Override
	public int getDisplayRow() {
		return displayRow;
	}

	@Override
	public int getDisplayOrder() {
		return displayOrder;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	@Override
	public boolean getVisible() {
		return isVisible;
	}

	@Override
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
