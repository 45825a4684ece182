/*
 * Shows one invoice as a two-card list, with an order card first and a customer card second.
 * onCreateView reads the "RowId" extra from the host activity's intent. onActivityCreated uses it
 * to build an adapter from getOrderData and getCustomerData, and it registers a refresh listener
 * on the host InvoiceDetailActivity that rebuilds the adapter the same way. getOrderData must run
 * before getCustomerData because it fills the invoice and invoiceComplaint fields that
 * getCustomerData reads. Java evaluates constructor arguments from left to right, which keeps that
 * order at both call sites.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.android.InvoiceAPI.InvoiceComplaintRepository;
import com.ralmevex.android.InvoiceAPI.InvoicePaymentRepository;
import com.ralmevex.android.InvoiceAPI.InvoiceRepository;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.Invoice;
import com.ralmevex.android.domain.model.InvoiceComplaint;
import com.ralmevex.android.domain.model.InvoicePayment;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.util.InvoiceUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.List;

public class FragmentDetail extends Fragment {
    private InvoiceRepository invoiceRepository = InvoiceRepository.getInstance();
    private InvoiceComplaintRepository invoiceComplaintRepository = InvoiceComplaintRepository.getInstance();
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    /**
     * Complaint workflow record for the invoice, set by getOrderData. It stays null when none
     * exists, and both model builders then fall back to empty strings.
     */
    private InvoiceComplaint invoiceComplaint;
    private InvoiceDetailAdapter rAdapter;
    private android.support.v7.widget.RecyclerView rView;

    private Invoice invoice;
    /**
     * Local row id of the invoice, taken from the "RowId" intent extra before any data is loaded.
     */
    private int rowId;
    Customer customer;
    private static final String TAG = "FragmentDetail";

    public static FragmentDetail newInstance() {
        FragmentDetail fragment = new FragmentDetail();
        return fragment;
    }

    public FragmentDetail() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here rather than in onActivityCreated, so rowId is already set when getOrderData
        // runs.
        rowId = getActivity().getIntent().getExtras().getInt("RowId");
        return inflater.inflate(R.layout.fragment_invoice_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The RecyclerView is looked up through the activity, so it is found only after the
        // activity's view tree holds this fragment's inflated layout.
        rView = (android.support.v7.widget.RecyclerView) getActivity().findViewById(R.id.invoicedetail_fragment_recyclerview);
        rAdapter = new InvoiceDetailAdapter(getActivity(), getOrderData(), getCustomerData());
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rAdapter.notifyDataSetChanged();
        ((InvoiceDetailActivity) getActivity()).setFragmentRefreshListener(new InvoiceDetailActivity.FragmentRefreshListener() {
            @Override
            public void onRefresh() {
                rAdapter = new InvoiceDetailAdapter(getActivity(), getOrderData(), getCustomerData());
                rView.setAdapter(rAdapter);
                rView.setLayoutManager(new LinearLayoutManager(getActivity()));
                rAdapter.notifyDataSetChanged();

            }
        });
    }


    /**
     * Loads the invoice by rowId and its complaint workflow by server id. It then sums every
     * payment recorded under the invoice number and packs the results as strings. For example,
     * payments of 100.0 and 50.5 give a balance field of "150.5". An empty or null payment list
     * leaves the sum at 0.0.
     */
    private OrderDetailModel getOrderData() {
        invoice = invoiceRepository.getInvoiceById(rowId);
        invoiceComplaint = invoiceComplaintRepository.getWorkFlow(invoice.getServerId());
        double totalAmount = 0.0;
        List<InvoicePayment> invoicePaymentList = InvoicePaymentRepository.getInstance().getPaymentDetailsByInvoiceNumber(invoice.getInvoice_number());
        if (invoicePaymentList != null && invoicePaymentList.size() > 0) {
            for (InvoicePayment payment : invoicePaymentList) {
                totalAmount = totalAmount + payment.getAmount();
            }
        }
        Log.e("Amount-invoice", "---" + totalAmount);
        // With no complaint, the call id and workflow slots are filled with empty strings so the
        // card shows blanks.
        if (invoiceComplaint == null)
            return new OrderDetailModel(String.valueOf(invoice.getInvoice_number()), "", "",
                    String.valueOf(invoice.getTotal_amount()),
                    String.valueOf(invoice.getInvoice_date()),
                    String.valueOf(invoice.getDueDate()),
                    invoice.getInvoice_status(), String.valueOf(totalAmount));
        return new OrderDetailModel(String.valueOf(invoice.getInvoice_number()), invoiceComplaint.getExternalId(), invoiceComplaint.getWorkflowName(),
                String.valueOf(invoice.getTotal_amount()),
                String.valueOf(invoice.getInvoice_date()),
                String.valueOf(invoice.getDueDate()),
                invoice.getInvoice_status(), String.valueOf(totalAmount));
    }


    /**
     * Relies on getOrderData having set invoice and invoiceComplaint first. The address comes from
     * the invoice, not the customer record, and the workflow slot is empty when there is no
     * complaint.
     */
    private CustomerDetailModel getCustomerData() {
        customer = customerRepository.getById(invoice.getCustomerId());

        if (invoiceComplaint == null)
            return new CustomerDetailModel(customer.getCustomerOrganization(), customer.getCustomerName(), invoice.getCustomer_address(), "",
                    customer.getCustomerMobileNo(), customer.getCustomerEmail());
        return new CustomerDetailModel(customer.getCustomerOrganization(), customer.getCustomerName(), invoice.getCustomer_address(), invoiceComplaint.getWorkflowName(),
                customer.getCustomerMobileNo(), customer.getCustomerEmail());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            Log.e(TAG, "---refresh---");
            // Detaching and reattaching the fragment makes its view be recreated each time it
            // becomes visible to the user.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Holds the order card's text in ready-to-show strings. The balance field holds the total
     * already paid, not the amount still due.
     */
    private class OrderDetailModel {
        String invoiceId, callId, workFlow, amount, invoiceDate, expiryDate, paymentStatus, balance;

        public String getInvoiceId() {
            return invoiceId;
        }

        public String getCallId() {
            return callId;
        }

        public String getWorkFlow() {
            return workFlow;
        }

        public String getAmount() {
            return amount;
        }

        public String getInvoiceDate() {
            return invoiceDate;
        }

        public String getExpiryDate() {
            return expiryDate;
        }

        public String getPaymentStatus() {
            return paymentStatus;
        }

        public String getBalance() {
            return balance;
        }

        OrderDetailModel(String invoiceId, String callId, String workFlow, String amount, String invoiceDate,
                         String expiryDate, String paymentStatus, String balance) {
            this.invoiceId = invoiceId;
            this.callId = callId;
            this.workFlow = workFlow;
            this.amount = amount;
            this.invoiceDate = invoiceDate;
            this.expiryDate = expiryDate;
            this.paymentStatus = paymentStatus;
            this.balance = balance;
        }
    }

    /**
     * Holds the customer card's text, with the complaint workflow name in place of a job detail.
     */
    private class CustomerDetailModel {
        String orgName, customerName, address, workflow, mobNo, email;

        CustomerDetailModel(String orgName, String customerName, String address,
                            String workflow, String mobNo, String email) {
            this.orgName = orgName;
            this.customerName = customerName;
            this.address = address;
            this.workflow = workflow;
            this.mobNo = mobNo;
            this.email = email;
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
    }


    /**
     * Has exactly two rows: position 0 is the order card and position 1 is the customer card. Both
     * are fed from the models passed in at construction.
     */
    private class InvoiceDetailAdapter extends RecyclerView.Adapter<InvoiceDetailAdapter.InvoiceOrderDetailHolder> {
        private final LayoutInflater inflater;
        OrderDetailModel odm;
        CustomerDetailModel cdm;
        private LinearLayout customerDetailLayout;
        private LinearLayout llCustomerJobDetailLayout;

        private InvoiceDetailAdapter(Context context, OrderDetailModel odm, CustomerDetailModel cdm) {
            this.inflater = LayoutInflater.from(context);
            this.odm = odm;
            this.cdm = cdm;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // Because getItemCount is 2, only positions 0 and 1 occur, so the -1 branch is not
            // reached.
            if (position == 0) {
                type = 0;
            } else if (position == 1) {
                type = 1;
            } else {
                type = -1;
            }
            return type;
        }

        @Override
        public InvoiceDetailAdapter.InvoiceOrderDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            InvoiceOrderDetailHolder holder = null;
            // Each view type inflates its own card layout, and the holder constructor is told the
            // same type so it looks up only the matching views.
            if (viewType == 0) {
                v = inflater.inflate(R.layout.invoice_detail_orderdetail_card, parent, false);
                holder = new InvoiceOrderDetailHolder(v, viewType);
            } else if (viewType == 1) {
                v = inflater.inflate(R.layout.invoice_customerdetail_card, parent, false);
                v.findViewById(R.id.customerDetailStaticText).setVisibility(View.VISIBLE);
                customerDetailLayout = (LinearLayout) v.findViewById(R.id.customerDetailCardLayout);
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // convert the DP into pixel
                int pixel = (int) (16 * getResources().getDisplayMetrics().density);
                lp.setMargins(0, pixel, 0, pixel * 2);

                customerDetailLayout.setLayoutParams(lp);
                llCustomerJobDetailLayout = (LinearLayout) v.findViewById(R.id.ll_customer_jobDetailLayout);
                // INVISIBLE hides the job detail block but still keeps its space in the layout.
                llCustomerJobDetailLayout.setVisibility(View.INVISIBLE);

                holder = new InvoiceOrderDetailHolder(v, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(InvoiceDetailAdapter.InvoiceOrderDetailHolder holder, int position) {
            if (position == 0) {
                holder.bindOrderDetail(odm);
            } else if (position == 1) {
                holder.bindCustomerDetail(cdm);
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        class InvoiceOrderDetailHolder extends RecyclerView.ViewHolder {
            /**
             * Only one group of these views is looked up, depending on the view type, and the
             * other group stays null. For that reason bindOrderDetail must only get a type-0
             * holder and bindCustomerDetail only a type-1 holder, which onBindViewHolder ensures
             * by position.
             */
            public TextView orderText1, orderText2, orderText3, orderText4,
                    orderText5, orderText6, orderWorkflow, orderPaymentStatus, customerText1,
                    customerText2, customerText3, customerText4, customerText5,
                    customerText6, tvCustomerJobDetailText;

            public InvoiceOrderDetailHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    customerText1 = (TextView) itemView.findViewById(R.id.customerDetail_text01);
                    customerText2 = (TextView) itemView.findViewById(R.id.customerDetail_text02);
                    customerText3 = (TextView) itemView.findViewById(R.id.customerDetail_text03);
                    customerText4 = (TextView) itemView.findViewById(R.id.customerDetail_text04);
                    customerText5 = (TextView) itemView.findViewById(R.id.customerDetail_text05);
                    customerText6 = (TextView) itemView.findViewById(R.id.customerDetail_text06);
                    tvCustomerJobDetailText = (TextView) itemView.findViewById(R.id.tv_customer_jobDetail_staticText);
                    tvCustomerJobDetailText.setVisibility(View.INVISIBLE);

                } else if (viewType == 0) {
                    orderText1 = (TextView) itemView.findViewById(R.id.orderDetailText01);
                    orderText2 = (TextView) itemView.findViewById(R.id.orderDetailText02);

                    orderText3 = (TextView) itemView.findViewById(R.id.orderDetailText03);
                    orderText4 = (TextView) itemView.findViewById(R.id.orderDetailText04);
                    orderText5 = (TextView) itemView.findViewById(R.id.orderDetailText05);
                    orderText6 = (TextView) itemView.findViewById(R.id.orderDetailText06);
                    orderWorkflow = (TextView) itemView.findViewById(R.id.orderDetailWorkflow);
                    orderPaymentStatus = (TextView) itemView.findViewById(R.id.orderDetailPaymentStatus);
                }

            }

            public void bindOrderDetail(OrderDetailModel odm) {
                orderText1.setText(odm.getInvoiceId());
                orderText2.setText(odm.getCallId());
                orderWorkflow.setText(odm.getWorkFlow());
                orderText3.setText(odm.getAmount());
                orderText4.setText(InvoiceUtil.getMMMddyyyy(odm.getInvoiceDate()));
                orderText5.setText(InvoiceUtil.getMMMddyyyy(odm.getExpiryDate()));
                orderPaymentStatus.setText(odm.getPaymentStatus());
                // Subtracts the paid total from the invoice amount, parsing both strings back to
                // doubles. For example, "500.0" minus "150.5" gives 349.5, which is then passed
                // through InvoiceUtil.getConvertedDouble for display.
                String amount = InvoiceUtil.getConvertedDouble(Double.valueOf(odm.getAmount()) - Double.valueOf(odm.getBalance()));
                orderText6.setText(amount);
            }


            public void bindCustomerDetail(CustomerDetailModel cdm) {
                customerText1.setText(cdm.getOrgName());
                customerText2.setText(cdm.getCustomerName());
                customerText3.setText(cdm.getAddress());
                customerText4.setText(cdm.getWorkflow());
                customerText5.setText(cdm.getMobNo());
                customerText6.setText(cdm.getEmail());
            }
        }
    }

}
