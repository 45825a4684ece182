/*
 * Builds a new invoice for a customer and a job record passed in as intent extras, with line
 * items, invoice and due dates, remarks and a discount given as an amount or a percentage, then
 * persists the invoice, its items and the job link through repositories. The screen is one
 * RecyclerView of fixed cards: order details, customer, collapsible totals, one row per line item,
 * and a final discount card. Totals sit in static fields, items in a static list, and dates and
 * remarks in ApplicationContext, so they survive frequent recreate() calls. Each rebuild
 * recomputes totals in the holder constructors.
 */
package com.ralmevex.android.ui.invoice;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.InvoiceAPI.InvoiceComplaintRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CreateInvoiceActivity extends AbstractActivity {

    private static final String TAG = "CreateInvoiceActivity";

    /**
     * Becomes true once extras supply a customer. It decides the add menu item's visibility, the
     * adapter's row count (1 versus items plus 4) and the search button's label.
     */
    boolean customerSearched;
    /**
     * Key passed to CustomerRepository.getById in getCustomerData. It is read from the "Customer
     * ID" extra, so it is 0 when that extra is absent.
     */
    int customerId;
    /**
     * Taken from the "Invoice" extra. The save path fills and persists it, and calculateAmount and
     * the final card write into it, so all those paths need it non-null.
     */
    private Invoice invoice;
    MenuItem add;
    /**
     * Working list of line items for the invoice being built. Being public and static, it outlives
     * each recreate() and any class can reach it. Every subtotal here is summed from its
     * getTotal_amount values, and it is cleared only on save or on confirmed exit.
     */
    public static ArrayList<InvoiceItem> localInvoiceItem = new ArrayList<InvoiceItem>();
    private InvoiceComplaint invoiceComplaint;
    private User user;
    /**
     * Text of the invoice date field in dd-MMM-yyyy form; save passes it through
     * InvoiceUtil.getDateformat.
     */
    String invoiceDate;
    /**
     * Stays null until a due date is picked or restored from ApplicationContext; save refuses to
     * run while it is null.
     */
    String dueDate;
    /**
     * Static, like the four fields below, so the values survive recreate() and carry into the next
     * opening of this screen unless save or exit resets them. subTotal is the sum of the item
     * totals.
     */
    private static Double subTotal=(double)0;
    /**
     * Discount as an amount. In percentage mode it holds the amount that InvoiceUtil.getPerCentage
     * derives from reInitDiscount.
     */
    private static  Double discount =(double)0;
    private static  Double percentageDisc =(double)0;
    /**
     * true means the discount field is read as an amount and false as a percentage; the final card
     * restores this onto its switch each time it is built.
     */
    private static  boolean isSwChecked =true;
    /**
     * Raw percentage entered in percentage mode, and 0 in amount mode. Zero is the marker for "no
     * percentage", so a percentage of 0 behaves like amount mode on the next rebuild. Example:
     * typing 10 with the switch off stores 10 here, while discount holds the converted amount.
     */
    private static  Double reInitDiscount =(double)0;


    /**
     * Singleton repositories. Save persists through the invoice, item and complaint repositories;
     * the customer repository is only read.
     */
    private InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository.getInstance();
    private InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository.getInstance();
    private CreateInvoiceAdapter rAdapter;
    /**
     * Today's date, refreshed on each picker click and used as the dialog's initial selection.
     */
    private int mYear, mMonth, mDay;
    // Follows the static switch state, so a screen rebuilt by recreate() keeps percentage mode.
    private String discountType=isSwChecked ? "Amount" : "%";

    private RecyclerView rView;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createinvoice);

        // Reset explicitly so that a rebuild without extras shows only the order card and hides
        // the add menu item.
        customerSearched = false;
        user = UserServiceImpl.getInstance().getLoggedInUser();
        addSupportToolbar(this, "Create Invoice", true, false);



        // The adapter is attached here only when extras exist; otherwise onResume attaches it and
        // a single row shows.
        rView = (RecyclerView) findViewById(R.id.createInvoiceRecyclerView);
        rAdapter = new CreateInvoiceAdapter(this);
        rView.setLayoutManager(new LinearLayoutManager(this));


        // When present, the extras must hold the customer id, the invoice and the complaint,
        // because getCustomerData dereferences all three.
        if (getIntent().getExtras() != null)
        {

            customerId = getIntent().getExtras().getInt("Customer ID");

            invoice = (Invoice) getIntent().getExtras().getSerializable("Invoice");
            invoiceComplaint = (InvoiceComplaint) getIntent().getExtras().getSerializable("InvoiceComplaint");
            customerSearched = true;
            // The adapter's line item list is still null at this point. onResume sets it before
            // the RecyclerView first asks for a row count.
            rAdapter.setCustomerDetails(getCustomerData());
            rView.setAdapter(rAdapter);
        }


    }

    /**
     * Combines three sources into the customer card: the organisation and contact number come from
     * the stored Customer, the name, address and email from the invoice, and the workflow name and
     * external id from the complaint. A null customer from getById, or a null invoice or
     * complaint, throws NullPointerException.
     */
    private CustomerDetailModel getCustomerData() {

        Customer customer = customerRepository.getById(customerId);

        String orgName;
        String customerName;
        String address;
        String workflow;
        String mobNo;
        String email;
        String callId;

        customerName = invoice.getCustomer_name();
        orgName = customer.getCustomerOrganization();
        address = invoice.getCustomer_address();
        workflow = invoiceComplaint.getWorkflowName();
        mobNo = customer.getCustomerContactNo();
        email = invoice.getEmailId();
        callId = invoiceComplaint.getExternalId();


        return new CustomerDetailModel(orgName, customerName, address, workflow, mobNo, email, callId);
    }



    @Override
    protected void onResume() {

        super.onResume();

        // setDetails must come before setAdapter, because getItemCount and getItemViewType read
        // lineItemList.size(). Refreshing on every resume picks up changes made to the static list
        // while another activity was in front.
        rAdapter.setDetails(getLineItemData());
        rView.setAdapter(rAdapter);
        rAdapter.notifyDataSetChanged();
        // When ApplicationContext.isUpdate is false, the activity is rebuilt. That reruns the
        // holder constructors, where the subtotal, discount and displayed totals are computed. The
        // new instance goes through onResume again and checks the same flag.
        if(!ApplicationContext.isUpdate)
            recreate();


    }

    /**
     * Copies the name, description, quantity and price of each static list entry into display
     * models in list order, so adapter position i + 3 shows entry i. An empty list gives an empty
     * result.
     */
    private List<LineItemModel> getLineItemData() {


        List<LineItemModel> lineItemModels = new ArrayList<>();
        int quantity;
        Double price;
        String invoiceItemDescription;
        String invoiceItem;




        for (int i = 0; i < localInvoiceItem.size(); i++) {

            invoiceItem=localInvoiceItem.get(i).getInvoiceItem();
            invoiceItemDescription=localInvoiceItem.get(i).getInvoiceItemDescription();
            quantity = localInvoiceItem.get(i).getQuantity();
            price = localInvoiceItem.get(i).getPrice();
            lineItemModels.add(new LineItemModel(invoiceItem, invoiceItemDescription, quantity, price));
        }


        return lineItemModels;

    }

    private List<CustomerDetailModel> getData() {
        return null;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.createinvoice_menu, menu);

        return true;


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        add = menu.findItem(R.id.menu_createinvoice_add);
               // Visible only after extras have supplied a customer. super's result is returned
               // either way.
               if (customerSearched)
                   add.setVisible(true);
        else
            add.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final int itemId = item.getItemId();
        boolean b = false;
        // The add action opens a popup anchored to the toolbar item's view. Its single entry flags
        // ApplicationContext as coming from this screen before starting
        // AddInvoiceLineItemActivity.
        if (itemId == R.id.menu_createinvoice_add) {
            final View menuItemView = findViewById(R.id.menu_createinvoice_add);
            PopupMenu popup = new PopupMenu(this, menuItemView);
            popup.getMenu().add(Menu.FIRST, 1, Menu.NONE, "Add Line Item")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            ApplicationContext.setIsFromCreateInvoice(true);
                            Intent intent = new Intent(getApplication(), AddInvoiceLineItemActivity.class);
                            startActivity(intent);
                            return true;
                        }
                    });

            popup.show();
            b =true;

        }
        else if (itemId==R.id.menu_createinvoice_save){

            Log.e(TAG,"---dueDate---"+dueDate+"----"+ApplicationContext.getInvDuedate());
            // Save requires at least one line item, then a due date and an invoice. Each failure
            // shows a Toast and returns false without touching any repository.
            if (localInvoiceItem.size()>0){

            if(dueDate!=null && invoice!=null)
            {

                // Balance and total both use the converted discount amount, while the stored
                // discount field may hold the raw percentage. Paid is set to 0, so the balance
                // equals the total.
                invoice.setBalance(InvoiceUtil.getGrandTotalNew(subTotal,discount, user.getTaxPercentage()));
                invoice.setInvoice_date(InvoiceUtil.getDateformat(invoiceDate));
                invoice.setDueDate(InvoiceUtil.getDateformat(dueDate));
                invoice.setCurrency(user.getCurrency());
                invoice.setInvoice_status("Unpaid");
                invoice.setLedgerType("Invoice Receivable");
                invoice.setPaid_amount(0d);
                invoice.setInvoice_amount(subTotal);
                invoice.setDiscount_type(discountType);
                // In percentage mode reInitDiscount is the entered percentage, so that raw value
                // is stored as the discount, with discountType "%" marking it. In amount mode the
                // amount itself is stored.
                if (reInitDiscount!=0d)
                    invoice.setDiscount(reInitDiscount);
                else
                    invoice.setDiscount(discount);
                invoice.setTotal_amount(InvoiceUtil.getGrandTotalNew(subTotal,discount,user.getTaxPercentage()));
                invoice.setTax_amount(InvoiceUtil.getPercentageNew(subTotal,discount,user.getTaxPercentage()));
                // The invoice number is the logged-in user's prefix followed by six characters
                // drawn from the digit string. Every line item also receives it as its external
                // id.
                String invoiceNUmber = UserServiceImpl.getInstance().getLoggedInUser().getInvoiceNumberPrefix()+ InvoiceActivity.
                        generateString(new Random(), "0123456789", 6);
                invoice.setInvoice_number(invoiceNUmber);
                invoice.setTax_percentage(user.getTaxPercentage());
                invoice.setCreatedDate(new Date());
                invoice.setInvoice_remarks(ApplicationContext.getInvRemarks());
                invoice.setDirty(true);
                invoice.setPosting(true);
                // Integer.parseInt throws NumberFormatException if getRandomNumber returns
                // non-digits or a value beyond int range. This one id becomes the invoice's server
                // id and the invoice id on every item and on the complaint, which links the three
                // records.
                int serverId = Integer.parseInt(InvoiceUtil.getRandomNumber());
                invoice.setServerId(serverId);

                // The invoice is persisted before its items and the complaint, which carry its
                // server id.
                invoiceRepository.persist(invoice);
                for (int i = 0; i <localInvoiceItem.size() ; i++) {


                    // Each entry is copied field by field into a fresh InvoiceItem rather than
                    // persisted directly; the list entries themselves are cleared afterwards.
                    InvoiceItem invoiceItem = new InvoiceItem();
                    invoiceItem.setInvoiceItem(localInvoiceItem.get(i).getInvoiceItem());
                    invoiceItem.setQuantity(localInvoiceItem.get(i).getQuantity());
                    invoiceItem.setPrice(localInvoiceItem.get(i).getPrice());
                    invoiceItem.setTotal_amount(localInvoiceItem.get(i).getTotal_amount());
                    invoiceItem.setInvoiceItemDescription(localInvoiceItem.get(i).getInvoiceItemDescription());
                    invoiceItem.setProductId(localInvoiceItem.get(i).getProductId());
                    invoiceItem.setInvoiceItemId(localInvoiceItem.get(i).getInvoiceItemId());
                    invoiceItem.setInvoiceItemDate(localInvoiceItem.get(i).getInvoiceItemDate());
                    invoiceItem.setRefNo("reference Number");
                    invoiceItem.setUnitOfMeasure(localInvoiceItem.get(i).getUnitOfMeasure());
                    invoiceItem.setCreatedDate(localInvoiceItem.get(i).getCreatedDate());
                    invoiceItem.setLineItemExternalId(invoiceNUmber);
                    invoiceItem.setDirty(true);
                    invoiceItem.setInvoiceId(serverId);
                    invoiceItemRepository.persist(invoiceItem);

                }


                invoiceComplaint.setInvoiceId(serverId);
                invoiceComplaint.setInvoiceNumber(invoiceNUmber);

                invoiceComplaintRepository.persist(invoiceComplaint);
                invoice = null;
                invoiceComplaint = null;
                localInvoiceItem.clear();

                // finish() only schedules the close, so the resets below still run. They clear the
                // static totals and the ApplicationContext values so the next invoice starts at
                // zero in amount mode.
                this.finish();
                ApplicationContext.setInvDuedate(null);
                ApplicationContext.setInvPresntdate(null);
                ApplicationContext.setInvRemarks(null);
                ApplicationContext.setIsFromCreateInvoice(false);
                isSwChecked =true;
                 discount =(double)0;
                 subTotal=(double)0;
                reInitDiscount=(double)0;
                b =true;

            }
            else
                Toast.makeText(this,"Due Date Can't be empty",Toast.LENGTH_SHORT).show();
        }
            else
                Toast.makeText(this,"Add Line Item Can't be empty",Toast.LENGTH_SHORT).show();


        }else {
            // Home shows the exit confirmation. super.onOptionsItemSelected still runs for it, as
            // for any other item, and its result is returned.
            if (itemId == android.R.id.home)
                showExitAlert();
            b = super.onOptionsItemSelected(item);
        }

        return b;
    }

    /**
     * Shows a non-cancelable confirmation. "Yes" clears the invoice, complaint, static list,
     * totals, switch state and ApplicationContext values, the same reset that save performs, then
     * finishes. "No" only closes the dialog.
     */
    private void showExitAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("All form data will be lost. Do you wish to continue?")
                .setCancelable(false)

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        invoice = null;
                        invoiceComplaint = null;
                        localInvoiceItem.clear();
                        ApplicationContext.setIsFromCreateInvoice(false);
                        ApplicationContext.setInvDuedate(null);
                        ApplicationContext.setInvPresntdate(null);
                        ApplicationContext.setInvRemarks(null);
                        ApplicationContext.setIsFromCreateInvoice(false);
                        discount =(double)0;
                        subTotal=(double)0;
                        reInitDiscount=(double)0;
                        isSwChecked =true;
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog d = builder.create();
        d.show();
    }



    @Override
    protected void onNewIntent(Intent intent) {

        // Reached when the activity is brought back with new extras; getExtras() must be non-null.
        // Only the customer card model is replaced here. The rows refresh when onResume, which
        // follows, calls notifyDataSetChanged.
        customerId = intent.getExtras().getInt("Customer ID");
        invoice = (Invoice) intent.getExtras().getSerializable("Invoice");
        invoiceComplaint = (InvoiceComplaint) intent.getExtras().getSerializable("InvoiceComplaint");

        customerSearched = true;
        rAdapter.setCustomerDetails(getCustomerData());
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly; it goes through the same confirmation as the
        // toolbar home item.
        showExitAlert();
    }

    /**
     * Maps adapter positions to fixed cards plus one row per line item. lineItemList must be set
     * before the first layout, because the row count and the position of the final card depend on
     * its size.
     */
    private class CreateInvoiceAdapter extends RecyclerView.Adapter<CreateInvoiceAdapter.CreateInvoiceHolder> {

        List<CustomerDetailModel> data = Collections.emptyList();
        List<LineItemModel> lineItemList;
        CustomerDetailModel customerDetailModel;
        private final LayoutInflater inflater;
        private LinearLayout invoiceLineItem_onClickLayout;
        private ImageView chevron;
        private boolean isLineItemCardExpanded = false;
        View currentView=null;




        private CreateInvoiceAdapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        // View types: 0 order detail, 1 customer detail, 2 line item summary, 3 line item detail, 4 final card
        @Override
        public int getItemViewType(int position) {
            // Example with two items: getItemCount gives 6, positions 3 and 4 are item rows (type
            // 3), and position 5 equals 2 + 3, so it is the final card (type 4). With no items,
            // position 3 is the final card.
            if (position == 0)
                return 0;
            else if (position == 1)
                return 1;
            else if (position == 2)
                return 2;
            else if (position == lineItemList.size() + 3)
                return 4;
            else
                return 3;

        }

        @Override
        public CreateInvoiceHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Most of the work happens in holder construction: each constructor finds its views,
            // computes totals and wires listeners. The values shown therefore reflect the static
            // state at creation time, which is why totals changes are followed by recreate().
            CreateInvoiceHolder holder = null;
            if (viewType == 0) {
                // currentView always ends up as the most recently inflated card; the delete dialog
                // takes its context from it.
                currentView = inflater.inflate(R.layout.invoice_orderdetail_card, parent, false);
                holder = new CreateInvoiceHolder(currentView, 0);
            } else if (viewType == 1) { currentView = inflater.inflate(R.layout.invoice_customerdetail_card, parent, false);
                holder = new CreateInvoiceHolder(currentView, 1);
            } else if (viewType == 2){ currentView = inflater.inflate(R.layout.invoice_lineitem_card, parent, false);
                // Kept on the adapter because there is only one totals card; onBindViewHolder
                // toggles these views directly.
                invoiceLineItem_onClickLayout = (LinearLayout) currentView.findViewById(R.id.invoiceLineItem_onClickLayout);
                chevron = (ImageView) currentView.findViewById(R.id.invoiceLineItemArrow);

                holder = new CreateInvoiceHolder(currentView, 2);
            } else if (viewType == 3){ currentView = inflater.inflate(R.layout.invoice_lineitemdetail_card, parent, false);

                holder = new CreateInvoiceHolder(currentView, 3);
            }
            else if (viewType == 4)
            {
                currentView=inflater.inflate(R.layout.invoice_final_card, parent, false);
                holder = new CreateInvoiceHolder(currentView, 4);

            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final CreateInvoiceHolder holder,final int position) {

            // The order card and the final card bind nothing, because their content is set in the
            // holder constructor.
            if (position == 0) {

            } else if (position == 1) {

                holder.bindCustomer(customerDetailModel);
            } else if (position == 2) {


                // The expansion state is shown by hiding or showing the detail layout and swapping
                // the chevron icon.
                if (!isLineItemCardExpanded) {
                    invoiceLineItem_onClickLayout.setVisibility(LinearLayout.GONE);
                    chevron.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                } else {
                    invoiceLineItem_onClickLayout.setVisibility(LinearLayout.VISIBLE);
                    chevron.setImageResource(R.drawable.ic_chevron_down_black_24dp);
                }
            } else if (position == lineItemList.size() + 3) {

            } else if (position > 2) {
                // Position 3 maps to list index 0.
                holder.bindLineItemDetail(lineItemList.get(position - 3));
            }


        }

        @Override
        public int getItemCount() {

            // Without a customer only the order card shows. Otherwise there are three header
            // cards, one row per item and the final card, so 0 items give 4 rows and 2 items give
            // 6.
            return customerSearched ? lineItemList.size() + 4 : 1;
        }

         public void setDetails(List<LineItemModel> lineItemModels) {
            this.lineItemList = lineItemModels;

        }

        public void setCustomerDetails(CustomerDetailModel customerDetailModel) {
            this.customerDetailModel = customerDetailModel;

        }

        /**
         * Takes an index into the static list; callers pass adapter position minus 3. After
         * removal, subTotal is re-summed from the remaining items, so removing the 60 from totals
         * of 40 and 60 leaves 40. discount and reInitDiscount are left unchanged.
         */
        public void removeItem(int position) {

            final InvoiceItem item = localInvoiceItem.remove(position);

            notifyItemRemoved(position);
            subTotal = 0d;
            for (InvoiceItem item1 : localInvoiceItem){

                subTotal+=item1.getTotal_amount();
            }
            Log.e("Adapter-Invoice-","" + reInitDiscount+""+discount);

        }
        /**
         * One holder class serves all five card types. The constructor's viewType decides which
         * fields are looked up and which stay null, and onClick tells the totals card and the item
         * rows apart by comparing the clicked view.
         */
        class CreateInvoiceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


            public TextView customerText1;
            public TextView customerText2;
            public TextView customerText3;
            public TextView customerText4;
            public TextView customerText5;
            public TextView customerText6;
            public TextView tvCustomerCallId;
            public TextView tvCustomerWorkflowName;
            public TextView lineItemGrandTotal;
            public TextView lineItemTaxAmount;
            public TextView lineItemDiscAmount;
            public TextView lineItemSubTotal;
            public TextView lineItemSubTotal_1;
            public TextView lineItemTaxAmount_1;
            public TextView lineItemTaxValue_1;
            public TextView lineItemDiscAmount_1;
            public TextView lineItemGrandTotal_1;
            public TextView lineItemDetailtext1;
            public TextView lineItemDetailtext2;
            public TextView lineItemDetailtext3;
            public TextView lineItemDetailtext4;
            public TextView lineItemDetailtext5;
            public TextView invoiceAmountText;
            public Button searchCustomerButton;
            public Button addProductButton;
            public Button btnLineItemSave;
            public EditText dueDateText;
            public EditText invoiceDateText;
            public EditText lineItemRemarks_1;
            public EditText lineItemDiscValue_1;
            public ImageButton invoiceDatePicker;
            public ImageButton dueDatePicker;
            public SwitchCompat switchlineItem;
            EditText etConvertAmount;

            CardView card;
            CardView lineItemDetailsCardView;






            public CreateInvoiceHolder(View itemView, int viewType) {
                super(itemView);


                if (viewType == 0) {

                    invoiceDateText = (EditText) itemView.findViewById(R.id.et_create_invdate);
                    // The invoice date defaults to today in dd-MMM-yyyy using the device locale.
                    // Both date fields are disabled, so only the pickers change them.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    String dateString = simpleDateFormat.format(new Date());
                    invoiceDateText.setText(dateString);
                  invoiceDateText.setEnabled(false);
                      invoiceDate = invoiceDateText.getText().toString();

                    dueDateText = (EditText) itemView.findViewById(R.id.et_create_invduedate);
                    dueDateText.setEnabled(false);
                    // Dates picked earlier are kept in ApplicationContext and override the default
                    // here, since the holder and its fields are rebuilt on every recreate().
                    if (ApplicationContext.getInvPresntdate() !=null) {
                        invoiceDateText.setText(ApplicationContext.getInvPresntdate());
                        invoiceDate = ApplicationContext.getInvPresntdate();
                    }
                    if (ApplicationContext.getInvDuedate() !=null) {
                        dueDateText.setText(ApplicationContext.getInvDuedate());
                        dueDate=ApplicationContext.getInvDuedate();
                    }
                    invoiceAmountText = (TextView) itemView.findViewById(R.id.invoiceAmountText);

                    // subTotal is re-summed from the static list; with an empty list the previous
                    // static value is kept.
                    if (localInvoiceItem.size()>0) {

                        subTotal=0d;
                        for (InvoiceItem item : localInvoiceItem){

                            subTotal+=item.getTotal_amount();
                        }

                    }

                    if (subTotal !=0d) {

                            Log.e("Discount-sub-total", "---" + String.valueOf(subTotal) + "--" + String.valueOf(discount) + "---"+String.valueOf(reInitDiscount));

                        // In percentage mode the discount amount is rederived from the stored
                        // percentage against the fresh subtotal, so changing items keeps the
                        // percentage and updates the amount. With a zero subtotal the amount text
                        // is left unset.
                        if (reInitDiscount !=0d) {
                            discount = InvoiceUtil.getPerCentage(subTotal, reInitDiscount);
                            invoiceAmountText.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(subTotal, discount, user.getTaxPercentage())));

                        }
                        else {

                            invoiceAmountText.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(subTotal, discount, user.getTaxPercentage())));

                        }

                    }
                    invoiceDatePicker = (ImageButton) itemView.findViewById(R.id.ib_create_invdate_picker);
                    dueDatePicker = (ImageButton) itemView.findViewById(R.id.ib_create_invduedate_picker);

                    invoiceDatePicker.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Get Current Date
                            final Calendar c = Calendar.getInstance();
                            mYear = c.get(Calendar.YEAR);
                            mMonth = c.get(Calendar.MONTH);
                            mDay = c.get(Calendar.DAY_OF_MONTH);


                            DatePickerDialog datePickerDialog = new DatePickerDialog(CreateInvoiceActivity.this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                    // monthOfYear is zero-based, hence the +1. Picking day 5 of
                                    // the third month gives "5-3-" followed by the year, which
                                    // InvoiceUtil.getddMMMyyyy reformats for the field.
                                    String myFormat = dayOfMonth+"-"+ (monthOfYear + 1)+"-"+year;

                                    invoiceDateText.setText(InvoiceUtil.getddMMMyyyy(myFormat));

                                    invoiceDate = invoiceDateText.getText().toString();
                                    // Stored in ApplicationContext so the choice survives the next
                                    // recreate().
                                    ApplicationContext.setInvPresntdate(invoiceDate);
                                }
                            }, mYear, mMonth, mDay);
                            // The minimum date is one second before the moment of the click, so
                            // earlier days are blocked while today stays selectable.
                            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis()-1000);
                            datePickerDialog.show();
                        }

                    }) ;

                    dueDatePicker.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Get Current Date
                            final Calendar c = Calendar.getInstance();
                            mYear = c.get(Calendar.YEAR);
                            mMonth = c.get(Calendar.MONTH);
                            mDay = c.get(Calendar.DAY_OF_MONTH);


                            DatePickerDialog datePickerDialog = new DatePickerDialog(CreateInvoiceActivity.this, R.style.DialogTheme,  new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
                                    String myFormat = dayOfMonth+"-"+ (monthOfYear + 1)+"-"+year;

                                    dueDateText.setText(InvoiceUtil.getddMMMyyyy(myFormat));
                                    dueDate = dueDateText.getText().toString();

                                    // The due date is stored in ApplicationContext for rebuilds,
                                    // while save checks the instance field set just above.
                                    ApplicationContext.setInvDuedate(dueDate);

                                    Log.e(TAG,"--invoicedate--"+invoiceDate+"----"+InvoiceUtil.getDateformat(dueDate));
                                }
                            }, mYear, mMonth, mDay);
                            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis()-1000);
                            datePickerDialog.show();
                        }

                    }) ;




                    // Opens SearchCustomerInvoiceActivity. The label reads "Change Customer" once
                    // a customer has been supplied.
                    searchCustomerButton = (Button) itemView.findViewById(R.id.searchCustomer);

                    if (customerSearched)
                        searchCustomerButton.setText("Change Customer");

                    searchCustomerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getApplicationContext(), SearchCustomerInvoiceActivity.class);


                            startActivity(intent);

                        }
                    });


                } else if (viewType == 1) {
                    // Customer card views, filled by bindCustomer on every bind.
                    customerText1 = (TextView) itemView.findViewById(R.id.customerDetail_text01);
                    customerText2 = (TextView) itemView.findViewById(R.id.customerDetail_text02);
                    customerText3 = (TextView) itemView.findViewById(R.id.customerDetail_text03);
                    customerText4 = (TextView) itemView.findViewById(R.id.customerDetail_text04);
                    customerText5 = (TextView) itemView.findViewById(R.id.customerDetail_text05);
                    customerText6 = (TextView) itemView.findViewById(R.id.customerDetail_text06);

                    tvCustomerCallId = (TextView) itemView.findViewById(R.id.tv_customer_jobDetail_callId);
                    tvCustomerWorkflowName = (TextView) itemView.findViewById(R.id.tv_customer_jobDetail_Workflow);


                } else if (viewType == 2) {
                    lineItemGrandTotal = (TextView) itemView.findViewById(R.id.tv_inv_line_grand_total);




                    lineItemTaxAmount = (TextView) itemView.findViewById(R.id.tv_inv_line_tax_amount);
                    lineItemDiscAmount = (TextView) itemView.findViewById(R.id.tv_inv_line_disc_amount);
                    lineItemSubTotal = (TextView) itemView.findViewById(R.id.tv_inv_line_subtotal);

                    card = (CardView) itemView.findViewById(R.id.lineItemCard_createInvoice);
                // Totals are written only when the card view is found. When it is absent, no click
                // listener is set and the labels keep their layout text.
                if (card != null) {
                       card.setOnClickListener(this);

                        // Tax and grand total both come from InvoiceUtil with the user's tax
                        // percentage. An empty list shows the same calculations with subtotal and
                        // discount passed as 0.
                        if (localInvoiceItem.size()>0) {

                            subTotal=0d;
                            for (InvoiceItem item : localInvoiceItem){

                                subTotal+=item.getTotal_amount();
                            }
                            lineItemGrandTotal.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(subTotal,discount, user.getTaxPercentage())));
                            lineItemSubTotal.setText(getDoubleToString(subTotal));
                            lineItemTaxAmount.setText(getDoubleToString(InvoiceUtil.getPercentageNew(subTotal,discount,user.getTaxPercentage())));
                            // Shows the converted amount, so in percentage mode this is the
                            // derived amount, not the percentage.
                            lineItemDiscAmount.setText(getDoubleToString(discount));
                            Log.e("Discount","---"+String.valueOf(discount)+"--"+String.valueOf(reInitDiscount));


                        }
                        else
                        {


                            lineItemGrandTotal.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(0,0,user.getTaxPercentage())));
                            lineItemSubTotal.setText(getDoubleToString(0d));
                            lineItemTaxAmount.setText(getDoubleToString(InvoiceUtil.getPercentageNew(0,0,user.getTaxPercentage())));
                            lineItemDiscAmount.setText(getDoubleToString(0d));

                        }




                    Log.e("CreateInvoiceActivity","1---"+String.valueOf(subTotal));

                }

                } else if (viewType == 3) {
                    lineItemDetailsCardView = (CardView) itemView.findViewById(R.id.cv_inv_line_item_detail);

                    lineItemDetailtext1 = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail01);
                    lineItemDetailtext2 = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail02);
                    lineItemDetailtext3 = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail03);
                    lineItemDetailtext4 = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail04);
                    lineItemDetailtext5 = (TextView) itemView.findViewById(R.id.invoiceLineItemDetail05);
                    ImageButton deleteButton = (ImageButton) itemView.findViewById(R.id.invoiceLineItemDelete);
                    final ImageButton editButton = (ImageButton) itemView.findViewById(R.id.invoiceLineItemEditButton);
                    editButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    // Tapping the row opens LineItemViewActivity for viewing; the edit button
                    // below opens it with the edit flag set.
                    lineItemDetailsCardView.setOnClickListener(this);
                    editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("CreateInvoiceActivity", "---" + localInvoiceItem.size() + "--adapterPosition--" + getAdapterPosition() + "--index--" + (getAdapterPosition() - 3));
                            // Adapter position minus 3 gives the list index, so position 4 edits
                            // entry 1. The entry and its index go through ApplicationContext, and
                            // the entry also travels as an extra.
                            ApplicationContext.setInvoiceItem(localInvoiceItem.get(getAdapterPosition() - 3));
                            Intent intent = new Intent(getApplicationContext(), LineItemViewActivity.class);
                            intent.putExtra("com.fieldez.android.InvoiceView", localInvoiceItem.get(getAdapterPosition() - 3));
                            intent.putExtra("com.fieldez.android.editInvoice", true);
                            ApplicationContext.setIsFromCreateInvoice(true);

                            ApplicationContext.setIndex(getAdapterPosition() - 3);
                            startActivity(intent);
                        }
                    });



                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(currentView.getRootView().getContext());
                            builder.setMessage("LineItem will be Deleted. Do you wish to continue?")
                                    .setCancelable(false)

                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Log.e("Adapter-Invoice","--"+getAdapterPosition());
                                            // Removes the entry, then rebuilds the whole activity
                                            // so every card's totals are recalculated.
                                            // overridePendingTransition(0,0) requests no
                                            // transition animation for the rebuild.
                                            rAdapter.removeItem(getAdapterPosition() - 3);
                                            recreate();
                                            overridePendingTransition(0,0);
                                           notifyDataSetChanged();
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog d = builder.create();
                            d.show();

                        }
                    });
                }else if (viewType == 4){

                    TextView currencyText=(TextView) itemView.findViewById(R.id.tv_inv_amount_symbol);
                    // Currency text comes from the logged-in user, the same value
                    // getDoubleToString prefixes.
                    currencyText.setText(user.getCurrency());
                    btnLineItemSave = (Button) itemView.findViewById(R.id.save_line_item_btn);
                    addProductButton = (Button) itemView.findViewById(R.id.addProductButton);
                    // Starts AddInvoiceLineItemActivity the same way as the menu popup.
                    addProductButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            ApplicationContext.setIsFromCreateInvoice(true);
                            Intent intent = new Intent(getApplication(), AddInvoiceLineItemActivity.class);
                            startActivity(intent);

                        }
                    });

                    lineItemSubTotal_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_subtotal_1);
                    lineItemTaxAmount_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_tax_amount_1);
                    lineItemTaxValue_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_tax_value);
                    lineItemDiscAmount_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_disc_amount_1);
                    switchlineItem=(SwitchCompat) itemView.findViewById(R.id.sw_line_item);
                    etConvertAmount = (EditText) itemView.findViewById(R.id.et_line_item_dis_cash);
                    lineItemGrandTotal_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_grand_total_1);

                    lineItemRemarks_1 = (EditText)itemView.findViewById(R.id.tv_inv_line_remarks_1);
                    // The final text of each edit is stored in ApplicationContext, so remarks
                    // survive recreate() and reach the invoice on save.
                    lineItemRemarks_1.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            Log.e("remarks","---"+charSequence);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            ApplicationContext.setInvRemarks(editable.toString());

                        }
                    });
                    // invoice must be non-null here. The field's initial text is written first,
                    // then replaced by the stored remarks if there are any.
                    invoice.setInvoice_remarks(lineItemRemarks_1.getText().toString().trim());
                    if (ApplicationContext.getInvRemarks() != null) {
                        lineItemRemarks_1.setText(ApplicationContext.getInvRemarks());
                        invoice.setInvoice_remarks(ApplicationContext.getInvRemarks());
                    }
                    Log.e("Discount-1","---"+String.valueOf(discount)+"--"+String.valueOf(reInitDiscount));

                    if (reInitDiscount!=0d) {

                        // The discount field shows whole numbers only, via intValue. A stored
                        // 12.75 appears as "12", and that text is what calculateAmount parses
                        // below, so discount then becomes 12.
                        etConvertAmount.setText(String.valueOf(reInitDiscount.intValue()));
                         discount = InvoiceUtil.getPerCentage(subTotal,reInitDiscount);
                        lineItemDiscAmount_1.setText(getDoubleToString(reInitDiscount));
                        lineItemTaxAmount_1.setText(getDoubleToString(InvoiceUtil.getPercentageNew(subTotal,reInitDiscount,user.getTaxPercentage())));
                        lineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(subTotal,reInitDiscount,user.getTaxPercentage())));

                    }
                else
                    {
                        etConvertAmount.setText(String.valueOf(discount.intValue()));

                        lineItemDiscAmount_1.setText(getDoubleToString(discount));
                        lineItemTaxAmount_1.setText(getDoubleToString(InvoiceUtil.getPercentageNew(subTotal,discount,user.getTaxPercentage())));
                        lineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(subTotal,discount,user.getTaxPercentage())));
                    }

                    lineItemSubTotal_1.setText(getDoubleToString(subTotal));
                    Log.e("Adapter-Invoice-Subtotal","--"+String.valueOf(subTotal));

                    lineItemTaxValue_1.setText(user.getTaxPercentage()+"%");
                    // The mode is restored before the change listener is attached below, so this
                    // setChecked does not trigger a recalculation or a recreate(). The totals are
                    // then recomputed from the field's text in the current mode.
                    switchlineItem.setChecked(isSwChecked);
                    if (isSwChecked) {
                        calculateAmount(etConvertAmount.getText().toString().trim(), isSwChecked);
                    }
                    else {

                        // A percentage over 100 flips the switch back to amount mode. No listener
                        // is attached yet, so this only changes the switch and shows a Toast.
                        if (Integer.parseInt(etConvertAmount.getText().toString().trim()) > 100) {
                            switchlineItem.setChecked(true);
                            Toast.makeText(CreateInvoiceActivity.this, "Percentage Cant be more than 100", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {



                            calculateAmount(etConvertAmount.getText().toString().trim(), isSwChecked);
                            Log.e("Discount-2","---"+String.valueOf(discount)+"--"+String.valueOf(reInitDiscount)+"----"+etConvertAmount.getText().toString());


                        }

                    }



                    // Switching recalculates from the field's text in the new mode, then rebuilds
                    // the activity so every card shows the new totals. In percentage mode a value
                    // over 100 calls setChecked(true), which re-enters this listener with b true
                    // and recalculates as an amount. An empty field only shows a Toast in
                    // percentage mode.
                    switchlineItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {

                            if (b) {

                                if (!etConvertAmount.getText().toString().trim().isEmpty() && etConvertAmount.getText().toString().trim() != null)
                                {

                                    calculateAmount(etConvertAmount.getText().toString().trim(), b);

                                }

                            } else {

                                if (!etConvertAmount.getText().toString().trim().isEmpty() && etConvertAmount.getText().toString().trim() != null)
                                {
                                    if (Integer.parseInt(etConvertAmount.getText().toString().trim()) > 100) {
                                        switchlineItem.setChecked(true);
                                        Toast.makeText(CreateInvoiceActivity.this, "Percentage Cant be more than 100", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        calculateAmount(etConvertAmount.getText().toString().trim(), b);

                                    }

                                } else
                                    Toast.makeText(CreateInvoiceActivity.this,"Please add the discount value",Toast.LENGTH_SHORT).show();

                            }
                            recreate();

                        }

                    });





                    // On the keyboard's Done action the discount is recalculated in the switch's
                    // current mode, the keyboard is hidden and the activity is rebuilt. The
                    // listener returns true for every action, so all editor actions are consumed.
                    etConvertAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                            if (actionId == EditorInfo.IME_ACTION_DONE) {

                                String convertedAmt = etConvertAmount.getText().toString();
                                calculateAmount(convertedAmt, switchlineItem.isChecked());

                                hideKeyBoard(etConvertAmount);
                                recreate();



                            }
                            return true;
                        }
                    });

                    // Losing focus recalculates without a rebuild, so only the final card's own
                    // views update. An empty field shows a Toast and leaves discount unchanged.
                    etConvertAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {

                            if (!hasFocus) {
                                String convertedAmt = ((EditText) v).getText().toString();

                                if (!convertedAmt.isEmpty()) {
                                    calculateAmount(convertedAmt, switchlineItem.isChecked());
                                } else
                                    Toast.makeText(CreateInvoiceActivity.this, "Please Add the Discount", Toast.LENGTH_SHORT).show();


                                Log.e("CreateInvoiceActivity", "--Focused--" + convertedAmt + "---" + switchlineItem.isChecked());
                            }
                        }
                    });
                }


            }



            /**
             * Does nothing when there are no items or the text is empty, and non-numeric text
             * makes Double.valueOf throw NumberFormatException. In both modes the discount label
             * shows the typed value itself.
             */
            private void calculateAmount(String convertedAmt, boolean b) {


                if (localInvoiceItem.size()>0&&!TextUtils.isEmpty(convertedAmt)) {
                discount = Double.valueOf(convertedAmt);
                lineItemDiscAmount_1.setText(getDoubleToString(Double.valueOf(convertedAmt)));



                // Amount mode clears reInitDiscount, so later rebuilds use discount as it is. It
                // also writes the type, discount, tax, subtotal and total straight into the
                // invoice.
                if (b) {

                    reInitDiscount =0d;

                    lineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(subTotal,discount,user.getTaxPercentage())));
                    lineItemTaxAmount_1.setText(getDoubleToString(InvoiceUtil.getPercentageNew(subTotal,discount,user.getTaxPercentage())));
                    discountType="Amount";
                    invoice.setDiscount_type(discountType);
                    invoice.setDiscount(discount);
                    invoice.setTax_amount(InvoiceUtil.getPercentageNew(subTotal,discount,user.getTaxPercentage()));
                    invoice.setInvoice_amount(subTotal);
                    invoice.setTotal_amount(InvoiceUtil.getGrandTotalNew(subTotal,discount,user.getTaxPercentage()));
                    isSwChecked =b;
                } else {


                    Log.e("Discount-3","---"+String.valueOf(discount)+"--"+String.valueOf(reInitDiscount)+"----"+convertedAmt+String.valueOf(subTotal));
                    // Percentage mode keeps the typed value in reInitDiscount and on the invoice
                    // as the discount percentage, then replaces discount with
                    // InvoiceUtil.getPerCentage(subTotal, typed), so the totals use an amount.
                    // Typing 10 stores 10 here and the derived amount in both percentageDisc and
                    // discount.
                    reInitDiscount = discount;
                    invoice.setDiscount_percentage(discount);
                    percentageDisc = InvoiceUtil.getPerCentage(subTotal,discount);
                    discount = percentageDisc;
                    lineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(subTotal,discount,user.getTaxPercentage())));
                    lineItemTaxAmount_1.setText(getDoubleToString(InvoiceUtil.getPercentageNew(subTotal,discount,user.getTaxPercentage())));

                    discountType="%";
                    invoice.setDiscount_type(discountType);
                    invoice.setDiscount(discount);
                    invoice.setInvoice_amount(subTotal);
                    invoice.setTotal_amount(InvoiceUtil.getGrandTotalNew(subTotal,discount,user.getTaxPercentage()));

                    invoice.setTax_amount(InvoiceUtil.getPercentageNew(subTotal,discount,user.getTaxPercentage()));
                    // isSwChecked is updated last in both modes, so the next rebuild restores this
                    // mode.
                    isSwChecked =b;
                    Log.e("Discount-percentage","---"+String.valueOf(percentageDisc)+"--"+String.valueOf(discount));
                }
                }

            }

            /**
             * The workflow name fills two views: the fourth text and the workflow field.
             */
            public void bindCustomer(CustomerDetailModel customerDetailModel) {
                customerText1.setText(customerDetailModel.getOrgName());
                customerText2.setText(customerDetailModel.getCustomerName());
                customerText3.setText(customerDetailModel.getAddress());
                customerText4.setText(customerDetailModel.getWorkflow());
                customerText5.setText(customerDetailModel.getMobNo());
                customerText6.setText(customerDetailModel.getEmail());
                tvCustomerCallId.setText(customerDetailModel.getCallId());
                tvCustomerWorkflowName.setText(customerDetailModel.getWorkflow());
            }


            /**
             * The row total is computed here as quantity times price rather than taken from the
             * item's stored total, so quantity 3 at price 2.5 shows "7.5". A null price throws
             * NullPointerException on unboxing. Values use String.valueOf rather than
             * getDoubleToString, so they show no currency and no fixed decimals.
             */
            public void bindLineItemDetail(LineItemModel lineItemModel) {

                lineItemDetailtext1.setText(lineItemModel.getItemName());
                lineItemDetailtext2.setText(lineItemModel.getItemDescription());
                lineItemDetailtext3.setText(String.valueOf(lineItemModel.getQuantity()));
                lineItemDetailtext4.setText(String.valueOf(lineItemModel.getPrice()));
                lineItemDetailtext5.setText(String.valueOf(lineItemModel.getQuantity() * lineItemModel.getPrice()));

            }


            /**
             * The totals card toggles its expansion and rebinds only position 2. An item row opens
             * LineItemViewActivity for list index position minus 3, without the edit flag.
             */
            @Override
            public void onClick(final View v) {
                if (v == card) {
                    if (isLineItemCardExpanded)
                        isLineItemCardExpanded = false;
                    else
                        isLineItemCardExpanded = true;
                    notifyItemChanged(2);
                }
                else if(v==lineItemDetailsCardView){
                    ApplicationContext.setInvoiceItem(localInvoiceItem.get(getAdapterPosition()-3));
                    Intent intent = new Intent(getApplicationContext(), LineItemViewActivity.class);
                    intent.putExtra("com.fieldez.android.InvoiceView", localInvoiceItem.get(getAdapterPosition()-3));
                    ApplicationContext.setIsFromCreateInvoice(true);
                    ApplicationContext.setIndex(getAdapterPosition()-3);
                    startActivity(intent);
                }


            }



        }
    }

    /**
     * Display-only snapshot of one list entry. It holds no total; bindLineItemDetail derives that.
     */
    private class LineItemModel{

        String itemName;
        String itemDescription;
        int quantity;
        Double price;

        LineItemModel(String itemName, String itemDescription, int quantity, Double price) {
            this.itemName = itemName;
            this.itemDescription = itemDescription;
            this.quantity = quantity;
            this.price = price;
    }

        public int getQuantity() {
            return quantity;
        }

        public String getItemDescription() {
            return itemDescription;
        }

        public String getItemName() {
            return itemName;
        }

        public Double getPrice() {
            return price;
        }
    }

    /**
     * Holds the customer card's seven strings, set once in the constructor by getCustomerData;
     * nothing here changes them afterwards.
     */
    private class CustomerDetailModel {
        String orgName;
        String customerName;
        String address;
        String workflow;
        String mobNo;
        String email;
        String callId;

        CustomerDetailModel(String orgName, String customerName, String address, String workflow, String mobNo, String email, String callId) {
            this.orgName = orgName;
            this.customerName = customerName;
            this.address = address;
            this.workflow = workflow;
            this.mobNo = mobNo;
            this.email = email;
            this.callId = callId;
        }

        public String getAddress() {
            return address;
        }

        public String getCustomerName() {
            return customerName;
        }


        public String getEmail() {
            return email;
        }

        public String getMobNo() {
            return mobNo;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getWorkflow() {
            return workflow;
        }

        public String getCallId() {
            return callId;
        }
    }





    /**
     * Two decimals with no grouping. 75.5 shows as the currency followed by "75.50", and
     * 12345678.0 as "12345678.00".
     */
    public String getDoubleToString(Double strtext)
    {
        // String.format uses the default locale, so the decimal separator can be a comma. user
        // must be non-null.
        return user.getCurrency()+String.format("%.2f", strtext);
    }
    }
