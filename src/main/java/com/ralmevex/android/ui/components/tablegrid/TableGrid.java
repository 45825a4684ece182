/*
 * Displays a list of TableDataRow records as a table whose columns are declared as child views in
 * the layout XML. After inflation the column children are ordered by display row and display
 * order. buildTable picks a key column, sorts the data by the current sort column and redraws the
 * header rows. It then hands the rows, column map, screen width and click listener to
 * DataRowBuilder through TableAsyncTask. Header clicks change the sort and call buildTable again.
 * deleteRow and updateRow edit the views in place by counting views per data row.
 */
package com.ralmevex.android.ui.components.tablegrid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class TableGrid extends TableLayout {
	private AndroidResource mResourceHandler;
	private Context mContext;
	private ArrayList<TableDataRow> mDataRows;
	private ITableClickListener mListener = null;
	/**
	 * Keyed by field name. After getColumns, iteration follows display row and then display order,
	 * which buildTitleRows relies on to group header cells into rows.
	 */
	public LinkedHashMap<String, ITableChildView> columns;
	private String mKeyColumnName;
	/**
	 * An empty string means no sort. setInitialSort and header clicks change it.
	 */
	private String mSortColumn = "";
	/**
	 * hasKeyColumn starts true so that the first buildTable searches for a key column. After that
	 * search, either mKeyColumnName is set or this is false, so the search does not repeat.
	 */
	private boolean mIsAscending = true, hasKeyColumn = true;

	public TableGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		mResourceHandler = new AndroidResource(context);
		init(context);
	}

	public TableGrid(Context context) {
		super(context);
		mResourceHandler = new AndroidResource(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		columns = new LinkedHashMap<String, ITableChildView>();
		mDataRows = new ArrayList<TableDataRow>();
	}

	@Override
	public void onFinishInflate() {
		getColumns(); 
	}

	public void addDataRow(TableDataRow row) {
		mDataRows.add(row);
	}

	public void setInitialSort(String columnName, boolean isAscending) {
		mSortColumn = columnName;
		mIsAscending = isAscending;
	}

	public void buildTable() {
		// When several text columns are marked as key, the loop keeps the last one. If none is
		// marked, mKeyColumnName stays null.
		if (hasKeyColumn && mKeyColumnName == null) {
			hasKeyColumn = false;
			for (ITableChildView column : columns.values()) {
				if (column instanceof ITableChildTextField && ((ITableChildTextField) column).isKey()) {
					mKeyColumnName = column.getFieldName();
					hasKeyColumn = true;
				}
			}
		}
		
		if (mSortColumn != null) {
			// The cast requires the sort column to be a TableTextView, since only it supplies the
			// comparators.
			sortData((TableTextView) columns.get(mSortColumn));
		}
		// Old views are dropped before the title rows are added, so the title group always sits at
		// the start of the view list. deleteRow and addRow count on that.
		this.removeAllViews();
		buildTitleRows();
		
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The screen width is passed to DataRowBuilder along with the columns, key field and
		// listener.
		int width = display.getWidth(); 

		DataRowBuilder builder = new DataRowBuilder(mContext, mResourceHandler, mKeyColumnName,
				columns, width, mListener);

		TableAsyncTask asyncTask = new TableAsyncTask(this, builder);
		asyncTask.doInBackground(new AsyncTaskInput(mDataRows));
	}

	// get the columns from the XML
	private void getColumns() {
		ArrayList<ITableChildView> tmpList = new ArrayList<ITableChildView>();

		// Only these three view types become columns. Any other child is ignored here but stays in
		// the layout until buildTable removes all views.
		for (int i = 0; i < getChildCount(); i++) {
			View tmpView = getChildAt(i);
			if (tmpView instanceof TableTextView || tmpView instanceof TableImageButton
					|| tmpView instanceof TableEditText) {
				tmpList.add((ITableChildView) tmpView);
				columns.put(((ITableChildView) tmpView).getFieldName(), (ITableChildView) tmpView);
			}
		}
		// Orders columns by display row and then display order. For example, (row 1, order 2),
		// (row 2, order 0) and (row 1, order 0) sort to (1,0), (1,2), (2,0).
		Collections.sort(tmpList, new Comparator<ITableChildView>() {

			@Override
			public int compare(ITableChildView lhs, ITableChildView rhs) {
				int temp = Integer.valueOf(lhs.getDisplayRow()).compareTo(rhs.getDisplayRow());
				if (temp == 0) {
					temp = Integer.valueOf(lhs.getDisplayOrder()).compareTo(rhs.getDisplayOrder());
				}

				return temp;
			}

		});
		// Rebuilding the map makes its order match the sorted list. If two columns share a field
		// name, only one entry survives: the first one's position with the last one's view.
		columns.clear();
		for (ITableChildView baseView : tmpList) {
			columns.put(baseView.getFieldName(), baseView);
		}
	}

	// Build the table title rows
	private void buildTitleRows() {
		TableRow tableRow = buildTableRow();

		// Starts at -1 so the first column never flushes an empty row. A new TableRow begins each
		// time the display row changes, so rows 1, 1, 2 give two title rows.
		int displayRow = -1;
		for (final ITableChildView column : columns.values()) {
			if (column.getDisplayRow() != displayRow) {
				if (displayRow > -1) {
					this.addView(tableRow);
					tableRow = buildTableRow();
				}
				displayRow = column.getDisplayRow();
			}
			// A hidden column still takes part in row grouping but adds no header cell.
			if (column.getVisible()) {
				if (column instanceof ITableChildTextField) {
					ITableChildTextField textField = (ITableChildTextField) column;
					TextView textView = createTextViewTitle(textField, textField.getTitle());

					// Handle sorting on click events
					if (textField.getSortable()) {
						textView.setClickable(true);
						textView.setTag(column);
						// Only the current sort column's header shows the ascending or descending
						// icon, drawn as a 20 by 20 image at the right.
						if (mSortColumn.equals(column.getFieldName())) {
							Drawable icon;
							if (mIsAscending) {
								icon = mResourceHandler.getDrawable(R.drawable.sort_asc);
                            } else {
								icon = mResourceHandler.getDrawable(R.drawable.sort_desc);
                            }

							icon.setBounds(0, 0, 20, 20);
							textView.setCompoundDrawables(null, null, icon, null);
							textView.setCompoundDrawablePadding(1);
						}
						textView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View textView) {
								// Clicking the current sort column flips the direction. Clicking
								// any other column sorts it ascending. Either way the whole table
								// is rebuilt.
								if (mSortColumn.equals(column.getFieldName())) {
									mIsAscending = !mIsAscending;
								} else {
									mIsAscending = true;
									mSortColumn = column.getFieldName();
								}
								buildTable();
							}

						});
					}

					tableRow.addView(textView);
				} else {
					// Columns that are not text fields are cast to TableImageButton, so a
					// TableEditText column must implement ITableChildTextField to avoid a cast
					// failure.
					TableImageButton iButton = (TableImageButton) column;
					TextView imageTitle = createImageButtonTitle(iButton);

					tableRow.addView(imageTitle);
				}
			}
		}
		// Adds the last title row, which the loop never flushes itself.
		this.addView(tableRow);
	}

	private TableRow buildTableRow() {
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(1, 1, 1, 1);
		TableRow row = new TableRow(mContext);
		row.setBackgroundColor(mResourceHandler.getColor(android.R.color.black));
		return row;

	}

	private void sortData(TableTextView column) {
		// Collections.sort is stable, so rows that compare equal keep their previous relative
		// order.
		if (!mSortColumn.equals("")) {
			if (mIsAscending) {
				Collections.sort(mDataRows, column.getAscSort());
			} else {
				Collections.sort(mDataRows, column.getDescSort());
			}
		}
	}

	/**
	 * Builds a header cell that spans the column's colspan and uses its title text size.
	 */
	private TextView createTextViewTitle(final ITableChildTextField column, String text) {
		final TextView textView;
		TableRow.LayoutParams textTableRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textTableRowParams.setMargins(1, 1, 1, 1);
		textTableRowParams.span = column.getColspan();
		textView = new TextView(mContext);
		textView.setBackgroundColor(mResourceHandler.getColor(R.color.header_blue));
		textView.setTextColor(mResourceHandler.getColor(android.R.color.white));
		textView.setPadding(1, 1, 1, 1);
		textView.setText(text);
		textView.setTextSize(column.getTitleTextSize());
		textView.setClickable(false);
		textView.setLayoutParams(textTableRowParams);

		return textView;
	}

	/**
	 * Image columns get an empty header cell with no span.
	 */
	private TextView createImageButtonTitle(final TableImageButton column) {
		final TextView imageTitle;
		TableRow.LayoutParams imageTableRowParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageTableRowParams.setMargins(1, 1, 1, 1);
		imageTitle = new TextView(mContext);
		imageTitle.setBackgroundColor(mResourceHandler.getColor(R.color.header_blue));
		imageTitle.setTextColor(mResourceHandler.getColor(android.R.color.white));
		imageTitle.setPadding(1, 1, 1, 1);
		imageTitle.setText("");
		imageTitle.setClickable(false);
		imageTitle.setLayoutParams(imageTableRowParams);

		return imageTitle;
	}

	/* ~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	 *		Public Funxions
	 * ~~~~~~~~~~~~~~~~~~~~~~~~~~~~ */
	public void setOnTableClickListener(ITableClickListener listener) {
		this.mListener = listener;
	}

	public void clearData() {
		// The old views stay until buildTable runs again.
		mDataRows = new ArrayList<TableDataRow>();
	}

	public void deleteRow(String keyValue) {
		// The title and each data row take one view per display row, so the views of data row i
		// start after i + 1 such groups.
		int viewsPerRow = getChildCount() / (mDataRows.size() + 1);
		for (int i = 0; i < mDataRows.size(); i++) {
			// Every row needs a key value. Only the first match is removed; with no match nothing
			// changes.
			if (mDataRows.get(i).dataValues.get(mKeyColumnName).equals(keyValue)) {
				this.removeViews((i + 1) * viewsPerRow, viewsPerRow);
				mDataRows.remove(i);
				break;
			}
		}
	}

	public void updateRow(String keyValue, TableDataRow row) {
		// The replacement row is reinserted at its sorted place, not at the old row's place.
		this.deleteRow(keyValue);
		this.addRow(row);
	}

	private void addRow(TableDataRow row) {
		// With no sort column, the row joins the list only, and no views appear until the next
		// buildTable.
		if (mSortColumn.equals("")) {
			mDataRows.add(row);
		} else {
			Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = display.getWidth(); 
			
			int location = this.getSortRow(row);
			// Computed before the list grows, so the division still matches the views now on
			// screen.
			int viewsPerRow = getChildCount() / (mDataRows.size() + 1);
			mDataRows.add(location, row);
			DataRowBuilder builder = new DataRowBuilder(mContext, mResourceHandler, mKeyColumnName,
					columns, width, mListener);
			// The views go after the title's and those of the rows before it, one group of
			// viewsPerRow each. With one display row, location 2 puts the view at 3.
			int viewIndex = (location + 1) * viewsPerRow;
			for (TableRow tRow : builder.buildDataRow(row)) {
				this.addView(tRow, viewIndex++);// Add the rows
			}
		}
	}

	private int getSortRow(TableDataRow row) {
		TableTextView column = (TableTextView) columns.get(mSortColumn);
		int i;
		// Returns the index of the first existing row that sorts after the new row, so it lands
		// after equal rows. For example, ascending a, c, e and a new d give 2. If no row sorts
		// after it, the index is the list size and the row is appended.
		for (i = 0; i < mDataRows.size(); i++) {
			TableDataRow listRow = mDataRows.get(i);
			int ret;
			if (mIsAscending) {
				ret = column.getAscSort().compare(listRow, row);
			} else {
				ret = column.getDescSort().compare(listRow, row);
			}
			if (ret > 0) {
				break;
			}
		}
		return i;
	}

	public ArrayList<TableDataRow> getDataRows() {
		// Returns the grid's own list, so changes by the caller alter the data used by later
		// builds and by deleteRow.
		return mDataRows;
	}

	/**
	 * @param fieldName
	 *            The name of the column to set
	 * @param isVisible
	 *            If the column is to be visible or hidden
	 */
	public void setVisible(String fieldName, boolean isVisible) {
		// fieldName must name a column. The change shows only after the next buildTable, when
		// visibility is read.
		ITableChildView tableChild = columns.get(fieldName);
		tableChild.setVisible(isVisible);
	}
}
