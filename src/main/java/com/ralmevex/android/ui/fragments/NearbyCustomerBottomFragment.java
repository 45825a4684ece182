/*
 * Bottom sheet for one nearby customer that shows the name, address and rounded distance, with
 * actions to open details, call, get directions or start a workflow. Callers create it with
 * newInstance and must call setCustomer before onCreate; if neither the field nor the arguments
 * hold a customer, onCreate throws. setupDialog inflates the content, points all four buttons at
 * onClickButton and fills the text views. It also hooks the bottom sheet's behaviour so that
 * sliding the sheet hidden dismisses the fragment. Dismissal is forwarded to an optional listener.
 */
package com.ralmevex.android.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.ui.activities.CustomerDetailsActivity;
import com.ralmevex.android.ui.dialogs.WorkflowChooseDialog;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.MathUtils;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

public class NearbyCustomerBottomFragment extends BottomSheetDialogFragment {
    private Customer customer;
    TextView organisationNameTV, customerNameTV, addressTV, distanceTV;
    TextView seeMoreButton;
    private RelativeLayout callButton;
    private RelativeLayout directionButton;
    private RelativeLayout createCallButton;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment NearbyCustomerBottomFragment.
     */
    public static NearbyCustomerBottomFragment newInstance() {
        // setCustomer puts the customer in these arguments, so a fragment that the system
        // recreates after the process was killed gets it back. setRetainInstance below keeps this
        // instance, and so the field, across configuration changes.
        Bundle args = new Bundle();

        NearbyCustomerBottomFragment fragment = new NearbyCustomerBottomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        // Stores the customer under the same key that onCreate reads back; getArguments is the
        // bundle set in newInstance.
        getArguments().putSerializable("customer", customer);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field wins; the arguments are only the fallback when the field is empty, as after
        // recreation.
        if (customer == null) {
            customer = (Customer) getArguments().getSerializable("customer");
        }
        if (customer == null) {
            // Fails at creation so the view code never runs without a customer.
            throw new IllegalArgumentException("Please set Customer using NearbyCustomerBottomFragment#setCustomer");
        }
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflated without a parent; setContentView places it inside the dialog's own bottom-sheet
        // container.
        View contentView = View.inflate(getContext(), R.layout.bottom_fragment_nearby_customer, null);
        dialog.setContentView(contentView);

        organisationNameTV = (TextView) contentView.findViewById(R.id.textview01);
        customerNameTV = (TextView) contentView.findViewById(R.id.textview02);
        addressTV = (TextView) contentView.findViewById(R.id.textview04);
        distanceTV = (TextView) contentView.findViewById(R.id.textview05);
        seeMoreButton = (TextView) contentView.findViewById(R.id.seeMoreButton);
        callButton = (RelativeLayout) contentView.findViewById(R.id.callButton);
        directionButton = (RelativeLayout) contentView.findViewById(R.id.directionButton);
        createCallButton = (RelativeLayout) contentView.findViewById(R.id.createCallButton);

        seeMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener passes its own view, so onClickButton can switch on the view id.
                onClickButton(seeMoreButton);
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(callButton);
            }
        });
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(directionButton);
            }
        });
        createCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickButton(createCallButton);
            }
        });

        // Must follow the view lookups above, since it writes into those views.
        initView();

        View parent = (View) contentView.getParent();
        // The content view's parent is the dialog's sheet container, whose CoordinatorLayout
        // params carry the sheet behaviour.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // Without this callback, sliding the sheet away would hide it without dismissing the
        // fragment.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetBehaviorCallback);
        }
        // Keeps this instance, and its customer field, across configuration changes; onDestroyView
        // pairs with this.
        setRetainInstance(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                // Sets the sheet's state once the dialog is showing, through the behaviour
                // attached to the design bottom-sheet frame.
                BottomSheetBehavior.from(bottomSheet).setState(3);
            }
        });
    }

    private void initView() {
        String customerOrganisation = customer.getCustomerOrganization();
        String customerName = LabelUtil.getCustomerName(customer);
        String address = LabelUtil.getCustomerAddress(customer);

        // The helper decides how organisation and name fill the two views, using the fallback text
        // given.
        LabelUtil.decideTextViews(organisationNameTV, customerNameTV, customerOrganisation, customerName, "Name not available");
        if (!StringUtil.isEmpty(address)) {
            // A multi-line address is shown on one line, with each newline replaced by ", ".
            addressTV.setText(address.replace("\n", ", "));
        } else {
            addressTV.setText(getString(R.string.emptyFieldFillerText));
        }
        float distance = customer.getDistance();
        String distanceString = "";
        // Below 1000 the value is rounded to 50 and shown in metres; otherwise it is rounded to
        // 100 and divided by 1000f. Example: if 2345 rounds to 2300, it shows "2.3km away".
        if (distance < 1000) {
            distanceString = MathUtils.roundToNearest50(distance) + "m away";
        } else {
            distanceString = MathUtils.roundToNearest100(distance) / 1000f + "km away";
        }
        distanceTV.setText(distanceString);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the dialog's dismiss
        // message from being sent when the view is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional and is only called when one was set.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Dispatches on the clicked view's id; the call and directions actions need the hosting
     * activity to be an AbstractActivity and do nothing otherwise.
     */
    public void onClickButton(View v) {
        switch (v.getId()) {
            case R.id.seeMoreButton:
                Intent detailsIntent = new Intent(getContext(), CustomerDetailsActivity.class);
                // The details screen gets both the row id and the _id value as extras.
                detailsIntent.putExtra("com.fieldez.android.customerRowId", customer.getRowId());
                detailsIntent.putExtra("com.fieldez.android.customer_id", customer.get_id());
                startActivity(detailsIntent);
                break;
            case R.id.callButton:
                if (getActivity() instanceof AbstractActivity) {
                    ((AbstractActivity) getActivity()).callNumber(customer.getCustomerContactNo());
                }
                break;
            case R.id.directionButton:
                if (getActivity() instanceof AbstractActivity) {
                    ((AbstractActivity) getActivity()).showGoogleMaps(customer);
                }
                break;
            case R.id.createCallButton:
                WorkflowChooseDialog workflowChooseDialog = new WorkflowChooseDialog();
                workflowChooseDialog.setCustomer(customer);
                // The child fragment manager ties the workflow dialog to this fragment's
                // lifecycle.
                workflowChooseDialog.show(getChildFragmentManager(), "workflowDialog");
                break;
        }
    }
}
