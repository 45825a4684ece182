/*
 * Builds a screen of expense policies grouped by role and by expense type. onCreate walks the
 * repository's distinct role/type pairs. For each new pair it loads that pair's policies, puts a
 * blank PolicyModel at index 0, adds a role heading when the role changes, and then attaches a
 * section that shows the type name above a RecyclerView backed by PolicyListAdapter. The adapter
 * draws position 0 as a header row, with column titles taken from the comma-separated parameter
 * names of the first real policy. Each later row splits its own comma-separated values into those
 * same columns and then shows its limit and unit. The activity's density scale sizes both the
 * headings and the table cells.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.model.PolicyModel;
import com.ralmevex.android.domain.repository.PolicyModelRepository;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ExpensePolicyActivity extends AbstractActivity {
    /**
     * One entry per role/type pair, and its order sets the order of the sections.
     */
    List<PolicyModel> distinctList;
    PolicyModelRepository policyRepository = PolicyModelRepository.getInstance();
    private TextView noDataText;
    NavigationDrawer nDrawer;
    private PolicyListAdapter rAdapter1;
    private PolicyListAdapter rAdapter2;
    private PolicyListAdapter rAdapter3;
    List<PolicyModel> modelList1;
    List<PolicyModel> modelList2;
    List<PolicyModel> modelList3;
    private RecyclerView rView1;
    private RecyclerView rView2;
    private RecyclerView rView3;
    /**
     * expenseType and rolleId hold the pair most recently turned into a section; they start as ""
     * and 0.
     */
    private String expenseType = "";
    private int rolleId = 0;
    private String policyHeading;
    /**
     * Display density used to turn dp into pixels with (int)(dp * scale + 0.5f); at 2.0, 10dp
     * gives (int)20.5 = 20.
     */
    private float scale;
    private LinearLayout dynamicLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_policy_layout);
        addSupportToolbar(this, "Policy", true, false);

        scale = getResources().getDisplayMetrics().density;
        noDataText = (TextView) findViewById(R.id.noDataMessage);
        distinctList = policyRepository.getDistinctRoleNType();
        dynamicLayout = (LinearLayout) findViewById(R.id.dynamicLayout);

        // A null or empty pair list shows only the "No Policy" message.
        if (distinctList != null && distinctList.size() > 0) {
            noDataText.setVisibility(View.GONE);
            for (int i = 0; i < distinctList.size(); i++) {
                PolicyModel policyModel = distinctList.get(i);
                LinearLayout dynaLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.expense_policy_dynamic_layout, null);

                // An entry is skipped only when it matches the pair handled just before it, and
                // the type comparison ignores case. Equal pairs that are not next to each other
                // each get their own section.
                if (!(rolleId == policyModel.getRoleId() && expenseType.equalsIgnoreCase(policyModel.getExpenseTypeName()))) {

                    List<PolicyModel> list = policyRepository.getByRollIdNType(policyModel.getRoleId(), policyModel.getExpenseTypeName());
                    // The blank model at index 0 is the header row placeholder, so list.get(1) is
                    // the first real policy. The repository must return at least one policy for
                    // the pair, or get(1) throws.
                    list.add(0, new PolicyModel());
                    expenseType = list.get(1).getExpenseTypeName();
                    policyHeading = list.get(1).getRoleName();
                    // A heading is added only when the role differs from the previous section's
                    // role, so consecutive types under one role share a single heading.
                    if (rolleId != policyModel.getRoleId()) {
                        // 10dp left margin: at density 1.5, (int)(15 + 0.5) = 15 px.
                        int px = (int) (10 * scale + 0.5f);
                        TextView headingText = new TextView(this);
                        headingText.setText(policyHeading);
                        headingText.setTextColor(ContextCompat.getColor(this, R.color.text_gold));
                        headingText.setTextSize(20);
                        headingText.setTypeface(null, Typeface.BOLD);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(px, 0, 0, 0);
                        headingText.setLayoutParams(layoutParams);
                        dynamicLayout.addView(headingText);
                    }
                    // The role is recorded after the heading check, so that check compares against
                    // the previous section's role.
                    rolleId = list.get(1).getRoleId();
                    dynamicLayout.addView(dynaLayout);

                    TextView expTypeText = (TextView) dynaLayout.findViewById(R.id.tv_heading);
                    expTypeText.setText(expenseType);
                    RecyclerView recyclerView = (RecyclerView) dynaLayout.findViewById(R.id.policyRecyclerview);
                    PolicyListAdapter mAdapter = new PolicyListAdapter(this, list);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    // Nested scrolling is turned off so each list scrolls with the page that holds
                    // every section.
                    recyclerView.setNestedScrollingEnabled(false);
                }
            }

        } else {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("No Policy");

        }


    }

    /**
     * Splits on commas, so "City,Grade" gives two columns. Empty segments in the middle are kept,
     * trailing ones are dropped, and a null paramName throws.
     */
    private String[] getColumnsInPolicyTable(PolicyModel policies) {
        return policies.getParamName().split(",");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders one role/type pair as a table. Row 0 is the header, and every other row is one
     * policy.
     */
    public class PolicyListAdapter extends RecyclerView.Adapter<PolicyListAdapter.PolicyListHolder> {
        private final LayoutInflater inflater;
        List<PolicyModel> modelList;
        private Context mContext;
        private String[] paramNamesArray;

        private PolicyListAdapter(Context context, List<PolicyModel> list) {
            inflater = LayoutInflater.from(context);
            // Copies the list, so later edits through this adapter leave the caller's list
            // unchanged.
            modelList = new ArrayList<PolicyModel>(list);
            this.mContext = context;
            // Index 1 because index 0 is the blank placeholder. The columns for every row are
            // fixed here, and a list with fewer than two entries throws.
            paramNamesArray = getColumnsInPolicyTable(modelList.get(1));
        }

        /**
         * Brings modelList in line with models in three passes: removals, then additions, then
         * moves. Items are matched with PolicyModel equality through contains and indexOf.
         */
        public void animateTo(List<PolicyModel> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<PolicyModel> newModels) {
            // Walking backwards means removing index i never shifts an index still to be visited.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final PolicyModel model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<PolicyModel> newModels) {
            // Missing items are inserted at their target index in ascending order, so earlier
            // positions are already in place.
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final PolicyModel model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<PolicyModel> newModels) {
            // Each item still out of place is moved to its index in newModels, working from the
            // end toward the start.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final PolicyModel model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final PolicyModel model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, PolicyModel model) {
            modelList.add(position, model);
            notifyItemInserted(position);

        }

        public void moveItem(int fromPosition, int toPosition) {
            final PolicyModel model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public PolicyModel getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Replaces every row. Position 0 is still drawn as the header, whatever model now sits
         * there.
         */
        public void changeAdapterData(List<PolicyModel> models) {
            modelList.clear();
            modelList.addAll(models);
            this.notifyDataSetChanged();
        }

        @Override
        public PolicyListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.expense_policy_row_layout, parent, false);
            PolicyListHolder viewHolder = new PolicyListHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PolicyListHolder holder, int position) {
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        class PolicyListHolder extends RecyclerView.ViewHolder {
            private TextView tvLabel1;
            private TextView tvLast;
            private TextView tvUnit;
            private LinearLayout dynamicLayout;
            private LinearLayout mainLayout;

            private PolicyListHolder(View itemView) {
                super(itemView);
                tvLast = (TextView) itemView.findViewById(R.id.tvLast);
                tvUnit = (TextView) itemView.findViewById(R.id.tvUnit);
                dynamicLayout = (LinearLayout) itemView.findViewById(R.id.dynamicLayout);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.lin_main_layout);
            }

            private void bindData(PolicyModel model) {
                // Holders are reused, so the previous row's column views are cleared before new
                // ones are added.
                dynamicLayout.removeAllViews();
                if (model != null) {
                    TextView TV[] = new TextView[paramNamesArray.length];
                    // White is set first and then replaced for the header, so a reused header
                    // holder does not keep its gray on a data row.
                    mainLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                    // The header case depends only on the adapter position, not on the model's
                    // contents.
                    if (getAdapterPosition() == 0) {
                        // first row is the header showing the parameter names
                        mainLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.selectgray));
                        tvLast.setText("Limit");
                        tvUnit.setText("Unit");
                        for (int i = 0; i < paramNamesArray.length; i++) {
                            // Each column is 80dp wide, with 10dp margins on both sides except
                            // after the last column; at density 2.0 that is 160 px wide with 20 px
                            // margins.
                            int px = (int) (80 * scale + 0.5f);
                            TV[i] = new TextView(mContext);
                            if (!(i >= paramNamesArray.length) && paramNamesArray[i] != null) {
                                TV[i].setText(paramNamesArray[i]);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.WRAP_CONTENT);
                                int margin = (int) (10 * scale + 0.5f);
                                if (i != paramNamesArray.length - 1) {
                                    layoutParams.setMargins(margin, 0, margin, 0);
                                }
                                TV[i].setLayoutParams(layoutParams);
                                TV[i].setGravity(Gravity.LEFT);
                                TV[i].setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                dynamicLayout.addView(TV[i]);
                            }

                        }
                    } else {
                        // With a null or empty value string, no value columns are drawn, but the
                        // limit and unit are still shown.
                        if (model.getParamValue() != null && model.getParamValue().length() > 0) {
                            String paramValue[] = model.getParamValue().split(",");
                            if (paramValue != null && paramValue.length > 0) {

                                // The column count comes from the parameter names, not from the
                                // values. With names "City,Grade,Days", the value "Pune,,2" shows
                                // Pune, --, 2, and "Pune,A," splits into two entries, so Days
                                // shows --.
                                for (int i = 0; i < paramNamesArray.length; i++) {
                                    int px = (int) (80 * scale + 0.5f);
                                    TV[i] = new TextView(mContext);
                                    if (!(i >= paramValue.length) && paramValue[i] != null && paramValue[i].trim().length() > 0) {
                                        TV[i].setText(paramValue[i]);
                                        Log.e("POLICYVALUES", paramValue[i]);
                                    } else {

                                        TV[i].setText("--");
                                    }
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(px, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    int margin = (int) (10 * scale + 0.5f);
                                    if (i != paramNamesArray.length - 1) {
                                        layoutParams.setMargins(margin, 0, margin, 0);
                                    }
                                    TV[i].setLayoutParams(layoutParams);
                                    TV[i].setGravity(Gravity.LEFT);
                                    TV[i].setTextColor(ContextCompat.getColor(mContext, R.color.black));
                                    dynamicLayout.addView(TV[i]);
                                }
                            }
                        }

                        // The limit and unit fill the last two cells that the header labels
                        // "Limit" and "Unit".
                        tvLast.setText(model.getExpenseLimit());
                        tvUnit.setText(model.getUnit());
                    }
                }
            }
        }
    }
}
