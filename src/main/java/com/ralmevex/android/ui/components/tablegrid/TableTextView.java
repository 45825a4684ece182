/*
 * Holds a text column for the table grid, reading its field name, title, sort and key flags,
 * layout values and secondary sort fields from the TableGridView styled attributes. TableGrid uses
 * its two comparators to sort rows and to find insertion points. The descending comparator
 * reverses every key, secondary ones included.
 */
package com.ralmevex.android.ui.components.tablegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralmevex.mobile.R;

import java.util.Comparator;

public class TableTextView  extends TextView implements ITableChildTextField {
	public String fieldName;
	public String title;
	public boolean isSortable;
	public boolean isKey;
	public boolean isClickable;
	public int displayOrder;
	public int displayRow;
	/**
	 * Starts true so a view built without attributes is visible, unlike the image button column.
	 */
	public boolean isVisible = true;
	public int colspan;
	public float fieldPercent;
	/**
	 * Field names compared in order when the main field ties. It stays null for columns that are
	 * not sortable.
	 */
	public String[] secondarySorts;	
	public int titleTextSize;

	private TableSortAscComparator mAscComparator;
	private TableSortDescComparator mDescComparator;
	
	private AndroidResource mResourceHandler;
	
	public TableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mResourceHandler = new AndroidResource(context);
		init(attrs);
	}
	
	public TableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mResourceHandler = new AndroidResource(context);
		init(attrs);
	}

	/**
	 * Skips init, so both comparators are null until setTextViewAttributes runs.
	 */
	public TableTextView(Context context) {
		super(context);
		mResourceHandler = new AndroidResource(context);
	}

	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TableGridView);

		this.fieldName = typedArray.getString(5);
		this.title = typedArray.getString(0);
		// -1 marks an absent title size, and then the view's own text size in pixels is used.
		// Otherwise the value is scaled by the display density: 12 with density 1.5 gives 18.
		this.titleTextSize =  typedArray.getInt(9, -1);
		if (this.titleTextSize == -1) {
			this.titleTextSize = (int) this.getTextSize();
		}else {
			this.titleTextSize = (int) spToPixels(this.titleTextSize);
		}
		this.displayOrder = typedArray.getInt(7, -1);
		this.displayRow = typedArray.getInt(8, 1);
		this.isSortable = typedArray.getBoolean(1, false);
		this.isKey = typedArray.getBoolean(2, false);
		this.isClickable = typedArray.getBoolean(3, false);
		this.isVisible = typedArray.getBoolean(4, true);
		this.colspan = typedArray.getInt(10, 1);
		this.fieldPercent = typedArray.getFloat(11, 0);
		// Secondary sorts are read only for sortable columns and are trimmed around commas:
		// "date, name" gives {"date","name"}.
		if (this.isSortable) {
			String tmp = typedArray.getString(6);// get the secondary sorts, if present
			if (tmp != null) {
				this.secondarySorts = tmp.trim().split("\\s*,\\s*");
			} else {
				this.secondarySorts = null;
			}
		}

		typedArray.recycle();

		// The comparators are built after the secondary sorts are known, so they share the same
		// array.
		this.mAscComparator = new TableSortAscComparator(secondarySorts);
		this.mDescComparator = new TableSortDescComparator(secondarySorts);
	}

	public TableSortAscComparator getAscSort() {
		return mAscComparator;
	}

	public TableSortDescComparator getDescSort() {
		return mDescComparator;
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

	@Override
	public boolean getSortable() {
		return this.isSortable;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public boolean getClickable() {
		return this.isClickable;
	}

	@Override
	public boolean isKey() {
		return this.isKey;
	}
	
	@Override
	public int getColspan() {
		return this.colspan;
	}

	@Override
	public float getTitleTextSize() {
		return this.titleTextSize;
	}

	public float getPercent(){
		return this.fieldPercent;
	}

	
	class TableSortAscComparator implements Comparator<TableDataRow> {
		private String[] mSecondarySorts;

		public TableSortAscComparator(String[] secondarySorts) {
			mSecondarySorts = secondarySorts;
		}

		@Override
		public int compare(TableDataRow lhs, TableDataRow rhs) {
			int temp;
			// Every row must hold a value for fieldName and for each secondary field. Comparison
			// ignores case, so "apple" sorts before "Banana".
			if (TableTextView.this.secondarySorts == null) {
				temp = lhs.dataValues.get(fieldName).compareToIgnoreCase(rhs.dataValues.get(fieldName));
			} else {
				temp = lhs.dataValues.get(fieldName).compareToIgnoreCase(rhs.dataValues.get(fieldName));
				int i = 0;
				// Each secondary field is checked only while all earlier fields tie, and the loop
				// stops at the first difference.
				while (i < mSecondarySorts.length && temp == 0) {
					temp = lhs.dataValues.get(mSecondarySorts[i]).compareToIgnoreCase(
							rhs.dataValues.get(mSecondarySorts[i]));
					i++;
				}
			}
			return temp;
		}

	}

	class TableSortDescComparator implements Comparator<TableDataRow> {
		private String[] mSecondarySorts;

		public TableSortDescComparator(String[] secondarySorts) {
			mSecondarySorts = secondarySorts;
		}

		@Override
		public int compare(TableDataRow lhs, TableDataRow rhs) {
			int temp;
			if (TableTextView.this.secondarySorts == null) {
				// Swapping the operands reverses every key, so descending also reverses the
				// secondary fields.
				temp = rhs.dataValues.get(fieldName).compareToIgnoreCase(lhs.dataValues.get(fieldName));
			} else {
				temp = rhs.dataValues.get(fieldName).compareToIgnoreCase(lhs.dataValues.get(fieldName));
				int i = 0;
				while (i < mSecondarySorts.length && temp == 0) {
					temp = rhs.dataValues.get(mSecondarySorts[i]).compareToIgnoreCase(
							lhs.dataValues.get(mSecondarySorts[i]));
					i++;
				}
			}
			return temp;
		}

	}
	
	private float spToPixels(int textSize) {
		// Scales by the density value from the resource handler, which gives pixels.
		float ret = mResourceHandler.getDisplayDensity();
		return ret*textSize;
	}

	/**
	 * Sets defaults for a column created in code: display row 1, colspan 1, no secondary sorts,
	 * title size 10 scaled by density and text size 9 sp. It also rebuilds the comparators so the
	 * column can be sorted on fieldName alone.
	 */
	public void setTextViewAttributes() {
		this.displayRow = 1;
		this.colspan = 1;
		this.isVisible = isVisible;
		this.fieldPercent = 0;
		this.secondarySorts = null;
		
		mAscComparator = new TableSortAscComparator(secondarySorts);
		mDescComparator = new TableSortDescComparator(secondarySorts);
		titleTextSize = 10;
		titleTextSize = (int) spToPixels(titleTextSize);
		this.setTextSize(9);
		
	}
}
