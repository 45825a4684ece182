/*
 * Shows one invoice's line items in a list framed by a summary card on top and a totals card at
 * the bottom, and lets the user set the invoice discount either as an amount or as a percentage.
 * onCreateView loads the invoice and its items and derives the starting discount,
 * onActivityCreated wires the list and row clicks, and onResume reloads the items and attaches the
 * adapter. The static discount, percentageDisc and isSWChecked fields are shared by the fragment,
 * its adapter and holders, and by every instance of this class. Totals are computed when holders
 * are constructed, and discount edits in the totals card change only the in-memory invoice. Both
 * child activities return through request code 8, where onActivityResult recomputes the invoice
 * total and writes it back, as the Save button also does.
 */
package com.ralmevex.android.ui.invoice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmevex.android.InvoiceAPI.InvoiceItemRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceItem;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Relies on the lifecycle order onCreateView, onActivityCreated, onResume: the invoice and user
 * must be loaded and the adapter created before onResume hands it data and attaches it.
 */
public class FragmentLineItem extends Fragment {
    private static final String TAG = "FragmentLineItem";
    private InvoiceLineItemAdapter rAdapter;
    private RecyclerView rView;
    private List<InvoiceItem> lineItemList;
    private int invRowId;
    private Invoice invoice;
    /**
     * Repository singletons shared with the rest of the app; each lookup below goes through them.
     */
    private InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private InvoiceItemRepository invoiceItemRepository = InvoiceItemRepository.getInstance();
    private User user;
    /**
     * Static, so the value outlives this instance and is seen by every FragmentLineItem. After
     * onCreateView, calculateAmount or onActivityResult it holds a money amount in both discount
     * modes, not a percentage.
     */
    private static Double discount = 0D;
    /**
     * Written only in calculateAmount's percentage branch, just before its value is copied into
     * discount.
     */
    private static Double percentageDisc = 0D;
    /**
     * True means the discount is a plain amount (switch on), false means it is a percentage of the
     * subtotal (switch off).
     */
    private static boolean isSWChecked = false;

    /**
     * Takes no arguments; onCreateView reads the invoice row id from the hosting activity's intent
     * instead.
     */
    public static FragmentLineItem newInstance() {
        FragmentLineItem fragment = new FragmentLineItem();
        Bundle args = new Bundle();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no extras, invoice and lineItemList stay null, and onResume then skips the refresh,
        // so the adapter is never attached.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            invRowId = b.getInt("RowId");
            // The invoice is also published through ApplicationContext so other screens can read
            // it.
            invoice = invoiceRepository.getInvoiceById(invRowId);
            ApplicationContext.setInvoice(invoice);
            // Invoices that already have a positive server id look up their items by that id;
            // others are matched by invoice number.
            if (invoice.getServerId() > 0) {
                lineItemList = invoiceItemRepository.getInvoiceItemsById(invoice.getServerId());
            } else {
                lineItemList = invoiceItemRepository.getInvoiceItemsByNumber(invoice.getInvoice_number());
            }

            // The invoice must have a non-null discount type here. Only the type "%" selects
            // percentage mode; any other value is treated as an amount.
            if (invoice.getDiscount_type().equalsIgnoreCase("%")) {
                double amount = 0;
                // Subtotal is the sum of each item's total, e.g. items of 40 and 60 give 100,
                // which is then passed with the stored percentage.
                for (InvoiceItem i : lineItemList) {
                    amount += i.getTotal_amount();
                }
                discount = InvoiceUtil.getPerCentage(amount, invoice.getDiscount_percentage());
                isSWChecked = false;
                Log.e(TAG, "0---updated---" + isSWChecked);
            } else {
                // In amount mode the stored discount amount is used as is.
                discount = invoice.getDiscount();
                isSWChecked = true;
                Log.e(TAG, "1---updated---" + isSWChecked);
            }
        }
        // Only inflates the layout; the list is filled in onActivityCreated and onResume.
        View view = inflater.inflate(R.layout.fragment_invoice_lineitem, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The logged-in user supplies the currency prefix and tax percentage for every total
        // shown.
        user = UserServiceImpl.getInstance().getLoggedInUser();
        // Looked up through the activity's view hierarchy, which already contains this fragment's
        // view by the time onActivityCreated runs.
        rView = (RecyclerView) getActivity().findViewById(R.id.invoicelineitem_fragment_recyclerview);
        rView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter has no data yet; onResume supplies it with setData before attaching it to
        // the list.
        rAdapter = new InvoiceLineItemAdapter(getActivity());

        RecyclerTouchListener touchHelper = new RecyclerTouchListener(getActivity(), rView);
        touchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int i) {
                // Row 0 is the summary card and the last row is the totals card
                if (i > 0 && i < rAdapter.getItemCount() - 1) {
                    // Row i shows item i - 1 because row 0 is the summary card; with three items,
                    // rows 1 to 3 open items 0 to 2.
                    ApplicationContext.setInvoiceItem(lineItemList.get(i - 1));
                    Intent intent = new Intent(getActivity(), LineItemViewActivity.class);
                    // The cast requires InvoiceItem to implement Serializable, or it throws
                    // ClassCastException.
                    intent.putExtra("com.fieldez.android.InvoiceView", (Serializable) lineItemList.get(i - 1));
                    // Request code 8 is shared with the add-product button, so both return through
                    // the same branch of onActivityResult.
                    startActivityForResult(intent, 8);
                }
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int tag) {

            }
        });
        rView.addOnItemTouchListener(touchHelper);
    }

    @Override
    public void onResume() {
        // The refresh runs only when the fragment registered under ApplicationContext's line-item
        // tag is present and added, and an invoice was loaded in onCreateView.
        FragmentLineItem lineItem = (FragmentLineItem) getActivity().getSupportFragmentManager().
                findFragmentByTag(ApplicationContext.getFragmentLineItemTag());
        if (lineItem != null && lineItem.isAdded() && invoice != null) {
            if (rAdapter != null) {
                if (invoice.getServerId() > 0) {
                    // Reloading here picks up items added or changed in the child activities.
                    lineItemList = invoiceItemRepository.getInvoiceItemsById(invoice.getServerId());
                } else {
                    lineItemList = invoiceItemRepository.getInvoiceItemsByNumber(invoice.getInvoice_number());
                }
                // The adapter keeps its own list reference, so it sees a reload only through
                // setData.
                rAdapter.setData(lineItemList);
                // Totals are written in holder constructors, so they reflect this reload only in
                // holders created after it.
                rView.setAdapter(rAdapter);
                rAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    public String getDoubleToString(Double d) {
        // Written with two decimals: currency + "12.50" for 12.5 and currency + "100.00" for 100.
        return user.getCurrency() + String.format("%.2f", d);
    }

    /**
     * The pattern "#.00" always gives two decimals but no leading zero, so 12.5 becomes "12.50"
     * and 0.5 becomes ".50".
     */
    public String getConvertedDoubleWithCurrency(Double d) {
        DecimalFormat df = new DecimalFormat("#.00");
        String angleFormated = df.format(d);
        return user.getCurrency() + angleFormated;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so this runs however the child activity finished.
        switch (requestCode) {
            case 8:
                // Reloads the items, then runs only if the invoice now holds items. Otherwise
                // the stored total is left unchanged.
                if (invoice.getServerId() > 0) {
                    lineItemList = invoiceItemRepository.getInvoiceItemsById(invoice.getServerId());
                } else {
                    lineItemList = invoiceItemRepository.getInvoiceItemsByNumber(invoice.getInvoice_number());
                }
                // Subtotal is summed again from the reloaded items, e.g. 30 + 70 = 100.
                if (lineItemList.size() > 0) {
                    double amount = 0;
                    for (InvoiceItem i : lineItemList) {
                        amount += i.getTotal_amount();
                    }

                    Log.e(TAG, "----Activity----" + amount + discount);
                    // The invoice object is replaced with what the repository returns for the same
                    // row id, so the total is written onto that object.
                    invoice = invoiceRepository.getInvoiceById(invRowId);
                    // In percentage mode the discount amount is derived again from the new
                    // subtotal, so the static discount holds an amount in either mode.
                    if (invoice.getDiscount_type().equalsIgnoreCase("%")) {
                        discount = InvoiceUtil.getPerCentage(amount, invoice.getDiscount_percentage());
                        invoice.setDiscount(discount);
                    }
                    // In amount mode the static discount is used, as last set by onCreateView or
                    // calculateAmount, not the reloaded invoice's stored discount.
                    invoice.setTotal_amount(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage()));
                    invoice.setDirty(true);
                    // The adapter is not refreshed here; onResume, which follows an activity
                    // result, reloads the list.
                    invoiceRepository.update(invoice);
                }
                break;
        }

    }

    /**
     * Shows lineItemList.size() + 2 rows: a summary card, one card per item, then a totals card.
     */
    private class InvoiceLineItemAdapter extends RecyclerView.Adapter<InvoiceLineItemAdapter.InvoiceLineItemHolder> {
        /**
         * Shadows the fragment's field of the same name; inside the adapter and its holders,
         * lineItemList always means this copy, set only by setData.
         */
        List<InvoiceItem> lineItemList;
        private final LayoutInflater inflater;
        /**
         * Scratch reference reused by onCreateViewHolder for whichever view it just inflated.
         */
        View itemView = null;
        /**
         * The most recently inflated summary view; calculateAmount builds a fresh holder over it
         * to rewrite the summary totals.
         */
        private View summaryView = null;
        /**
         * Expand state of the summary card, kept in the adapter so it survives rebinding of row 0.
         */
        private boolean isLineItemCardExpanded = false;
        /**
         * These refer to the views of the last summary and totals holders created, and
         * onBindViewHolder uses them rather than the holder it is given.
         */
        private LinearLayout invoiceLineItem_onClickLayout;
        private LinearLayout remarksLayout;
        private ImageView chevron;

        // 0: summary card, 1: line item, 2: totals card after the last line item
        @Override
        public int getItemViewType(int position) {
            // Example with three items: row 0 is type 0, rows 1 to 3 type 1, row 4 type 2. With no
            // items, row 1 is already the totals card.
            return position == 0 ? 0 : position == (lineItemList.size() + 1) ? 2 : 1;
        }

        @Override
        public InvoiceLineItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null for any other view type, but getItemViewType returns only 0, 1 or 2.
            InvoiceLineItemHolder holder = null;
            if (viewType == 0) {
                itemView = inflater.inflate(R.layout.invoice_lineitem_card, parent, false);
                // Stored in adapter fields so onBindViewHolder and calculateAmount can reach the
                // summary views.
                summaryView = itemView;
                invoiceLineItem_onClickLayout = (LinearLayout) itemView.findViewById(R.id.invoiceLineItem_onClickLayout);
                chevron = (ImageView) itemView.findViewById(R.id.invoiceLineItemArrow);
                holder = new InvoiceLineItemHolder(itemView, 0);
            } else if (viewType == 1) {
                itemView = inflater.inflate(R.layout.inv_lt_detail_card, parent, false);
                holder = new InvoiceLineItemHolder(itemView, 1);
            } else if (viewType == 2) {
                itemView = inflater.inflate(R.layout.invoice_final_card, parent, false);
                remarksLayout = (LinearLayout) itemView.findViewById(R.id.invoiceRemarksLayout);
                holder = new InvoiceLineItemHolder(itemView, 2);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(InvoiceLineItemHolder holder, int position) {
            // Binding row 0 only sets the expand state; its totals come from the holder
            // constructor.
            if (position == 0) {
                if (!isLineItemCardExpanded) {
                    invoiceLineItem_onClickLayout.setVisibility(View.GONE);
                    chevron.setImageResource(R.drawable.ic_chevron_right_black_24dp);
                } else {
                    invoiceLineItem_onClickLayout.setVisibility(View.VISIBLE);
                    chevron.setImageResource(R.drawable.ic_chevron_down_black_24dp);
                }
            } else if (position == (lineItemList.size() + 1)) {
                // The remarks section is hidden each time the totals card is bound.
                remarksLayout.setVisibility(View.GONE);
            } else {
                // Always true in this branch, since position 0 was handled above.
                if (position > 0)
                    holder.bindLineItemDetail(lineItemList.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // setData must have run first; with three items this returns 5, with none it returns
            // 2.
            return lineItemList.size() + 2;
        }

        public void setData(List<InvoiceItem> lineItemList) {
            // Stores the reference only; the caller must call notifyDataSetChanged.
            this.lineItemList = lineItemList;
        }

        private InvoiceLineItemAdapter(Context context) {
            // The inflater is taken from the activity context passed in onActivityCreated.
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * One class serves all three row types; the constructor finds only the views of its own
         * type and leaves the rest null.
         */
        class InvoiceLineItemHolder extends RecyclerView.ViewHolder {
            TextView tvLineItemGrandTotal, tvLineItemTaxAmount, tvLineItemDiscAmount, tvLineItemSubTotal;
            TextView tvLineItemQuantity, tvLineItemProdName, tvLineItemProdPrice, tvLineItemProdAmount, tvLineItemProdDesc;
            TextView tvLineItemGrandTotal_1, tvLineItemTaxAmount_1, tvLineItemDiscAmount_1, tvLineItemSubTotal_1;
            TextView tvLineItemTaxValue;
            EditText etConvertAmount;
            SwitchCompat switchCompat;
            public Button addProductButton;
            CardView card;
            Button btnLineItemSave;

            /**
             * Beyond finding views, the type 0 and type 2 branches compute and display totals and
             * attach listeners, so constructing a holder redraws its card.
             */
            public InvoiceLineItemHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    tvLineItemGrandTotal = (TextView) itemView.findViewById(R.id.tv_inv_line_grand_total);
                    tvLineItemTaxAmount = (TextView) itemView.findViewById(R.id.tv_inv_line_tax_amount);
                    tvLineItemDiscAmount = (TextView) itemView.findViewById(R.id.tv_inv_line_disc_amount);
                    tvLineItemSubTotal = (TextView) itemView.findViewById(R.id.tv_inv_line_subtotal);
                    card = (CardView) itemView.findViewById(R.id.lineItemCard_createInvoice);
                    // Without the card view, no click handling or totals are set on the summary.
                    if (card != null) {
                        card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isLineItemCardExpanded) {
                                    isLineItemCardExpanded = false;
                                } else {
                                    isLineItemCardExpanded = true;
                                }
                                // Rebinding row 0 toggles only the detail layout's visibility and
                                // the chevron icon.
                                notifyItemChanged(0);
                            }
                        });
                        // With no items the summary fields keep their layout defaults.
                        if (lineItemList.size() > 0) {
                            double amount = 0;
                            for (InvoiceItem i : lineItemList) {
                                amount += i.getTotal_amount();
                            }
                            // Both branches show the same grand total, subtotal and tax from the
                            // static discount; they differ only in the discount line.
                            if (isSWChecked) {
                                tvLineItemGrandTotal.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage())));
                                tvLineItemSubTotal.setText(getDoubleToString(amount));
                                tvLineItemTaxAmount.setText(getDoubleToString(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage())));
                                tvLineItemDiscAmount.setText(getDoubleToString(discount));
                            } else {
                                tvLineItemGrandTotal.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage())));
                                tvLineItemSubTotal.setText(getDoubleToString(amount));
                                tvLineItemTaxAmount.setText(getDoubleToString(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage())));
                                // In percentage mode the discount line shows the stored percentage
                                // with the currency prefix, e.g. 10 shows the currency plus
                                // "10.00".
                                tvLineItemDiscAmount.setText(getDoubleToString(invoice.getDiscount_percentage()));
                            }
                        }
                    }
                } else if (viewType == 1) {
                    tvLineItemQuantity = (TextView) itemView.findViewById(R.id.tv_inv_lt_prod_quantity);
                    tvLineItemProdName = (TextView) itemView.findViewById(R.id.tv_inv_lt_prod_name);
                    tvLineItemProdPrice = (TextView) itemView.findViewById(R.id.tv_inv_lt_prod_price);
                    tvLineItemProdAmount = (TextView) itemView.findViewById(R.id.tv_inv_lt_prod_amount);
                    tvLineItemProdDesc = (TextView) itemView.findViewById(R.id.tv_inv_lt_prod_desc);
                } else if (viewType == 2) {
                    tvLineItemGrandTotal_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_grand_total_1);
                    tvLineItemTaxAmount_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_tax_amount_1);
                    tvLineItemDiscAmount_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_disc_amount_1);
                    tvLineItemSubTotal_1 = (TextView) itemView.findViewById(R.id.tv_inv_line_subtotal_1);
                    tvLineItemTaxValue = (TextView) itemView.findViewById(R.id.tv_inv_line_tax_value);
                    etConvertAmount = (EditText) itemView.findViewById(R.id.et_line_item_dis_cash);
                    switchCompat = (SwitchCompat) itemView.findViewById(R.id.sw_line_item);

                    if (lineItemList.size() > 0) {
                        double amount = 0;
                        for (InvoiceItem i : lineItemList) {
                            amount += i.getTotal_amount();
                        }

                        // The tax percentage is shown raw, e.g. 18.0 shows "18.0%".
                        tvLineItemTaxValue.setText(user.getTaxPercentage() + "%");
                        if (isSWChecked) {
                            tvLineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage())));
                            tvLineItemSubTotal_1.setText(getDoubleToString(amount));
                            tvLineItemTaxAmount_1.setText(getConvertedDoubleWithCurrency(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage())));
                            tvLineItemDiscAmount_1.setText(getDoubleToString(discount));
                            // The full value is shown, so committing the field unedited keeps the
                            // same discount.
                            etConvertAmount.setText(String.valueOf(discount));
                        } else {
                            tvLineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage())));
                            tvLineItemSubTotal_1.setText(getDoubleToString(amount));
                            tvLineItemTaxAmount_1.setText(getConvertedDoubleWithCurrency(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage())));
                            tvLineItemDiscAmount_1.setText(getDoubleToString(invoice.getDiscount_percentage()));
                            // In percentage mode the field holds the percentage, not the amount
                            // derived from it.
                            etConvertAmount.setText(String.valueOf(invoice.getDiscount_percentage()));
                        }
                    }
                    // Set before the listener is attached, so restoring the saved state does not
                    // trigger a recalculation.
                    switchCompat.setChecked(isSWChecked);
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.e(TAG, "---" + isChecked);
                            // btnLineItemSave is assigned later in this constructor, before the
                            // user can toggle the switch.
                            btnLineItemSave.setEnabled(true);
                            btnLineItemSave.setAlpha(1.0f);
                            if (isChecked) {
                                // Checked means amount mode; the field's text is then read as a
                                // money amount.
                                isSWChecked = isChecked;
                                calculateAmount(etConvertAmount.getText().toString().trim(), isChecked);
                            } else {
                                String str = etConvertAmount.getText().toString().trim();
                                // An empty field counts as 0; any other text must parse as a
                                // double, or parseDouble throws NumberFormatException.
                                double tempInt = str.isEmpty() ? 0 : Double.parseDouble(str);
                                if (tempInt > 100) {
                                    // Setting the switch back on runs this listener again with
                                    // isChecked true, so a value such as 150 is then applied as an
                                    // amount.
                                    switchCompat.setChecked(true);
                                    Toast.makeText(getActivity(), "Percentage Cant be more than 100", Toast.LENGTH_SHORT).show();
                                } else {
                                    isSWChecked = isChecked;
                                    calculateAmount(etConvertAmount.getText().toString().trim(), isChecked);
                                }
                            }
                        }
                    });

                    etConvertAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Recalculates when the field loses focus, using whichever mode the
                            // switch shows; an empty field only shows a toast.
                            if (!hasFocus) {
                                String discAmt = ((EditText) v).getText().toString();
                                if (!discAmt.isEmpty()) {
                                    calculateAmount(discAmt, switchCompat.isChecked());
                                } else {
                                    Toast.makeText(getActivity(), "Please Add the Discount", Toast.LENGTH_SHORT).show();
                                }
                                Log.e(TAG, "--Focused--" + discAmt + "---" + switchCompat.isChecked());
                            }
                        }
                    });

                    etConvertAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            // Only the Done action applies the value; an empty field then changes
                            // nothing, since calculateAmount skips empty input.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                String discAmt = etConvertAmount.getText().toString();
                                calculateAmount(discAmt, switchCompat.isChecked());
                                handled = true;    //Consume event, false - Pass Over
                            }
                            return handled;
                        }
                    });
                    TextView tvSymbol = (TextView) itemView.findViewById(R.id.tv_inv_amount_symbol);
                    // The currency symbol beside the discount field comes from the logged-in user.
                    tvSymbol.setText(user.getCurrency());
                    addProductButton = (Button) itemView.findViewById(R.id.addProductButton);
                    btnLineItemSave = (Button) itemView.findViewById(R.id.save_line_item_btn);
                    btnLineItemSave.setVisibility(View.VISIBLE);

                    addProductButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), AddInvoiceLineItemActivity.class);
                            // The new item is stored by AddInvoiceLineItemActivity;
                            // onActivityResult then recomputes and writes the invoice total.
                            startActivityForResult(i, 8);
                        }
                    });

                    btnLineItemSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writes the invoice with whatever discount and totals calculateAmount
                            // last set, then closes the screen.
                            invoice.setDirty(true);
                            invoiceRepository.update(invoice);
                            getActivity().finish();

                        }
                    });

                }
            }

            /**
             * check true applies disAmt as an amount, false as a percentage. Example with items 30
             * and 70, so amount 100, and input "15": amount mode sets discount 15 and type
             * "Amount"; percentage mode stores 15 as the percentage and sets discount to
             * getPerCentage(100, 15).
             */
            private void calculateAmount(String disAmt, boolean check) {
                // With no items nothing happens, whatever was typed.
                if (lineItemList.size() > 0) {
                    double amount = 0;
                    for (InvoiceItem i : lineItemList) {
                        amount += i.getTotal_amount();
                    }
                    if (!TextUtils.isEmpty(disAmt)) {
                        // Only percentage mode caps the value; exactly 100 is accepted, and the
                        // cap returns before any field or view changes.
                        if (!check && Double.valueOf(disAmt) > 100) {
                            Toast.makeText(getActivity(), "Percentage Cant be more than 100", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // disAmt must parse as a double; otherwise Double.valueOf throws
                        // NumberFormatException.
                        discount = Double.valueOf(disAmt);
                        // The typed value is shown as typed, so in percentage mode this line shows
                        // the percentage with the currency prefix.
                        tvLineItemDiscAmount_1.setText(getDoubleToString(Double.valueOf(disAmt)));
                        if (check) {
                            tvLineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage())));
                            tvLineItemTaxAmount_1.setText(getConvertedDoubleWithCurrency(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage())));
                            invoice.setDiscount_type("Amount");
                            invoice.setDiscount(discount);
                            invoice.setTax_amount(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage()));
                            invoice.setInvoice_amount(amount);
                            invoice.setTotal_amount(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage()));
                        } else {
                            invoice.setDiscount_percentage(discount);
                            // From here on discount holds the derived amount, keeping the static
                            // field an amount in both modes.
                            percentageDisc = InvoiceUtil.getPerCentage(amount, discount);
                            discount = percentageDisc;
                            tvLineItemGrandTotal_1.setText(getDoubleToString(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage())));
                            tvLineItemTaxAmount_1.setText(getConvertedDoubleWithCurrency(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage())));

                            invoice.setDiscount_type("%");
                            invoice.setDiscount(discount);
                            invoice.setInvoice_amount(amount);
                            invoice.setTotal_amount(InvoiceUtil.getGrandTotalNew(amount, discount, user.getTaxPercentage()));
                            invoice.setTax_amount(InvoiceUtil.getPercentageNew(amount, discount, user.getTaxPercentage()));

                        }
                        // Rebinds the summary card views with the new totals
                        InvoiceLineItemAdapter.InvoiceLineItemHolder holder = new InvoiceLineItemAdapter.InvoiceLineItemHolder(InvoiceLineItemAdapter.this.summaryView, 0);
                    }

                }
            }

            /**
             * Values are shown with String.valueOf and no currency, so a total of 12.5 shows
             * "12.5".
             */
            public void bindLineItemDetail(InvoiceItem invoiceItem) {
                tvLineItemProdAmount.setText(String.valueOf(invoiceItem.getTotal_amount()));
                tvLineItemProdPrice.setText(String.valueOf(invoiceItem.getPrice()));
                tvLineItemProdName.setText(invoiceItem.getInvoiceItem());
                tvLineItemQuantity.setText(String.valueOf(invoiceItem.getQuantity()));
                tvLineItemProdDesc.setText(invoiceItem.getInvoiceItemDescription());
            }
        }
    }
}
