/*
 * Lets the user search products, pick a category from the suggestions, and fill a table with one
 * row per product in that category. Each row that has a quantity is then turned into a complaint
 * line item, and the batch is sent to the server. The search view's text events drive a cursor
 * adapter that queries the product repository. Clicking a suggestion calls populatedetails, which
 * uses addItems to build the sorted columns and cell values for each product, and tableChild to
 * skip products already in the grid. Saving reads the grid back, fills line items through
 * reflected setters named after the column labels, validates each row, and then either lists the
 * failures or saves and closes.
 */
package com.ralmevex.android.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.ui.components.tablegrid.ITableChildView;
import com.ralmevex.android.ui.components.tablegrid.TableDataRow;
import com.ralmevex.android.ui.components.tablegrid.TableGrid;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.ValidatorUtil;
import com.ralmevex.mobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * Suppresses the lint warning for the locale-less toUpperCase calls used to build setter and
 * getter names.
 */
@SuppressLint("DefaultLocale")
public class CreateOrderViewActivity extends AbstractActivity implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

	private static final String TAG = CreateOrderViewActivity.class.getSimpleName();

	/**
	 * Shared singletons: the repository backs both the suggestion search and the per-category
	 * product lookup, and the service sends the finished line items.
	 */
	private static ProductRepository productRepository = ProductRepository.getInstance();
	private static ComplaintLineItemService lineItemService = ComplaintLineItemServiceImpl.getInstance();

	private LinearLayout detailsLayout;
	/**
	 * Each field holds the input view for one product attribute. addItems overwrites them for
	 * every product it processes, so after populatedetails they refer to the views of the last
	 * product handled.
	 */
	private View product_id,type,quantity,
	unit,attribute1,attribute2,attribute3,attribute4
    ,attribute5,attribute6,attribute7,attribute8
    ,attribute9,attribute10,attribute11,attribute12
    ,attribute13,attribute14,attribute15,attribute16
    ,attribute17,attribute18,attribute19,attribute20
    ,attribute21,attribute22,attribute23,attribute24
    ,attribute25;
	private TableGrid mTableGrid;
	private TextView noRowMsgView;

	@SuppressWarnings("deprecation")
	private SearchView searchView;
	private SuggestionsAdapter mSuggestionsAdapter;
	/**
	 * Read from the launching intent's extras in onCreate and copied onto every line item the save
	 * button creates.
	 */
	private int complaintId;
	private String complaintExternalId;
	/**
	 * Scratch list of the current product's attribute items. addItems clears and refills it per
	 * product, and tableChild copies it into each new row.
	 */
	private List <CustomItemDTO> lstItem = new ArrayList<CustomItemDTO>();
	/**
	 * Rebuilt on each save. Entry i is the attribute item list of selectedProducts entry i, so the
	 * two lists stay index-aligned for validation.
	 */
	public List <List<CustomItemDTO>> customItemDTOs=null;
	/**
	 * Grid rows whose quantity cell was filled in, in grid order, rebuilt on each save.
	 */
	private List<TableDataRow> selectedProducts=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_order);
        this.addSupportToolbar(this,null, true, false);
		session = new SessionManager(this);
		Bundle extras = getIntent().getExtras();
		// The launching intent is expected to carry both extras under these keys.
		complaintId = extras.getInt("com.fieldez.android.complaintId");
		complaintExternalId = extras.getString("com.fieldez.android.complaintExternalId");
		mTableGrid = (TableGrid)findViewById(R.id.product_table);
		detailsLayout = (LinearLayout) findViewById(R.id.detailslinearlayout);
		noRowMsgView = (TextView) findViewById(R.id.noRowMsgView);
		// The empty-table message stays visible until populatedetails finds at least one product.
		noRowMsgView.setVisibility(View.VISIBLE);
		Button saveButton = (Button)findViewById(R.id.saveButton);
		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		
		// Cancel closes the screen without creating or sending any line item.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Everything here is rebuilt on each press, so after a failed validation the table
				// stays as it is for another attempt.
				List<ComplaintLineItem> salesOrderLineItems = new ArrayList<ComplaintLineItem>();
				selectedProducts = new ArrayList<TableDataRow>();
				customItemDTOs = new ArrayList<List<CustomItemDTO>>();
				
				// Only rows whose cell under the quantity label is non-empty are taken; blank rows
				// are ignored. If no row qualifies, the press does nothing and the screen stays
				// open.
				List<TableDataRow> tableDataRows = mTableGrid.getDataRows();
				for (TableDataRow tableDataRow : tableDataRows) {
					LinkedHashMap<String, String> dataMap = tableDataRow.dataValues;
					for (String key : dataMap.keySet()) {
						String value = dataMap.get(key); 
						// Keys are compared case-insensitively to the label LabelUtil gives for
						// Quantity.
						if(key.equalsIgnoreCase(LabelUtil.getProductAttributeName("Quantity"))  && value != null && !value.equals("")){
							selectedProducts.add(tableDataRow);
							customItemDTOs.add(tableDataRow.customItemDTOs);
						}
					}
				}
				if (selectedProducts!= null && selectedProducts.size() > 0) { 
				     // cntr starts at 0 and rises by one per item, so each item of one save
				     // combines the generated id with a different counter value.
				     int cntr = 0;
				     for (TableDataRow contactRow : selectedProducts) { 
				   ComplaintLineItem complaintlineItem = new ComplaintLineItem();
				   complaintlineItem.setExternalId(CommonUtil.generateExternalId()+(cntr++));
				   complaintlineItem.setComplaintId(complaintId);
				   complaintlineItem.setComplaintExternalId(complaintExternalId);
				   complaintlineItem.setUser(getSessionUser());
				   complaintlineItem.setDirty(true);
				    
				   Class salesorderlineClass = complaintlineItem.getClass();
				   LinkedHashMap<String, String> dataMap = contactRow.dataValues;
				   // Copies every cell of the row into the item by reflection. A label such as
				   // ComplaintLineItem.quantity is cut after its first dot to quantity and mapped
				   // to a public setQuantity(String). A cell with no such setter, or whose setter
				   // fails, is logged and skipped, while the other cells are still copied.
				   for (String label : dataMap.keySet()) {
					      String value=dataMap.get(label);
					         String _attributeName=setAttributeValue(label);
					      String setterName = "set".concat(_attributeName.substring(0, 1).toUpperCase() 
					        + _attributeName.substring(1)); 
					      try {
					       Method setter = salesorderlineClass.getMethod(setterName, String.class);
					       setter.invoke(complaintlineItem, value);
					      } catch (NoSuchMethodException e) {
					       Log.e(TAG, "Exception : ",e);
					      } catch (IllegalArgumentException e) {
					       Log.e(TAG, "Exception : ",e);
					      } catch (InvocationTargetException e) {
					       Log.e(TAG, "Exception : ",e);
					      } catch (IllegalAccessException e) {
					       Log.e(TAG, "Exception : ",e);
					      }
					     }
				   salesOrderLineItems.add(complaintlineItem);
				      }
				    }
				
				// selectedProducts, customItemDTOs and salesOrderLineItems were each filled with
				// one entry per selected row in the same order, so index contactCntr refers to the
				// same row in all three.
				if (customItemDTOs != null && customItemDTOs.size() > 0) { 
					String invalidpoList = "";
					String invalidfield="";
				     for (int contactCntr = 0; contactCntr < customItemDTOs.size(); contactCntr++) {  

				      List<CustomItemDTO> itemDTOs =customItemDTOs.get(contactCntr); 
				      String validationText = ValidatorUtil.validate(itemDTOs, selectedProducts.get(contactCntr).dataValues, "create");
				      // A non-empty result means the row failed. The item's name is then fetched
				      // through the getter for the Name label, so the message can say which row it
				      // is.
				      if (validationText.length() > 0) {
				    
				       // Get the name of the invalid item
				       ComplaintLineItem invalidpo = salesOrderLineItems.get(contactCntr);
				       String attributename=LabelUtil.getProductAttributeName("Name");
				       attributename=setAttributeValue(attributename);
				       Class itemClass = invalidpo.getClass();
				       Method getter = null;
				       // Same derivation as the setters: the label is cut after its first dot and
				       // its first letter capitalised, so a label ComplaintLineItem.unit would
				       // give getUnit.
				       String getterName = "get".concat(attributename.substring(0, 1).toUpperCase() 
				         + attributename.substring(1)); 
				      
				       try {
				        getter = itemClass.getMethod(getterName);
				        getter.setAccessible(true);
				        invalidfield = (String) getter.invoke(invalidpo);
				       } catch (NoSuchMethodException | IllegalArgumentException
				         | InvocationTargetException | IllegalAccessException e) {
				        e.printStackTrace();
				       }
				      
				       // Append the item name and its validation message to the list
				       invalidpoList = invalidpoList +invalidfield+validationText+"\n";
				      }
				     }
				    
				     // Any invalid row blocks the whole save. The dialog lists each bad row's name
				     // followed directly by its validation text, one row per line, and nothing is
				     // sent.
				     if (invalidpoList.length() > 0) {
				    	    
				    String message = getString(R.string.MultipleMandatoryFieldMissingMsg)+"\n"+invalidpoList;
				    CommonUtil.popupMessage(getString(R.string.MandatoryFieldMissingTitle)
				      , message, CreateOrderViewActivity.this);
				     } else {
				    
				      // Sends all items in one call and closes the screen. This is reached only
				      // when every selected row passed validation.
				      if (salesOrderLineItems.size() > 0) {
				       lineItemService.saveToServer(salesOrderLineItems,"");
				       finish();
				      }
				     }
				    }
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search view is created in code on the action bar's themed context, and this activity
		// handles both its text and suggestion events.
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("Search products");
		searchView.setOnQueryTextListener(this);
		searchView.setOnSuggestionListener(this);

		// The menu item shows as a search icon and expands into the search view when tapped.
		menu.add("Search").setIcon(R.drawable.ic_action_search)
		.setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The adapter is created lazily with no cursor. Filtering runs runQueryOnBackgroundThread
		// and swaps in the resulting cursor. Returning true tells the search view the submit was
		// handled, so it does not start its default search.
		if (mSuggestionsAdapter == null)
			mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(), null);
		mSuggestionsAdapter.getFilter().filter(query);
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every text change refilters the suggestions the same way a submit does.
		if (mSuggestionsAdapter == null)
			mSuggestionsAdapter = new SuggestionsAdapter(getSupportActionBar().getThemedContext(), null);

		mSuggestionsAdapter.getFilter().filter(newText);
		searchView.setSuggestionsAdapter(mSuggestionsAdapter);
		return true;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		// Treats selecting a suggestion the same as clicking it, so the category is loaded on
		// selection too.
		onSuggestionClick(position);
		return true;
	}


	@Override
	public boolean onSuggestionClick(int position) {
		// Each click appends another description line to the details layout and adds that
		// category's products to the grid, so clicking several suggestions accumulates both.
		Cursor cursor = (Cursor)mSuggestionsAdapter.getItem(position);
		String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
		String description = cursor.getString(cursor.getColumnIndex("description"));
		
		TextView textView = new TextView(CreateOrderViewActivity.this);
		textView.setText(description);
		detailsLayout.addView(textView);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current visibility rather than forcing it to show.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
	
		populatedetails(category);
		return true;
	}



	/**
	 * Cursor-backed suggestion list. Its filter calls runQueryOnBackgroundThread off the UI
	 * thread, and bindView requires the returned cursor to have name, description and category
	 * columns.
	 */
	private class SuggestionsAdapter extends CursorAdapter {

		public SuggestionsAdapter(Context context, Cursor cursor) {
			// With flags 0 the adapter neither requeries nor watches its cursor; the cursor is
			// replaced only through filtering.
			super(context, cursor, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated without attaching, because the list attaches each row itself.
			View v = inflater.inflate(R.layout.custcontentview, parent, false);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String productName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			@SuppressWarnings("unused")
			String productDescription = cursor.getString(cursor.getColumnIndexOrThrow("description"));
			String productCategory = cursor.getString(cursor.getColumnIndexOrThrow("category"));

			TextView nameView = (TextView) view.findViewById(R.id.ccLarge);
			// The large text shows the product's category and the medium text the product name in
			// parentheses, since clicking a suggestion loads the whole category.
			nameView.setText(productCategory);

			TextView categoryView = (TextView)view.findViewById(R.id.ccMed);
			categoryView.setText("(" + productName + ") ");

		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence query) {
			// No filter query provider is set in this class, so the repository is queried with the
			// typed text.
			if (getFilterQueryProvider() != null) {
				return getFilterQueryProvider().runQuery(query);
			}

			Cursor cursor = productRepository.getCursorForMatchingProducts(query.toString());
			return cursor;
		}

	}

	/**
	 * Loads every product of the category, adds a table row for each one not already in the grid,
	 * then rebuilds the table. columns is one shared map: addItems clears and refills it for each
	 * product and it is assigned to the grid each time, so the grid ends with the column layout
	 * built for the last product. buildTable runs even when the category has no products, and the
	 * empty-table message is hidden only when it has some.
	 */
	private void populatedetails(String category){

		List<Product> entities = productRepository.getEntityByProperty("category", category);  
		LinkedHashMap<String, ITableChildView> columns = new LinkedHashMap<String, ITableChildView>();
		if (entities != null && entities.size() > 0) { 
			noRowMsgView.setVisibility(View.GONE);
		      for (Product entityIns : entities) {
		    
		       ArrayList<String> contactItem = new ArrayList<String>(); 
		       addItems(columns,entityIns,contactItem);
		       mTableGrid.columns=columns;
		       // contactItem was refilled by addItems in the same sorted order as the columns, so
		       // cell i belongs to column i.
		       String[] itemArray = new String[contactItem.size()]; 
		       if (contactItem != null  && contactItem.size() > 0) { 
		        contactItem.toArray(itemArray); 
		       }
		       // tableChild returns null for a product already in the grid, and that product is
		       // skipped.
		       TableDataRow tableRow = tableChild(entityIns, itemArray,lstItem);
		       if (tableRow != null) {
		        mTableGrid.addDataRow(tableRow);
		       }
		      }
		     }
		     mTableGrid.buildTable();
		     mTableGrid.setVisibility(View.VISIBLE);
		}
		/**
		 * Returns a new row holding itemArray and a copy of the attribute items, or null when an
		 * existing row's product_id cell parses to this product's id. For example, if an earlier
		 * category click added product 42, a row with product_id 42 exists, existingRecord becomes
		 * true and no duplicate row is made. Every existing row and key is scanned; the loop does
		 * not stop at the first match.
		 */
		private TableDataRow tableChild(Product entityObj,
				String[] itemArray,List<CustomItemDTO> lstItem2) {
			
			   boolean existingRecord=false;
		
			   List<TableDataRow> dataRowList =  mTableGrid.getDataRows();
			   if(dataRowList!=null && dataRowList.size()>0){
			
			    for (TableDataRow  row  : dataRowList) {
			     LinkedHashMap<String, String> dataMap = row.dataValues;
			     for (String key : dataMap.keySet()) {
			      String value = dataMap.get(key); 
			      if(key.equalsIgnoreCase("product_id")  && value != null && !value.equals("")){  
			     
			     
			       if (entityObj.getId() == Integer.parseInt(value))
			       existingRecord = true;
			     
			      }
			     
			      }
			     }
			    
			    }
			    
			    TableDataRow row = null;
			    if (!existingRecord) {
			     row = new TableDataRow(mTableGrid, itemArray);
			     // The row holds its own copy of the lstItem field, since addItems clears and
			     // refills that list for each product.
			     row.customItemDTOs = new ArrayList<CustomItemDTO>(lstItem2);
			    }
			
			
			   return row;
			
			  }
		/**
		 * Asks LabelUtil for a configured item for each of the 29 fixed fields (product_id, type,
		 * quantity, unit and attribute1 to attribute25). For each item returned, it records the
		 * item, its view and this product's value; fields that return null are left out. The order
		 * in which items are found does not matter, because the end of the method sorts them.
		 */
		private void addItems(LinkedHashMap columns,Product prentityObj,ArrayList<String> contactItem){
			// Clearing both first means they describe only this product, not the ones handled
			// before.
			lstItem.clear();
			columns.clear();
			CustomItemDTO customItemDTO_product_id = LabelUtil.getProductCustomItem("product_id", this, prentityObj);
			if (customItemDTO_product_id != null) {
				product_id=customItemDTO_product_id.getView();
			    
			   // Keys here are the item objects themselves. The raw parameter type lets the
			   // String-keyed map hold them until they are re-keyed by attribute name at the end.
			   columns.put(customItemDTO_product_id,product_id);
			    contactItem.add(customItemDTO_product_id.getProductValue());
			    lstItem.add(customItemDTO_product_id);
			}
			
			CustomItemDTO customItemDTO_type = LabelUtil.getProductCustomItem("ComplaintLineItem.type", this, prentityObj);
			if (customItemDTO_type != null) {
				type=customItemDTO_type.getView();
			   
			   columns.put(customItemDTO_type,type);
			    contactItem.add(customItemDTO_type.getProductValue());
			    lstItem.add(customItemDTO_type);
			}
			CustomItemDTO customItemDTO_quantity = LabelUtil.getProductCustomItem("ComplaintLineItem.quantity", this, prentityObj);
			if (customItemDTO_quantity != null) {
				quantity=customItemDTO_quantity.getView();
			   
			   columns.put(customItemDTO_quantity,quantity);
			    contactItem.add(customItemDTO_quantity.getProductValue());
			    lstItem.add(customItemDTO_quantity);
			}
			CustomItemDTO customItemDTO_unit = LabelUtil.getProductCustomItem("ComplaintLineItem.unit", this, prentityObj);
			if (customItemDTO_unit != null) {
				unit=customItemDTO_unit.getView();
			   
			   columns.put(customItemDTO_unit,unit);
			    contactItem.add(customItemDTO_unit.getProductValue());
			    lstItem.add(customItemDTO_unit);
			}
			
			CustomItemDTO customItemDTO_attribute1 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute1", this, prentityObj);
			if (customItemDTO_attribute1 != null) {
				attribute1=customItemDTO_attribute1.getView();
			   
			   columns.put(customItemDTO_attribute1,attribute1);
			    contactItem.add(customItemDTO_attribute1.getProductValue());
			    lstItem.add(customItemDTO_attribute1);
			}
			CustomItemDTO customItemDTO_attribute2 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute2", this, prentityObj);
			if (customItemDTO_attribute2 != null) {
				attribute2=customItemDTO_attribute2.getView();
			   
			   columns.put(customItemDTO_attribute2,attribute2);
			    contactItem.add(customItemDTO_attribute2.getProductValue());
			    lstItem.add(customItemDTO_attribute2);
			}
			
			CustomItemDTO customItemDTO_attribute3 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute3", this, prentityObj);
			if (customItemDTO_attribute3 != null) {
				attribute3=customItemDTO_attribute3.getView();
			   
			   columns.put(customItemDTO_attribute3,attribute3);
			    contactItem.add(customItemDTO_attribute3.getProductValue());
			    lstItem.add(customItemDTO_attribute3);
			}
			
			CustomItemDTO customItemDTO_attribute4 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute4", this, prentityObj);
			if (customItemDTO_attribute4 != null) {
				attribute4=customItemDTO_attribute4.getView();
			   
			   columns.put(customItemDTO_attribute4,attribute4);
			    contactItem.add(customItemDTO_attribute4.getProductValue());
			    lstItem.add(customItemDTO_attribute4);
			}
			
			CustomItemDTO customItemDTO_attribute5 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute5", this, prentityObj);
			if (customItemDTO_attribute5 != null) {
				attribute5=customItemDTO_attribute5.getView();
			   
			   columns.put(customItemDTO_attribute5,attribute5);
			    contactItem.add(customItemDTO_attribute5.getProductValue());
			    lstItem.add(customItemDTO_attribute5);
			}
			CustomItemDTO customItemDTO_attribute6 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute6", this, prentityObj);
			if (customItemDTO_attribute6 != null) {
				attribute6=customItemDTO_attribute6.getView();
			   
			   columns.put(customItemDTO_attribute6,attribute6);
			    contactItem.add(customItemDTO_attribute6.getProductValue());
			    lstItem.add(customItemDTO_attribute6);
			}
			CustomItemDTO customItemDTO_attribute7 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute7", this, prentityObj);
			if (customItemDTO_attribute7 != null) {
				attribute7=customItemDTO_attribute7.getView();
			   
			   columns.put(customItemDTO_attribute7,attribute7);
			    contactItem.add(customItemDTO_attribute7.getProductValue());
			    lstItem.add(customItemDTO_attribute7);
			}
			CustomItemDTO customItemDTO_attribute8 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute8", this, prentityObj);
			if (customItemDTO_attribute8 != null) {
				attribute8=customItemDTO_attribute8.getView();
			   
			   columns.put(customItemDTO_attribute8,attribute8);
			    contactItem.add(customItemDTO_attribute8.getProductValue());
			    lstItem.add(customItemDTO_attribute8);
			}
			CustomItemDTO customItemDTO_attribute9 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute9", this, prentityObj);
			if (customItemDTO_attribute9 != null) {
				attribute9=customItemDTO_attribute9.getView();
			   
			   columns.put(customItemDTO_attribute9,attribute9);
			    contactItem.add(customItemDTO_attribute9.getProductValue());
			    lstItem.add(customItemDTO_attribute9);
			}
			CustomItemDTO customItemDTO_attribute10 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute10", this, prentityObj);
			if (customItemDTO_attribute10 != null) {
				attribute10=customItemDTO_attribute10.getView();
			   
			   columns.put(customItemDTO_attribute10,attribute10);
			    contactItem.add(customItemDTO_attribute10.getProductValue());
			    lstItem.add(customItemDTO_attribute10);
			}
			CustomItemDTO customItemDTO_attribute11 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute11", this, prentityObj);
			if (customItemDTO_attribute11 != null) {
				attribute11=customItemDTO_attribute11.getView();
			   
			   columns.put(customItemDTO_attribute11,attribute11);
			    contactItem.add(customItemDTO_attribute11.getProductValue());
			    lstItem.add(customItemDTO_attribute11);
			}
			
			CustomItemDTO customItemDTO_attribute12 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute12", this, prentityObj);
			if (customItemDTO_attribute12 != null) {
				attribute12=customItemDTO_attribute12.getView();
			   
			   columns.put(customItemDTO_attribute12,attribute12);
			    contactItem.add(customItemDTO_attribute12.getProductValue());
			    lstItem.add(customItemDTO_attribute12);
			}
			
			CustomItemDTO customItemDTO_attribute13 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute13", this, prentityObj);
			if (customItemDTO_attribute13 != null) {
				attribute13=customItemDTO_attribute13.getView();
			   
			   columns.put(customItemDTO_attribute13,attribute13);
			    contactItem.add(customItemDTO_attribute13.getProductValue());
			    lstItem.add(customItemDTO_attribute13);
			}
			
			
			CustomItemDTO customItemDTO_attribute14 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute14", this, prentityObj);
			if (customItemDTO_attribute14 != null) {
				attribute14=customItemDTO_attribute14.getView();
			   
			   columns.put(customItemDTO_attribute14,attribute14);
			    contactItem.add(customItemDTO_attribute14.getProductValue());
			    lstItem.add(customItemDTO_attribute14);
			}
			CustomItemDTO customItemDTO_attribute15 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute15", this, prentityObj);
			if (customItemDTO_attribute15 != null) {
				attribute15=customItemDTO_attribute15.getView();
			   
			   columns.put(customItemDTO_attribute15,attribute15);
			    contactItem.add(customItemDTO_attribute15.getProductValue());
			    lstItem.add(customItemDTO_attribute15);
			}
			CustomItemDTO customItemDTO_attribute16 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute16", this, prentityObj);
			if (customItemDTO_attribute16 != null) {
				attribute16=customItemDTO_attribute16.getView();
			   
			   columns.put(customItemDTO_attribute16,attribute16);
			    contactItem.add(customItemDTO_attribute16.getProductValue());
			    lstItem.add(customItemDTO_attribute16);
			}
			CustomItemDTO customItemDTO_attribute17 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute17", this, prentityObj);
			if (customItemDTO_attribute17 != null) {
				attribute17=customItemDTO_attribute17.getView();
			  
			   columns.put(customItemDTO_attribute17,attribute17);
			    contactItem.add(customItemDTO_attribute17.getProductValue());
			    lstItem.add(customItemDTO_attribute17);
			}
			CustomItemDTO customItemDTO_attribute18 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute18", this, prentityObj);
			if (customItemDTO_attribute18 != null) {
				attribute18=customItemDTO_attribute18.getView();
			   
			   columns.put(customItemDTO_attribute18,attribute18);
			    contactItem.add(customItemDTO_attribute18.getProductValue());
			    lstItem.add(customItemDTO_attribute18);
			}
			CustomItemDTO customItemDTO_attribute19 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute19", this, prentityObj);
			if (customItemDTO_attribute19 != null) {
				attribute19=customItemDTO_attribute19.getView();
			   
			   columns.put(customItemDTO_attribute19,attribute19);
			    contactItem.add(customItemDTO_attribute19.getProductValue());
			    lstItem.add(customItemDTO_attribute19);
			}
			// This field's key comes from a LabelUtil constant instead of a literal; otherwise it
			// is handled like the others.
			CustomItemDTO customItemDTO_attribute20 = LabelUtil.getProductCustomItem(LabelUtil.COMPLAINT_LINE_ITEM_ATTRIBUTE20, this, prentityObj);
			if (customItemDTO_attribute20 != null) {
				attribute20=customItemDTO_attribute20.getView();
			   columns.put(customItemDTO_attribute20,attribute20);
			    contactItem.add(customItemDTO_attribute20.getProductValue());
			    lstItem.add(customItemDTO_attribute20);
			}
			
			CustomItemDTO customItemDTO_attribute21 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute21", this, prentityObj);
			if (customItemDTO_attribute21 != null) {
				attribute21=customItemDTO_attribute21.getView();
			   
			   columns.put(customItemDTO_attribute21,attribute21);
			    contactItem.add(customItemDTO_attribute21.getProductValue());
			    lstItem.add(customItemDTO_attribute21);
			}
			
			CustomItemDTO customItemDTO_attribute22 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute22", this, prentityObj);
			if (customItemDTO_attribute22 != null) {
				attribute22=customItemDTO_attribute22.getView();
			   
			   columns.put(customItemDTO_attribute22,attribute22);
			    contactItem.add(customItemDTO_attribute22.getProductValue());
			    lstItem.add(customItemDTO_attribute22);
			}
			CustomItemDTO customItemDTO_attribute23 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute23", this, prentityObj);
			if (customItemDTO_attribute23 != null) {
				attribute23=customItemDTO_attribute23.getView();
			   
			   columns.put(customItemDTO_attribute23,attribute23);
			    contactItem.add(customItemDTO_attribute23.getProductValue());
			    lstItem.add(customItemDTO_attribute23);
			}
			CustomItemDTO customItemDTO_attribute24 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute24", this, prentityObj);
			if (customItemDTO_attribute24 != null) {
				attribute24=customItemDTO_attribute24.getView();
			   
			   columns.put(customItemDTO_attribute24,attribute24);
			    contactItem.add(customItemDTO_attribute24.getProductValue());
			    lstItem.add(customItemDTO_attribute24);
			}
			CustomItemDTO customItemDTO_attribute25 = LabelUtil.getProductCustomItem("ComplaintLineItem.attribute25", this, prentityObj);
			if (customItemDTO_attribute25 != null) {
				attribute25=customItemDTO_attribute25.getView();
			  
			   columns.put(customItemDTO_attribute25,attribute25);
			    contactItem.add(customItemDTO_attribute25.getProductValue());
			    lstItem.add(customItemDTO_attribute25);
			}
		    // Sorts the items by their natural ordering and rebuilds the cell values from the
		    // sorted list, so value i matches item i.
		    Collections.sort(lstItem);
			contactItem.clear();
			for (CustomItemDTO customItemDTO : lstItem) {
				contactItem.add(customItemDTO.getProductValue());
			}
		    // Column entries are sorted with the same compareTo as lstItem, so the column order
		    // matches the value order built above.
		    List<Entry<CustomItemDTO, ITableChildView>> list = 
		      new ArrayList<Entry<CustomItemDTO, ITableChildView>>(columns.entrySet());
		   Collections.sort(list, new Comparator<Entry<CustomItemDTO, ITableChildView>>() {
			@Override
			public int compare(Entry<CustomItemDTO, ITableChildView> item1,
					Entry<CustomItemDTO, ITableChildView> item2) {
				return (item1.getKey()).compareTo(item2.getKey());
				
			}
		   });
		    // Clears and refills the same map object, so the caller's reference ends up holding
		    // the columns keyed by attribute name in sorted order. If two items share an attribute
		    // name, the later one in sorted order replaces the earlier.
		    columns.clear();
		   LinkedHashMap<String, ITableChildView> sortedMap = new LinkedHashMap<String, ITableChildView>();
		   // Re-key the sorted columns by attribute name
		   for(Entry<CustomItemDTO, ITableChildView> item: list){
			   columns.put(item.getKey().getEntityLabel().getAttributeName(), item.getValue());
		   }
		 }
		/**
		 * Returns the part of a label after its first dot, so ComplaintLineItem.attribute7 gives
		 * attribute7. A label without a dot is returned whole, since indexOf gives -1 and the
		 * substring starts at 0. Callers capitalise the first letter of the result, so it must not
		 * be empty.
		 */
		private String setAttributeValue(String label ){
			return (label).substring((label).indexOf(".")+1, label.length());
		}

	}
