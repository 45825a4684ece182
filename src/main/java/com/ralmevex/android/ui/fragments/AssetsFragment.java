/*
 * Shows a customer's assets in a RecyclerView with a summary card in front of them, and lets the
 * user open an asset's details or start a call for it. onViewCreated resolves the customer from
 * the intent's customer id, loads the asset DTOs through getData and builds the adapter. The
 * adapter copies the list and shifts every asset down by one row, because row 0 is the total card.
 * Row taps open AssetDetailList for the asset found by its external id, and the plus button opens
 * WorkflowChooseDialog in asset flow for that asset and customer. The asset count is also reported
 * to a CustomerDetailsCommunicator, which must be set before the view is created.
 */
package com.ralmevex.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.dto.ComplaintAssetDTO;
import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.AssetLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AssetDetailList;
import com.ralmevex.android.ui.dialogs.WorkflowChooseDialog;
import com.ralmevex.android.ui.interfaces.CustomerDetailsCommunicator;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class AssetsFragment extends Fragment {
    int customerRowId;
    Customer customer;
    private AssetAdapter rAdapter;
    private RecyclerView rView;
    private int customer_id;
    private ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
    private CustomerRepository customerRepository = CustomerRepository.getInstance();
    private CustomerDetailsCommunicator listener;
    private AssetLineItemRepository assetLineItemRepository = AssetLineItemRepository.getInstance();
    private String assetLabel;
    private List<ComplaintAssetDTO> assetList;
    UserService userService = UserServiceImpl.getInstance();

    /**
     * The label travels in the fragment arguments, so it is restored with the fragment; onCreate
     * reads it back.
     */
    public static AssetsFragment newInstance(String assetLabel) {
        Bundle args = new Bundle();
        args.putString("com.fieldez.android.assetLabel", assetLabel);
        AssetsFragment fragment = new AssetsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onViewCreated for getData to report the asset total; a later call does
     * not resend a count that was already computed.
     */
    public void setCommunicator(CustomerDetailsCommunicator listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The customer id comes from the activity intent, not the arguments, so the host activity
        // must carry this int extra.
        customer_id = getActivity().getIntent().getExtras().getInt("com.fieldez.android.customer_id");
        assetLabel = getArguments().getString("com.fieldez.android.assetLabel");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.jobs_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The intent id is mapped to a row id and then to the Customer, which is kept for the
        // plus-button dialog.
        customerRowId = customerRepository.getRowId(customer_id);
        customer = customerRepository.getByRowId(customerRowId);

        rView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Fills assetList before the adapter is built, since the adapter copies the list in its
        // constructor.
        getData();

        rAdapter = new AssetAdapter(getContext(), assetList);
        rView.setAdapter(rAdapter);
        rView.setLayoutManager(new LinearLayoutManager(getContext()));

        RecyclerTouchListener rowTouchHelper = new RecyclerTouchListener(getActivity(), rView);
        rowTouchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {

            @Override
            public void onRowClicked(int position) {
                // Adapter positions include the header at 0, so position 3 maps to modelList index
                // 2; row 0 is registered as unclickable below, so the header is not passed here.
                ComplaintAssetDTO complaintAsset = rAdapter.getItemAtPosition(position - 1);
                // The asset is looked up again by its external id to get the ComplaintAsset, whose
                // customer key and id go into the intent.
                ComplaintAsset asset = assetLineItemRepository.getByExternalId(complaintAsset.getExternalId());
                Intent customerIntent = new Intent(getActivity(), AssetDetailList.class);
                customerIntent.putExtra("com.fieldez.asset.type", "Asset");
                customerIntent.putExtra("com.fieldez.asset.customerId", asset.getCustomer_fk());
                customerIntent.putExtra("com.fieldez.asset.customerRowId",asset.getId() );
                startActivity(customerIntent);
            }

            @Override
            public void onIndependentViewClicked(int INDViewId, int position) {
                // Only the plus button is registered as an independent view; its row's external id
                // is sent with the asset-flow marker so the dialog lists asset-mapped workflows.
                if(INDViewId == R.id.plusButton){
                    String externalId = rAdapter.getItemAtPosition(position-1).getExternalId();
                    WorkflowChooseDialog workflowChooseDialog = new WorkflowChooseDialog(externalId, "AssetFlow");
                    workflowChooseDialog.setCustomer(customer);
                    workflowChooseDialog.show(getFragmentManager(), "workflowDialog");
                }
            }
        }).setUnClickableRows(new Integer[]{0}).setIndependentViews(new Integer[]{R.id.plusButton});

        rView.addOnItemTouchListener(rowTouchHelper);

    }

    /**
     * Reports nothing when the list is null or empty, when the fragment is detached or when no
     * communicator is set, so a customer with no assets never gets a zero count through this path.
     */
    private void getData(){
        assetList = complaintLineItemRepository.getAssets(customer_id);
        if(getActivity() != null && listener != null && assetList != null && assetList.size() > 0){
            // The loop counts the entries, which gives the same value as assetList.size().
            int total = 0;
            for (ComplaintAssetDTO asset : assetList) {
                total ++;
            }
            listener.getTotalAssets(total);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    private class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.AssetViewHolder> {
        /**
         * View type for the header card at position 0; every asset row uses type 1.
         */
        private final int STATIC_ROW = 814;
        LayoutInflater inflater;
        private List<ComplaintAssetDTO> modelList;

        public AssetAdapter(Context context, List<ComplaintAssetDTO> modelList) {
            inflater = LayoutInflater.from(context);
            // Copies the list, so later changes to assetList do not reach the adapter.
            this.modelList = new ArrayList<>(modelList);
        }

        @Override
        public int getItemViewType(int position) {

            return position == 0 ? STATIC_ROW : 1;
        }

        @Override
        public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;

            // 814 is the same value as STATIC_ROW; any other type gets the asset card.
            if(viewType == 814)
                view = inflater.inflate(R.layout.jobs_static_card, parent, false);
            else
                view = inflater.inflate(R.layout.asset_dynamic_card, parent, false);
            return new AssetViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(AssetViewHolder holder, int position) {

            if(position == 0) {
                holder.initStaticCard();
                return;
            }
            // Positions after the header shift down by one into modelList.
            holder.bindData(modelList.get(position - 1));
        }

        @Override
        public int getItemCount() {
            // One extra row for the header: three assets give four rows, and an empty list still
            // shows the header.
            return modelList.size() + 1;
        }

        public ComplaintAssetDTO getItemAtPosition(int pos){
            return modelList.get(pos);

        }

        class AssetViewHolder extends RecyclerView.ViewHolder {
            TextView assetText;
            TextView assetIDText;
            TextView stockPosText;
            TextView minQuanText;
            TextView assetStaticText;
            TextView assetStaticCountText;
            Button plusButton;

            public AssetViewHolder(View itemView, int viewtType) { //ViewType 814 - static, 1 - dynamic
                super(itemView);
                // Looked up for both card types; bindData uses it on asset rows for the permission
                // check.
                this.plusButton = (Button) itemView.findViewById(R.id.plusButton);
                if(viewtType == 814){
                    assetStaticCountText = (TextView) itemView.findViewById(R.id.jobCount);
                    assetStaticText = (TextView) itemView.findViewById(R.id.jobText);
                }
                else {
                    assetText = (TextView) itemView.findViewById(R.id.assetText);
                    assetIDText = (TextView) itemView.findViewById(R.id.assetIDText);
                }
            }

            public void bindData(ComplaintAssetDTO i) {
                assetText.setText(i.getProductName());
                assetIDText.setText("ID: " + i.getExternalId());
                String posStockPosition = String.valueOf(i.getStockPosition().intValue());
                String posMinStockPosition = String.valueOf(i.getMinStock().intValue());
                // Hidden first on every bind because holders are reused, then shown only when a
                // logged-in user holds the complaint.cell.create permission.
                plusButton.setVisibility(View.GONE);
                if(userService.getLoggedInUser() != null && userService.getLoggedInUser().hasPermission("complaint.cell.create")) {
                    plusButton.setVisibility(View.VISIBLE);
                }
            }

            public void initStaticCard() {
                int total = 0;
                // Counts the adapter's own copy of the list, not assetList.
                for(ComplaintAssetDTO asset : modelList){
                    total++;
                }
                String stat = String.valueOf(total);
                // Single-digit positive totals get a leading zero: 5 shows as 05, while 0 stays 0
                // and 12 stays 12.
                if (stat.length() <= 1 && total > 0) {
                    stat = "0" + stat;
                }
                String text = "Total Asset";
                // Plural unless the total is exactly 1, so a total of 0 reads Total Assets.
                text += total == 1 ? "" : "s";
                assetStaticCountText.setText(stat);
                assetStaticText.setText(text);
            }
        }

    }

}
