/*
 * Shows a customer's workflows as list rows, each with the workflow name and its call count.
 * getView reuses recycled row views through a ViewHolder stored in the view tag, then binds the
 * workflow at that position. Tapping the create icon opens CreateCallActivity, and tapping the
 * count opens MainActivity. Before either screen starts, the handler writes the workflow name into
 * LabelUtil and sets the static CustomerDetailsActivity.isHomePres flag, so the started screen can
 * read that shared state.
 */
package com.ralmevex.android.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmevex.android.domain.model.CustomerWorkflow;
import com.ralmevex.android.ui.activities.CreateCallActivity;
import com.ralmevex.android.ui.activities.CustomerDetailsActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerWorkflowAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    /**
     * The empty initial list is replaced in the constructor, so the adapter holds the caller's own
     * list rather than a copy.
     */
    private List<CustomerWorkflow> workflowList = new ArrayList<CustomerWorkflow>();

    public CustomerWorkflowAdapter(List<CustomerWorkflow> workflowList, Context mContext) {
        this.mContext = mContext;
        // The inflater comes from the given context, so the constructor needs a non-null context.
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.workflowList = workflowList;
    }

    @Override
    public int getCount() {
        return workflowList.size();
    }

    @Override
    public Object getItem(int position) {
        return workflowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // A row is inflated only when there is no recycled view; otherwise the cached holder is
        // read back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.customerworkflowadapter, null);

            viewHolder.workflowName = (TextView) convertView.findViewById(R.id.cwd_name);
            viewHolder.callCount = (TextView) convertView.findViewById(R.id.cwd_count);
            viewHolder.createCall = (ImageView) convertView.findViewById(R.id.cd_create_newcall);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CustomerWorkflow workflow = (CustomerWorkflow) getItem(position);

        // Concatenating with "" turns the values into text, so a count of 3 shows "3" and a null
        // name shows "null". Passing the int to setText directly would be read as a resource id
        // instead.
        viewHolder.workflowName.setText("" + workflow.getWorkflowName());
        viewHolder.callCount.setText("" + workflow.getCallCount());

        // Listeners are set again on every bind, so a recycled row always acts on the position it
        // shows now.
        viewHolder.createCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent createCallIntent = new Intent(mContext, CreateCallActivity.class);
                CustomerWorkflow workflow = (CustomerWorkflow) getItem(position);
                // FLAG_ACTIVITY_NEW_TASK lets the activity start when mContext is not an Activity.
                createCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                createCallIntent.putExtra("com.fieldez.android.customerId", workflow.getCustomerRowId());
                createCallIntent.putExtra("com.fieldez.android.customerRowId", workflow.getCustomerServerId());
                // The label and flag are set before startActivity so the new screen sees them.
                LabelUtil.setWorkflowEntityName(workflow.getWorkflowName());
                CustomerDetailsActivity.isHomePres = true;
                mContext.startActivity(createCallIntent);
            }
        });

        viewHolder.callCount.setTag(workflow);
        viewHolder.callCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerWorkflow workflow = (CustomerWorkflow) getItem(position);
                Intent callDetailsIntent = new Intent(mContext, MainActivity.class);
                callDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callDetailsIntent.putExtra("com.fieldez.android.customerId", workflow.getCustomerRowId());
                LabelUtil.setWorkflowEntityName(workflow.getWorkflowName());
                CustomerDetailsActivity.isHomePres = true;
                mContext.startActivity(callDetailsIntent);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView workflowName;
        TextView callCount;
        ImageView createCall;
    }
}
