/*
 * Lists ten generated line items in a RecyclerView, lets the user check rows and filter them by
 * customer name, and enables the toolbar's edit and delete actions by how many rows are checked.
 * The activity keeps the full list in modelList, and the adapter keeps a separate list that the
 * search box reshapes through animateTo. Both lists hold the same model objects, so a checkbox
 * written through the adapter is seen from either list. Each checkbox change calls
 * invalidateOptionsMenu, which reruns onPrepareOptionsMenu, and that counts checked ids through
 * multiSelect. Tapping a row opens LineItemDetailActivity with that row's id.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LineItemActivity extends AbstractActivity implements SearchView.OnQueryTextListener {

    private RecyclerView rView;
    private LineItemActivity.LineItemAdapter rAdapter;
    /**
     * Full, unfiltered list. Filtering always starts from it, so clearing the query brings every
     * row back.
     */
    private List<LineItemModel> modelList;
    /**
     * Set in onStop so that the next onPrepareOptionsMenu enables both edit and delete, whatever
     * is checked. That call then clears the flag.
     */
    private boolean isStopping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineitem);
        addSupportToolbar(this, "Line Item", true, false);
        modelList = new ArrayList<>();
        // Must run before the adapter is built, because the adapter copies this list once, in its
        // constructor.
        getData();

        rView = (RecyclerView) findViewById(R.id.lineItemRecyclerView);
        rAdapter = new LineItemAdapter(this, modelList);
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerTouchListener rTouchHelper = new RecyclerTouchListener(this, rView);
        rTouchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                Intent intent = new Intent(getApplicationContext(), LineItemDetailActivity.class);
                // position is an index into the adapter's possibly filtered list, so the id comes
                // from the adapter and not from modelList. With "5" typed, row 0 is Customer 5 and
                // sends id 5.
                intent.putExtra(LineItemDetailActivity.LINEITEM_ID, rAdapter.getLineItemID(position));
                startActivity(intent);
            }
            @Override
            public void onIndependentViewClicked(int independentViewID, int position) { }
        });
        rView.addOnItemTouchListener(rTouchHelper);
        // Runs onPrepareOptionsMenu with nothing checked, so edit and delete start disabled and
        // dimmed.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        isStopping = true;
        // Rebuilds the menu so the isStopping branch of onPrepareOptionsMenu takes effect.
        invalidateOptionsMenu();
        super.onStop();
    }

    /**
     * Builds ten models with ids 1 to 10 and names Customer 1 to Customer 10. Each reference is 25
     * characters drawn through InvoiceActivity.generateString from a fixed character set.
     */
    private void getData() {           //mock data

        for (int i = 0; i < 10; i++) {
            String customerName = "Customer " + String.valueOf(i + 1);
            String reference = InvoiceActivity.generateString(new Random(), "fwffaf", 25);
            // Two characters: the first from 0-2 and the second from 1-9. Quantity therefore runs
            // from 1 to 29 and is never 0, and "07" parses to 7.
            String quantity = InvoiceActivity.generateString(new Random(), "012", 1) + InvoiceActivity.generateString(new Random(), "123456789", 1);
            // Two digits from 1-9 followed by "00", such as "$4500", so the price runs from 1100
            // to 9900.
            String price = "$" + InvoiceActivity.generateString(new Random(), "123456789", 2) + "00";
            // substring(1) drops the dollar sign before parsing. Quantity "07" and price "$4500"
            // give "$31500".
            String amount = "$" + String.valueOf(Integer.parseInt(quantity) * (Integer.parseInt(price.substring(1))));
            LineItemModel model = new LineItemModel(i + 1, customerName, reference, quantity, price, amount);
            modelList.add(model);
        }
    }

    /**
     * Adapter whose own list is the one on screen. animateTo changes that list in place so
     * RecyclerView can animate each removal, insertion and move.
     */
    private class LineItemAdapter extends RecyclerView.Adapter<LineItemAdapter.LineItemHolder> {

        private final LayoutInflater inflater;
        private List<LineItemModel> modelList;

        private LineItemAdapter(Context context, List<LineItemModel> modelList) {
            inflater = LayoutInflater.from(context);
            // Copies the list so that removals during filtering leave the activity's modelList
            // whole. The model objects themselves are shared.
            this.modelList = new ArrayList<>(modelList);
        }

        @Override
        public LineItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.invoice_lineitemdetail_card, parent, false);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.lineItemDetailCheckBox);
            // The card's checkbox is made visible for this list.
            checkBox.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Replaces the inflated params with full-width, wrap-height ones and a 3-pixel gap
            // above each card.
            layoutParams.setMargins(0,3,0,0);
            view.setLayoutParams(layoutParams);
            return new LineItemHolder(view);
        }

        @Override
        public void onBindViewHolder(LineItemHolder holder, int position) {
            // Checked state lives in the model, not in the recycled view, so it is restored on
            // each bind. Without this, a reused holder would keep the previous row's tick.
            holder.checkbox.setChecked(modelList.get(position).getIsChecked());
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Removals run first, then additions, then moves, so each step works on the indices the
         * previous one left. Example: shown [A,B,C], target [C,A]. B is removed, giving [A,C];
         * nothing is added; then A moves from 0 to 1, giving [C,A].
         */
        public void animateTo(List<LineItemModel> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<LineItemModel> newModels) {
            // Walks backwards, so removing index i never shifts an index still to be visited.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final LineItemModel model = modelList.get(i);
                // LineItemModel does not override equals, so contains matches by identity. This
                // works because filter returns the same instances the adapter holds.
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<LineItemModel> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final LineItemModel model = newModels.get(i);
                // Inserts at the model's index in the target list. The moves pass afterwards
                // corrects any order that insertion leaves.
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<LineItemModel> newModels) {
            // Goes from the last target slot down and moves each model that is present but out of
            // place to its target index.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final LineItemModel model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                // Skips a model that is absent or already at its target index.
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final LineItemModel model = modelList.remove(position);
            // Notifies after the list has changed, so RecyclerView sees a count one lower.
            notifyItemRemoved(position);
        }

        public void addItem(int position, LineItemModel model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final LineItemModel model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            // One notifyItemMoved after the remove-and-insert, so the row animates to its new
            // place instead of vanishing and reappearing.
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * position refers to this adapter's list, not to the activity's modelList.
         */
        public int getLineItemID(int position) {
            return modelList.get(position).getId();
        }

        class LineItemHolder extends RecyclerView.ViewHolder {

            private TextView nameText, referenceText, quantityText, priceText, amountText;
            CheckBox checkbox;

            private LineItemHolder(View itemView) {
                super(itemView);

                nameText = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail01);
                referenceText = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail02);
                quantityText = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail03);
                priceText = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail04);
                amountText = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail05);
                checkbox = (CheckBox) itemView.findViewById(R.id.lineItemDetailCheckBox);

                // Writes into the shared model at the holder's current position, then rebuilds the
                // menu so edit and delete follow the new checked count.
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        (modelList.get(getAdapterPosition())).isChecked = isChecked;
                        invalidateOptionsMenu();
                    }
                });
            }

            /**
             * Tv1 to Tv5 map, in order, to customer name, reference, quantity, price and amount.
             */
            private void bindData(LineItemModel model) {
                nameText.setText(model.getTv1());
                referenceText.setText(model.getTv2());
                quantityText.setText(model.getTv3());
                priceText.setText(model.getTv4());
                amountText.setText(model.getTv5());
            }
        }
    }

    /**
     * Row data. Only isChecked changes after construction, and identity serves as equality in the
     * adapter's contains and indexOf.
     */
    private class LineItemModel {
        private int id;
        private String customerName;
        private String reference;
        private String quantity;
        private String price;
        private String amount;
        /**
         * Starts false, so the unboxing in multiSelect and onBindViewHolder always has a value.
         */
        private Boolean isChecked = false;

        LineItemModel(int id, String customerName, String reference, String quantity, String price, String amount) {
            this.id = id;
            this.customerName = customerName;
            this.reference = reference;
            this.quantity = quantity;
            this.price = price;
            this.amount = amount;
        }

        public int getId() {
            return id;
        }

        public Boolean getIsChecked() {
            return isChecked;
        }

        public String getTv1() {
            return customerName;
        }

        public String getTv2() {
            return reference;
        }

        public String getTv3() {
            return quantity;
        }

        public String getTv4() {
            return price;
        }

        public String getTv5() {
            return amount;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_lineitem, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_lineitem_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Text changes in the search box are sent to onQueryTextChange on this activity.
        searchView.setOnQueryTextListener(this);
        return true;
    }

    /**
     * Enabled state and icon alpha (255 full, 130 dimmed) follow the checked count. None disables
     * both, one enables both, and two or more enable only delete. Example: with three rows
     * checked, edit is disabled at 130 and delete is enabled at 255.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem edit = menu.findItem(R.id.menu_lineitem_edit);
        MenuItem delete = menu.findItem(R.id.menu_lineitem_delete);

        int count = multiSelect().size();

        if (isStopping) {
            edit.setEnabled(true);
            delete.setEnabled(true);
            edit.getIcon().setAlpha(255);
            delete.getIcon().setAlpha(255);
            // One-shot: the next prepare goes back to following the count.
            isStopping = false;

        } else if (count == 0) {
            edit.setEnabled(false);
            delete.setEnabled(false);
            edit.getIcon().setAlpha(130);
            delete.getIcon().setAlpha(130);

        } else if (count == 1) {
            edit.setEnabled(true);
            delete.setEnabled(true);
            edit.getIcon().setAlpha(255);
            delete.getIcon().setAlpha(255);

        } else {
            edit.setEnabled(false);
            delete.setEnabled(true);
            edit.getIcon().setAlpha(130);
            delete.getIcon().setAlpha(255);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Edit is normally enabled only with exactly one row checked, so get(0) is that row's id.
        // After a stop it may be enabled with nothing checked, which does nothing.
        if (id == R.id.menu_lineitem_edit) {

            List<Integer> checked = multiSelect();
            if (checked.isEmpty()) {
                return true;
            }
            // multiSelect() already returns the ids of the checked items
            int editID = checked.get(0);

            // Starts LineItemViewActivity with the id under LineItemDetailActivity's key.
            Intent intent = new Intent(this, LineItemViewActivity.class);
            intent.putExtra(LineItemDetailActivity.LINEITEM_ID, editID);
            startActivity(intent);

            return true;

        } else if (id == R.id.menu_lineitem_delete) {

            List<Integer> checked = multiSelect();
            String selectedPositions = "";
            // With ids 2 and 5 checked, the log shows "2, 5, ". No row is removed.
            for (int value : checked) {
                selectedPositions += Integer.valueOf(value) + ", ";
            }
            Log.d("LineItemActivity", "Selected choices: " + selectedPositions);
            return true;

        } else if (id == android.R.id.home) {
            // Home closes this screen, and the call still falls through to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling. Filtering already
        // happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full modelList, not the adapter's list, so deleting characters restores
        // rows.
        final List<LineItemModel> filteredModelList = filter(modelList, newText);
        rAdapter.animateTo(filteredModelList);
        // Scrolls to the top so the first match is in view.
        rView.scrollToPosition(0);
        return true;
    }

    /**
     * Case-insensitive substring match on customer name, and an empty query keeps every model.
     * "customer 1" matches both Customer 1 and Customer 10.
     */
    private List<LineItemModel> filter(List<LineItemModel> models, String query) {
        query = query.toLowerCase();

        final List<LineItemModel> filteredModelList = new ArrayList<>();
        for (LineItemModel model : models) {
            final String text = model.getTv1().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Collects the ids of checked models in the adapter's current list, in on-screen order.
     * Checked rows hidden by the filter are therefore not counted.
     */
    private List<Integer> multiSelect() {
        List<Integer> checked = new ArrayList<>();
        for (LineItemModel model : rAdapter.modelList) {
            if (model.getIsChecked()) {
                checked.add(model.getId());
            }
        }
        return checked;
    }
}
