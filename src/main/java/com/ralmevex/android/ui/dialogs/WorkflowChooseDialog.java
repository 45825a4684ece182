/*
 * Offers a single-choice list of workflow names and, on Ok, records the picked name through
 * LabelUtil and starts the create-call screen that matches the context it was opened from. In
 * asset flow the names come from the asset-mapped workflows with duplicates dropped; otherwise
 * they come from the repository's list without expense-tagged workflows, with the PO workflow
 * taken out when hidePo is set. Callers configure it through a constructor plus setCustomer,
 * setTime and setWorkflowChooseListener before calling show. onSaveInstanceState and
 * onCreateDialog carry the constructor and setter values across a rebuild, but not the listener or
 * the current choice.
 */
package com.ralmevex.android.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.util.Log;

import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.ui.activities.CustomerDetailsActivity;
import com.ralmevex.android.util.IntentUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WorkflowChooseDialog extends DialogFragment {

    private static ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    private Customer customer;
    private WorkflowChooseListener workflowChooseListener;
    /**
     * Loaded once per instance when it is built, even when the dialog ends up showing the
     * non-asset list.
     */
    private List<ComplaintWorkflow> wamGroup = workflowRepository.getAllWorkflowAssetMappingType();
    /**
     * Holds the names actually shown; the Ok handler indexes it with choice, so it must stay in
     * the same order as optionList.
     */
    private List<String> wfGroup = new ArrayList<>();

    private Calendar startTime;
    private Calendar endTime;

    /**
     * Index into wfGroup; it starts at 0 to match the item pre-checked by setSingleChoiceItems, so
     * pressing Ok without a tap picks the first name.
     */
    private int choice = 0;
    String assetExternalId = null;
    String Flow = null;
    
    /**
     * Set only by the boolean constructor or from saved state; when true the PO workflow is left
     * out of the non-asset list.
     */
    boolean hidePo = false;

    public WorkflowChooseDialog() {
        super();
    }

    /**
     * Flow is compared case-insensitively with "AssetFlow" to choose the asset-mapped list. These
     * values are kept in fields and in the saved state, not in the fragment arguments.
     */
    @SuppressLint("ValidFragment")
    public WorkflowChooseDialog(String extId, String str) {
        assetExternalId = extId;
        Flow = str;
    }

    @SuppressLint("ValidFragment")
    public WorkflowChooseDialog(boolean isgetFuelScreen) {
        super();
        hidePo = isgetFuelScreen;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
        Log.d("DEVLOG", "setCustomer: " + this.customer);
    }

    public void setWorkflowChooseListener(WorkflowChooseListener workflowChooseListener) {
        this.workflowChooseListener = workflowChooseListener;
    }

    /**
     * Both times are needed: the Ok handler adds the start and end extras only when neither is
     * null.
     */
    public void setTime(Calendar startTime, Calendar endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog that the system rebuilds comes back through the no-arg constructor, so what
        // the other constructors and setters gave is taken from the saved state.
        if (savedInstanceState != null) {
            assetExternalId = savedInstanceState.getString("assetExternalId");
            Flow = savedInstanceState.getString("Flow");
            hidePo = savedInstanceState.getBoolean("hidePo");
            customer = (Customer) savedInstanceState.getSerializable("customer");
            startTime = (Calendar) savedInstanceState.getSerializable("startTime");
            endTime = (Calendar) savedInstanceState.getSerializable("endTime");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select");
        String[] optionList;
        if (wamGroup != null && Flow != null && Flow.equalsIgnoreCase("AssetFlow")) {
            // Keeps the first occurrence of each entity name in order, so three mappings named A,
            // B, A give the options A, B.
            for (int i = 0; i < wamGroup.size(); i++) {
                if (wfGroup != null && !wfGroup.contains(wamGroup.get(i).getEntityNames())) {
                    wfGroup.add(wamGroup.get(i).getEntityNames());
                }
            }
            optionList = new String[wfGroup.size()];
            wfGroup.toArray(optionList);
            // An empty asset list shows a message instead of options; Ok then does nothing because
            // wfGroup is empty.
            if (wfGroup.size() < 1) {
                builder.setMessage("No Asset Map To Call ");
            }
        } else {
            // Replaces the field with the repository's list, which the PO removal below then edits
            // in place.
            wfGroup = workflowRepository.getAllWorkflowExceptExpenseTag();

            //code to remove po create option when hidePo is true
            ComplaintWorkflow poWorkflow = workflowRepository.getPoWorkflow();
            if(poWorkflow != null && poWorkflow.getEntityNames() != null && hidePo){
                for(String wfName : wfGroup ) {
                    if (wfName.equalsIgnoreCase(poWorkflow.getEntityNames())) {
                        wfGroup.remove(wfName);
                        // Stopping right after the remove keeps the loop from advancing its
                        // iterator over a list it has just changed; only the first
                        // case-insensitive match is removed.
                        break;
                    }
                }
            }
            optionList = new String[wfGroup.size()];
            wfGroup.toArray(optionList);
        }

        builder.setSingleChoiceItems(optionList, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        choice = which;
                    }
                });

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Guards the empty case; with no names there is nothing to open.
                        if (wfGroup.size() >= 1) {
                            LabelUtil.setWorkflowEntityName(wfGroup.get(choice));
                            Intent intent;
                            // Picks one of three targets. With a customer, an asset id and asset
                            // flow, it opens the asset-specific create screen. With a customer
                            // otherwise, it opens the customer create screen and sets the
                            // isHomePres flag on CustomerDetailsActivity. With no customer, it
                            // opens the generic create screen.
                            if (customer != null) {
                                if (assetExternalId != null && Flow.equalsIgnoreCase("AssetFlow")) {
                                    intent = IntentUtil.getCreateCallAssetIntent(getContext(), customer, assetExternalId);
                                } else {
                                    intent = IntentUtil.getCreateCallIntent(getContext(), customer);
                                    CustomerDetailsActivity.isHomePres = true;
                                }
                            } else {
                                intent = IntentUtil.getCreateCallIntent(getContext());
                            }
                            if (intent != null) {

                                // The listener hears the chosen name before the activity starts;
                                // because it is not saved, a rebuilt dialog reports to no one
                                // unless a listener is set again.
                                if (workflowChooseListener != null) {
                                    workflowChooseListener.onWorkflowChosen(wfGroup.get(choice));

                                }
                                // Both times use the same display-format string resource and
                                // travel as text extras, not as Calendar objects.
                                if (startTime != null && endTime != null) {
                                    intent.putExtra("com.fieldez.android.startTime", DateFormat.format(getString(R.string.ActivityAttribDateTimeDisplayFormat), startTime));
                                    intent.putExtra("com.fieldez.android.endTime", DateFormat.format(getString(R.string.ActivityAttribDateTimeDisplayFormat), endTime));
                                }
                                startActivity(intent);
                            }
                        }
                    }
                });

        // Cancel needs no work of its own, because AlertDialog buttons dismiss the dialog by
        // default.
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("assetExternalId", assetExternalId);
        outState.putString("Flow", Flow);
        outState.putBoolean("hidePo", hidePo);
        // Customer is stored as Serializable, so onCreateDialog casts it back; Calendar is
        // Serializable as well.
        outState.putSerializable("customer", customer);
        outState.putSerializable("startTime", startTime);
        outState.putSerializable("endTime", endTime);
    }

    /**
     * Implemented by callers that need to know which workflow name was picked on Ok.
     */
    public interface WorkflowChooseListener {

        void onWorkflowChosen(String workflowName);
    }


}
