/*
 * Shows a searchable list of strings passed in the intent and returns the value that is tapped.
 * The values come from "selectListData" or, when that is empty, from "selectListWorkLocation". The
 * title comes from the entity label that matches the "ATTRIBUTENAME" extra and the current
 * workflow, or else from the "Label" extra. Typing in the search view replaces the adapter's list
 * with the case-insensitive substring matches from myList. A tap returns the adapter's current
 * value with result code 4657. For three attribute names, a tap also writes the value's index in
 * myList into static fields of CreateLineItemActivity.
 */
package com.ralmevex.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SelectListValueActivity extends AbstractActivity {

    /**
     * Static, so it is shared across instances; it is set to true for
     * ComplaintLineItem.attribute21 and this class never sets it back to false.
     */
    public static Boolean isExpense21=false;
    /**
     * Static flag set to true right before the activity finishes with a selection; this class
     * never clears it.
     */
    public static Boolean spinnerdestory=false;
    /**
     * Result code that goes with a selection.
     */
    private static int DROPDOWN_SELECT_RESULT=4657;
    String labelName;
    private String attName;
    private ArrayList<String> selectedDataList = new ArrayList<>();
    SearchView searchBar;
    RecyclerView recyclerView;
    private EditText search;
    private TextView titleSelect;
    Toolbar mToolbar;
    Boolean searchPerformed=false;
    private String message = "Search ";
    /**
     * The full, unfiltered list; it is the same object as the intent list it was taken from, and
     * filtering and index lookups run over it.
     */
    ArrayList<String> myList;
    ArrayList<String> myListtemp;
    ArrayList<String> worklocationlist;
    Boolean worklocation=false;
    Boolean isExpense20=false;
    Boolean isExpense23=false;
   EntityLabelRepository entityLabelRepository= EntityLabelRepository.getInstance();


    private SelectDataAdapter mAdapter;
    private RecyclerTouchListener onTouchListener;
    private io.reactivex.subjects.PublishSubject<String> searchPublishSubject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list_value);
        titleSelect = (TextView) findViewById(R.id.title);
        // "selectListData" wins. "selectListWorkLocation" is used only when the first is missing
        // or empty. If both are missing or empty, myList is an empty list.
        myListtemp = (ArrayList<String>) getIntent().getSerializableExtra("selectListData");
        worklocationlist=(ArrayList<String>) getIntent().getSerializableExtra("selectListWorkLocation");
        // Each time this screen opens, it resets the static complaintrow field on
        // CreateLineItemActivity to 0.
        CreateLineItemActivity.complaintrow=0;
        List<String> inputList = new ArrayList<>();
        if(myListtemp != null && myListtemp.size()>0) {
            for (String s :
                    myListtemp) {
                inputList.add(s);
            }
            // myList points at the intent's own list, not at the copy in inputList.
            myList = myListtemp;
        }
        else if(worklocationlist != null && worklocationlist.size()>0){
            // Marks that the list came from "selectListWorkLocation".
            worklocation=true;
            for (String s :
                    worklocationlist) {
                inputList.add(s);
            }
            myList = worklocationlist;
        }
        else {
            myList = new ArrayList<>();
        }
        attName = getIntent().getStringExtra("ATTRIBUTENAME");

        labelName = getIntent().getStringExtra("Label");

        searchBar = (SearchView) findViewById(R.id.searchview);

        searchBar.setRight(5);
        searchBar.onActionViewCollapsed();

        // These checks ignore case, so "complaintlineitem.attribute20" also sets isExpense20; at
        // most one of the three flags can be set by one name.
        if (attName != null && attName.equalsIgnoreCase("ComplaintLineItem.attribute21")) {
            isExpense21=true;
        }
        if (attName != null && attName.equalsIgnoreCase("ComplaintLineItem.attribute23")) {
            isExpense23=true;
        }
        if (attName != null && attName.equalsIgnoreCase("ComplaintLineItem.attribute20")) {
            isExpense20=true;
            // Opening the attribute20 picker also resets CreateLineItemActivity.pos1 to 0.
            CreateLineItemActivity.pos1=0;
        }
        // Looks at every label with this attribute name. Each one whose workflow id equals the
        // current workflow's id overwrites labelName, so the last match wins. If no label matches,
        // the "Label" extra stays.
        if(attName != null) {
            ComplaintWorkflow workflow = LabelUtil.getWorkflow();
            ArrayList<EntityLabel> entityLabelRepositoryEntityByProperty = (ArrayList<EntityLabel>) entityLabelRepository.getEntityByProperty("attributeName",attName);
            if (entityLabelRepositoryEntityByProperty != null && entityLabelRepositoryEntityByProperty.size() > 0) {
                for (EntityLabel entityLabel : entityLabelRepositoryEntityByProperty) {
                    if (entityLabel.getWorkflowId() == workflow.getId()) {
                        labelName = entityLabel.getDisplayLabel();
                    }
                }
            }
        }
        // With no label, the title and search hint keep their defaults.
        if(labelName != null) {

            Log.d("attribute",labelName);
            titleSelect.setText(labelName);
            searchBar.setQueryHint("Search " + labelName);

        }
        // Opens the search view as an expanded field rather than an icon, then clears its focus;
        // focus is asked for again at the end of onCreate.
        searchBar.onActionViewExpanded();
        searchBar.setIconified(false);

        searchBar.clearFocus();
        searchBar.setIconified(false);


        searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A non-empty submit sets searchPerformed and rebuilds the options menu; returning
            // true marks the submit as handled. Any exception is only logged.
            @Override
            public boolean onQueryTextSubmit(String s) {
                try {
                    if (s.length() > 0) {
                        ArrayList<String> filteredList = filter(s);
                        if(filteredList != null && filteredList.size()>0){

                        }

                        searchPerformed=true;
                        invalidateOptionsMenu();
                    }
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }

                return true;
            }


            // A non-empty query swaps in the matches from filterQuery; an empty query puts back
            // the full myList. For example, with myList ["Pune","Mumbai"] the query "mu" shows
            // ["Mumbai"]. Returning false lets the SearchView do its default handling.
            @Override
            public boolean onQueryTextChange(String query) {
                ArrayList<String> filtered  = new ArrayList<String>();
                if (query.length() > 0) {
                    ArrayList<String> list = filterQuery(query);
                    mAdapter.addAll(list);
                }else{
                    mAdapter.addAll(myList);
                }

               mAdapter.notifyDataSetChanged();


                return false;
            }

            private ArrayList<String> filter(String query) {
                ArrayList<String> filteredList = new ArrayList<>();
                try {
                    String qr = query.toLowerCase();
                    for (int pos = 0; pos < myList.size(); pos++) {
                        if (myList.get(pos).equalsIgnoreCase(qr)) {
                            filteredList.set(pos, myList.get(pos));
                        }
                    }
                } catch (Exception e) {
                }
                return filteredList;
            }
        });
        mToolbar = (Toolbar) findViewById(R.id.titlebar);
        setSupportActionBar(mToolbar);
        recyclerView = (RecyclerView) findViewById(R.id.listDataInRView);
        // Either way the adapter starts on the same object as myList, because myList was set to
        // worklocationlist in that case.
        if(worklocation)
            mAdapter = new SelectDataAdapter(worklocationlist);
        else
            mAdapter = new SelectDataAdapter(myList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // With no values at all, clicks on the list are turned off.
        if(myList != null && myList.size() ==0){
            recyclerView.setClickable(false);
        }
        onTouchListener = new RecyclerTouchListener(this,recyclerView);
        final ImageButton btn_back = (ImageButton)findViewById(R.id.img_back_btn);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller the default cancelled result.
                finish();
            }
        });
        onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {

                Intent intent = new Intent();
                // Taps do nothing while the adapter's current list is empty.
                if(mAdapter.selectedDataList.size()>0) {
                    // The value comes from the adapter's current list, which may be filtered, not
                    // from myList. For example, with myList ["A","B","C"] and query "c", row 0
                    // returns "C".
                    String selectedData = mAdapter.selectedDataList.get(position);
                    intent.putExtra("SELECTED_LIST_VALUE", selectedData);
                    intent.putExtra("ATTRIBUTENAME",attName);
                    // Finds the chosen value's index in myList, ignoring case, and stores it in
                    // CreateLineItemActivity.pos and position. The last match wins, and with no
                    // match position keeps the row index. In the example above, "C" gives index 2.
                    if(isExpense20)
                    {
                        for(int pos=0;pos<myList.size();pos++)
                        {
                            if(myList.get(pos).equalsIgnoreCase(selectedData))
                            {
                                CreateLineItemActivity.pos=pos;
                                position=pos;

                            }

                        }
                    }
                    // Same lookup as above, but the index goes to CreateLineItemActivity.pos1.
                    if(isExpense21)
                    {
                        for(int pos=0;pos<myList.size();pos++)
                        {
                            if(myList.get(pos).equalsIgnoreCase(selectedData))
                            {
                                CreateLineItemActivity.pos1=pos;
                                position=pos;

                            }
                        }
                    }
                    // Same lookup again, with the index stored in CreateLineItemActivity.pos3.
                    if(isExpense23)
                    {
                        for(int pos=0;pos<myList.size();pos++)
                        {
                            if(myList.get(pos).equalsIgnoreCase(selectedData))
                            {
                                CreateLineItemActivity.pos3=pos;
                                position=pos;

                            }
                        }

                    }

                    // All three flags go back, and one position value goes under all three
                    // position keys.
                    intent.putExtra("isExpense20", isExpense20);
                    intent.putExtra("isExpense21", isExpense21);
                    intent.putExtra("isExpense23", isExpense23);
                    intent.putExtra("isExpense20p", position);
                    intent.putExtra("isExpense21p", position);
                    intent.putExtra("isExpense23p", position);


                    setResult(DROPDOWN_SELECT_RESULT, intent);
                    // Set before finish() so it is already true when this screen closes.
                    spinnerdestory=true;
                    finish();
                }
                Log.d("Data","Done");
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });
        recyclerView.addOnItemTouchListener(onTouchListener);
        searchBar.requestFocus();
    }





    /**
     * Shows whatever list it currently holds; addAll replaces that list outright rather than
     * merging into it.
     */
    class SelectDataAdapter extends RecyclerView.Adapter<SelectDataAdapter.MyViewHolder> {
        private ArrayList<String> selectedDataList;
        private ArrayList<String> mFilteredList;
        public SelectDataAdapter(ArrayList<String> selectedData) {
            this.selectedDataList = selectedData;
        }
        /**
         * Stores the given list by reference, without copying, and asks for a full redraw.
         */
        public void addAll(ArrayList<String> filteredList) {
            this.selectedDataList=filteredList;
            notifyDataSetChanged();
        }
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title;


            public MyViewHolder(View view) {
                super(view);

                title = (TextView) view.findViewById(R.id.dataName);


            }


        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_data_row, parent, false);

            return new SelectDataAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            String data = selectedDataList.get(position);
            holder.title.setText(data);
        }

        @Override
        public int getItemCount() {
            return selectedDataList.size();
        }
    }

    /**
     * Returns the items of myList that contain the query, ignoring case, in their original order.
     * An empty query matches every item. For example, "Mu" is lowered to "mu" and matches
     * "Mumbai".
     */
    public ArrayList<String> filterQuery(String query) {
        //Get String to lower no matter if its Lower or Upper case
        String qr = query.toLowerCase();

        //Initize list (need later)
        ArrayList<String> newList = new ArrayList<>();

        //Loop though the list and add all with 'query' String to new list
        for (String e : myList) {
            if (e.toLowerCase().contains(qr)) {
                newList.add(e);
            }
        }

        return newList;
    }

}
