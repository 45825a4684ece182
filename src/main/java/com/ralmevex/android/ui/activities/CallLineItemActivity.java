/*
 * Shows the line items of one complaint as an editable stock list and saves them back in bulk.
 * onCreate loads the rows from the repository into a master list, normalises their numbers and
 * fills a category spinner. The spinner narrows the master list into lineItems, and the search box
 * narrows that again into the adapter's own copy. Row edits write straight into the shared DTOs.
 * Validation marks rows in place, and the save action re-checks every master row, rebuilds the
 * rows marked "No", saves them on a background task and starts a sync service.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.dto.ComplaintLineItemDTO;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.services.SyncDataTracker;
import com.ralmevex.android.ui.dialogs.LineItemDialog;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.android.util.ValidatorUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives the LineItemDialog callback through onOkClicked, so a row edited in the dialog is
 * re-validated and redrawn here.
 */
public class CallLineItemActivity extends AbstractActivity implements LineItemDialog.OnLineItemDialogClicked {

    private static final String TAG = "CallLineItemActivity";

    protected String mode = "";

    /**
     * The adapter keeps its own list (modelList) and never shares the lineItems instance, so
     * filtering changes must go through animateTo or the adapter's add, remove and move methods.
     */
    CallLineItemAdapter rAdapter;
    RecyclerView rView;
    /**
     * False when the complaint's status is "End of day". It then disables the row inputs, hides
     * the save item and lets back leave without a prompt.
     */
    boolean editable;

    private int complaintId;
    private String externalId;

    /**
     * Rows that pass the category spinner. The search filter reads from this list, and dialog or
     * back refreshes pass it to the adapter.
     */
    List<ComplaintLineItemDTO> lineItems;
    /**
     * Every row loaded for the complaint, in repository order. Validation and saving always work
     * on this list, whatever filter is showing.
     */
    private ArrayList<ComplaintLineItemDTO> lineItemsMaster;
    Spinner productFilterSpinner;

    private TextView noDataText;

    private SearchView searchView;
    private MenuItem searchItem;
    private CharSequence searchQuery;

    /**
     * Indexes into lineItemsMaster, not adapter positions, of rows that failed validation. Saving
     * is blocked while it is non-empty, unless bypass is on.
     */
    private ArrayList<Integer> errorPositions;
    /**
     * Stays false until the user acknowledges a validation prompt. Until then, rows keep their
     * error area hidden even if flagged.
     */
    boolean firstTimeValidation;

    /**
     * Debug-only switch that lets save go ahead when validation has failed. It is toggled by a
     * long press on the SKU label.
     */
    private boolean bypass;

    /**
     * Read from the launching intent. When true, every row copies its previous attributes on load,
     * and saving finishes without opening ShowDetailsActivity.
     */
    private boolean isFromDetailsPage;



    private ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
    private ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    private ComplaintLineItemService lineItemService = ComplaintLineItemServiceImpl.getInstance();
    private ProductRepository productRepository = ProductRepository.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_lineitem_activity);

        ComplaintLineItemServiceImpl.getInstance();

        errorPositions = new ArrayList<>();

        // Uses the workflow's line item label as the toolbar title when both the workflow and its
        // label exist. Otherwise it falls back to "Line Items".
        addSupportToolbar(this, LabelUtil.getWorkflow() != null && LabelUtil.getWorkflow().getLineItemLabel() != null ? LabelUtil.getWorkflow().getLineItemLabel() : "Line Items", true, false);

        noDataText = (TextView) findViewById(R.id.noDataMessage);
        rView = (RecyclerView) findViewById(R.id.rView);

        TextView stockPositionLabel = (TextView) findViewById(R.id.stockPositionLabel);
        TextView stockInLabel = (TextView) findViewById(R.id.stockInLabel);

        // A label equal to "Stock Position" (trimmed, any case) is split over two lines to fit the
        // column header. Any other label is shown trimmed as configured.
        stockPositionLabel.setText(LabelUtil.getLabelName("ComplaintLineItem.attribute18").trim().equalsIgnoreCase("Stock Position") ? "Stock\nPosition": LabelUtil.getLabelName("ComplaintLineItem.attribute18").trim());
        stockInLabel.setText(LabelUtil.getLabelName("ComplaintLineItem.quantity"));

        Intent callingIntent = getIntent();
        Bundle args = callingIntent.getExtras();

        // Launch extras: the complaint's external id, used when saving and when opening details,
        // its local id, used for all repository lookups, and whether the caller is the details
        // page.
        externalId = args.getString("com.fieldez.android.externalId");
        complaintId = args.getInt("com.fieldez.android.complaintId");
        isFromDetailsPage = args.getBoolean("com.fieldez.android.isFromDetailsPage");

        // Assumes the complaint exists locally. getById is used without a null check.
        editable = !complaintRepository.getById(complaintId).getStatus().equalsIgnoreCase("End of day");

        lineItems = new ArrayList<>();
        lineItemsMaster = new ArrayList<>();

        // Must run before the adapter is built, because the adapter copies lineItems once in its
        // constructor. checkForServerId then changes the same DTO objects in place.
        getData();
        checkForServerId();

        rAdapter = new CallLineItemAdapter(this, lineItems);
        rView.setLayoutManager(new LinearLayoutManager(this));
        rView.setAdapter(rAdapter);

        productFilterSpinner = (Spinner) findViewById(R.id.productFilterSpinner);


        // Category filter built from the product categories
        Set<String> productCategoryList = new LinkedHashSet<>();
        // Collects product categories in first-seen order. The LinkedHashSet drops duplicates, so
        // each category appears once in the spinner.
        List<Product> products = productRepository.getAll();
        for(int i = 0; i < products.size(); i++){
            productCategoryList.add(products.get(i).getCategory());
        }

        List<String> list = new ArrayList<>();
        list.addAll(productCategoryList);
        // Sorts categories A to Z ignoring case; for example "pumps", "Filters" and "belts" become
        // belts, Filters, pumps. Only the sign of compareToIgnoreCase is passed through.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {

                if (lhs.compareToIgnoreCase(rhs) < 0) {
                    return -1;
                } else if (lhs.compareToIgnoreCase(rhs) == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        // Added after sorting, so "All" always sits at position 0, ahead of every category.
        list.add(0, "All");

        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        productFilterSpinner.setAdapter(spinnerAdapter);

        // Rebuilds lineItems from the full master list for the chosen category, then animates the
        // adapter to it. Any search text is not reapplied here.
        productFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Rows are tested against the selected spinner text. "All" keeps every row;
                // otherwise the row's product category must match, ignoring case.
                List<ComplaintLineItemDTO> filtered = new ArrayList<>();
                for (ComplaintLineItemDTO line : lineItemsMaster) {
                    String selected = spinnerAdapter.getItem(position), lineItemCategory = "";
                    // A row whose product is no longer in the repository keeps an empty category,
                    // so it shows only under "All".
                    if(productRepository.getByProductId(line.getProductId()) != null)
                        lineItemCategory = productRepository.getByProductId(line.getProductId()).getCategory();
                    if (selected.equalsIgnoreCase("All"))
                        filtered.add(line);
                    else if (selected.equalsIgnoreCase(lineItemCategory))
                        filtered.add(line);

                    // Replaces the contents of lineItems rather than the list itself, so other
                    // code holding lineItems sees the filtered rows.
                    lineItems.clear();
                    lineItems.addAll(filtered);
                    rAdapter.animateTo(filtered);
                    rView.scrollToPosition(0);
                    rAdapter.invalidateEmptyRow();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        RecyclerTouchListener rowTouchHelper = new RecyclerTouchListener(this, rView);
        // The listed views take their own touches, so typing in a stock field or tapping the error
        // icon does not count as a row click and open the dialog.
        rowTouchHelper
                .setIndependentViews(
                        R.id.currentETLayout,
                        R.id.stockInETLayout,
                        R.id.errorLayout,
                        R.id.errorImage
                )
                .setClickable(new RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(final int position) {

                        // Only non-negative positions are handled. Position indexes the adapter's
                        // current, filtered list.
                        if (position >= 0) {
                            final ComplaintLineItemDTO cliDTO = rAdapter.getItemAtPosition(position);

                            // A row marked "No" is greyed out. Opening it first asks whether the
                            // product is available. "Yes" flips the mark to "Yes" on the shared
                            // DTO before showing the dialog, and "No" leaves the row unchanged.
                            if (!StringUtil.isEmpty(cliDTO.getAttribute12()) && cliDTO.getAttribute12().equalsIgnoreCase("No")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CallLineItemActivity.this);
                                builder
                                        .setMessage("Is product available in store?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                cliDTO.setAttribute12("Yes");
                                                showLineItemDialog(cliDTO, position);
                                            }
                                        })
                                        .setNegativeButton("No", null);
                                builder.create().show();
                            } else {
                                showLineItemDialog(cliDTO, position);
                            }


                        }

                    }

                    @Override
                    public void onIndependentViewClicked(int viewId, int position) {
                    }

                    // Adds the dialog through a fragment transaction, passes it the row, its
                    // adapter position and the editable flag, and registers this activity for the
                    // OK callback.
                    private void showLineItemDialog(ComplaintLineItemDTO complaintLineItemDTO, int position) {
                        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                        LineItemDialog lineItemDialog = LineItemDialog.newInstance();
                        lineItemDialog.setOnLineItemDialogClickedListener(CallLineItemActivity.this);
                        lineItemDialog.setModel(complaintLineItemDTO, position, editable);
                        lineItemDialog.setCancelable(true);
                        fm.add(lineItemDialog, "lineItemDialog");
                        // Stores the current search text before the dialog opens, so onOkClicked
                        // can re-run the same search after the row is refreshed.
                        searchQuery = searchView.getQuery();
                        fm.commit();

                    }
                });
        rView.addOnItemTouchListener(rowTouchHelper);
        ((SimpleItemAnimator) rView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Only when the debugMode resource is true does a long press on the SKU header toggle
        // validation bypass and show the new state in a toast.
        if (getResources().getBoolean(R.bool.debugMode)) {
            findViewById(R.id.skuLabel).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bypass = !bypass;
                    Toast.makeText(getApplicationContext(), "Bypass Validation: " + bypass, Toast.LENGTH_SHORT).show();
                    return true;
                }

            });
        }
    }

    /**
     * Turns each stored ComplaintLineItem for the complaint into a DTO, fills in its
     * product-derived fields, and appends the result to both master and displayed lists. If the
     * repository returns null, both lists stay empty.
     */
    private void getData() {

        lineItemsMaster.clear();

        if (complaintLineItemRepository.getByComplaintLineItem(complaintId) != null) {
            List<ComplaintLineItem> complaintLineItemList = complaintLineItemRepository.getByComplaintLineItem(complaintId);
            for (int i = 0; i < complaintLineItemList.size(); i++) {
                ComplaintLineItemDTO complaintLineItemDTO = new ComplaintLineItemDTO(complaintLineItemList.get(i));
                copyStaticAttributes(complaintLineItemDTO);
                lineItemsMaster.add(complaintLineItemDTO);
            }
            // Called only from onCreate, where lineItems has just been created. The master rows
            // are appended once here, with no clear.
            lineItems.addAll(lineItemsMaster);
        }
    }

    /**
     * Fills display and baseline fields from the product and the previous values. Numbers are
     * truncated to whole numbers through a double parse; for example a price of "120.75" becomes
     * type "120", and an attribute17_previous of "5.0" becomes "5".
     */
    private void copyStaticAttributes(ComplaintLineItemDTO complaintLineItemDTO) {
        Product product = productRepository.getByProductId(complaintLineItemDTO.getProductId());

        // The product name is only a fallback. A name already on the DTO is kept.
        if (StringUtil.isEmpty(complaintLineItemDTO.getProductName()) && product != null)
            complaintLineItemDTO.setProductName(product.getName());

        // Type is taken from the product price only when both the product and its price exist.
        // Otherwise the DTO keeps its own type.
        if (product != null && product.getPrice() != null) {
            complaintLineItemDTO.setType("" + (int)Double.parseDouble(product.getPrice()));
        }

        // Unlike quantity_previous below, attribute17_previous and attribute18_previous are parsed
        // without an empty check, so they must hold a number.
        complaintLineItemDTO.setAttribute17(""+(int)Double.parseDouble(complaintLineItemDTO.getAttribute17_previous()));
        // attribute12 is reset to its previous value on every call, with "" for null. That is why
        // the save path sets "No" again afterwards.
        complaintLineItemDTO.setAttribute12(complaintLineItemDTO.getAttribute12_previous() != null ? complaintLineItemDTO.getAttribute12_previous(): "");

        complaintLineItemDTO.setAttribute18_previous(""+(int) Double.parseDouble(complaintLineItemDTO.getAttribute18_previous()));
        if (!StringUtil.isEmpty(complaintLineItemDTO.getQuantity_previous())) {
            complaintLineItemDTO.setQuantity_previous(""+(int) Double.parseDouble(complaintLineItemDTO.getQuantity_previous()));
        }
    }

    /**
     * Only acts when opened from the details page. Each master row then runs
     * copyPreviousAttributes on the same DTO instances the adapter shows.
     */
    private void checkForServerId() {

        for (int i = 0; i < lineItemsMaster.size(); i++) {
            if (isFromDetailsPage) {
                lineItemsMaster.get(i).copyPreviousAttributes();
            }
        }

    }

    //ActionBar Menu (Save)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.call_lineitem_menu, menu);
        searchItem = menu.findItem(R.id.menu_search);
        final MenuItem saveItem = menu.findItem(R.id.menu_done);

        // The search listeners, and the save item's visibility toggling, are only set up when the
        // search item is visible and enabled. Otherwise searchView stays null.
        if (searchItem.isVisible() && searchItem.isEnabled()) {
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            // Filters as the user types. Submitting returns false and is left to the SearchView's
            // default handling.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Searches within the category-filtered lineItems, so a search never brings
                    // back rows hidden by the spinner.
                    final List<ComplaintLineItemDTO> filteredModelList = filter(lineItems, newText);
                    rAdapter.animateTo(filteredModelList);
                    rView.scrollToPosition(0);
                    rAdapter.invalidateEmptyRow();
                    return true;
                }

                // Matching is a lowercase substring test on the product name. The query "pu"
                // matches "Pump Seal", and an empty query matches every row, restoring the full
                // category list.
                private List<ComplaintLineItemDTO> filter(List<ComplaintLineItemDTO> lineItems, String query) {
                    query = query.toLowerCase();

                    final List<ComplaintLineItemDTO> filteredModelList = new ArrayList<>();
                    for (ComplaintLineItemDTO model : lineItems) {
                        // A row with no product name is searched as "", so it only survives an
                        // empty query.
                        String text = "";
                        if (model.getProductName() != null)
                            text = model.getProductName().toLowerCase();

                        if (text.contains(query)) {
                            filteredModelList.add(model);
                        }
                    }

                    return filteredModelList;
                }
            });

            // The save item follows editable, but is hidden while the search view is expanded and
            // shown again on collapse.
            saveItem.setVisible(editable);
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    saveItem.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    saveItem.setVisible(editable);
                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_done) {

            // Validates a copy of the master list, so positions in errorPositions line up with
            // lineItemsMaster and with this list.
            ArrayList<ComplaintLineItemDTO> modifiedLineItems = new ArrayList<>(lineItemsMaster);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            validate(modifiedLineItems);

            // While errors remain and bypass is off, the prompt is shown and the method returns
            // before any row is changed or saved.
            if (!bypass && errorPositions.size() > 0) {
                builder.setMessage(Html.fromHtml("Please enter all Mandatory fields."));
                //Ok
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Validation Done
                        firstTimeValidation = true;
                        // After the acknowledgement, firstTimeValidation is true, so the full
                        // redraw shows error areas and icons on every row.
                        rAdapter.changeAdapterData(lineItems);
                        dialog.cancel();
                    }
                });

                builder.create().show();
                return true;
            }

            // Each master DTO becomes a ComplaintLineItem, after rows marked "No" are reset. These
            // DTOs are the same objects the list shows.
            ArrayList<ComplaintLineItem> finalList = new ArrayList<>();

            for (int i = 0; i < modifiedLineItems.size(); i++) {
                ComplaintLineItemDTO complaintSKU = modifiedLineItems.get(i);
                // For an unavailable product, edits are cleared and the baseline fields are
                // recopied. Current stock (attribute18) is set back to its previous value, and the
                // "No" mark is restored because copyStaticAttributes overwrote attribute12.
                if (!StringUtil.isEmpty(complaintSKU.getAttribute12()) && complaintSKU.getAttribute12().equalsIgnoreCase("No")) {
                    complaintSKU.clearStandardAttributes();
                    copyStaticAttributes(complaintSKU);
                    complaintSKU.setAttribute18(complaintSKU.getAttribute18_previous());
                    complaintSKU.setAttribute12("No");
                }

                ComplaintLineItem complaintLineItem = new ComplaintLineItem(complaintSKU);
                finalList.add(complaintLineItem);
            }

            // finalList is built before this confirmation. Choosing "No" only closes the dialog;
            // the rows reset above keep their reset values.
            builder.setMessage("Do you want to save SKU details")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The save runs in the background on SaveTask's own copy of the list,
                            // while the activity finishes at once without waiting for it.
                            new SaveTask(finalList).execute(new String[][]{new String[0]});
                            // When not launched from the details page, the details screen is
                            // opened for this complaint before this screen closes.
                            if (!isFromDetailsPage) {
                                Intent intent = new Intent(CallLineItemActivity.this, ShowDetailsActivity.class);
                                intent.putExtra("com.fieldez.android.complaintExternalId", externalId);
                                startActivity(intent);
                            }
                            finish();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User chose "No", close the dialog
                            dialog.cancel();
                        }
                    })
                    .create().show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates every master row except those marked "No", and sets each checked row's error flag
     * and message by the same index in lineItemsMaster. Rows marked "No" keep whatever flags they
     * had.
     */
    private void validate(final ArrayList<ComplaintLineItemDTO> modifiedLineItems) {
        errorPositions.clear();
        for (int i = 0; i < modifiedLineItems.size(); i++) {
            if(StringUtil.isEmpty(modifiedLineItems.get(i).getAttribute12()) || !modifiedLineItems.get(i).getAttribute12().equalsIgnoreCase("No")) {
                try {

                    // generateCustomItemList may also give the DTO a new external id as a side
                    // effect.
                    String errorMessage = ValidatorUtil.validate(generateCustomItemList(modifiedLineItems.get(i)));

                    // A non-empty message from ValidatorUtil means the row failed. Its master
                    // index goes into errorPositions, which was cleared at the start.
                    if (!StringUtil.isEmpty(errorMessage)) {
                        errorPositions.add(i);
                        lineItemsMaster.get(i).setValidationError(true);
                        lineItemsMaster.get(i).setErrorMessage(errorMessage);
                    } else {
                        lineItemsMaster.get(i).setValidationError(false);
                        lineItemsMaster.get(i).setErrorMessage("");
                    }
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Validates one row after an edit and redraws just that row with a String payload, which only
     * refreshes the error view. Rows marked "No" are skipped, with no redraw.
     */
    private void validate(final ComplaintLineItemDTO complaintLineItemDTO, final int position) {

        if(StringUtil.isEmpty(complaintLineItemDTO.getAttribute12()) || !complaintLineItemDTO.getAttribute12().equalsIgnoreCase("No")) {
            try {
                String errorMessage = ValidatorUtil.validate(generateCustomItemList(complaintLineItemDTO));

                if (!StringUtil.isEmpty(errorMessage)) {
                    // errorPositions stores master indexes, so the row's index is found by lookup.
                    // Under a filter its adapter position can differ.
                    int index = lineItemsMaster.indexOf(complaintLineItemDTO);
                    if (!errorPositions.contains(index))
                        errorPositions.add(index);
                    // The adapter's item is the same DTO object as the master row, so the flag is
                    // seen by both lists.
                    rAdapter.getItemAtPosition(position).setValidationError(true);
                    rAdapter.getItemAtPosition(position).setErrorMessage(errorMessage);
                } else {
                    rAdapter.getItemAtPosition(position).setValidationError(false);
                    rAdapter.getItemAtPosition(position).setErrorMessage("");
                }

                rAdapter.notifyItemChanged(position, "");

            } catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When editable, back never leaves the screen. It validates and reminds the user to save,
     * naming mandatory fields if any row failed. Only a non-editable screen finishes here.
     */
    @Override
    public void onBackPressed() {
        if (editable) {
            ArrayList<ComplaintLineItemDTO> modifiedLineItems = new ArrayList<>(lineItemsMaster);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            validate(modifiedLineItems);

            String msg = "Please click Save(Tick) Button.";

            if (!bypass && errorPositions.size() > 0)
                msg = "Please enter all Mandatory fields and click Save(Tick) Button.";

            builder.setMessage(msg);

            //Ok
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // Acknowledging turns on error display and redraws every row with the latest
                // flags.
                public void onClick(DialogInterface dialog, int id) {
                    //Validation Done
                    firstTimeValidation = true;
                    rAdapter.changeAdapterData(lineItems);
                    dialog.cancel();
                }
            });

            builder.create().show();
        } else
            finish();
    }

    /**
     * Called by LineItemDialog when its OK is pressed for the row at this adapter position.
     */
    @Override
    public void onOkClicked(int position) {
        // The row is checked first, then the whole list is redrawn with notifyDataSetChanged.
        validate(rAdapter.getItemAtPosition(position), position);
        rAdapter.changeAdapterData(lineItems);

        // Re-submits the search saved when the dialog opened, but only when the search item is
        // usable and the saved text is not empty, so the row list matches the search box again.
        if (searchItem != null && searchItem.isEnabled() && searchItem.isVisible() && searchView != null && !StringUtil.isEmpty(searchQuery.toString()))
            searchView.setQuery(searchQuery, true);
    }

    /**
     * Builds the list ValidatorUtil checks: one custom item per configured field, holding the
     * DTO's current value. Fields with no configured item are left out, and the result is sorted
     * by CustomItemDTO's own ordering.
     */
    private List<CustomItemDTO> generateCustomItemList(ComplaintLineItemDTO complaintLineItemDTO) throws NoSuchMethodException {

        List<CustomItemDTO> customItemDTOs = new ArrayList<>();

        // A row with no external id gets a generated one before validation.
        if (complaintLineItemDTO.getExternalId() == null || complaintLineItemDTO.getExternalId().equals("")) {
            complaintLineItemDTO.setExternalId(CommonUtil.generateExternalId());

            CustomItemDTO externalIdMobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.externalId", complaintLineItemDTO.getExternalId());
            if (externalIdMobileDTO != null) {
                customItemDTOs.add(externalIdMobileDTO);
                // When the external id is configured, its setter is looked up by reflection. This
                // is where NoSuchMethodException can come from.
                externalIdMobileDTO.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setExternalId", String.class));
            }
        }

        // From here on, each field goes through the same lookup-and-add step. attribute20's key
        // comes from a LabelUtil constant instead of a literal.
        CustomItemDTO typeMobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.type", complaintLineItemDTO.getType());
        if (typeMobileDTO != null)
            customItemDTOs.add(typeMobileDTO);

        CustomItemDTO quantityMobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.quantity", complaintLineItemDTO.getQuantity());
        if (quantityMobileDTO != null)
            customItemDTOs.add(quantityMobileDTO);

        CustomItemDTO unitMobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.unit", complaintLineItemDTO.getUnit());
        if (unitMobileDTO != null)
            customItemDTOs.add(unitMobileDTO);

        CustomItemDTO attribute1MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute1", complaintLineItemDTO.getAttribute1());
        if (attribute1MobileDTO != null)
            customItemDTOs.add(attribute1MobileDTO);

        CustomItemDTO attribute2MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute2", complaintLineItemDTO.getAttribute2());
        if (attribute2MobileDTO != null)
            customItemDTOs.add(attribute2MobileDTO);

        CustomItemDTO attribute3MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute3", complaintLineItemDTO.getAttribute3());
        if (attribute3MobileDTO != null)
            customItemDTOs.add(attribute3MobileDTO);

        CustomItemDTO attribute4MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute4", complaintLineItemDTO.getAttribute4());
        if (attribute4MobileDTO != null)
            customItemDTOs.add(attribute4MobileDTO);

        CustomItemDTO attribute5MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute5", complaintLineItemDTO.getAttribute5());
        if (attribute5MobileDTO != null)
            customItemDTOs.add(attribute5MobileDTO);

        CustomItemDTO attribute6MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute6", complaintLineItemDTO.getAttribute6());
        if (attribute6MobileDTO != null)
            customItemDTOs.add(attribute6MobileDTO);

        CustomItemDTO attribute7MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute7", complaintLineItemDTO.getAttribute7());
        if (attribute7MobileDTO != null)
            customItemDTOs.add(attribute7MobileDTO);

        CustomItemDTO attribute8MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute8", complaintLineItemDTO.getAttribute8());
        if (attribute8MobileDTO != null)
            customItemDTOs.add(attribute8MobileDTO);

        CustomItemDTO attribute9MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute9", complaintLineItemDTO.getAttribute9());
        if (attribute9MobileDTO != null)
            customItemDTOs.add(attribute9MobileDTO);

        CustomItemDTO attribute10MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute10", complaintLineItemDTO.getAttribute10());
        if (attribute10MobileDTO != null)
            customItemDTOs.add(attribute10MobileDTO);

        CustomItemDTO attribute11MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute11", complaintLineItemDTO.getAttribute11());
        if (attribute11MobileDTO != null)
            customItemDTOs.add(attribute11MobileDTO);

        CustomItemDTO attribute12MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute12", complaintLineItemDTO.getAttribute12());
        if (attribute12MobileDTO != null)
            customItemDTOs.add(attribute12MobileDTO);

        CustomItemDTO attribute13MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute13", complaintLineItemDTO.getAttribute13());
        if (attribute13MobileDTO != null)
            customItemDTOs.add(attribute13MobileDTO);

        CustomItemDTO attribute14MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute14", complaintLineItemDTO.getAttribute14());
        if (attribute14MobileDTO != null)
            customItemDTOs.add(attribute14MobileDTO);

        CustomItemDTO attribute15MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute15", complaintLineItemDTO.getAttribute15());
        if (attribute15MobileDTO != null)
            customItemDTOs.add(attribute15MobileDTO);

        CustomItemDTO attribute16MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute16", complaintLineItemDTO.getAttribute16());
        if (attribute16MobileDTO != null)
            customItemDTOs.add(attribute16MobileDTO);

        CustomItemDTO attribute17MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute17", complaintLineItemDTO.getAttribute17());
        if (attribute17MobileDTO != null)
            customItemDTOs.add(attribute17MobileDTO);

        CustomItemDTO attribute18MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute18", complaintLineItemDTO.getAttribute18());
        if (attribute18MobileDTO != null)
            customItemDTOs.add(attribute18MobileDTO);

        CustomItemDTO attribute19MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute19", complaintLineItemDTO.getAttribute19());
        if (attribute19MobileDTO != null)
            customItemDTOs.add(attribute19MobileDTO);

        CustomItemDTO attribute20MobileDTO = LabelUtil.getCustomItem(LabelUtil.COMPLAINT_LINE_ITEM_ATTRIBUTE20, complaintLineItemDTO.getAttribute20());
        if (attribute20MobileDTO != null)
            customItemDTOs.add(attribute20MobileDTO);

        CustomItemDTO attribute21MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute21", complaintLineItemDTO.getAttribute21());
        if (attribute21MobileDTO != null)
            customItemDTOs.add(attribute21MobileDTO);

        CustomItemDTO attribute22MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute22", complaintLineItemDTO.getAttribute22());
        if (attribute22MobileDTO != null)
            customItemDTOs.add(attribute22MobileDTO);

        CustomItemDTO attribute23MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute23", complaintLineItemDTO.getAttribute23());
        if (attribute23MobileDTO != null)
            customItemDTOs.add(attribute23MobileDTO);

        CustomItemDTO attribute24MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute24", complaintLineItemDTO.getAttribute24());
        if (attribute24MobileDTO != null)
            customItemDTOs.add(attribute24MobileDTO);

        CustomItemDTO attribute25MobileDTO = LabelUtil.getCustomItem("ComplaintLineItem.attribute25", complaintLineItemDTO.getAttribute25());
        if (attribute25MobileDTO != null)
            customItemDTOs.add(attribute25MobileDTO);

        // Uses CustomItemDTO's natural order, so the items must be Comparable.
        Collections.sort(customItemDTOs);

        return customItemDTOs;
    }

    /**
     * Saves the final rows off the UI thread, then starts the sync service. Its Integer result is
     * not used.
     */
    private class SaveTask extends AsyncTask<String[], Integer, Integer> {

        private final ArrayList<ComplaintLineItem> finalList;
        boolean isEdit = false;

        public SaveTask(ArrayList<ComplaintLineItem> finalList) {
            // Copies the list, so later changes to the caller's list do not change what is saved.
            this.finalList = new ArrayList<>(finalList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Each row gets the session user and the complaint's external id. Then all rows go to the
         * service in one bulk update for the local complaint id.
         */
        @Override
        protected Integer doInBackground(String[]... params) {
            User sessionUser = getSessionUser();

            for (ComplaintLineItem complaintLineItem : finalList) {
                complaintLineItem.setUser(sessionUser);
                complaintLineItem.setComplaintExternalId(externalId);

                if (complaintLineItem.getServerId() > 0)
                    isEdit = true;

            }

            lineItemService.updateBulkLineItems(finalList, complaintId);

            // Starts SyncDataTracker after the local write, so the sync runs once the bulk update
            // has returned.
            Intent intent = new Intent(CallLineItemActivity.this, SyncDataTracker.class);
            startService(intent);

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    /**
     * Shows rows from its private modelList. Rows are the shared DTOs, so edits made here are seen
     * by lineItems and lineItemsMaster.
     */
    public class CallLineItemAdapter extends RecyclerView.Adapter<CallLineItemAdapter.CallLineItemViewHolder> {

        List<ComplaintLineItemDTO> modelList;
        private LayoutInflater inflater;

        /**
         * Adapter position of the last stock field that got focus, -1 before any. It is used to
         * validate a row once focus leaves it for another row.
         */
        private int previousAdapterPosition = -1;

        /**
         * Copies the starting list and sets the empty message right away, so an empty complaint
         * shows "No Line Items Found" from the start.
         */
        private CallLineItemAdapter(Context context, List<ComplaintLineItemDTO> initialList) {
            inflater = LayoutInflater.from(context);
            this.modelList = new ArrayList<>(initialList);

            invalidateEmptyRow();
        }

        @Override
        public CallLineItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.call_lineitem_row, parent, false);

            CallLineItemViewHolder holder = new CallLineItemViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(CallLineItemViewHolder holder, int position) {
            holder.bindData(modelList.get(position));
            holder.itemView.setTag(modelList.get(position));
        }

        @Override
        public void onBindViewHolder(CallLineItemViewHolder holder, int position, List<Object> payloads) {
            // The String payload from validate only updates error visibility, so the row's
            // EditTexts are not set again and their typed text and cursor are left alone.
            if (payloads != null && !payloads.isEmpty() && payloads.get(0) instanceof String) {
                // A String payload only refreshes the error state
                holder.checkErrors(modelList.get(position));
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Turns modelList into models with fine-grained notifications: removals, then additions,
         * then moves. For example, [A, B, C] to [C, A]: B is removed, leaving [A, C], nothing is
         * added, then A moves from 0 to 1, giving [C, A].
         */
        public void animateTo(List<ComplaintLineItemDTO> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        /**
         * Goes backwards, so removing an item does not shift the indexes still to be visited.
         */
        private void applyAndAnimateRemovals(List<ComplaintLineItemDTO> newModels) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final ComplaintLineItemDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        /**
         * Inserts each new model at its target index. This relies on removals having already run,
         * so earlier indexes are in place.
         */
        private void applyAndAnimateAdditions(List<ComplaintLineItemDTO> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final ComplaintLineItemDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Goes from the end, moving each model found in a different place to its target index, and
         * skips models already in place.
         */
        private void applyAndAnimateMovedItems(List<ComplaintLineItemDTO> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final ComplaintLineItemDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        public void removeItem(int position) {
            final ComplaintLineItemDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, ComplaintLineItemDTO model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        public void moveItem(int fromPosition, int toPosition) {
            final ComplaintLineItemDTO model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }

        public ComplaintLineItemDTO getItemAtPosition(int position) {
            return modelList.get(position);
        }

        /**
         * Redraws every row from the adapter's current modelList and updates the empty message.
         * The list passed in is not read.
         */
        public void changeAdapterData(List<ComplaintLineItemDTO> modifiedLineItems) {
            notifyDataSetChanged();

            invalidateEmptyRow();
        }

        /**
         * Shows the "No Line Items Found" text only when the adapter has no rows, and hides it
         * otherwise.
         */
        public void invalidateEmptyRow() {
            if(modelList.size() == 0){
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("No Line Items Found");
            } else {
                noDataText.setVisibility(View.GONE);
            }
        }

        /**
         * Binds one row. Its two EditTexts write typed whole numbers straight into the bound DTO:
         * current stock to attribute18, stock in to quantity.
         */
        public class CallLineItemViewHolder extends RecyclerView.ViewHolder {

            TextView itemTitleTextView;
            TextView minStockTextView;

            EditText currentStockEditText;
            EditText stockInEditText;

            ImageView errorImage;
            LinearLayout errorLayout;

            LinearLayout rowLayout;

            public CallLineItemViewHolder(View itemView) {
                super(itemView);

                itemTitleTextView = (TextView) itemView.findViewById(R.id.itemTitle);
                minStockTextView = (TextView) itemView.findViewById(R.id.minStock);
                currentStockEditText = (EditText) itemView.findViewById(R.id.currentET);
                stockInEditText = (EditText) itemView.findViewById(R.id.stockInET);
                errorImage = (ImageView) itemView.findViewById(R.id.errorImage);
                errorLayout = (LinearLayout) itemView.findViewById(R.id.errorLayout);

                rowLayout = (LinearLayout) itemView.findViewById(R.id.rowLayout);

                // When a field in a different row gets focus, the row focused before is validated
                // and redrawn, so errors appear as the user moves on. Focus within the same row
                // does not trigger it.
                View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if(hasFocus){
                            // The bounds check keeps a stale position from indexing past modelList
                            // after a filter shrinks it.
                            if (previousAdapterPosition >= 0 && previousAdapterPosition < modelList.size() && getAdapterPosition() != previousAdapterPosition) {
                                validate(modelList.get(previousAdapterPosition), previousAdapterPosition);
                            }

                            // Updated on every focus gain, including the first, when nothing is
                            // validated.
                            previousAdapterPosition = getAdapterPosition();
                        }
                    }
                };

                currentStockEditText.setOnFocusChangeListener(focusChangeListener);
                stockInEditText.setOnFocusChangeListener(focusChangeListener);

                currentStockEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    // Writes current stock into attribute18 of the row at the holder's current
                    // position. setText in bindData also triggers this, writing the same value
                    // back.
                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            // Whole numbers only, normalised through int. "007" is stored as "7".
                            // Text that doesn't parse, such as "" or "3.5", is logged and the
                            // model keeps its previous value.
                            int stockIn = Integer.parseInt(s.toString());
                            modelList.get(getAdapterPosition()).setAttribute18(String.valueOf(stockIn));
                        } catch (NumberFormatException nfe) {
                            Log.d(TAG, "" + Arrays.toString(nfe.getStackTrace()));
                        }
                    }
                });

                stockInEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    // Same as the current stock watcher, but the parsed number goes to quantity.
                    @Override
                    public void afterTextChanged(Editable s) {
                        try {
                            int stockIn = Integer.parseInt(s.toString());
                            modelList.get(getAdapterPosition()).setQuantity(String.valueOf(stockIn));
                        } catch (NumberFormatException nfe) {
                            Log.d(TAG, "" + Arrays.toString(nfe.getStackTrace()));
                        }
                    }
                });
            }

            /**
             * Redraws the whole row: name, minimum stock, both inputs with previous values as
             * hints, whether they can be edited, and availability or error state.
             */
            public void bindData(ComplaintLineItemDTO handShakeDTO) {
                itemTitleTextView.setText(handShakeDTO.getProductName());
                minStockTextView.setText("Min Stock - "+ handShakeDTO.getAttribute17());
                // Previous values are hints, so they show only while the matching field is empty.
                currentStockEditText.setHint(handShakeDTO.getAttribute18_previous());
                stockInEditText.setHint(handShakeDTO.getQuantity_previous());
                currentStockEditText.setText(handShakeDTO.getAttribute18());
                stockInEditText.setText(handShakeDTO.getQuantity());

                // The fields follow the screen's editable flag first, and a row marked "No" then
                // disables them again.
                if (editable) {
                    currentStockEditText.setEnabled(true);
                    stockInEditText.setEnabled(true);
                } else {
                    currentStockEditText.setEnabled(false);
                    stockInEditText.setEnabled(false);
                }

                // Rows marked "No" get the disabled colour, hide the error area and ignore the
                // validation flag. Other rows are reset to white, since holders are reused.
                if (!StringUtil.isEmpty(handShakeDTO.getAttribute12()) && handShakeDTO.getAttribute12().equalsIgnoreCase("No")) {
                    rowLayout.setBackgroundColor(ContextCompat.getColor(CallLineItemActivity.this, R.color.disabledRowColor));
                    errorLayout.setVisibility(View.GONE);
                    currentStockEditText.setEnabled(false);
                    stockInEditText.setEnabled(false);
                } else {
                    rowLayout.setBackgroundColor(Color.WHITE);
                    checkErrors(handShakeDTO);
                }
            }

            /**
             * Also used alone for the String payload redraw. It sets the error area's visibility
             * and the icon state from the DTO's flags.
             */
            private void checkErrors(ComplaintLineItemDTO handShakeDTO) {
                // The error area stays hidden until the first validation prompt has been
                // acknowledged, even for flagged rows.
                if (firstTimeValidation)
                    errorLayout.setVisibility(View.VISIBLE);
                else
                    errorLayout.setVisibility(View.GONE);


                // The icon is made invisible, not gone, for rows without errors, so the row's
                // layout stays the same.
                if (handShakeDTO.isValidationError()) {
                    errorImage.setVisibility(View.VISIBLE);
                    // The popup listener is only attached when there is a message to show. The
                    // popup reads the message again when tapped, at the holder's position at that
                    // time.
                    if (!StringUtil.isEmpty(modelList.get(getAdapterPosition()).getErrorMessage())) {
                        errorImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //Open popup window
                                Context mContext = getApplicationContext();
                                CardView popupView = (CardView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.calllineitem_error_popup, null);
                                TextView textView = (TextView) popupView.findViewById(R.id.popupErrorText);
                                textView.setText(modelList.get(getAdapterPosition()).getErrorMessage().trim());

                                // The transparent background, together with outside-touchable and
                                // focusable, lets a tap outside the popup close it. It opens just
                                // below the tapped icon.
                                final PopupWindow popupWindow = new PopupWindow(mContext);
                                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                popupWindow.setContentView(popupView);
                                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setFocusable(true);
                                popupWindow.showAsDropDown(v);
                            }
                        });
                    }
                } else {
                    errorImage.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Backs the category spinner. It is read in the selection listener to get the chosen category
     * text, and "All" is always at position 0.
     */
    private ArrayAdapter<String> spinnerAdapter;
}
