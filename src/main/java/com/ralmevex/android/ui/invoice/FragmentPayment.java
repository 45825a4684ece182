/*
 * Lists the recorded payments of one invoice as cards, using the "RowId" intent extra to find the
 * invoice. getData first asks for payments by the invoice's server id and, when that yields none,
 * by its invoice number, turning each payment into a PaymentModel. Building an adapter on an empty
 * list shows a "No History of Payment" message. onResume rebuilds the adapter and hides that
 * message once payments exist. getData shares the invoicePaymentList field with onResume, which
 * reads it after each rebuild.
 */
package com.ralmevex.android.ui.invoice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmevex.android.InvoiceAPI.InvoicePaymentRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentPayment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private InvoicePaymentRepository invoicePaymentRepository = InvoicePaymentRepository.getInstance();
    private android.support.v7.widget.RecyclerView rView;
    private InvoicePaymentAdapter rAdapter;
    private Invoice invoice;
    /**
     * Local row id of the invoice, read from the host activity's intent in onCreateView.
     */
    private int rowId;
    /**
     * Last payment list fetched by getData, kept so onResume can decide whether to hide the empty
     * message.
     */
    private List<InvoicePayment> invoicePaymentList;
    private TextView noInvoicePaymentMessage;

    public static FragmentPayment newInstance() {
        FragmentPayment fragment = new FragmentPayment();
        return fragment;
    }

    public FragmentPayment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rowId = getActivity().getIntent().getExtras().getInt("RowId");

        return inflater.inflate(R.layout.fragment_invoice_payment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rView = (android.support.v7.widget.RecyclerView) getActivity().findViewById(R.id.invoicepayment_fragment_recyclerview);
        // Must be found before the adapter is constructed, because the adapter's constructor
        // writes to this message view.
        noInvoicePaymentMessage = (TextView) getActivity().findViewById(R.id.noDataMessage);
        rAdapter = new InvoicePaymentAdapter(getActivity(), getData());
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Builds the rows in repository order. If the server-id lookup returns null or an empty list,
     * the invoice-number lookup is used instead, so payments stored under either key are found.
     */
    private List<PaymentModel> getData() {
        invoice = invoiceRepository.getInvoiceById(rowId);
        PaymentModel pm;
        List<PaymentModel> data = new ArrayList<>();
        data.clear();
        invoicePaymentList = invoicePaymentRepository.getPaymentDetailsById(invoice.getServerId());

        if (invoicePaymentList != null && invoicePaymentList.size() > 0) {
            for (int i = 0; i < invoicePaymentList.size(); i++) {
                String paymentremarks = invoicePaymentList.get(i).getPaymentRemarks();
                String refNo = invoicePaymentList.get(i).getRefNo();
                String date = invoicePaymentList.get(i).getPaymentDateFormatted();
                String paymentMode = invoicePaymentList.get(i).getPaymentMode();
                Double amount = invoicePaymentList.get(i).getAmount();
                // The payment remarks go into the receipt-number slot, so the receipt column shows
                // the remarks.
                pm = new PaymentModel(amount, date, paymentMode, paymentremarks, refNo);
                data.add(pm);
            }
        } else {
            invoicePaymentList = invoicePaymentRepository.getPaymentDetailsByInvoiceNumber(invoice.getInvoice_number());
            for (int i = 0; i < invoicePaymentList.size(); i++) {
                String paymentremarks = invoicePaymentList.get(i).getPaymentRemarks();
                String refNo = invoicePaymentList.get(i).getRefNo();
                String date = invoicePaymentList.get(i).getPaymentDateFormatted();
                String paymentMode = invoicePaymentList.get(i).getPaymentMode();
                Double amount = invoicePaymentList.get(i).getAmount();
                pm = new PaymentModel(amount, date, paymentMode, paymentremarks, refNo);
                data.add(pm);
            }
        }
        return data;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so payments added while the fragment was hidden show up. The
        // adapter is replaced instead of updated because it holds the list it was built with.
        rAdapter = new InvoicePaymentAdapter(getActivity(), getData());
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (invoicePaymentList.size() > 0 && invoicePaymentList != null)
            noInvoicePaymentMessage.setVisibility(View.GONE);
    }

    /**
     * Display model for one payment card, with the amount kept as a Double and the other fields as
     * text.
     */
    private class PaymentModel {
        String date;
        Double amount;
        String modeOfPayment;
        String receiptNo;
        String refNo;

        public PaymentModel(Double amount, String date, String modeOfPayment, String receiptNo, String refno) {
            this.amount = amount;
            this.date = date;
            this.modeOfPayment = modeOfPayment;
            this.receiptNo = receiptNo;
            this.refNo = refno;
        }

        public Double getAmount() {
            return amount;
        }

        public String getDate() {
            return date;
        }

        public String getModeOfPayment() {
            return modeOfPayment;
        }

        public String getReceiptNo() {
            return receiptNo;
        }

        public String getRegNo() {
            return refNo;
        }
    }


    private class InvoicePaymentAdapter extends RecyclerView.Adapter<InvoicePaymentAdapter.InvoicePaymentHolder> {
        private final LayoutInflater inflater;
        List<PaymentModel> paymentList;
        private TextView paymentHistoryText;

        private InvoicePaymentAdapter(Context context, List<PaymentModel> paymentList) {
            this.inflater = LayoutInflater.from(context);
            this.paymentList = paymentList;
            invalidateRow();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 gets type 0, so only the first card shows the payment history
            // heading.
            return position == 0 ? 0 : 1;
        }

        /**
         * Shows the empty message only when there are no rows. It never hides the message; that is
         * left to onResume.
         */
        private void invalidateRow() {
            if (paymentList.size() == 0) {
                noInvoicePaymentMessage.setText("No History of Payment");
                noInvoicePaymentMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public InvoicePaymentAdapter.InvoicePaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.invoice_detail_paymenthistory_card, parent, false);
            if (viewType == 0) {
                paymentHistoryText = (TextView) v.findViewById(R.id.paymentHistoryStaticText);
                paymentHistoryText.setVisibility(View.VISIBLE);
            }
            InvoicePaymentHolder vh = new InvoicePaymentHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(InvoicePaymentAdapter.InvoicePaymentHolder holder, int position) {
            holder.bindLineItemDetail(paymentList.get(position));

        }

        @Override
        public int getItemCount() {
            return paymentList.size();
        }

        class InvoicePaymentHolder extends RecyclerView.ViewHolder {
            private TextView recNoText, refNoText, dateText, modeText, amountText;

            private InvoicePaymentHolder(View itemView) {
                super(itemView);
                recNoText = (TextView) itemView.findViewById(R.id.paymentHistory_recNo);
                refNoText = (TextView) itemView.findViewById(R.id.paymentHistory_regNo);
                dateText = (TextView) itemView.findViewById(R.id.paymentHistory_date);
                modeText = (TextView) itemView.findViewById(R.id.paymentHistory_mode);
                amountText = (TextView) itemView.findViewById(R.id.paymentHistory_amount);
            }

            private void bindLineItemDetail(PaymentModel pm) {
                recNoText.setText(pm.getReceiptNo());
                refNoText.setText(pm.getRegNo());
                dateText.setText(pm.getDate());
                modeText.setText(pm.getModeOfPayment());
                if (UserServiceImpl.getInstance().getLoggedInUser() != null) {
                    // The currency string is prefixed onto the amount written with two decimals, so
                    // "$" and 250.5 give "$250.50". Without a logged-in user, the bare number is shown.
                    amountText.setText(UserServiceImpl.getInstance().getLoggedInUser().getCurrency() + String.format("%.2f", pm.getAmount()));
                } else {
                    amountText.setText(String.valueOf(pm.getAmount()));
                }
            }
        }
    }

}
