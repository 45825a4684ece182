/*
 * Shows the locally stored invoices in a swipeable RecyclerView and narrows them by a
 * payment-status spinner, a workflow spinner and a customer-name search. Each row's swipe options
 * change the invoice status, email the invoice to its customer, or open the payment screen.
 * Tapping a row opens the invoice detail once the customer record exists locally. The activity and
 * its inner adapter share modelList, the empty-state TextView and the two current filter values
 * (wrkflow, status). Any spinner change and each resume call refreshData, which rebuilds the list
 * for the current filter pair and pushes it into the adapter.
 */
package com.ralmevex.android.ui.invoice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.InvoiceAPI.InvoiceComplaintRepository;
import com.ralmevex.android.InvoiceAPI.InvoicePaymentRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceService;
import com.ralmevex.android.InvoiceAPI.InvoiceServiceImpl;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.LogoutReceiver;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.mobile.R;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the SearchView query listener so each keystroke in the toolbar search re-filters the
 * visible rows by customer name.
 */
public class InvoiceActivity extends AbstractActivity implements SearchView.OnQueryTextListener {

    public static final String TAG = InvoiceActivity.class.getSimpleName();
    public static final String INVOICE_ID = "InvoiceID";
    /**
     * Rows for the current filter; refreshData replaces this reference, so it is not always the
     * same object the adapter holds.
     */
    private List<Invoice> modelList;
    private RecyclerView rView;
    TextView noDataText;
    private InvoiceListAdapter rAdapter;
    /**
     * Payment-status spinner labels; index 0 seeds status before any selection event arrives.
     */
    List<String> filterPaymentList;
    private Spinner filterPayment, filterWorkFlow;
    private InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository.getInstance();
    /**
     * Rebuilt from scratch on every getWorkflowFilterItems call.
     */
    private List<Invoice> wrkFlowList;
    /**
     * Static so the static getConvertedInvoiceAmount can prefix it; onCreate sets it from the
     * logged-in user.
     */
    static String currency;
    private LogoutReceiver logoutReceiver;
    private RelativeLayout filterLayout;
    private InvoiceService invoiceService = InvoiceServiceImpl.getInstance();
    /**
     * Status chosen in the update dialog; reset to null each time the dialog opens, so Save does
     * nothing until a choice is made.
     */
    private String selectedStatus;
    private static UserService userService = UserServiceImpl.getInstance();
    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    /**
     * Workflow spinner labels, with "All" always first and then every workflow name from each
     * group.
     */
    List<String> workflowEntities;
    /**
     * Current workflow and payment filter values passed to refreshData; wrkflow stays null until
     * the workflow spinner first reports a selection.
     */
    String wrkflow, status;
    Context context;

    protected SessionManager session;
    SearchView searchView;
    /**
     * Decides whether onPrepareOptionsPanel shows the advanced-search item.
     */
    boolean searchClicked = false;

    NavigationDrawer nDrawer;
    RecyclerTouchListener onTouchListener;

    /**
     * Registers the logout receiver first, so a logout broadcast reaches this screen for its whole
     * life; onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fieldez.android.ACTION_LOGOUT");
        logoutReceiver = new LogoutReceiver(this);
        registerReceiver(logoutReceiver, filter);
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        setContentView(R.layout.activity_invoice);
        context = this;
        Toolbar toolbar = addSupportToolbar(this, "Invoice List",false, true);

        modelList = new ArrayList<>();
        // Loads every stored invoice; this list becomes the adapter's initial data.
        modelList = invoiceRepository.getAllInvoice();
        noDataText = (TextView) findViewById(R.id.noDataMessage);
        filterPayment = (Spinner) findViewById(R.id.sp_filter_payment);
        filterWorkFlow = (Spinner) findViewById(R.id.sp_filter_wrk);

        // Requires a logged-in user; its currency is shared through the static field.
        currency = userService.getLoggedInUser().getCurrency();

        filterPaymentList = InvoiceUtil.getPaymentFilter();
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter_layout);

        nDrawer = new NavigationDrawer(this, toolbar);

        rView = (RecyclerView) findViewById(R.id.invoiceRecyclerView);
        rView.setLayoutManager(new LinearLayoutManager(this));
        rAdapter = new InvoiceListAdapter(this, modelList);
        rView.setAdapter(rAdapter);

        // Rows swipe from invoiceRowLayout to reveal invoiceRowOptionsLayout, which holds the
        // three option views registered below.
        onTouchListener = new RecyclerTouchListener(this, rView);
        onTouchListener.setSwipeable(
                R.id.invoiceRowLayout,
                R.id.invoiceRowOptionsLayout,
                new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewId, int position) {
                        // Option 1 changes the status, option 2 emails the customer, option 3
                        // opens the payment screen for that invoice.
                        if (viewId == R.id.option1) {
                            Log.e("JDOE", "Blue " + position);
                            // The row's current status is passed so the dialog opens with it
                            // preselected.
                            updatePayment(position, rAdapter.getInvoiceStatus(position));
                        } else if (viewId == R.id.option2) {
                            sendMailToCustomer(position);
                            Log.d("JDOE", "Green " + position);
                        } else if (viewId == R.id.option3) {
                            // The payment screen gets both the server id and the invoice number of
                            // the swiped row.
                            Intent i = new Intent(InvoiceActivity.this,UpdatePaymentActivity.class);
                            i.putExtra("com.fieldez.android.invoiceServerId",rAdapter.getInvoiceServerId
                                    (position));
                            i.putExtra("com.fieldez.android.invoiceNumber",rAdapter.getInvoiceNumber
                                    (position));
                            startActivity(i);
                            Log.d("JDOE", "Purple " + position);
                        }
                    }
                }).setSwipeOptionViews
                (
                        R.id.option1,
                        R.id.option2,
                        R.id.option3
                ).setClickable
                (
                        new RecyclerTouchListener.OnRowClickListener()
                        {

                            @Override public void onIndependentViewClicked(int index, int viewId)
                            {
                            }

                            @Override public void onRowClicked(int index)
                            {
                                // A null customer means the customer record is not stored locally
                                // yet, so the detail screen is not opened and a toast asks the
                                // user to wait.
                                Customer customer = CustomerRepository.getInstance().getById(rAdapter
                                        .getItemAt
                                        (index).getCustomerId());
                                if (customer != null) {
                                    Intent intent = new Intent(getApplicationContext(),
                                            InvoiceDetailActivity.class);
                                    // The detail screen gets the local row id, not the server id.
                                    intent.putExtra("RowId", rAdapter
                                            .getItemAt(index).getId());
                                    startActivity(intent);
                                }
                                else {
                                    Toast.makeText(context,"Customer Download is in progress..Please " +
                                            "wait " +
                                            "some time",Toast
                                            .LENGTH_SHORT).show();
                                }
                            }

                        }
                );

        rView.addOnItemTouchListener(onTouchListener);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, filterPaymentList);
        filterPayment.setAdapter(arrayAdapter);
        filterPayment.setSelection(0);
        // Seeds the payment filter before the listener fires so refreshData never receives a null
        // status.
        status = filterPaymentList.get(0);

        filterPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner index maps straight into filterPaymentList, so the adapter and list must
                // keep the same order.
                status = filterPaymentList.get(i);
                TextView tv = (TextView) filterPayment.getSelectedView();
                if (tv != null) {
                    // Recolours the closed spinner's label; getSelectedView can be null before
                    // layout, hence the check.
                    tv.setTextColor(ContextCompat.getColor(
                            context, R.color.text_darkgray));
                }
                // refreshData calls equalsIgnoreCase on both arguments, so it needs wrkflow to be
                // set by now.
                refreshData(wrkflow, status);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        filterWorkFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is "All"; other indices map to workflow names in the order they were
                // added below.
                wrkflow = workflowEntities.get(i);
                TextView tv = (TextView) filterWorkFlow.getSelectedView();
                if (tv != null) {
                    tv.setTextColor(ContextCompat.getColor(
                            context, R.color.text_darkgray));
                }

                refreshData(wrkflow, status);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        if (filterWorkFlow != null) {
            // Collects workflow group names, then for each group adds its workflow names (expense
            // workflows excluded) after the "All" entry.
            List<String> entityNames = workflowRepository.getAllWorkflowGroup();
            Log.e(TAG,"--"+entityNames);
            workflowEntities = new ArrayList<>();
            workflowEntities.add("All");
            for (String name : entityNames) {
                List<ComplaintWorkflow> wrkFlowEntities = workflowRepository
                        .getAllWorkflowByEntityNameExceptExpense(name);
                // Groups that return null or no workflows add nothing.
                if (wrkFlowEntities != null && wrkFlowEntities.size() > 0) {
                    for (ComplaintWorkflow wrkFlows : wrkFlowEntities) {
                        workflowEntities.add(wrkFlows.getName());
                    }
                }
            }
            // Always true because "All" was added above; setting selection 0 triggers the listener
            // that sets wrkflow.
            if (workflowEntities.size() > 0) {
                ArrayAdapter<String> wrkFlowAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item, workflowEntities);
                filterWorkFlow.setAdapter(wrkFlowAdapter);
                filterWorkFlow.setSelection(0);
            }
        }

    }

    /**
     * Returns invoices linked through a complaint record to the given workflow name, each fetched
     * again from the invoice service by server id. An invoice matched by two complaints is added
     * twice. When no complaint matches, the result is empty and the adapter's empty-state view is
     * refreshed once per stored invoice.
     */
    private List<Invoice> getWorkflowFilterItems(String wrkaction) {
        wrkFlowList = new ArrayList<>();
        wrkFlowList.clear();
        List<InvoiceComplaint> invoices = invoiceComplaintRepository.getStatusByInvoices(wrkaction);
        List<Invoice> invoiceList = invoiceRepository.getAllInvoice();
        for (Invoice invoice : invoiceList) {
            if (invoices.size() > 0) {
                for (InvoiceComplaint invoiceComplaint : invoices) {
                    // Matches on the invoice's server id, not its local row id.
                    if (invoice.getServerId() == invoiceComplaint.getInvoiceId()) {
                        Invoice invoice_item = invoiceService.getServiceById(invoice.getServerId());
                        wrkFlowList.add(invoice_item);
                    }
                }

            } else {
                rAdapter.notifyDataSetChanged();
                rAdapter.invalidateEmptyRow();
            }
        }
        return (wrkFlowList.size() > 0) ? wrkFlowList : wrkFlowList;
    }

    /**
     * Asks for confirmation, then sends the invoice at this row to its customer by email through
     * the invoice service.
     */
    private void sendMailToCustomer(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceActivity.this);
        builder.setTitle("Alert");
        builder.setMessage(getResources().getString(R.string.sendtoCustomer));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                                int which) {
                dialog.dismiss();
                // Looks up the customer by the row's customer id; the log line prints null when
                // the customer is not stored yet.
                Customer customer = CustomerRepository.getInstance().getById
                        (rAdapter.getInvoiceCustomerId(position));
                Log.e("Customer-Id","--EmailId--"+rAdapter.getInvoiceCustomerId(position)
                +"---"+(customer != null ? customer.getCustomerEmail() : null));
                // Sending needs both a stored customer and a non-empty email; otherwise the user
                // sees the empty-email message instead.
                if(customer!=null && !customer.getCustomerEmail().isEmpty()){
                    // Reloads the invoice by the row's server id and sends using that stored
                    // server id.
                    Invoice invoice = invoiceRepository.getInvByServerId(rAdapter.getInvoiceServerId(position));
                    int invoiceId = invoice.getServerId();
                    invoiceService.sendToCustomer(invoiceId);
                    Log.e(TAG,"--EmailId--"+invoiceId);
                }
                else{
                    Log.e(TAG,"--EmailId-Empty-");
                    additionalDialogue();
                }

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Single-button dialog telling the user the customer has no email address.
     */
    private void additionalDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceActivity.this);
        builder.setMessage(getResources().getString(R.string.emptyemailmsg));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void onBackPressed() {
        // The first Back press closes an open navigation drawer; only when it is already closed
        // does Back leave the activity.
        if (!nDrawer.closeDrawerIfOpen()) {
            super.onBackPressed();
        }

    }


    /**
     * The advanced-search item is shown and enabled only while searchClicked is true.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_invoice_advsearch);
        if(searchClicked) {
            menuItem.setVisible(true);
            menuItem.setEnabled(true);
        } else {
            menuItem.setVisible(false);
            menuItem.setEnabled(false);
        }
        return true;
    }


    /**
     * Wires the toolbar search: expanding it disables both filter spinners and hides the filter
     * row and the add item; collapsing restores them.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.invoicelist_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_invoice_search);
        this.searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        this.searchView.setOnQueryTextListener(this);
        // Returning true from both callbacks lets the search view actually expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                InvoiceActivity.this.viewsMode(false);
                InvoiceActivity.this.onSearchClicked(menu, true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                InvoiceActivity.this.viewsMode(true);
                InvoiceActivity.this.onSearchClicked(menu, false);
                return true;
            }
        });
        return true;
    }

    /**
     * Enables advanced search and hides the add item while searching, and the reverse when search
     * closes.
     */
    private void onSearchClicked(Menu menu, boolean showSearch) {
        MenuItem advSearchMenuItem = menu.findItem(R.id.menu_invoice_advsearch);
        MenuItem addMenuItem = menu.findItem(R.id.menu_invoice_add);
        advSearchMenuItem.setEnabled(showSearch);
        // Need to show/ hide the 'Add New' menu when search menu active
        addMenuItem.setVisible(!showSearch);
        addMenuItem.setEnabled(!showSearch);
        if(showSearch) {
            // Hide the filter options once search mode is active
            filterLayout.setVisibility(View.GONE);
        } else {
            // Show the filter options again once search mode is in-active
            filterLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The add item opens a one-entry popup rather than starting creation directly.
        if (menuItem.getItemId() == R.id.menu_invoice_add) {
            // The action view shares the menu item's id, so the popup anchors to the toolbar
            // button.
            final View menuItemView = findViewById(R.id.menu_invoice_add); // SAME ID AS MENU ID
            PopupMenu popupMenu = new PopupMenu(this, menuItemView);
            popupMenu.getMenu().add(Menu.FIRST, 1, Menu.NONE, "Add Invoice")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener
                            () {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent = new Intent(getApplicationContext(),
                                    CreateInvoiceActivity.class);
                            // SINGLE_TOP reuses a create screen already on top of the stack
                            // instead of stacking a second one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            return true;
                        }
                    });
            popupMenu.show();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Shows a single-choice status dialog and, on Save, writes the chosen status to the stored
     * invoice, marks it dirty and re-shows the list.
     */
    private void updatePayment(final int position, String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceActivity.this);
        builder.setTitle("Choose Invoice Status");
        selectedStatus = null;
        Log.e(TAG, "--UpdateStatus--" + status + "---" + InvoiceUtil.getStatusNumber(status));
        // Dialog indices 0 to 4 map to the five statuses in the click handler below;
        // getStatusNumber(status) picks the initially checked item.
        builder.setSingleChoiceItems(new String[]{"Paid", "Unpaid", "Partially Paid", "Cancelled", "Bad Debt"},
                InvoiceUtil.getStatusNumber(status), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Tapping an item only records the choice; nothing is saved until the
                        // positive button.
                        if (which == 0) {
                            selectedStatus = InvoiceUtil.InvoiceStatus.PAID.getStatus();
                        } else if (which == 1) {
                            selectedStatus = InvoiceUtil.InvoiceStatus.UNPAID.getStatus();
                        } else if (which == 2) {
                            selectedStatus = InvoiceUtil.InvoiceStatus.PARTIALLYPAID.getStatus();
                        } else if (which == 3) {
                            selectedStatus = InvoiceUtil.InvoiceStatus.CANCELLED.getStatus();
                        } else if (which == 4) {
                            selectedStatus = InvoiceUtil.InvoiceStatus.BADDEBT.getStatus();
                        }
                    }
                });
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
                // With no tap since opening, selectedStatus is null and Save leaves the invoice
                // unchanged.
                if (selectedStatus != null) {
                    // Reloads the invoice by the row's invoice number, so the repository copy is
                    // what gets updated.
                    Invoice invoice = invoiceRepository.getInvoiceNumber(rAdapter.getInvoiceNumber
                                    (position)
                    );
                    if (invoice != null) {
                        invoice.setInvoice_status(selectedStatus);
                        // Dirty marks the local change for a later upload.
                        invoice.setDirty(true);
                        invoiceRepository.update(invoice);
                        // Removes an entry equal to the reloaded invoice and appends the updated
                        // one at the end of the list.
                        modelList.remove(invoice);
                        modelList.add(invoice);
                        rAdapter.changeAdapterData(modelList);
                        rAdapter.notifyDataSetChanged();
                        Log.e(TAG, "--UpdateStatus--" + modelList.get(position).getInvoice_status
                                ());
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Binds invoices to rows and applies filter results either in place with animations or by full
     * replacement; it also toggles the activity's empty-state text.
     */
    public class InvoiceListAdapter
            extends RecyclerView.Adapter<InvoiceListAdapter.InvoiceListHolder> {

        private final LayoutInflater inflater;
        /**
         * At construction this is the same list object the activity passes in.
         */
        List<Invoice> modelList;

        /**
         * Sets the empty-state text right away so an empty first load shows "No Invoices".
         */
        private InvoiceListAdapter(Context context, List<Invoice> modelList) {
            inflater = LayoutInflater.from(context);
            this.modelList = modelList;
            invalidateEmptyRow();
        }

        /**
         * Copies entries into the list the adapter already holds rather than swapping the
         * reference; null input leaves it empty.
         */
        public void changeAdapterData(List<Invoice> modelLists) {
            modelList.clear();
            if(modelLists != null) {
                modelList.addAll(modelLists);
            }
            notifyDataSetChanged();
            invalidateEmptyRow();

        }

        /**
         * Shows "No Invoices" when the held list is empty and hides it otherwise.
         */
        public void invalidateEmptyRow() {
            if (modelList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Invoices ");
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }

        @Override
        public InvoiceListHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.invoice_list_row, parent, false);
            return new InvoiceListHolder(view);
        }

        @Override
        public void onBindViewHolder(
                InvoiceListHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        public Invoice getItemAt(final int position) {
            return modelList.get(position);
        }

        /**
         * Turns the held list into the target list in three passes so RecyclerView can animate
         * removes, inserts and moves. Example: held [A,B,C], target [C,A] removes B, adds nothing,
         * then moves C from index 1 to 0.
         */
        public void animateTo(List<Invoice> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        /**
         * Walks backwards so removing index i does not shift the indices still to visit.
         */
        private void applyAndAnimateRemovals(List<Invoice> newModels) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final Invoice model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        /**
         * Inserts each missing model at its index in the target list, so after removals the order
         * already lines up up to that point.
         */
        private void applyAndAnimateAdditions(List<Invoice> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Invoice model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Walks the target from the end, moving any model whose current index differs from its
         * target index.
         */
        private void applyAndAnimateMovedItems(List<Invoice> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Invoice model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        /**
         * Each mutator changes the list and sends the matching fine-grained notification, which
         * keeps item animations in sync.
         */
        public void removeItem(int position) {
            final Invoice model = modelList.remove(position);
            notifyItemRemoved(position);

        }

        public void addItem(int position, Invoice model) {
            modelList.add(position, model);
            notifyItemInserted(position);

        }

        public void moveItem(int fromPosition, int toPosition) {
            final Invoice model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(
                    fromPosition,
                    toPosition
            );
        }

        /**
         * The row accessors read from the adapter's held list, so positions refer to what is on
         * screen, filtered or not.
         */
        public String getInvoiceStatus(int position) {
            return modelList.get(position).getInvoice_status();
        }

        public String getInvoiceNumber(int position) {
            return modelList.get(position).getInvoice_number();
        }

        public int getInvoiceServerId(int position) {
            return modelList.get(position).getServerId();
        }

        public String getInvoiceEmailId(int position) {
            return modelList.get(position).getEmailId();
        }

        public int getInvoiceCustomerId(int position) {
            return modelList.get(position).getCustomerId();
        }

        /**
         * Caches the five text views of one row so binding needs no view lookups.
         */
        class InvoiceListHolder extends RecyclerView.ViewHolder {
            private TextView tvInvoiceNumber;
            private TextView tvInvDate;
            private TextView tvInvCustomerName;
            private TextView tvInvBalAmount;
            private TextView tvInvoiceStatus;

            private InvoiceListHolder(View itemView) {
                super(itemView);
                tvInvoiceNumber = (TextView) itemView.findViewById(R.id.invoiceText01);
                tvInvCustomerName = (TextView) itemView.findViewById(R.id.invoiceText02);
                tvInvDate = (TextView) itemView.findViewById(R.id.invoiceText03);
                tvInvBalAmount = (TextView) itemView.findViewById(R.id.invoiceText04);
                tvInvoiceStatus = (TextView) itemView.findViewById(R.id.invoiceText05);
            }

            /**
             * Shows number, customer name and formatted date, the balance computed from payments,
             * and the status, with unpaid shown when it is empty.
             */
            private void bindData(Invoice invoice) {
                tvInvoiceNumber.setText(invoice.getInvoice_number());
                tvInvCustomerName.setText(invoice.getCustomer_name());
                tvInvDate.setText(getConvertedInvDate((InvoiceUtil.getMMMddyyyy(invoice.getInvoice_date
                        ()))));
                // A non-null stored balance only decides whether a balance is shown; the shown
                // value is recomputed from the payments.
                if (invoice.getBalance()
                        != null) {
                    double invoiceAmount = invoice.getTotal_amount();
                    double paidAmount = 0;
                    List<InvoicePayment> invoicePaymentList = InvoicePaymentRepository.getInstance()
                            .getPaymentDetailsByInvoiceNumber(invoice.getInvoice_number());
                    if(invoicePaymentList != null && invoicePaymentList.size() > 0) {
                        for(InvoicePayment invoicePayment : invoicePaymentList) {
                            paidAmount += invoicePayment.getAmount();
                        }
                    }
                    // Balance is total minus the sum of recorded payments: total 100 with payments
                    // 30 and 20 gives 50.
                    String balanceAmount = InvoiceUtil.getConvertedDouble(invoiceAmount - paidAmount);
                    tvInvBalAmount.setText(balanceAmount);
                } else {
                    tvInvBalAmount.setText("");
                }
                // An empty status string is displayed as the unpaid label.
                if (invoice.getInvoice_status().isEmpty()) {
                    tvInvoiceStatus.setText(context.getResources()
                            .getString(R.string.invoice_unpaid));
                } else {
                    tvInvoiceStatus.setText(invoice.getInvoice_status());
                }
            }
        }
    }

    /**
     * Formats with two fixed decimals and prefixes the user's currency: 12.5 becomes currency plus
     * "12.50", and 0.5 becomes currency plus ".50" because "#" drops a zero integer part.
     */
    public static String getConvertedInvoiceAmount(Double number) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String converted = decimalFormat.format(number);
        return currency + converted;
    }

    /**
     * Prefixes the already formatted date with a fixed label.
     */
    public String getConvertedInvDate(String number) {
        return "Invoice Date:" + number;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters modelList, not the adapter's list, so deleting characters brings rows back; the
     * empty state is rechecked after the animated update.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (this.modelList != null) {
            final List<Invoice> filteredModelList = filter(this.modelList, newText);
            this.rAdapter.animateTo(filteredModelList);
            this.rView.scrollToPosition(0);
            rAdapter.invalidateEmptyRow();
        }
        return true;
    }

    /**
     * Case-insensitive substring match on customer name; an empty query keeps every invoice.
     */
    private List<Invoice> filter(List<Invoice> models, String query) {
        query = query.toLowerCase();

        final List<Invoice> filteredModelList = new ArrayList<>();
        for (final Invoice model : models) {
            final String text = model.getCustomer_name().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;

    }


    /**
     * Re-registers the logout receiver only when none is held, so onCreate's registration is not
     * doubled.
     */
    @Override
    protected void onResume() {
        if(logoutReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fieldez.android.ACTION_LOGOUT");
            logoutReceiver = new LogoutReceiver(this);
            registerReceiver(logoutReceiver, filter);
        }
        // Refreshes only after both filters are known, skipping the first resume before the
        // workflow spinner has reported; the one-second delay postpones the reload after returning
        // from another screen.
        if(wrkflow!=null && status!=null){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG,"--resume--"+wrkflow+"--"+status);
                    refreshData(wrkflow,status);
                }
            },1000);
        }

        super.onResume();
    }
    /**
     * Unregisters the logout receiver and clears the field so a later onResume would register a
     * fresh one.
     */
    @Override
    protected void onDestroy() {
        if(logoutReceiver!=null) {
            unregisterReceiver(logoutReceiver);
            logoutReceiver = null;
        }
        super.onDestroy();
    }
    /**
     * Rebuilds the list for a workflow and payment filter pair, where "All" (any case) means no
     * filter on that side. Both arguments must be non-null.
     */
    private void refreshData(final String wrkflowSpinner, final String
            paymentStatusSpinner) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The whole reload is posted back to the UI thread, so repository reads and
                // adapter updates happen there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both "All": show every stored invoice.
                        if (wrkflowSpinner.equalsIgnoreCase("All")
                                && paymentStatusSpinner.equalsIgnoreCase("All")) {
                            Log.e("Inv-sel-Spinner","--"+wrkflowSpinner+"---"+paymentStatusSpinner);
                            modelList = invoiceRepository.getAllInvoice();
                            if (modelList != null) {
                                rAdapter.changeAdapterData(modelList);
                            } else {
                                rAdapter.invalidateEmptyRow();
                            }

                        } else if((wrkflowSpinner.equalsIgnoreCase("All") && !paymentStatusSpinner
                                .equalsIgnoreCase("All")) || (!wrkflowSpinner.equalsIgnoreCase("All") &&
                                paymentStatusSpinner.equalsIgnoreCase("All"))) {
                            // Exactly one side is filtered: a payment status is queried directly
                            // from the repository, and otherwise the workflow lookup is used.
                            if(!paymentStatusSpinner.equalsIgnoreCase("All")) {
                                modelList = invoiceRepository.getStatusByInvoices(paymentStatusSpinner);
                                if (modelList != null) {
                                    rAdapter.changeAdapterData(modelList);
                                } else {
                                    rAdapter.invalidateEmptyRow();
                                }
                            } else {
                                modelList = getWorkflowFilterItems(wrkflowSpinner);
                                if (modelList != null && modelList.size() > 0) {
                                    rAdapter.changeAdapterData(modelList);
                                } else {
                                    rAdapter.changeAdapterData(modelList);
                                    rAdapter.invalidateEmptyRow();
                                }
                            }
                            Log.e("Inv-sel-Spinner-2","--"+wrkflowSpinner+"---"+paymentStatusSpinner);
                        } else {
                            Log.e("Inv-sel-Spinner-3","--"+wrkflowSpinner+"---"+paymentStatusSpinner);
                            // Both filtered: take the invoices linked to the workflow, then keep
                            // those whose status equals the chosen status, ignoring case. Example:
                            // workflow W with statuses [Paid, Unpaid] and filter "paid" keeps the
                            // Paid one.
                            modelList = getWorkflowFilterItems(wrkflowSpinner);
                                if (modelList != null && modelList.size() > 0) {
                                    rAdapter.changeAdapterData(workflowFilter(modelList, paymentStatusSpinner));
                                } else {
                                    rAdapter.changeAdapterData(modelList);
                                    rAdapter.invalidateEmptyRow();
                                }
                            }
                    }
                });
            }
        }).start();

    }
    /**
     * Keeps models whose status equals the query, ignoring case; it returns null when the input
     * list is empty.
     */
    private List<Invoice> workflowFilter(List<Invoice> models, String query) {
        query = query.toLowerCase();
        final List<Invoice> filteredModelList = new ArrayList<>();
        if (models.size()>0 && models!=null){
        for (final Invoice model : models) {
            final String text = model.getInvoice_status().toLowerCase();
            if (text.equalsIgnoreCase(query)) {
                filteredModelList.add(model);
            }
        }}else{
            return null;
        }
        return filteredModelList;
    }

    /**
     * Builds a string of the given length by drawing each character uniformly, with repeats, from
     * characters; length 0 yields an empty string and empty characters makes nextInt throw.
     */
    public static String generateString(Random rng, String characters, int length)
    {
        char[] text = new char[length];
        for (int i = 0; i < length; i++)
        {
            text[i] = characters.charAt(rng.nextInt(characters.length()));
        }
        return new String(text);
    }

    /**
     * Disables both filter spinners while search is open and re-enables them when it closes.
     */
    private void viewsMode(boolean isEnabled) {
        filterPayment.setEnabled(isEnabled);
        filterWorkFlow.setEnabled(isEnabled);
    }



}
