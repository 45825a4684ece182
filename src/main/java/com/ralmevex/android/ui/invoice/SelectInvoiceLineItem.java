/*
 * Lists products in a RecyclerView with a search box and, on tap, passes the chosen Product to one
 * of two screens. It then closes itself without a transition animation. onCreate loads the
 * products and builds the adapter. It also reads the "com.fieldez.android.select" flag, which
 * sends taps to LineItemViewActivity when true and to AddInvoiceLineItemActivity otherwise. Each
 * change to the search text replaces the adapter's list with a filtered copy of productList and
 * redraws the whole list.
 */
package com.ralmevex.android.ui.invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SelectInvoiceLineItem extends AbstractActivity implements SearchView.OnQueryTextListener {

    private static final String TAG = "selectInvoiceLineItem";
    RecyclerView mSelectedRVLineItems;
    /**
     * Full product list, which every search filters from.
     */
    List<Product> productList;
    private ProductRepository productRepository = ProductRepository.getInstance();
    SelectedInvoiceAdapter selectedInvoiceAdapter;
    SearchView searchView;
    Bundle bundle;
    boolean isFromLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        setContentView(R.layout.activity_select_invoice_line_item);
        addSupportToolbar(SelectInvoiceLineItem.this, "Select Line Item", true, false);
        mSelectedRVLineItems = (RecyclerView) findViewById(R.id.selected_rv_lineitem_list);
        mSelectedRVLineItems.setLayoutManager(new LinearLayoutManager(this));
        // Loaded before setAdapter because getItemCount dereferences the adapter's list.
        productList = productRepository.getProductsByName();
        setAdapter(productList);
        // Without extras, isFromLineView stays false and taps go to AddInvoiceLineItemActivity.
        if(bundle != null){
            isFromLineView = bundle.getBoolean("com.fieldez.android.select");
        }

    }

    private void setAdapter(List<Product> productList){
        selectedInvoiceAdapter = new SelectedInvoiceAdapter(this);
        // setData has to come before setAdapter, otherwise the first getItemCount call would find
        // no list.
        selectedInvoiceAdapter.setData(productList);
        mSelectedRVLineItems.setAdapter(selectedInvoiceAdapter);
        selectedInvoiceAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_lineitem,menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_lineitem_search));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Hide edit and delete buttons
        menu.findItem(R.id.menu_lineitem_edit).setVisible(false);
        menu.findItem(R.id.menu_lineitem_delete).setVisible(false);
        // Edit and delete belong to the shared line-item menu resource and are hidden on this
        // screen.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        List<Product> filteredList = filter(productList, newText);
        selectedInvoiceAdapter.setData(filteredList);
        // The list is swapped wholesale, so a full refresh is used instead of per-item
        // notifications.
        selectedInvoiceAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Case-insensitive substring match on the product name, keeping the original order; an empty
     * query returns every product.
     */
    private List<Product> filter(List<Product> pl, String query) {
        String lowerCaseQuery = query.toLowerCase();
        List<Product> filteredModeList = new ArrayList<>();
        for (Product model : pl) {
            final String text = model.getName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredModeList.add(model);
            }
        }
        return filteredModeList;
    }

    class SelectedInvoiceAdapter extends RecyclerView.Adapter<SelectedInvoiceAdapter.SelectedViewHolder> {

        Context context;
        /**
         * Shadows the activity's productList and holds whichever list was last set, either the
         * full list or a filtered one.
         */
        List<Product> productList;

        public SelectedInvoiceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.selected_line_item_layout, parent, false);
            SelectedViewHolder selectedViewHolder = new SelectedViewHolder(view);
            return selectedViewHolder;
        }

        @Override
        public void onBindViewHolder(SelectedViewHolder holder, int position) {
            holder.onBind(holder, position);
        }

        @Override
        public int getItemCount() {
            return productList.size();
        }

        /**
         * Stores the reference without copying or notifying; callers must call
         * notifyDataSetChanged afterwards.
         */
        public void setData(List<Product> productList) {
            this.productList = productList;
        }

        public class SelectedViewHolder extends RecyclerView.ViewHolder {

            TextView tvSelectedLineItem;

            public SelectedViewHolder(final View itemView) {
                super(itemView);
                tvSelectedLineItem = (TextView) itemView.findViewById(R.id.tv_selected_line_item);
            }

            /**
             * The click listener captures the position at bind time and reads the product from the
             * adapter's current list.
             */
            public void onBind(final SelectedViewHolder selectedViewHolder, final int position) {
                tvSelectedLineItem.setText(productList.get(position).getName());
                tvSelectedLineItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(isFromLineView){
                            Intent intent = new Intent(SelectInvoiceLineItem.this,LineItemViewActivity.class);
                            // Passing the Product as an extra requires it to be Parcelable or
                            // Serializable.
                            intent.putExtra("com.fieldez.android.productItem",productList.get(position));
                            startActivity(intent);
                            // Finishing right after startActivity removes this picker from the
                            // back stack, and overridePendingTransition(0, 0) suppresses the
                            // switch animation.
                            SelectInvoiceLineItem.this.finish();
                            SelectInvoiceLineItem.this.overridePendingTransition(0,0);
                        }
                        else {
                            // Same hand-off as the branch above, but to AddInvoiceLineItemActivity
                            // when the screen was not opened from the line view.
                            Intent intent = new Intent(SelectInvoiceLineItem.this, AddInvoiceLineItemActivity.class);
                            intent.putExtra("com.fieldez.android.productItem", productList.get(position));
                            startActivity(intent);
                            SelectInvoiceLineItem.this.finish();
                            SelectInvoiceLineItem.this.overridePendingTransition(0, 0);
                        }
                    }
                });
            }
        }
    }
}
