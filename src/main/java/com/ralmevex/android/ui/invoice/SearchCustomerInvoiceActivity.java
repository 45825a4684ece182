/*
 * Lists every stored customer in a searchable RecyclerView and opens SelectCustomerInvoiceActivity
 * for the tapped row. onCreate copies the repository's customers into modelList and gives the
 * adapter its own copy of that list. It then attaches a row-click listener. Each change to the
 * toolbar search text filters modelList by name, and the adapter changes its own copy to match
 * through per-item remove, insert and move notifications. So modelList always stays the full list
 * while the adapter's list holds only the rows shown, and taps resolve positions against the
 * adapter's list.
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

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SearchCustomerInvoiceActivity extends AbstractActivity implements SearchView.OnQueryTextListener{

    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private RecyclerView rView;
    private SearchCustomerAdapter rAdapter;
    /**
     * Full, unfiltered customer list; every search filters from this list, so deleting characters
     * from the query widens the results again.
     */
    private List<SearchCustomerModel> modelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcustomer_invoice);
        addSupportToolbar(SearchCustomerInvoiceActivity.this, "Search Customer", true, false);
        modelList = new ArrayList<>();
        // Must run before the adapter is built, because the adapter copies the list in its
        // constructor and would not see rows added afterwards.
        getCustomerList();
        rView = (RecyclerView) findViewById(R.id.searchCustomerRecyclerView);
        rView.setLayoutManager(new LinearLayoutManager(this));
        rAdapter = new SearchCustomerAdapter(this,modelList);
        rView.setAdapter(rAdapter);
        RecyclerTouchListener rVT = new RecyclerTouchListener(this, rView);
        rVT.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {

                // Checks the full list, but the clicked position itself refers to the adapter's
                // displayed, possibly filtered, list.
                if(modelList.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectCustomerInvoiceActivity.class);
                    // The id is read from the adapter so the position matches the visible row:
                    // after filtering down to one row, position 0 yields that customer even if it
                    // sits at index 5 in modelList.
                    intent.putExtra(SelectCustomerInvoiceActivity.CUSTOMER_ID, rAdapter.getCustomerID(position));
                    startActivity(intent);
                }
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });
        rView.addOnItemTouchListener(rVT);
    }
    /**
     * Appends one model per customer with its name, organization and id; a null or empty
     * repository result leaves modelList empty and the list blank.
     */
    private void getCustomerList(){
        List<Customer> customerList = customerRepository.getAllCustomers();
        if(customerList !=null && customerList.size()>0){
            for(int i=0;i<customerList.size();i++){
                String customerName = customerList.get(i).getCustomerName();
                String customerOrg = customerList.get(i).getCustomerOrganization();
                int customerID = customerList.get(i).getId();
                modelList.add(new SearchCustomerModel(customerName,customerOrg,customerID));
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_searchcustomer_invoice, menu);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_searchCustomer));
        searchView.setOnQueryTextListener(this);
        return true;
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
         // Returning false leaves submit to the SearchView's default handling, since filtering
         // already happens on every text change.
         return false;
    }
    @Override
    public boolean onQueryTextChange(String newText) {
        List<SearchCustomerModel> filteredModelList = filter(modelList, newText);
        rAdapter.animateTo(filteredModelList);
        // Filtering can leave the list scrolled past its new end, so the view is reset to the top.
        rView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on the customer name only, keeping the original order; an
     * empty query matches every entry, because any string contains "". Example: query "An" becomes
     * "an" and matches "Joanna" and "Andrew".
     */
    private List<SearchCustomerModel> filter(List<SearchCustomerModel> list, String query){
        String search = query.toLowerCase();
        List<SearchCustomerModel> model = new ArrayList<>();
        for(SearchCustomerModel crtModel :  list){
            String text1 = crtModel.getCustomerName().toLowerCase();
            if(text1.contains(search)){
                model.add(crtModel);
            }
        }
        return model;
    }

    /**
     * Owns a separate list that starts as a copy of the full customer list and is then edited in
     * place toward each filter result.
     */
    private class SearchCustomerAdapter extends RecyclerView.Adapter<SearchCustomerAdapter.SearchCustomerHolder>{
        private final LayoutInflater inflater;
        List<SearchCustomerModel> modelList;

        private SearchCustomerAdapter(Context context, List<SearchCustomerModel> modelList)
        {
             inflater = LayoutInflater.from(context);
             // Copying keeps removeItem, addItem and moveItem from changing the activity's full
             // modelList.
             this.modelList = new ArrayList<>(modelList);
        }

        @Override
        public SearchCustomerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.search_row,parent,false);

            return new SearchCustomerHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchCustomerHolder holder, int position) {
            SearchCustomerModel model = modelList.get(position);
            holder.bind(model);
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Runs in a fixed order: removals first, then insertions at their target index, then
         * moves. contains and indexOf fall back to Object.equals, because SearchCustomerModel does
         * not override it, so items match by identity. This works because filter returns the same
         * instances that are held in modelList.
         */
        public void animateTo(List<SearchCustomerModel> modelList){
            applyAndAnimateRemovals(modelList);
            applyAndAnimateAdditions(modelList);
            applyAndAnimateMovedItems(modelList);
        }
        private void applyAndAnimateRemovals(List<SearchCustomerModel> newModels){

            // Walks backwards so that removing index i does not shift the indices still to be
            // visited.
            for(int i = modelList.size() - 1 ; i>= 0 ; i--){

                final SearchCustomerModel model = modelList.get(i);
                if(!newModels.contains(model)){
                    removeItem(i);
                }
            }
        }
        private void applyAndAnimateAdditions(List<SearchCustomerModel> newModels){
            // Inserts each missing model at its index in the new list; after the removals the kept
            // items are already in order, so the indices line up.
            for(int i =0,count = newModels.size() ; i < count ; i++){
                final SearchCustomerModel model = newModels.get(i);
                if(!modelList.contains(model)){
                    addItem(i,model);
                }
            }
        }
        private void applyAndAnimateMovedItems(List<SearchCustomerModel> newModels){
            for(int toPosition = newModels.size() - 1 ; toPosition >= 0 ; toPosition--){

                final SearchCustomerModel model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                // An index of -1 means the model is not present, and equal positions need no move.
                if(fromPosition >=0 && fromPosition != toPosition){
                    moveItem(fromPosition,toPosition);
                }
            }
        }

        public void removeItem(int position) {

            // The list is changed before the notification so that RecyclerView reads the updated
            // size and contents.
            final SearchCustomerModel model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, SearchCustomerModel model) {

            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            // A move is a remove followed by an insert at the target index, reported to
            // RecyclerView as one move animation.
            final SearchCustomerModel model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public String getCustomerName(int position){
            return modelList.get(position).getCustomerName();
        }

        public String getCustomerOrg(int position){
            return  modelList.get(position).getCustomerOrg();
        }

        public int getCustomerID(int position) {
            return modelList.get(position).getCustomerID();
        }

        /* Adapter View Holder */

        class SearchCustomerHolder extends RecyclerView.ViewHolder {

            public TextView customerNameText;
            public TextView customerOrgText;

            /**
             * Only the name view is looked up here, and bind fills only the name.
             */
            public SearchCustomerHolder(View rowView){

                super(rowView);
                customerNameText = (TextView) rowView.findViewById(R.id.searchText1);
            }
            public void bind(SearchCustomerModel model){
                customerNameText.setText(model.getCustomerName());
            }
        }

    }

    /**
     * Row value holding a customer's name (text1), organization (text2) and id; it has no equals
     * override, so two instances are equal only if they are the same object.
     */
    private class SearchCustomerModel {

        SearchCustomerModel(String text1, String text2, int id){
            this.text1 = text1;
            this.text2 = text2;
            this.id = id;
        }
        String text1;
        String text2;
        int id;

        public String getCustomerName(){
            return text1;
        }
        public String getCustomerOrg(){
            return text2;
        }

        public int  getCustomerID(){
            return id;
        }
    }
}
