/*
 * Lists expense records as Complaint objects from ComplaintRepository in a RecyclerView. Three
 * controls narrow the list: a status spinner, an assignee popup menu and a search box that matches
 * the external id. The status and assignee choices are saved in the default SharedPreferences
 * under "statusSpinner" and "asigneeeSpinner". Each change calls refresh, which reads both keys on
 * a worker thread, queries the repository and then rebuilds the adapter on the UI thread through
 * restrictSwipeSelectedLeaves. While the screen is resumed, a Handler reruns refresh every minute.
 * Adding an expense needs a local customer named "Expense_System", and SearchExpenseCustomer
 * fetches it from the server when it is missing.
 */
package com.ralmevex.android.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen state lives in modelList, the last list loaded from the repository. The adapter holds its
 * own copy, so search filtering and animations never change modelList itself.
 */
public class ExpenseListActivity extends AbstractActivity {

    private static final String TAG = "ExpenseListActivity";
    /**
     * Single source for every expense list this screen shows, whether unfiltered, by user id, by
     * status or by both.
     */
    ComplaintRepository compRepository = ComplaintRepository.getInstance();
    SharedPreferences prefs;
    /**
     * One editor shared by the spinner listener and refresh, which write the status key and the
     * assignee key that refresh later reads back.
     */
    SharedPreferences.Editor editor;
    private static UserService userService = UserServiceImpl.getInstance();
    private static CustomerService customerService = CustomerServiceImpl.getInstance();
    private RecyclerView rView;
    private ExpenseListAdapter rAdapter;
    private SearchView searchView;
    MenuItem searchItem;
    /**
     * Replaced whole by refresh and read by the search filter, so clearing the search brings back
     * exactly what the last refresh loaded.
     */
    private List<Complaint> modelList;
    /**
     * Handles row clicks and decides which rows may be swiped; restrictSwipeSelectedLeaves and
     * refresh update its unswipeable rows.
     */
    private RecyclerTouchListener onTouchListener;
    TextView noDataText;
    private Spinner statusTypeSpinner;
    private String selecteditem;
    /**
     * Text from the reject dialog; Cancel resets it to an empty string.
     */
    private String rejectReasons = "";
    NavigationDrawer nDrawer;
    /**
     * Fetched again at each use, but it points at the same default preferences file that prefs and
     * editor use.
     */
    SharedPreferences mSharedPreference;
    /**
     * Users offered in the assignee popup; index 0 is always the synthetic "All" entry added when
     * the menu opens.
     */
    private List<User> allExpenselList;
    private static UserRepository uRepo = UserRepository.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_list);
        // May be null; every use below checks it first.
        User loggedInUser = userService.getLoggedInUser();
        Toolbar toolbar = addSupportToolbar(this, "Expenses", false, false);
        nDrawer = new NavigationDrawer(this, toolbar);
        // The first load is unfiltered, before any status or assignee has been chosen.
        modelList = compRepository.getAllExpenseComplaint();
        noDataText = (TextView) findViewById(R.id.noDataMessage);
        statusTypeSpinner = (Spinner) findViewById(R.id.statusTypeSpinner);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // clear() wipes every key in the default preferences, not only the two filter keys, so
        // each launch starts with no saved status or assignee.
        editor.clear().commit();
        CreateLineItemActivity.pos = 0;
        CreateLineItemActivity.pos1 = 0;
        LabelUtil.cost_center = true;

        // These strings are stored as they are and passed to the repository as status values;
        // "All" is the one value that means no status filter.
        List<String> statuList = new ArrayList<String>();
        statuList.add("All");
        statuList.add("Pending");
        statuList.add("Approved");
        statuList.add("Rejected");
        statuList.add("Resubmitted");
        statuList.add("Settled");

        ArrayAdapter<String> dataAdaptera = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, statuList);
        dataAdaptera.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusTypeSpinner.setAdapter(dataAdaptera);

        statusTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the status first, so refresh finds it when it reads the preferences back
                // along with the assignee saved earlier.
                String selectedStatus = statusTypeSpinner.getItemAtPosition(position).toString();
                editor.putString("statusSpinner", selectedStatus);
                editor.commit();
                mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String mstr = mSharedPreference.getString("asigneeeSpinner", "");
                // An assignee that was never chosen is read as "", which refresh treats as "All".
                refresh(mstr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Users whose org id is one of these two values get ExpenePDFView for the policy link, and
        // everyone else gets ExpensePolicyActivity.
        if (loggedInUser != null && loggedInUser.getOrgId() != null && (loggedInUser.getOrgId().equalsIgnoreCase("638") || loggedInUser.getOrgId().equalsIgnoreCase("4702"))) {
            LinearLayout view_policy = (LinearLayout) findViewById(R.id.rel_view_policy);
            view_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent policyIntent = new Intent(ExpenseListActivity.this, ExpenePDFView.class);
                    startActivity(policyIntent);
                }
            });
        } else {
            LinearLayout view_policy = (LinearLayout) findViewById(R.id.rel_view_policy);
            view_policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent policyIntent = new Intent(ExpenseListActivity.this, ExpensePolicyActivity.class);
                    startActivity(policyIntent);
                }
            });
        }

        this.rView = (RecyclerView) findViewById(R.id.leaveListRecyclerView);
        rAdapter = new ExpenseListAdapter(this, modelList);
        rView.setAdapter(rAdapter);
        // The adapter built here is only briefly shown, because restrictSwipeSelectedLeaves below
        // installs a new one for the same list.
        rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
        rView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off for the list.
        rView.setNestedScrollingEnabled(false);
        onTouchListener = new RecyclerTouchListener(this, rView);
        // Must run after onTouchListener is created, because it sets that listener's unswipeable
        // rows.
        restrictSwipeSelectedLeaves(modelList);

        onTouchListener.setClickable(new RecyclerTouchListener.OnRowClickListener() {
            @Override
            public void onRowClicked(int position) {
                // The position indexes the adapter's current list, which may be a search-filtered
                // subset, so the lookup goes through rAdapter rather than modelList.
                Complaint complaint = rAdapter.getItemAtPosition(position);
                Intent i = new Intent(getApplicationContext(), ExpenseDetailActivity.class);
                // ExpenseDetailActivity reads these two extras to find which expense to show.
                i.putExtra("com.fieldez.android.complaintId", complaint.getId());
                i.putExtra("com.fieldez.android.complaintExternalId", complaint.getExternalId());
                startActivity(i);
            }

            @Override
            public void onIndependentViewClicked(int independentViewID, int position) {

            }
        });
        rView.addOnItemTouchListener(onTouchListener);
    }

    //This method is used to show reject dialog asking for reason for rejecting the expense.
    private String showRejectDialogs(final Complaint cmp) {
        // The width of the reason field comes from the display width.
        int dialogWidth = getWindowManager().getDefaultDisplay().getWidth();
        final EditText write_reason = new EditText(this);
        write_reason.setWidth(dialogWidth);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams writeReasonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        writeReasonParam.setMargins(30, 0, 30, 0);
        layout.addView(write_reason, writeReasonParam);
        // The Reject button gets a null listener here and its real listener after show().
        // AlertDialog buttons exist only once the dialog is shown, and a listener set on the
        // button itself stops the automatic dismiss when the reason is empty.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Reason for Rejecting").setMessage("Remarks").setPositiveButton("Reject", null).setNegativeButton("Cancel", null).setView(layout).create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectReasons = write_reason.getText().toString();
                // An empty reason keeps the dialog open and shows a hint instead of rejecting.
                if (rejectReasons.length() == 0) {
                    write_reason.setHint("Reason is mandatory");
                } else {
                    // The rejection is recorded under the session user's external id.
                    final String empId = getSessionUser().getExternalId();
                    CommonUtil.expenseReject(cmp, rejectReasons, empId);

                    Intent intent = new Intent(ExpenseListActivity.this, ExpenseListActivity.class);
                    // CLEAR_TOP starts this activity again with a fresh list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // The list is also reloaded in place, so this instance shows the new status
                    // before it is replaced.
                    modelList = compRepository.getAllExpenseComplaint();
                    noDataText = (TextView) findViewById(R.id.noDataMessage);
                    rView = (RecyclerView) findViewById(R.id.leaveListRecyclerView);
                    rAdapter = new ExpenseListAdapter(ExpenseListActivity.this,
                            modelList);
                    rView.setAdapter(rAdapter);
                    rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
                    rView.setLayoutManager(new LinearLayoutManager(ExpenseListActivity.this));
                    onTouchListener = new RecyclerTouchListener(ExpenseListActivity.this,
                            rView);

                    // The dialog closes only on the successful path; the empty-reason path returns
                    // above without dismissing.
                    dialog.dismiss();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectReasons = "";
                dialog.dismiss();
            }
        });
        return rejectReasons;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expense_list_menu, menu);
        // The add and assignee items are always shown.
        menu.findItem(R.id.menu_expense_add).setVisible(true);
        menu.findItem(R.id.menu_expense_assignee).setVisible(true);
        User loggedInUser = userService.getLoggedInUser();
        // The assignee filter item is hidden only when nobody is logged in.
        if (loggedInUser == null) {
            menu.findItem(R.id.menu_assignee_filter).setVisible(false);
        }

        this.searchItem = menu.findItem(R.id.menu_expense_search);
        // The search view is the action view of the search menu item, so the query listener can
        // exist only once the menu has been inflated.
        searchView = (SearchView) MenuItemCompat.getActionView(this.searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filters modelList rather than the adapter's list, so each keystroke is matched
                // against the full result of the last refresh. Deleting characters therefore
                // brings rows back.
                final List<Complaint> filteredModelList = filter(modelList, newText);
                // animateTo changes the adapter's list step by step to match the filtered result
                // instead of replacing it.
                rAdapter.animateTo(filteredModelList);
                rView.scrollToPosition(0);
                // Shows or hides the "No Expense" text when the filtered result becomes empty or
                // not empty.
                rAdapter.invalidateEmptyRow();
                return true;
            }

            // Matches a lowercase substring on the external id. For example, the query "EX1"
            // becomes "ex1" and matches "EX12" and "AEX10" but not "EX20". An empty query matches
            // every row, because contains("") is true.
            private List<Complaint> filter(List<Complaint> models, String query) {

                query = query.toLowerCase();

                final List<Complaint> filteredModelList = new ArrayList<>();
                for (Complaint model : models) {
                    final String text = model.getExternalId().toLowerCase();
                    if (text.contains(query)) {
                        filteredModelList.add(model);
                    }
                }
                return filteredModelList;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_expense_add) {
            // The add flow needs a local customer record named "Expense_System". When it is
            // missing locally, the create screen opens only after the background lookup finds it
            // on the server.
            Customer customer = customerService.getCustomerByName("Expense_System");
            if (customer == null) {
                new SearchExpenseCustomer().execute();

            } else {
                Intent intent = new Intent(getApplicationContext(), CreateExpenseActivity.class);
                startActivity(intent);
            }
        }

        if (id == R.id.menu_expense_assignee) {
            // The action-bar view uses the menu item's id, so it can serve as the popup's anchor.
            View menuItemView = findViewById(R.id.menu_expense_assignee); // SAME ID AS MENU ID
            final PopupMenu popupMenu = new PopupMenu(this, menuItemView);
            Menu popupItems = popupMenu.getMenu();
            Calendar.getInstance();
            User loggedInUser = userService.getLoggedInUser();
            if (loggedInUser != null) {
                // Distinct users who have expenses. "All" is added at index 0 with id "-1", so
                // picking it takes refresh's unfiltered path.
                allExpenselList = uRepo.getDistinctExpenseUser();
                allExpenselList.add(0, new User("-1", "All", ""));
                int i = 0;
                for (final User user : allExpenselList) {
                    // The item id and order both equal the loop index, so the popup shows users in
                    // list order.
                    MenuItem item1 = popupItems.add(1, i, i, user.getUserName().toString());
                    item1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Each item captures its own user, so choosing it refreshes with that
                            // user's name as the assignee.
                            refresh(user.getUserName().toString());
                            return true;
                        }
                    });
                    i++;
                }
                popupMenu.show();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Created on the main thread with the activity, so the posted refresh task starts there;
     * refresh itself moves the database work onto a worker thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onPause() {
        super.onPause();
        // The minute refresh stops while the screen is away; onResume starts it again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the list for the logged in user every minute
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The logged-in user's name is passed as the assignee, so each periodic run
                // overwrites the assignee key chosen from the popup.
                refresh(userService.getLoggedInUser().getUserName());
                // Reposting this same Runnable keeps the one-minute cycle going until onPause
                // removes it.
                handler.postDelayed(this, 60000);
            }
        }, 60000);
    }

    /**
     * Saves the assignee, reads the saved status and picks a repository query on a new thread.
     * Cases: a named user that is found loads by user id, or by user id and status when the status
     * is set and is not "All". For "All" with status "All", it loads by the id of a user named
     * "All" if one exists, otherwise everything. For "All" with any other status, including an
     * empty one, it loads by status alone.
     */
    public void refresh(final String sUser) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                editor.putString("asigneeeSpinner", sUser);
                editor.commit();
                mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String status = mSharedPreference.getString("statusSpinner", "");
                // An empty array clears all swipe restrictions before the new list is loaded.
                Integer[] rowDismissible = new Integer[]{};
                String userName = String.valueOf(sUser);
                // An empty assignee falls back to "All", which is the value that takes the
                // unfiltered branch below.
                if (StringUtil.isEmpty(userName)) {
                    userName = "All";
                }
                // The lookup runs for "All" too, and its result picks between the two queries in
                // the "All" branch.
                User user = uRepo.getNameByName(userName);
                onTouchListener.setUnSwipeableRows(rowDismissible);
                // A named assignee's expenses load only if the user is found. Otherwise
                // modelList keeps its previous contents.
                if (!userName.equalsIgnoreCase("All") && user != null) {
                    if (!StringUtil.isEmpty(status)) {
                        if (status.equals("All")) {
                            if (user != null) {
                                modelList = compRepository.getAllExpenseComplaintWithId(String.valueOf(user.getId()));
                            }
                        } else {
                            modelList = compRepository.getAllExpenseComplaintWithIdAndStatus(String.valueOf(user.getId()), status);
                        }
                    } else {
                        modelList = compRepository.getAllExpenseComplaintWithId(String.valueOf(user.getId()));
                    }
                    // Swipe restrictions change views and the touch listener, so they are posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            restrictSwipeSelectedLeaves(modelList);
                        }
                    });
                } else if (userName.equalsIgnoreCase("All")) {
                    if (status.equals("All")) {
                        if (user != null) {
                            modelList = compRepository.getAllExpenseComplaintWithId(String.valueOf(user.getId()));
                        } else {
                            modelList = compRepository.getAllExpenseComplaint();
                        }
                    } else {
                        modelList = compRepository.getAllExpenseComplaintWithStatus(status);
                    }
                }
                // Views may only be touched on the UI thread, so the adapter is rebuilt there;
                // this runs whenever modelList is not null, including when it kept its earlier
                // contents.
                if (modelList != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            restrictSwipeSelectedLeaves(modelList);
                            rView = (RecyclerView) findViewById(R.id.leaveListRecyclerView);
                            rAdapter = new ExpenseListAdapter(ExpenseListActivity.this, modelList);

                            // The constructor already copied the list; changeAdapterData copies it
                            // again and updates the empty-state text.
                            rAdapter.changeAdapterData(modelList);
                            rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
                            rView.setAdapter(rAdapter);
                            rView.setLayoutManager(new LinearLayoutManager(ExpenseListActivity.this));
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Builds an array the size of the list. A row's slot holds its own index when the row must not
     * be swiped: its status is empty, its attribute2 equals the logged-in user's id, or it is
     * Approved or Rejected. For example, [Pending by another user, Approved, no status] gives
     * [null, 1, 2]. After that it installs a new adapter for the list.
     */
    public void restrictSwipeSelectedLeaves(List<Complaint> modelList) {
        try {
            Integer[] rowDismissible;
            rowDismissible = new Integer[modelList.size()];
            for (int count = modelList.size() - 1; count >= 0; count--) {
                Complaint complaint = modelList.get(count);
                if (StringUtil.isEmpty(complaint.getStatus())) {
                    rowDismissible[count] = count;
                } else if (userService.getLoggedInUser().getId() == Integer.parseInt(complaint.getAttribute2()) || (complaint.getStatus().equalsIgnoreCase("Approved") || complaint.getStatus().equalsIgnoreCase("Rejected"))) {
                    rowDismissible[count] = count;
                }
            }

            // An empty list skips setUnSwipeableRows and leaves the previous restrictions in
            // place.
            if (rowDismissible != null && modelList.size() > 0) {
                onTouchListener.setUnSwipeableRows(rowDismissible);
            }
            // The adapter is rebuilt on every call, so the list on screen always matches the
            // argument when no exception occurs.
            rView = (RecyclerView) findViewById(R.id.leaveListRecyclerView);
            rAdapter = new ExpenseListAdapter(ExpenseListActivity.this, modelList);

            rAdapter.changeAdapterData(modelList);
            rAdapter.notifyItemRangeChanged(0, rAdapter.getItemCount());
            rView.setAdapter(rAdapter);
            rView.setLayoutManager(new LinearLayoutManager(ExpenseListActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a private copy of the rows so that search animations can insert, remove and move items
     * without touching the activity's modelList.
     */
    public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.ExpenseListHolder> {

        /**
         * View-type codes: an empty attribute4 gives CLOSED (3), and anything else gives OPEN (5).
         * Both types inflate the same row layout.
         */
        private final int OPEN = 5;
        private int CLOSED = 3;
        private final LayoutInflater inflater;
        List<Complaint> modelList = new ArrayList<>();
        /**
         * Read once from the logged-in user when the adapter is built and shown in every row.
         */
        String currency;

        private ExpenseListAdapter(Context context, List<Complaint> modelList) {
            inflater = LayoutInflater.from(context);
            if (modelList != null) {
                // Copies the list, so later changes to the caller's list do not show here; a null
                // list leaves this list empty.
                this.modelList = new ArrayList<>(modelList);
            }
            currency = userService.getLoggedInUser().getCurrency();
            // Sets the "No Expense" text right away for the starting list.
            invalidateEmptyRow();
        }

        /**
         * Order matters. Removals run first, then additions at their target index, then moves. For
         * example, current [A, B, C] and target [C, A]: removal gives [A, C], nothing is added,
         * and moving A from 0 to 1 gives [C, A].
         */
        public void animateTo(List<Complaint> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        private void applyAndAnimateRemovals(List<Complaint> newModels) {
            // Walks backwards so each removal leaves the indexes of rows not yet checked
            // unchanged.
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final Complaint model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        private void applyAndAnimateAdditions(List<Complaint> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final Complaint model = newModels.get(i);
                // Membership uses Complaint.equals, so a row already shown is not inserted a
                // second time.
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        private void applyAndAnimateMovedItems(List<Complaint> newModels) {
            // Works from the end of the target list, using indexOf each time to find where the row
            // currently sits.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final Complaint model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            // Every change to the list is followed by the notify call for the same position, so
            // the RecyclerView's count stays equal to the list's size.
            final Complaint model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, Complaint model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            // A move is a remove followed by an insert at the target index; notifyItemMoved covers
            // both.
            final Complaint model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public Complaint getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Replaces the contents in place and redraws everything, then updates the empty-state
         * text.
         */
        public void changeAdapterData(List<Complaint> modelList) {
            this.modelList.clear();
            this.modelList.addAll(modelList);
            notifyDataSetChanged();
            invalidateEmptyRow();
        }

        @Override
        public int getItemViewType(int position) {
            Complaint complaint = modelList.get(position);
            if (StringUtil.isEmpty(complaint.getAttribute4())) {
                return CLOSED;
            }
            return OPEN;
        }

        @Override
        public ExpenseListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same row layout is used whatever getItemViewType returned.
            View inflate = inflater.inflate(R.layout.expense_list_row, parent, false);
            return new ExpenseListHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ExpenseListHolder holder, int position) {
            // Hidden on every bind because holders are recycled and bindData only ever makes this
            // layout visible. Without this line a reused row would keep the policy message of the
            // row it showed before.
            holder.policyMessageLayout.setVisibility(View.GONE);
            holder.bindData(modelList.get(position));
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Toggles the activity's noDataText, so this adapter's list size decides whether the empty
         * message is shown.
         */
        public void invalidateEmptyRow() {
            if (modelList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Expense ");
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }

        class ExpenseListHolder extends RecyclerView.ViewHolder {

            private TextView expenseId, expenseCustomerName, expenseDate;
            private TextView totalAmtText;
            private TextView totalAmountValue;
            private TextView currencyTv;
            private TextView expenseTime;
            private TextView rejectedReason;
            private ImageView expenseStatus;
            private TextView policyMessage;
            LinearLayout policyMessageLayout;
            private View outbox;

            /**
             * Caches the row's views once per holder so that binding does not search the view tree
             * again.
             */
            private ExpenseListHolder(View itemView) {
                super(itemView);
                expenseId = (TextView) itemView.findViewById(R.id.expenseId);
                expenseCustomerName = (TextView) itemView.findViewById(R.id.expenseCustomerName);
                totalAmtText = (TextView) itemView.findViewById(R.id.totalAmtText);
                totalAmountValue = (TextView) itemView.findViewById(R.id.totalAmountValue);
                expenseDate = (TextView) itemView.findViewById(R.id.expenseDate);
                expenseStatus = (ImageView) itemView.findViewById(R.id.status);
                policyMessage = (TextView) itemView.findViewById(R.id.policyMessage);
                policyMessageLayout = (LinearLayout) itemView.findViewById(R.id.policyMessageLayout);
                currencyTv = (TextView) itemView.findViewById(R.id.currency);
                outbox = itemView.findViewById(R.id.outbox);

            }

            private void bindData(Complaint complaint) {
                if (complaint != null) {
                    String dateTime_1 = DateUtil.getDisplayDate(complaint.getAppointmentTime());

                    new SimpleDateFormat("dd MMM yyyy");

                    expenseId.setText(complaint.getExternalId());
                    if (!StringUtil.isEmpty(complaint.getAttribute2())) {
                        // attribute2 holds a user id, so the row shows that user's name when a
                        // user with that id is found.
                        User user = uRepo.getSingleEntityByProperty("id", complaint.getAttribute2());
                        if (user != null) {
                            expenseCustomerName.setText(user.getUserName());
                        }
                    }
                    // attribute4 set to "true", in any case, turns on the policy message for this
                    // row.
                    if (!StringUtil.isEmpty(complaint.getAttribute4()) && complaint.getAttribute4().toString().equalsIgnoreCase("true")) {
                        policyMessageLayout.setVisibility(View.VISIBLE);

                    }
                    totalAmtText.setText("Total Amt");
                    if (currency != null) {
                        currencyTv.setText(currency + " ");
                    }
                    // The total is shown exactly as stored in attribute6, after the currency
                    // prefix.
                    totalAmountValue.setText(complaint.getAttribute6());


                    if (complaint.getAppointmentTime() != null) {
                        expenseDate.setText(dateTime_1.toString());
                    }
                    // Settled shares the approved icon. Pending, Resubmitted and an empty status
                    // share the pending icon. Any other status leaves the image view as it is.
                    if (!StringUtil.isEmpty(complaint.getStatus()) && complaint.getStatus().equalsIgnoreCase("Approved")) {
                        expenseStatus.setImageResource(R.drawable.leave_approved);
                    }
                    if (!StringUtil.isEmpty(complaint.getStatus()) && complaint.getStatus().equalsIgnoreCase("Settled")) {
                        expenseStatus.setImageResource(R.drawable.leave_approved);
                    } else if (!StringUtil.isEmpty(complaint.getStatus()) && complaint.getStatus().equalsIgnoreCase("Rejected")) {
                        expenseStatus.setImageResource(R.drawable.leave_rejected);
                    } else if (!StringUtil.isEmpty(complaint.getStatus()) && (complaint.getStatus().equalsIgnoreCase("Pending") || complaint.getStatus().equalsIgnoreCase("Resubmitted"))) {
                        expenseStatus.setImageResource(R.drawable.leave_pending);
                    } else if (StringUtil.isEmpty(complaint.getStatus())) {
                        expenseStatus.setImageResource(R.drawable.leave_pending);
                    }
                    // A dirty record gets a red outbox marker, and a record without the dirty flag
                    // gets green.
                    if (complaint.isDirty()) {
                        outbox.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.outbox_red));
                    } else {
                        outbox.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.outbox_green));
                    }

                }

            }
        }
    }

    /**
     * Runs when the add menu finds no local "Expense_System" customer: it searches the server,
     * saves the match locally and then opens CreateExpenseActivity, or shows a toast when nothing
     * matches.
     */
    private class SearchExpenseCustomer extends AsyncTask<String,String,Boolean> {


        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // API 21 and later get the Material light dialog theme; older versions use the default
            // theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(ExpenseListActivity.this, android.R.style.Theme_Material_Light_Dialog);
            } else {
                progressDialog = new ProgressDialog(ExpenseListActivity.this);
            }
            // Indeterminate, because the server search reports no progress.
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Getting missing configuration");
        }
        @Override
        protected Boolean doInBackground(String... params) {
            boolean isExpenseSystemPresent = false;
            // The first case-insensitive name match ends the search; for example, a server row
            // "expense_system" counts as found.
            List<Customer> customers=customerService.findServerCustomers("Expense_System", 0);
            for (Customer customer : customers) {
                if(customer.getCustomerName().equalsIgnoreCase("Expense_System")){
                    // The local store is checked again before saving, so the customer is not
                    // stored twice if it appeared while the search was running.
                    Customer customerByName = customerService.getCustomerByName("Expense_System");
                    if(customerByName==null){
                        customerService.saveOrUpdateCustomerById(customer);
                    }
                    isExpenseSystemPresent=true;
                    break;
                }
            }
            return  isExpenseSystemPresent;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so it can dismiss the dialog and start the activity directly.
            progressDialog.dismiss();
            // True means the customer exists locally now, so the create screen can open; false
            // shows a toast instead.
            if(result){
                Intent intent = new Intent(getApplicationContext(), CreateExpenseActivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(ExpenseListActivity.this,"Missing Configuration",Toast.LENGTH_LONG).show();
            }
        }
    }
}
