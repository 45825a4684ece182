/*
 * Builds a purchase-order screen with three parts: a searchable list of root-type products, a cart
 * sheet and a save step. In the product list the user sets quantities and adds items to the cart.
 * The cart sheet is revealed from a floating button, and there quantities, a discount (amount or
 * percent) and a tax percent produce a grand total. The save step writes a complaint record with
 * line items and hands it to the complaint service's server push. Both lists bind the same
 * ProductDTO objects, so a quantity changed in one is carried by the object the other list shows.
 * Totals live in activity fields that every listener recomputes in the same order: subtotal, then
 * discount, then tax on the discounted amount, then grand total.
 */
package com.ralmevex.android.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ralmevex.android.domain.dto.ProductDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.repository.ComplaintLineItemRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.domain.service.ComplaintLineItemService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.CustomerService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintLineItemServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.CustomerServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.InternalStorage;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CreateCallPOActivity extends AbstractActivity {
    /**
     * Payload passed with notifyItemChanged so the product adapter rebinds only the quantity field
     * of a row; see the three-argument onBindViewHolder.
     */
    private static final String PAYLOAD_QUANTITY = "quantity";
    private static final String TAG = CreateCallPOActivity.class.getSimpleName();
    private final CustomerRepository customerRepository = CustomerRepository.getInstance();
    private final ProductRepository productRepository = ProductRepository.getInstance();
    private final UserService userService = UserServiceImpl.getInstance();
    private final ComplaintService complaintService = ComplaintServiceImpl.getInstance();
    private final ComplaintLineItemService lineItemService = ComplaintLineItemServiceImpl.getInstance();
    private final ComplaintLineItemRepository complaintLineItemRepository = ComplaintLineItemRepository.getInstance();
    private final ComplaintWorkflowRepository workflowRepository = ComplaintWorkflowRepository.getInstance();
    /**
     * Holds the list-mode item at index 0 and the grid-mode item at index 1, in the order
     * onCreateOptionsMenu adds them; onOptionsItemSelected unchecks one by index when the other is
     * chosen.
     */
    private final List<MenuItem> checkableMenuItems = new ArrayList<>(2);
    private final ComplaintLineItemService cartLineItemService = ComplaintLineItemServiceImpl.getInstance();
    /**
     * Static, so it is shared by every instance. It is set when the cart opens through
     * transformFAB(boolean) and just before each cart row writes its quantity text. The first cart
     * quantity watcher run after that clears it.
     */
    private static boolean cartJustOpened = false;
    private List<ComplaintLineItem> lineItems;
    /**
     * Assigned by the save task on its background thread; onPostExecute reads its id and external
     * id afterwards.
     */
    private Complaint mComplaint;
    private EntityLabel poRefLabel;
    private Customer mCustomer;
    /**
     * Edited in place by showDateDialog. deliveryDate becomes the new complaint's date and
     * appointment time. poDate is sent formatted as attribute 10.
     */
    private Date deliveryDate;
    private Date poDate;
    /**
     * Full, unfiltered product list. Search always filters from it, and removeProductFromCart
     * looks cart items up in it by equality.
     */
    private List<ProductDTO> mProducts;
    private RecyclerView recyclerView;
    private RecyclerView cartRecyclerView;
    private ProductAdapter productAdapter;
    private ProductAdapter cartAdapter;
    private CoordinatorLayout coordinatorLayout;
    private CardView customerCard;
    /**
     * True shows product images with side margins on the customer card (grid mode); false hides
     * them (list mode). ProductViewHolder.bindData reads it on every bind.
     */
    private boolean photoMode = true;
    private ImageView cartBackButton;
    private FloatingActionButton cartFAB;
    /**
     * The view the cart button morphs into when the cart opens; overlay goes to FabTransformation,
     * and toolbarOverlay fades over the toolbar while the sheet is open.
     */
    private View revealView;
    private View overlay;
    private View toolbarOverlay;
    /**
     * True while the cart sheet is revealed; onBackPressed closes the sheet instead of leaving the
     * screen when it is set.
     */
    private boolean fabTransformed;
    private boolean showCartFirst = false;
    private int margin16;
    private TextView subTotalCartText;
    private TextView subTotalCartText2;
    private TextView grandTotalText;
    private TextView discountText;
    private TextView taxText;
    private EditText discountET;
    private EditText taxET;
    private EditText remarksET;
    private EditText porefET;
    private TextView discountTypeText;

    private TextView tvDeliveryDate, tvPoDate;
    private boolean callAttributesShown;
    private ViewSwitcher cartViewSwitcher;
    private ComplaintWorkflow workflow;
    private int customerServerId;
    private int customerRowId;
    /**
     * Both are currency amounts derived from the text fields; discountValue is the amount even
     * when the selected type is percent.
     */
    private double discountValue = 0d, taxValue = 0d;
    /**
     * Sum of the cart items' total prices. Only ProductAdapter.computeSubTotalValue writes it, and
     * every caller invokes that on cartAdapter.
     */
    private double subTotal;
    /**
     * Grand total, always computed as subTotal - discountValue + taxValue; setGrandTotalText
     * displays it.
     */
    private double subTotalAfterTax;
    /**
     * Resolved in onCreate before either adapter creates rows; both view holder classes read it in
     * field initializers.
     */
    private int COLOR_PRIMARY;
    /**
     * 0 means the discount field holds an amount, 1 a percent of subTotal; it also indexes
     * discountTypeArray and the type dialog's checked item.
     */
    private int selectedDiscountType;
    private int complaintId;
    private String complaintExternalId;
    private TextView noDataText;

    /**
     * Wires the screen in order. It reads the intent extras, resolves the customer, then loads the
     * workflow and the products. It builds both lists with their touch handlers and connects the
     * discount, tax and date inputs. Last, it seeds the number fields with 0 so the totals start
     * from a known state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_call_po);

        COLOR_PRIMARY = ContextCompat.getColor(this, R.color.colorPrimary);
        int STATUS_BAR_COLOR = ContextCompat.getColor(this, R.color.statusBayOverlayColor);
        // 16dp in pixels, used as the customer card's side margins in grid mode.
        margin16 = ConvertMetrics.dpToPx(this, 16);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        addSupportToolbar(this, "Create PO", true, false);

        // Without extras the ids keep their field default 0. A bundle without the row id key
        // yields -1, which matches neither customer lookup branch below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            customerRowId = bundle.getInt("com.fieldez.android.customerRowId", -1);
            customerServerId = bundle.getInt("com.fieldez.android.customerServerId", 0);
            showCartFirst = bundle.getBoolean("com.fieldez.android.showcart", false);
            complaintId = bundle.getInt("com.fieldez.android.complaintId", 0);
            complaintExternalId = bundle.getString("com.fieldez.android.externalId");
        }

        // A positive row id loads the customer from the local repository. Otherwise, with the row
        // id exactly 0 and a positive server id, the cached customer list is scanned for that
        // server id. Example: rowId 0 and serverId 57 pick the cached customer whose get_id() is
        // 57. If several match, the last one wins because the loop does not break.
        if (customerRowId > 0) {
            mCustomer = customerRepository.getByRowId(customerRowId);
        } else if (customerRowId == 0 && customerServerId > 0) {
            List<Customer> customerList;
            if ((customerList = InternalStorage.getCachedCustomers(getApplicationContext())) != null && customerList.size() > 0) {
                for (Customer customer : customerList) {
                    if (customer.get_id() == customerServerId) {
                        mCustomer = customer;
                    }
                }
            }
        }

        // The LabelUtil customer ids are set and the card is filled only when a customer was
        // found. Otherwise save() later refuses to run.
        customerCard = (CardView) findViewById(R.id.customerCard);
        if (mCustomer != null) {
            LabelUtil.customerServerId = mCustomer.get_id();
            LabelUtil.customerTmpRowId = mCustomer.getRowId();
            LabelUtil.customerTmpflagId = mCustomer.get_id();
            initCustomerCard();
        }

        cartFAB = (FloatingActionButton) findViewById(R.id.cartButton);
        revealView = findViewById(R.id.revealView);
        overlay = findViewById(R.id.overlay);
        toolbarOverlay = findViewById(R.id.toolbarOverlay);

        // Opening the cart first rejects it if any cart item has a quantity of 0 or below. It then
        // rebuilds the subtotal and grand total and resets the discount and tax fields to 0 before
        // revealing the sheet. ADJUST_NOTHING stops the window from being adjusted for the
        // keyboard while the sheet is shown.
        cartFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < cartAdapter.modelList.size(); i++) {
                    if (cartAdapter.modelList.get(i).getQuantity() <= 0) {
                        Toast.makeText(CreateCallPOActivity.this, "Quantity should be greater than 0", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                cartAdapter.computeSubTotalValue();
                setSubTotalCartText();
                setGrandTotalText();
                // Writing "0" into both fields fires their text watchers. These leave
                // discountValue and taxValue at 0 and the grand total equal to the subtotal,
                // replacing any discount or tax typed earlier.
                resetDiscountAndTaxValues();
                transformFAB(true);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        });
        // Takes the first workflow for LabelUtil's entity name, reloads it by id and stores it in
        // LabelUtil, so later LabelUtil.getWorkflow() reads return it. get(0) requires at least
        // one workflow for that entity name.
        workflow = workflowRepository.getWorkflowsByEntityName(LabelUtil.getWorkflowEntityName()).get(0);
        LabelUtil.setWorkflow(workflowRepository.getWorkflowById(workflow.getId()));
        workflow = LabelUtil.getWorkflow();

        // The PO reference input is shown only when the workflow maps "Complaint.attribute11" to a
        // label marked mandatory. The same label gates the non-blank check in the Done handler,
        // and the entered text is saved as attribute 11.
        poRefLabel = workflow.getMapEls() != null ? workflow.getMapEls().get("Complaint.attribute11") : null;
        if (poRefLabel != null) {
            if (poRefLabel.isMandatory()) {
                ((LinearLayout) findViewById(R.id.poref_layout)).setVisibility(View.VISIBLE);
            }
        }

        // Both dates start at the current time; showDateDialog mutates these same Date objects
        // with setTime rather than replacing them.
        deliveryDate = new Date();
        poDate = new Date();

        // Only products of the root type are offered. The DTOs carry the quantity and total price
        // that the rows edit.
        mProducts = ProductDTO.from(productRepository.getByProductType("Root product"));

        noDataText = (TextView) findViewById(R.id.noDataMessage);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter copies mProducts into its own list, so search filtering removes rows from
        // the adapter while mProducts keeps every product.
        productAdapter = new ProductAdapter(this, mProducts, false);
        recyclerView.setAdapter(productAdapter);

        RecyclerViewHeader header = (RecyclerViewHeader) findViewById(R.id.header);
        header.attachTo(recyclerView);
        TextView customerStaticText = (TextView) findViewById(R.id.customerStaticText);
        // The logged-in user's contact label names the card heading, with "Customer" as the
        // fallback when it is empty. Example: a label "Client" gives "Client Details".
        String contactLabel = userService.getLoggedInUser().getContactLabel();
        if (StringUtil.isEmpty(contactLabel)) {
            contactLabel = "Customer";
        }

        customerStaticText.setText(contactLabel + " Details");

        // Only taps on the add-to-cart area are handled; plain row clicks do nothing. The area
        // toggles: a product already in the cart is removed, otherwise it is added. A product with
        // a quantity of 0 or below is refused either way, because that check runs first.
        com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener rowTouchHelper = new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener(this, recyclerView);
        rowTouchHelper.setIndependentViews(new Integer[]{R.id.addToCartLayout})
                .setClickable(new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {

                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        if (independentViewID == R.id.addToCartLayout) {
                            ProductDTO product = productAdapter.modelList.get(position);
                            if (product.getQuantity() <= 0) {
                                Toast.makeText(CreateCallPOActivity.this, "Please enter quantity greater than 0", Toast.LENGTH_LONG).show();
                            } else {
                                ProductViewHolder productViewHolder = (ProductViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                                if (cartAdapter.isProductInCart(product)) {
                                    removeProduct(product, position);
                                } else {
                                    cartAdapter.addItem(product);
                                    productViewHolder.animateCart(true);
                                    // The floating cart button scales in only when the first item
                                    // enters the cart; later additions leave it as it is.
                                    if (cartAdapter.modelList.size() == 1) {
                                        animateFAB(true);
                                    }
                                }

                                // After either toggle the totals are rebuilt from the cart, and
                                // the discount and tax fields are reset to 0.
                                cartAdapter.computeSubTotalValue();
                                setSubTotalCartText();
                                setGrandTotalText();
                                resetDiscountAndTaxValues();
                            }
                        }
                    }
                });
        recyclerView.addOnItemTouchListener(rowTouchHelper);

        cartRecyclerView = (RecyclerView) findViewById(R.id.cartRecyclerView);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // cartAdapter starts empty and runs in cart mode, binding CartViewHolder rows. With nested
        // scrolling off, this list takes no part in nested scrolling inside the sheet.
        cartAdapter = new ProductAdapter(this, new ArrayList<ProductDTO>(0), true);
        cartRecyclerView.setAdapter(cartAdapter);
        cartRecyclerView.setNestedScrollingEnabled(false);

        // In the cart only the remove icon is handled; it opens the confirmation dialog in
        // removeProductFromCart.
        com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener cartRowTouchHelper = new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener(this, cartRecyclerView);
        cartRowTouchHelper.setIndependentViews(new Integer[]{R.id.removeFromCartImage})
                .setClickable(new com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener.OnRowClickListener() {
                    @Override
                    public void onRowClicked(int position) {

                    }

                    @Override
                    public void onIndependentViewClicked(int independentViewID, int position) {
                        if (independentViewID == R.id.removeFromCartImage) {
                            removeProductFromCart(position);
                        }
                    }
                });
        cartRecyclerView.addOnItemTouchListener(cartRowTouchHelper);

        View cartCloseButton;
        LinearLayout totalLayout;
        cartBackButton = (ImageView) findViewById(R.id.cartBackButton);
        totalLayout = (LinearLayout) findViewById(R.id.totalLayout);
        subTotalCartText2 = (TextView) findViewById(R.id.totalCartText2);

        cartCloseButton = findViewById(R.id.cartCloseButton);
        grandTotalText = (TextView) findViewById(R.id.grandTotalTV);
        discountText = (TextView) findViewById(R.id.discountTV);
        taxText = (TextView) findViewById(R.id.taxTV);
        discountET = (EditText) findViewById(R.id.discountET);
        taxET = (EditText) findViewById(R.id.taxET);
        remarksET = (EditText) findViewById(R.id.remarksET);
        porefET = (EditText) findViewById(R.id.et_po_ref);
        discountTypeText = (TextView) findViewById(R.id.discountTypeText);
        tvDeliveryDate = (TextView) findViewById(R.id.tvDeliveryDate);
        tvPoDate = (TextView) findViewById(R.id.tvPoDate);
        RelativeLayout deliveryDateLayout = (RelativeLayout) findViewById(R.id.delivery_date_layout);
        RelativeLayout poDateLayout = (RelativeLayout) findViewById(R.id.po_date_layout);
        // Each date row opens the picker seeded from its current date. The boolean tells the
        // picker which Date and label to update and whether to block past days.
        deliveryDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(deliveryDate, true);
            }
        });

        poDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(poDate, false);
            }
        });

        // The index in this array is the discount type: 0 amount, 1 percent. The label starts at
        // "Amount" to match selectedDiscountType 0.
        final String discountTypeArray[] = {"Amount", "Percent(%)"};
        discountTypeText.setText(discountTypeArray[0]);
        selectedDiscountType = 0;

        // Choosing a type recomputes the totals at once from the current discount text, because
        // the same number means a different amount under each type. The dialog is dismissed after
        // the recompute.
        final View.OnClickListener discountTypeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateCallPOActivity.this);
                builder.setTitle("Select Type")
                        .setSingleChoiceItems(discountTypeArray, selectedDiscountType, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedDiscountType = which;
                                discountTypeText.setText(discountTypeArray[which]);
                                // Unparsable discount or tax text, for example empty, counts as 0.
                                // Example: 10 Percent of a subTotal of 250 gives a discount of 25.
                                try {
                                    double d = StringUtil.parseDoubleOrZero(discountET.getText().toString());
                                    if (selectedDiscountType == 0) {
                                        discountValue = d;
                                    } else if (selectedDiscountType == 1) {
                                        discountValue = d * subTotal / 100;
                                    }
                                    discountText.setText(new DecimalFormat("#.##").format(discountValue));
                                    double t = StringUtil.parseDoubleOrZero(taxET.getText().toString());
                                    // Tax is a percent of the discounted subtotal. Example:
                                    // subTotal 250, discount 25 and tax 10 give taxValue 22.5 and
                                    // a grand total of 247.5.
                                    taxValue = t * (subTotal - discountValue) / 100;
                                    taxText.setText(new DecimalFormat("#.##").format(taxValue));
                                    subTotalAfterTax = subTotal - discountValue + taxValue;
                                    setGrandTotalText();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        };
        discountTypeText.setOnClickListener(discountTypeListener);
        findViewById(R.id.discountChevron).setOnClickListener(discountTypeListener);

        // Runs on every edit, including the setText("0") resets. Text that does not parse, such as
        // an empty field or a lone ".", sets the discount to 0. The nested finally blocks still
        // recompute tax from the tax field and then the grand total. The watcher uses the subTotal
        // already computed; it does not re-sum the cart.
        discountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    double d = Double.parseDouble(editable.toString());
                    if (selectedDiscountType == 0) {
                        discountValue = d;
                    } else if (selectedDiscountType == 1) {
                        discountValue = d * subTotal / 100;
                    }
                    discountText.setText(new DecimalFormat("#.##").format(discountValue));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    discountText.setText("0");
                    discountValue = 0D;
                } finally {
                    try {
                        // An unparsable tax field, for example while it is empty, sets taxValue to
                        // 0 and the tax label to "0".
                        double t = Double.parseDouble(taxET.getText().toString());
                        taxValue = t * (subTotal - discountValue) / 100;
                        taxText.setText(new DecimalFormat("#.##").format(taxValue));
                    } catch (Exception e) {
                        taxValue = 0D;
                        taxText.setText("0");
                    } finally {
                        subTotalAfterTax = subTotal - discountValue + taxValue;
                        setGrandTotalText();
                    }
                }
            }
        });

        // Tapping any of these three fields moves the cursor to the end of the existing text, so
        // typing appends, for example after the seeded "0".
        discountET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discountET.setSelection(discountET.getText().length());
            }
        });

        taxET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taxET.setSelection(taxET.getText().length());
            }
        });

        remarksET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarksET.setSelection(remarksET.getText().length());
            }
        });

        // Unlike the discount watcher, this one first re-sums the cart. It then recomputes the
        // discount from its field, where unparsable text counts as 0, and then applies tax.
        // Unparsable tax text sets taxValue to 0, and the finally block still refreshes the tax
        // label and the grand total.
        taxET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                cartAdapter.computeSubTotalValue();
                double d = 0d;
                try {
                    d = Double.parseDouble(discountET.getText().toString());
                } catch (Exception ignored) {

                }
                try {
                    if (selectedDiscountType == 0) {
                        discountValue = d;
                    } else if (selectedDiscountType == 1) {
                        discountValue = d * subTotal / 100;
                    }
                    discountText.setText(new DecimalFormat("#.##").format(discountValue));
                    double t = Double.parseDouble(editable.toString());
                    taxValue = t * (subTotal - discountValue) / 100;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    taxValue = 0D;
                } finally {
                    taxText.setText(new DecimalFormat("#.##").format(taxValue));
                    subTotalAfterTax = subTotal - discountValue + taxValue;
                    setGrandTotalText();
                }
            }
        });
        // Runs after both watchers are attached, so each write goes through them and the totals
        // start at 0 with an empty cart.
        discountET.setText("0");
        taxET.setText("0");

        // Closing the sheet hides it, hides the cart back button and restores ADJUST_PAN, the same
        // mode onBackPressed sets.
        cartCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transformFAB(false);
                resetCallAttributes();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        });
        Button doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done is refused in two cases. The first is when the discount amount reaches or
                // exceeds the subtotal, which includes an empty cart with no discount (0 >= 0).
                // The second is when a mandatory PO reference is blank after trimming. Otherwise
                // save() runs.
                if (discountValue >= subTotal) {
                    Snackbar.make(coordinatorLayout, "Discount cannot be greater than Sub Total.", Snackbar.LENGTH_LONG).show();
                } else if (poRefLabel != null && poRefLabel.isMandatory() && porefET.getText().toString().trim().length() == 0) {
                    Snackbar.make(coordinatorLayout, "Please Enter Po Ref No.", Snackbar.LENGTH_LONG).show();

                } else {
                    save();
                }
            }
        });

        // Ends setup with the back button hidden and the number fields written with "0" once more.
        resetCallAttributes();
        resetDiscountAndTaxValues();
    }

    /**
     * Asks for confirmation before removing the cart item at the given cart position. Positions
     * and objects are captured before the dialog shows, so OK notifies the positions the item had
     * when the dialog opened. The item is found in mProducts by equality, and get requires it to
     * be there.
     */
    private void removeProductFromCart(final int cartProductIndex) {
        final ProductDTO cartProduct = cartAdapter.modelList.get(cartProductIndex);
        final int cartIndex = cartAdapter.modelList.indexOf(cartProduct);
        final int modelIndex = productAdapter.modelList.indexOf(cartProduct);
        final ProductDTO modelProduct = mProducts.get(mProducts.indexOf(cartProduct));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove")
                .setMessage((Html.fromHtml("Are you sure you want to remove <b>" + TextUtils.htmlEncode(cartProduct.getName()) + "</b> from cart?")))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The quantity is cleared on the shared product object, so the product
                        // list row shows no quantity after notifyItemChanged rebinds it.
                        modelProduct.setQuantity(0);
                        cartAdapter.removeItem(cartProduct);
                        cartAdapter.notifyItemRemoved(cartIndex);
                        productAdapter.notifyItemChanged(modelIndex);
                        // Totals are rebuilt from the remaining items with the current discount
                        // and tax text, so a percent discount shrinks along with the subtotal.
                        cartAdapter.computeSubTotalValue();
                        setSubTotalCartText();
                        try {
                            double d = StringUtil.parseDoubleOrZero(discountET.getText().toString());
                            if (selectedDiscountType == 0) {
                                discountValue = d;
                            } else if (selectedDiscountType == 1) {
                                discountValue = d * subTotal / 100;
                            }
                            discountText.setText(new DecimalFormat("#.##").format(discountValue));
                            double t = StringUtil.parseDoubleOrZero(taxET.getText().toString());
                            taxValue = t * (subTotal - discountValue) / 100;
                            taxText.setText(new DecimalFormat("#.##").format(taxValue));
                            subTotalAfterTax = subTotal - discountValue + taxValue;
                            setGrandTotalText();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            taxText.setText("0");
                            taxValue = 0D;
                        }
                        setGrandTotalText();
                        // Emptying the cart closes the sheet without setting cartJustOpened and
                        // scales the button out. fadeOutFab also makes transformFAB scale it out
                        // when the overlay fade ends.
                        if (cartAdapter.modelList.size() == 0) {
                            transformFAB(false, true);
                            animateFAB(false);
                        }
                    }
                })
                .setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Takes a product out of the cart from the product list side, without confirmation. It zeros
     * the product's quantity, rebinds only that row's quantity field through the payload and
     * animates the button back to its add state. animateCart recomputes the subtotal, and the
     * floating button hides when the cart becomes empty.
     */
    private void removeProduct(ProductDTO product, int modelIndex) {
        ProductViewHolder productViewHolder = (ProductViewHolder) recyclerView.findViewHolderForAdapterPosition(modelIndex);
        product.setQuantity(0);
        productAdapter.notifyItemChanged(modelIndex, PAYLOAD_QUANTITY);

        cartAdapter.removeItem(product);
        productViewHolder.animateCart(false);
        if (cartAdapter.modelList.size() == 0) {
            animateFAB(false);
        }
    }

    /**
     * Only writes "0"; the text watchers update the values and labels.
     */
    private void resetDiscountAndTaxValues() {
        discountET.setText("0");
        taxET.setText("0");
    }

    /**
     * DecimalFormat "#.##" shows at most two decimals and drops trailing zeros: 12.5 shows as
     * "12.5", 10.0 as "10" and 3.14159 as "3.14".
     */
    private void setSubTotalCartText() {
        subTotalCartText2.setText(new DecimalFormat("#.##").format(subTotal));
    }

    private void setGrandTotalText() {
        grandTotalText.setText(new DecimalFormat("#.##").format(subTotalAfterTax));
    }

    private void animateCallAttributes(boolean horizontal) {

    }

    /**
     * Clears the flag that onBackPressed checks first and hides the cart back button.
     */
    private void resetCallAttributes() {
        callAttributesShown = false;
        cartBackButton.setVisibility(View.GONE);
    }


    /**
     * Scales the cart button up to full size or down to nothing over 250 ms; only the scale is
     * animated, and visibility is left unchanged.
     */
    private void animateFAB(boolean in) {
        float targetScale = in ? 1f : 0f;
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.SCALE_X, targetScale);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.SCALE_Y, targetScale);
        ObjectAnimator animatorFab = ObjectAnimator.ofPropertyValuesHolder(cartFAB, holderX, holderY);
        animatorFab.setDuration(250L);
        animatorFab.setInterpolator(new DecelerateInterpolator(1.5f));
        animatorFab.start();
    }

    /**
     * Opening or closing through this overload also sets cartJustOpened, so the next cart quantity
     * watcher run skips the one-unit removal check.
     */
    private void transformFAB(final boolean in) {
        transformFAB(in, false);
        cartJustOpened = true;
    }

    /**
     * Runs three animations together. The toolbar overlay fades over 300 ms; it is made visible at
     * the start when opening and gone at the end when closing. From Lollipop on, the status bar
     * color animates between the two overlay colors. FabTransformation morphs the button into or
     * out of revealView in 200 ms. fabTransformed is set first, so onBackPressed sees the new
     * state at once.
     */
    private void transformFAB(final boolean in, final boolean fadeOutFab) {
        int overlayFromAlphaColor = 0x00000000;
        int overlayToAlphaColor = 0x67000000;

        fabTransformed = in;

        ObjectAnimator animatorOverlay = ObjectAnimator.ofFloat(toolbarOverlay, View.ALPHA, in ? 1f : 0f);
        animatorOverlay.setDuration(300L).addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (in) toolbarOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!in) toolbarOverlay.setVisibility(View.GONE);
                if (fadeOutFab) {
                    animateFAB(false);
                }
            }
        });
        // The status bar animation is built only from Lollipop on, where Window.setStatusBarColor
        // exists; earlier versions leave it null and skip it.
        ValueAnimator animatorStatusBar = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animatorStatusBar = ValueAnimator.ofObject(new ArgbEvaluator(), in ? overlayFromAlphaColor : overlayToAlphaColor, in ? overlayToAlphaColor : overlayFromAlphaColor);
            animatorStatusBar.setDuration(300L);
            animatorStatusBar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    getWindow().setStatusBarColor((Integer) valueAnimator.getAnimatedValue());
                }
            });
        }
        // Opening refreshes every cart row so each one shows current quantities. Closing refreshes
        // every product row so quantity and cart-button changes made in the cart show in the list.
        if (in) {
            cartAdapter.notifyItemRangeChanged(0, cartAdapter.modelList.size());
            com.konifar.fab_transformation.FabTransformation.with(cartFAB).duration(200L).setOverlay(overlay).transformTo(revealView);
        } else {
            productAdapter.notifyItemRangeChanged(0, productAdapter.modelList.size());
            com.konifar.fab_transformation.FabTransformation.with(cartFAB).duration(200L).setOverlay(overlay).transformFrom(revealView);
        }
        animatorOverlay.start();
        if (animatorStatusBar != null) {
            animatorStatusBar.start();
        }
    }

    /**
     * Fills the header card from mCustomer, which onCreate checks is non-null before calling. The
     * organization, the name and the text "No Customer Found" go to LabelUtil.decideTextViews. The
     * More button opens the customer details screen with the row and server ids.
     */
    private void initCustomerCard() {
        customerCard = (CardView) findViewById(R.id.customerCard);
        TextView detailText01, detailText02, detailText04;
        TextView moreButton;
        detailText01 = (TextView) findViewById(R.id.customerDetail_text01);
        detailText02 = (TextView) findViewById(R.id.customerDetail_text02);
        detailText04 = (TextView) findViewById(R.id.customerDetail_text04);
        moreButton = (TextView) findViewById(R.id.moreButton);
        LabelUtil.decideTextViews(detailText01, detailText02, mCustomer.getCustomerOrganization(), LabelUtil.getCustomerName(mCustomer), "No Customer Found");
        detailText04.setText(LabelUtil.getWorkflow().getName());
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CreateCallPOActivity.this, CustomerDetailsActivity.class);
                intent.putExtra("com.fieldez.android.customerRowId", mCustomer.getRowId());
                intent.putExtra("com.fieldez.android.customer_id", mCustomer.get_id());
                startActivity(intent);
            }
        });
    }


    /**
     * Collects the list and grid mode items for mutual exclusion, hides the save item and wires
     * the search box to filter the product list as the query changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_call_po_menu, menu);
        checkableMenuItems.add(menu.findItem(R.id.menu_list_mode));
        checkableMenuItems.add(menu.findItem(R.id.menu_grid_mode));
        MenuItem deleteMenuItem = menu.findItem(R.id.menu_save);
        deleteMenuItem.setVisible(false);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change filters the full mProducts list, not the current rows, so deleting
                // characters brings items back. animateTo then turns the rows into the filtered
                // list, the list jumps to the top and the empty message is shown or hidden.
                final List<ProductDTO> filteredModelList = filter(mProducts, newText);
                productAdapter.animateTo(filteredModelList);
                recyclerView.scrollToPosition(0);
                productAdapter.invalidateEmptyRow();
                return true;
            }

            // Case-insensitive substring match on name or category; an empty query matches every
            // product. Both the name and the category must be non-null. Example: "bolt" keeps a
            // product named "Hex Bolt" and any product whose category contains "bolt".
            private List<ProductDTO> filter(List<ProductDTO> models, String query) {
                query = query.toLowerCase();

                final List<ProductDTO> filteredModelList = new ArrayList<>();
                for (ProductDTO model : models) {
                    final String text = model.getName().toLowerCase();
                    final String category = model.getCategory().toLowerCase();
                    if (text.contains(query) || category.contains(query)) {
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

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The save item is hidden in onCreateOptionsMenu. When it is chosen, it opens the cart
        // through the button's click handler, which also runs the quantity check.
        if (id == R.id.menu_save) {
            if (cartAdapter.modelList.size() > 0) {
                cartFAB.performClick();
            } else {
                Toast.makeText(this, "Please add at least 1 item to cart", Toast.LENGTH_LONG).show();
            }
            return super.onOptionsItemSelected(item);
        }

        // Choosing the mode that is already checked changes nothing.
        if (item.isChecked()) return true;

        // List mode drops the card's margins and hides images, and grid mode restores the 16dp
        // side margins and shows images. setMargin changes the params in place, so requestLayout
        // applies them. The full rebind makes each row read the new photoMode.
        if (id == R.id.menu_list_mode) {

            checkableMenuItems.get(1).setChecked(false);

            photoMode = false;
            setMargin(customerCard, 0, 0, 0, 0);
        }

        if (id == R.id.menu_grid_mode) {
            checkableMenuItems.get(0).setChecked(false);

            photoMode = true;
            setMargin(customerCard, 0, 0, margin16, margin16);
        }
        item.setChecked(true);
        customerCard.requestLayout();
        productAdapter.notifyItemRangeChanged(0, productAdapter.modelList.size());

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back works in steps: it closes the call attributes, or else the open cart, and only then
     * leaves the screen. The keyboard mode returns to ADJUST_PAN in every case.
     */
    @Override
    public void onBackPressed() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (callAttributesShown) {
            animateCallAttributes(false);
        } else if (fabTransformed) {
            transformFAB(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Mutates the view's existing MarginLayoutParams, so the view's parent must use margin-capable
     * params or the cast fails. The caller must request a layout for the change to apply.
     */
    private void setMargin(View view, int top, int bottom, int left, int right) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = top;
        params.bottomMargin = bottom;
        params.leftMargin = left;
        params.rightMargin = right;
    }

    /**
     * The save task reads the on-screen values in onPreExecute on the main thread before
     * doInBackground runs.
     */
    private void save() {
        // The order is made for the screen's customer; with none found there is nothing to save.
        if (mCustomer == null) {
            Snackbar.make(coordinatorLayout, "No Customer Found", Snackbar.LENGTH_LONG).show();
            return;
        }
        (new SavePOCallTask()).execute();
    }


    /**
     * Saves the order off the main thread in three steps. onPreExecute snapshots the inputs and
     * totals as their displayed text. doInBackground builds and stores the complaint.
     * onPostExecute closes the dialog, may open the details screen and finishes this activity. The
     * string fields hold the snapshot so the background step reads no views.
     */
    private class SavePOCallTask extends AsyncTask<Void, Void, String> {
        private final ProgressDialog progressDialog;
        String subTotal;
        String discountType;
        String discount, discountPercentage;
        String grandTotal;
        String remarks;
        String poRefNumber;
        String taxPercentage;

        SavePOCallTask() {
            // Before Lollipop the default dialog theme is used, since the Material light dialog
            // theme exists only from API 21.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(CreateCallPOActivity.this);
            } else {
                progressDialog = new ProgressDialog(CreateCallPOActivity.this, android.R.style.Theme_Material_Light_Dialog);
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Saving...");
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            // Subtotal and grand total are taken as their rounded display text rather than the
            // double fields, so the saved values match what the user saw.
            subTotal = subTotalCartText2.getText().toString();
            discountType = discountTypeText.getText().toString();
            // For an amount discount, the typed value becomes the discount and the percent is "0".
            // For a percent discount, the type becomes "%", the typed value becomes the percent
            // and the amount is "0". Example: 10 in Percent mode saves type "%", discount "0" and
            // percent "10".
            if (selectedDiscountType == 0) {
                discount = discountET.getText().toString();
                discountPercentage = "0";
            } else if (selectedDiscountType == 1) {
                discountType = "%";
                discountPercentage = discountET.getText().toString();
                discount = "0";
            }
            poRefNumber = porefET.getText().toString();
            taxPercentage = taxET.getText().toString();
            grandTotal = grandTotalText.getText().toString();
            remarks = remarksET.getText().toString();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Creates a complaint for the customer dated at the delivery date and fills its
            // numbered attributes. They are 1 subtotal, 2 discount type, 3 discount amount, 4
            // discount percent, 5 tax percent, 6 grand total, 7 customer name, 8 address, 10 PO
            // date and 11 PO reference. Snapshot strings that StringUtil.isEmpty reports empty are
            // skipped, and saveComplaint then persists everything.
            mComplaint = complaintService.createNewComplaintForCustomer(mCustomer, deliveryDate);
            mComplaint.setAppointmentTime(deliveryDate);
            mComplaint.setAttribute7(mCustomer.getCustomerName());
            mComplaint.setAttribute11(poRefNumber);
            mComplaint.setAttribute8(mCustomer.getCustomerAddress1());
            mComplaint.setProblemDescription("PURCHASE ORDER");
            if (!StringUtil.isEmpty(subTotal)) {
                mComplaint.setAttribute1(subTotal);
            }
            if (!StringUtil.isEmpty(discountType)) {
                mComplaint.setAttribute2(discountType);
            }
            if (!StringUtil.isEmpty(discount)) {
                mComplaint.setAttribute3(discount);
            }
            if (!StringUtil.isEmpty(discountPercentage)) {
                mComplaint.setAttribute4(discountPercentage);
            }
            if (!StringUtil.isEmpty(taxPercentage)) {
                mComplaint.setAttribute5(taxPercentage);
            }
            if (!StringUtil.isEmpty(grandTotal)) {
                mComplaint.setAttribute6(grandTotal);
            }
            if (!StringUtil.isEmpty(remarks)) {
                mComplaint.setRemarks(remarks);
            }
            if (!StringUtil.isEmpty(String.valueOf(poDate))) {
                mComplaint.setAttribute10(DateUtil.formatDateTimeToSend(poDate));
            }
            saveComplaint();

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            progressDialog.dismiss();
            // A boolean resource decides whether the details screen opens with the new complaint's
            // external id, its id and the workflow type text. This activity finishes in either
            // case.
            if (getResources().getBoolean(R.bool.returnToCallAfterCreate)) {
                Intent i = new Intent(getApplicationContext(), ShowDetailsActivity.class);
                i.putExtra("com.fieldez.android.complaintExternalId", mComplaint.getExternalId());
                i.putExtra("com.fieldez.android.typeOfWorkflow", "PURCHASE ORDER");
                i.putExtra("com.fieldez.android.complaintId", mComplaint.getId());
                CreateCallPOActivity.this.startActivity(i);
                disableExitTransition(true);
            }

            CreateCallPOActivity.this.finish();
            super.onPostExecute(result);
        }
    }

    /**
     * Runs on the background thread from doInBackground. It saves the complaint's customer first,
     * setting dirty when the customer has no server id, and links the complaint to the customer's
     * positive row id. It then saves the complaint to get its local id and builds line items from
     * the cart products under that id and the external id. Finally it saves and attaches the
     * items, hands everything to the service's server push and returns the local complaint id.
     */
    public int saveComplaint() {
        CustomerService customerService = CustomerServiceImpl.getInstance();
        ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
        Customer customer = mComplaint.getCustomer();
        int complaintId, customerRowId = 0;
        if (customer != null) {
            if (customer.get_id() <= 0) {
                customer.setDirty(true);
            }
            customerRowId = customerService.saveCustomerDetails(customer);
            // With a server id, the row id looked up from that server id replaces the value
            // saveCustomerDetails returned.
            if (customer.get_id() > 0) {
                customerRowId = customerService.getRowIdByServerId(customer.get_id());
            }
            Log.i("Customer id", "" + customerRowId);
            if (customerRowId > 0) {
                mComplaint.setCustomerId(customerRowId);
            }
        }
        complaintId = complaintRepository.saveOrUpdate(mComplaint);
        mComplaint.setId(complaintId);
        // SAVE COMPLAINT ITEMS
        List<ComplaintLineItem> lineItems = lineItemService.getLineItemsForProducts(cartAdapter.modelList, complaintId, mComplaint.getExternalId());
        lineItemService.saveLineItemList(lineItems);
        mComplaint.setLineItems(lineItems);
        // PUSH TO WEB
        complaintService.saveToServerWithBulkItems(mComplaint, complaintId, lineItems, customer, customerRowId);
        return complaintId;
    }


    /**
     * Opens the picker on the given date's year, month and day. On selection, the chosen day is
     * written into the existing Date object and formatted into the matching label. It keeps the
     * current time of day, because the new Calendar starts from now. Only the delivery date picker
     * blocks days before today.
     */
    public void showDateDialog(final Date date, final boolean isDelDate) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);
        int year = myCalendar.get(Calendar.YEAR);
        int monthOfYear = myCalendar.get(Calendar.MONTH);
        int dayOfMonth = myCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog =
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePickerDialog view,
                                                  int selectedYear,
                                                  int selectedMonth,
                                                  int selectedDay) {
                                Calendar newCalendar = Calendar.getInstance();
                                newCalendar.set(selectedYear, selectedMonth, selectedDay);

                                if (isDelDate) {
                                    tvDeliveryDate.setText(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), newCalendar));
                                    deliveryDate.setTime(newCalendar.getTimeInMillis());
                                } else {
                                    tvPoDate.setText(DateFormat.format(getString(R.string.ActivityAttribDateDisplayFormat), newCalendar));
                                    poDate.setTime(newCalendar.getTimeInMillis());
                                }

                            }

                        }
                        , year
                        , monthOfYear
                        , dayOfMonth);
        if (datePickerDialog != null) {
            if (isDelDate) {
                datePickerDialog.setMinDate(Calendar.getInstance());

            }
            datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.date_picker_accent));
            datePickerDialog.show(getFragmentManager(), "datePicker");
        }
    }

    /**
     * Serves both lists. With cartMode false it inflates product rows bound by ProductViewHolder;
     * with cartMode true it inflates cart-sheet rows bound by CartViewHolder. Each instance keeps
     * its own copy of the list, but the ProductDTO objects are shared, so membership is per
     * adapter while quantities are common. Membership tests and lookups use indexOf and contains,
     * which rely on ProductDTO equality.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<ProductDTO> modelList;
        private final LayoutInflater inflater;
        private final boolean cartMode;

        ProductAdapter(Context context, List<ProductDTO> productList, boolean cartMode) {
            // Copying means later changes to the caller's list, such as mProducts, do not change
            // this adapter's rows.
            this.modelList = new ArrayList<>(productList);
            this.inflater = LayoutInflater.from(context);
            this.cartMode = cartMode;

            // Called from the constructor, so noDataText must already be bound; onCreate binds it
            // before creating productAdapter, and cart mode skips it.
            invalidateEmptyRow();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            RecyclerView.ViewHolder holder;
            View view;
            if (!cartMode) {
                view = inflater.inflate(R.layout.product_row, parent, false);
                holder = new ProductViewHolder(view);
            } else {
                view = inflater.inflate(R.layout.product_row_cart_sheet, parent, false);
                holder = new CartViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Cart rows read cartAdapter.modelList; only the cartAdapter instance runs in cart
            // mode, so that is its own list.
            if (!cartMode) {
                ((ProductViewHolder) holder).bindData(modelList.get(position), position);
            } else {
                ((CartViewHolder) holder).bindData(cartAdapter.modelList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return modelList.size();
        }

        /**
         * Appends without any notify call.
         */
        public void addItem(ProductDTO product) {
            modelList.add(product);
        }

        public void addItemList(List<ProductDTO> productList) {
            modelList.clear();
            modelList.addAll(productList);
        }

        /**
         * Removes by equality without notifying, unlike removeItem(int), which notifies the
         * removal.
         */
        public void removeItem(ProductDTO product) {
            modelList.remove(product);
        }

        /**
         * On a product row, a change carrying the quantity payload rebinds only the quantity
         * field, leaving the rest of the row and any running button animation alone. Other
         * payloads on product rows are ignored. Cart rows and payload-free changes go through the
         * full bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if ((!cartMode) && (payloads != null && payloads.size() > 0)) {
                if (payloads.get(0) instanceof String) {
                    if (payloads.get(0).equals(PAYLOAD_QUANTITY)) {
                        ((ProductViewHolder) holder).bindQuantityETData(modelList.get(position));
                    }
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        /**
         * Membership by equals, so the same product object added from the product list is found
         * again.
         */
        boolean isProductInCart(ProductDTO product) {
            return modelList.indexOf(product) != -1;
        }

        /**
         * Writes the activity's subTotal by summing getTotalPrice over this adapter's list.
         * Example: items with totals 100 and 37.5 give 137.5, and an empty list gives 0.
         */
        private void computeSubTotalValue() {
            subTotal = 0d;
            for (int i = 0; i < modelList.size(); i++) {
                subTotal += modelList.get(i).getTotalPrice();
            }
        }

        /**
         * Only the product list shows the empty message; for example, a search that matches
         * nothing shows "No Products Found".
         */
        public void invalidateEmptyRow() {
            if (!cartMode) {
                if (modelList.size() == 0) {
                    noDataText.setText("No Products Found");
                    noDataText.setVisibility(View.VISIBLE);

                } else {
                    noDataText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Turns the current rows into the new list with per-item notifications so RecyclerView
         * animates the changes. It removes the rows that are gone, inserts the missing ones and
         * then moves items into order. Example: [A,B,C] to [C,A] removes B, giving [A,C]. Nothing
         * is added. The move pass moves A from 0 to 1, giving [C,A].
         */
        public void animateTo(List<ProductDTO> models) {
            applyAndAnimateRemovals(models);
            applyAndAnimateAdditions(models);
            applyAndAnimateMovedItems(models);
        }

        /**
         * Walks backwards so each removal does not shift the indexes still to be visited.
         */
        private void applyAndAnimateRemovals(List<ProductDTO> newModels) {
            for (int i = modelList.size() - 1; i >= 0; i--) {
                final ProductDTO model = modelList.get(i);
                if (!newModels.contains(model)) {
                    removeItem(i);
                }
            }
        }

        /**
         * Inserts each missing item at its index in newModels; the move pass then fixes any order
         * still wrong.
         */
        private void applyAndAnimateAdditions(List<ProductDTO> newModels) {
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final ProductDTO model = newModels.get(i);
                if (!modelList.contains(model)) {
                    addItem(i, model);
                }
            }
        }

        /**
         * Walks target positions from the end and moves each item found at another index to its
         * target.
         */
        private void applyAndAnimateMovedItems(List<ProductDTO> newModels) {
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final ProductDTO model = newModels.get(toPosition);
                final int fromPosition = modelList.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    moveItem(fromPosition, toPosition);
                }
            }
        }

        /**
         * Positional removal used by the search animation; it notifies RecyclerView so the row
         * animates out.
         */
        public void removeItem(int position) {
            final ProductDTO model = modelList.remove(position);
            notifyItemRemoved(position);
        }

        public void addItem(int position, ProductDTO model) {
            modelList.add(position, model);
            notifyItemInserted(position);
        }

        /**
         * Remove-then-insert shifts the items between the two positions by one, which is the
         * change notifyItemMoved reports.
         */
        public void moveItem(int fromPosition, int toPosition) {
            final ProductDTO model = modelList.remove(fromPosition);
            modelList.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * One product-list row. It shows the name, price, quantity editor and line total, and it
     * reflects cart membership in the add/remove button. The quantity watcher writes straight into
     * the shared ProductDTO, so the row's total and the cart item follow each edit.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        private final CardView productCard;
        private final TextView productName;
        private final TextView stock;
        private final TextView priceTV;
        private final TextView quantityTV;
        private final TextView totalPrice;

        private final EditText quantityET;
        private final ImageView productImage;
        private final RelativeLayout addToCartButton;
        private final ImageView addToCartImage;
        private final TextView addToCartText;
        private final TextView removeCartText;
        /**
         * Created once per holder and applied to each new SpannableString in bindData and
         * setTotalPrice.
         */
        private final ForegroundColorSpan greenSpan = new ForegroundColorSpan(COLOR_PRIMARY);
        private final ForegroundColorSpan darkSpan = new ForegroundColorSpan(getColour(R.color.text_dark));
        private final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        private final int imageSize = (int) getResources().getDimension(R.dimen.product_image_size);
        private Button btnIncrease;
        private Button btnDecrease;


        ProductViewHolder(View itemView) {
            super(itemView);
            productCard = (CardView) itemView;
            productName = (TextView) itemView.findViewById(R.id.textview01);
            stock = (TextView) itemView.findViewById(R.id.textview02);
            priceTV = (TextView) itemView.findViewById(R.id.textview03);
            quantityTV = (TextView) itemView.findViewById(R.id.textview04);
            totalPrice = (TextView) itemView.findViewById(R.id.textview05);
            quantityET = (EditText) itemView.findViewById(R.id.quantityET);

            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            addToCartButton = (RelativeLayout) itemView.findViewById(R.id.addToCartLayout);
            addToCartImage = (ImageView) itemView.findViewById(R.id.addToCartImage);
            addToCartText = (TextView) itemView.findViewById(R.id.addToCartText);
            removeCartText = (TextView) itemView.findViewById(R.id.removeCartText);
            btnIncrease = (Button) itemView.findViewById(R.id.btn_increase);
            btnDecrease = (Button) itemView.findViewById(R.id.btn_decrease);

            stock.setVisibility(View.GONE);

            // Fires for typing and for bindQuantityETData's setText. Unparsable text, such as an
            // empty field, stores quantity 0. A parsed value of 0 or below is stored as typed and
            // also takes the product out of the cart when it is there. Example: typing "3" stores
            // 3 and refreshes the row's total price.
            quantityET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The product is looked up by the current adapter position each time, since
                    // the holder is reused for different rows.
                    ProductDTO product = productAdapter.modelList.get(getAdapterPosition());
                    int q = 0;
                    try {
                        q = Integer.parseInt(editable.toString());
                        if (q <= 0) {
                            if (cartAdapter.isProductInCart(product)) {
                                removeProduct(product, getAdapterPosition());
                            }
                        }
                    } catch (NumberFormatException e) {
                        q = 0;
                    } finally {
                        product.setQuantity(q);
                        setTotalPrice(product);
                    }
                }
            });
        }

        /**
         * Full bind. Image visibility follows photoMode, and the price and total are styled over
         * their numeric part. The quantity field is refilled, which fires its watcher, and the
         * cart button is set to its end state without animation. The step buttons only edit the
         * text field, and the watcher turns that into the product quantity.
         */
        public void bindData(ProductDTO product, final int position) {
            if (photoMode) {
                productImage.setVisibility(View.VISIBLE);
            } else {
                productImage.findViewById(R.id.productImage).setVisibility(View.GONE);
            }
            int modelIndex = getAdapterPosition();

            productName.setText(product.getName());

            String priceString = "Price: " + product.getPrice();
            SpannableString priceSpannable = new SpannableString(priceString);
            // The span covers the last price-length characters of "Price: <price>", which is
            // exactly the price. Example: price "12.50" spans characters 7 to 12.
            priceSpannable.setSpan(darkSpan, priceSpannable.length() - product.getPrice().length(), priceSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSpannable.setSpan(boldSpan, priceSpannable.length() - product.getPrice().length(), priceSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTV.setText(priceSpannable);
            String quantityString = "Qty: ";
            quantityTV.setText(quantityString);

            bindQuantityETData(product);
            setTotalPrice(product);

            if (photoMode) {
                // Images load only in photo mode and only when the product has a non-empty URL;
                // Picasso resizes them to a square of the product image dimension and
                // center-crops.
                if (product.getProductImage() != null && !StringUtil.isEmpty(product.getProductImage().getImageUrl())) {
                    com.squareup.picasso.Picasso.with(CreateCallPOActivity.this).load(product.getProductImage().getImageUrl()).resize(imageSize, imageSize).centerCrop().into(productImage);
                }
            }
            // These end states match where animateCart ends, so a rebound row looks the same as
            // one whose animation has just finished.
            if (cartAdapter.isProductInCart(product)) {
                addToCartButton.setBackgroundColor(COLOR_PRIMARY);
                addToCartImage.setColorFilter(Color.WHITE);
                addToCartImage.setRotation(45f);
                addToCartText.setAlpha(0f);
                removeCartText.setAlpha(1f);
            } else {
                addToCartButton.setBackgroundColor(Color.TRANSPARENT);
                addToCartImage.setColorFilter(COLOR_PRIMARY);
                addToCartImage.setRotation(0f);
                addToCartText.setAlpha(1f);
                removeCartText.setAlpha(0f);
            }
            // Increase adds one to the typed number, or writes 1 if the text does not parse; the
            // text watcher then stores it.
            btnIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDTO product = productAdapter.modelList.get(getAdapterPosition());
                    try {
                        int quantity = Integer.parseInt(quantityET.getText().toString()) + 1;
                        quantityET.setText(String.valueOf(quantity));
                    } catch (NumberFormatException e) {
                        quantityET.setText(String.valueOf(1));
                    }

                }
            });
            // Decrease does nothing for "0" or a single space, and unparsable text, such as an
            // empty field, is ignored. Otherwise it writes one less. Going from 1 to 0 this way
            // removes the product from the cart through the watcher.
            btnDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductDTO product = productAdapter.modelList.get(getAdapterPosition());
                    String quanDTO = quantityET.getText().toString();
                    try {
                        if (quanDTO == null || quanDTO.equalsIgnoreCase(" ") || quanDTO.equalsIgnoreCase("0")) {
                            return;
                        } else {
                            int quantity = Integer.parseInt(quantityET.getText().toString()) - 1;
                            quantityET.setText(String.valueOf(quantity));
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            });
        }

        /**
         * An empty field, not "0", stands for no quantity; the watcher stores 0 for the empty
         * text.
         */
        private void bindQuantityETData(ProductDTO product) {
            if (product.getQuantity() > 0) {
                quantityET.setText(String.valueOf(product.getQuantity()));
            } else {
                quantityET.setText("");
            }
        }

        /**
         * Colors and bolds the number after "Total Price: ". The value is printed with
         * String.valueOf, without the two-decimal formatting used for cart totals.
         */
        public void setTotalPrice(ProductDTO product) {
            String totalPriceString = String.valueOf(product.getTotalPrice());
            String totalPriceFullString = "Total Price: " + totalPriceString;
            SpannableString spannableString = new SpannableString(totalPriceFullString);
            spannableString.setSpan(greenSpan, spannableString.length() - totalPriceString.length(),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(boldSpan, spannableString.length() - totalPriceString.length(),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalPrice.setText(spannableString);
        }

        /**
         * Animates the cart button between its add and remove states over 300 ms: the icon
         * rotates, the background and icon colors swap and the two labels cross-fade. It also
         * re-sums the cart and refreshes the subtotal and grand total labels. The grand total
         * label shows subTotalAfterTax, which is not recomputed here, so callers update cart
         * membership first.
         */
        private void animateCart(boolean added) {
            AnimatorSet animatorSet = new AnimatorSet();
            float toRotation;
            Integer fromBackgroundColor, toBackgroundColor;
            Integer fromImageColor, toImageColor;
            float toAddTextAlpha;
            float toRemoveTextAlpha;

            if (added) {
                toRotation = 45f;
                fromBackgroundColor = Color.TRANSPARENT;
                toBackgroundColor = COLOR_PRIMARY;
                fromImageColor = COLOR_PRIMARY;
                toImageColor = Color.WHITE;
                toAddTextAlpha = 0f;
                toRemoveTextAlpha = 1f;
            } else {
                toRotation = 0f;
                fromBackgroundColor = COLOR_PRIMARY;
                toBackgroundColor = Color.TRANSPARENT;
                fromImageColor = Color.WHITE;
                toImageColor = COLOR_PRIMARY;
                toAddTextAlpha = 1f;
                toRemoveTextAlpha = 0f;
            }

            ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(addToCartImage, View.ROTATION, toRotation);
            // backgroundColor is animated by name through the view's setBackgroundColor;
            // ArgbEvaluator blends the two colors channel by channel instead of as plain integers.
            ObjectAnimator colorAnimator = ObjectAnimator.ofObject(addToCartButton, "backgroundColor", new ArgbEvaluator(), fromBackgroundColor, toBackgroundColor);
            ObjectAnimator addTextAlphaAnimator = ObjectAnimator.ofFloat(addToCartText, View.ALPHA, toAddTextAlpha);
            ObjectAnimator removeTextAlphaAnimator = ObjectAnimator.ofFloat(removeCartText, View.ALPHA, toRemoveTextAlpha);
            // The icon tint is applied by hand on each frame through setColorFilter in an update
            // listener.
            ValueAnimator addImageColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromImageColor, toImageColor);
            addImageColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    addToCartImage.setColorFilter((Integer) valueAnimator.getAnimatedValue());
                }
            });

            animatorSet.play(rotateAnimator).with(colorAnimator).with(addImageColorAnimator).with(addTextAlphaAnimator).with(removeTextAlphaAnimator);
            animatorSet.setDuration(300L);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

            cartAdapter.computeSubTotalValue();
            setSubTotalCartText();
            setGrandTotalText();
            animatorSet.start();
        }
    }

    /**
     * One cart-sheet row. Unlike the product row, its quantity watcher rebuilds the subtotal,
     * discount, tax and grand total after each change. It can also ask to remove an item whose
     * quantity is 1 and would not rise.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder {

        private final ImageView productImage;
        private final TextView productName;
        private final TextView stock;
        private final TextView priceTV;
        private final TextView quantityTV;
        private final TextView totalPrice;
        private final ForegroundColorSpan greenSpan = new ForegroundColorSpan(COLOR_PRIMARY);
        private final ForegroundColorSpan darkSpan = new ForegroundColorSpan(getColour(R.color.text_dark));
        private final int imageSize = (int) getResources().getDimension(R.dimen.product_image_size);
        private final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        private final EditText quantityET;
        private int quantity = 0;
        private Button btnIncrease;
        private Button btnDecrease;

        CartViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            productName = (TextView) itemView.findViewById(R.id.textview01);

            stock = (TextView) itemView.findViewById(R.id.textview02);
            priceTV = (TextView) itemView.findViewById(R.id.textview03);
            quantityTV = (TextView) itemView.findViewById(R.id.textview04);
            totalPrice = (TextView) itemView.findViewById(R.id.textview05);
            quantityET = (EditText) itemView.findViewById(R.id.quantityET);
            btnIncrease = (Button) itemView.findViewById(R.id.btn_increase);
            btnDecrease = (Button) itemView.findViewById(R.id.btn_decrease);
            stock.setVisibility(View.GONE);
            productImage.setVisibility(View.VISIBLE);
            // Resolves the cart item by position first. When the flag is clear, the stored
            // quantity is 1, the text parses to 1 or less and the item is in the cart, it opens
            // the remove confirmation and keeps the quantity. Otherwise it stores the parsed
            // quantity, or 0 when unparsable, clears the flag and recomputes all totals. Example:
            // subtotal 200, a 10 percent discount and 5 percent tax give discount 20, tax 9 and a
            // grand total of 189.
            quantityET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int modelIndex = getAdapterPosition();
                    ProductDTO cartProduct = cartAdapter.modelList.get(modelIndex);
                    int currentQuantity = cartProduct.getQuantity();
                    int q = 0;
                    boolean removedFromCart = false;
                    try {
                        q = Integer.parseInt(editable.toString());
                        // right after the cart is opened the quantities are only shown, not changed by the user
                        if (!cartJustOpened && currentQuantity == 1 && q <= 1 && cartAdapter.isProductInCart(cartProduct)) {
                            removeProductFromCart(modelIndex);
                            removedFromCart = true;
                        }
                    } catch (NumberFormatException exception) {
                        q = 0;
                    } finally {
                        if (!removedFromCart) {
                            cartJustOpened = false;
                            cartProduct.setQuantity(q);
                            cartAdapter.computeSubTotalValue();
                            setTotalPrice(cartProduct);
                            setSubTotalCartText();
                            try {
                                double d = StringUtil.parseDoubleOrZero(discountET.getText().toString());
                                if (selectedDiscountType == 0) {
                                    discountValue = d;
                                } else if (selectedDiscountType == 1) {
                                    discountValue = d * subTotal / 100;
                                }
                                discountText.setText(new DecimalFormat("#.##").format(discountValue));
                                double t = StringUtil.parseDoubleOrZero(taxET.getText().toString());
                                taxValue = t * (subTotal - discountValue) / 100;
                                taxText.setText(new DecimalFormat("#.##").format(taxValue));
                                subTotalAfterTax = subTotal - discountValue + taxValue;
                            } catch (NumberFormatException e) {
                            }
                            setGrandTotalText();
                        }
                    }
                }
            });
        }

        /**
         * Full cart bind. It loads the image when a URL exists, styles the price and writes the
         * quantity text. It sets cartJustOpened right before that write, so the watcher run it
         * causes cannot open the removal dialog for a one-unit item.
         */
        public void bindData(ProductDTO product) {
            productImage.setVisibility(View.VISIBLE);
            productName.setText(product.getName());
            if (product.getProductImage() != null && !StringUtil.isEmpty(product.getProductImage().getImageUrl())) {
                com.squareup.picasso.Picasso.with(CreateCallPOActivity.this).load(product.getProductImage().getImageUrl()).resize(imageSize, imageSize).centerCrop().into(productImage);
            }
            String priceString = "Price: " + product.getPrice();
            SpannableString priceSpannable = new SpannableString(priceString);
            priceSpannable.setSpan(darkSpan, priceSpannable.length() - product.getPrice().length(), priceSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSpannable.setSpan(boldSpan, priceSpannable.length() - product.getPrice().length(), priceSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTV.setText(priceSpannable);

            String quantityString = "Qty: ";
            quantityTV.setText(quantityString);

            cartJustOpened = true;
            if (product.getQuantity() > 0) {
                quantityET.setText(String.valueOf(product.getQuantity()));
            } else {
                quantityET.setText("");
            }
            setTotalPrice(product);

            // The setText above has already run the watcher, which re-summed the cart. This
            // handler then stores the quantity directly and recomputes the discount, tax and grand
            // total from the current subTotal. Unparsable discount or tax text skips this
            // recompute and leaves the watcher's values.
            btnIncrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity = 0;
                    ProductDTO cartProduct = cartAdapter.modelList.get(getAdapterPosition());
                    try {
                        quantity = Integer.parseInt(quantityET.getText().toString()) + 1;
                        quantityET.setText(String.valueOf(quantity));
                    } catch (NumberFormatException e) {
                        quantity = 1;
                        quantityET.setText(String.valueOf(1));
                    } finally {
                        cartProduct.setQuantity(quantity);
                        setTotalPrice(cartProduct);

                        try {
                            double d = Double.parseDouble(discountET.getText().toString());
                            if (selectedDiscountType == 0) {
                                discountValue = d;
                            } else if (selectedDiscountType == 1) {
                                discountValue = subTotal * d / 100;
                            }
                            discountText.setText(new DecimalFormat("#.##").format(discountValue));
                            double t = Double.parseDouble(taxET.getText().toString());
                            taxValue = t * (subTotal - discountValue) / 100;
                            taxText.setText(new DecimalFormat("#.##").format(taxValue));
                            subTotalAfterTax = subTotal - discountValue + taxValue;
                            setGrandTotalText();
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            });
            // For "0" or a single space, no new text is written, but the return still runs the
            // finally block. That block stores quantity 0 and recomputes the discount and tax from
            // the current subTotal. Unparsable text, such as an empty field, does the same through
            // the catch.
            btnDecrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int quantity = 0;
                    boolean keepQuantity = false;
                    ProductDTO cartProduct = cartAdapter.modelList.get(getAdapterPosition());
                    try {

                        if (quantityET.getText().toString() == null ||
                                quantityET.getText().toString().equalsIgnoreCase(" ") || quantityET.getText().toString().equalsIgnoreCase("0")) {
                            return;
                        } else if (quantityET.getText().toString().equalsIgnoreCase("1")) {
                            // a quantity of 1 is not decreased any further
                            quantityET.setText("1");
                            // Rewriting "1" still fires the watcher. With the flag clear and a
                            // stored quantity of 1, it opens the remove confirmation, so
                            // decreasing at 1 asks to remove the item.
                            keepQuantity = true;
                        } else {
                            int quantityD = Integer.parseInt(quantityET.getText().toString()) - 1;
                            quantity = quantityD;
                            quantityET.setText(String.valueOf(quantityD));
                        }
                    } catch (NumberFormatException e) {
                    } finally {
                        if (!keepQuantity) {
                            cartProduct.setQuantity(quantity);
                            setTotalPrice(cartProduct);

                            try {
                                double d = Double.parseDouble(discountET.getText().toString());
                                if (selectedDiscountType == 0) {
                                    discountValue = d;
                                } else if (selectedDiscountType == 1) {
                                    discountValue = subTotal * d / 100;
                                }
                                discountText.setText(new DecimalFormat("#.##").format(discountValue));
                                double t = Double.parseDouble(taxET.getText().toString());
                                taxValue = t * (subTotal - discountValue) / 100;
                                taxText.setText(new DecimalFormat("#.##").format(taxValue));
                                subTotalAfterTax = subTotal - discountValue + taxValue;
                                setGrandTotalText();
                            } catch (NumberFormatException e) {
                            }
                        }
                    }
                }
            });


        }

        /**
         * Puts the total on a second line under "Total:" and colors only the number, without the
         * bold used on product rows.
         */
        public void setTotalPrice(ProductDTO product) {
            String totalPriceString = String.valueOf(product.getTotalPrice());
            SpannableString spannableString = new SpannableString("Total:" + '\n' + totalPriceString);
            spannableString.setSpan(greenSpan, spannableString.length() - totalPriceString.length(),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalPrice.setText(spannableString);
        }
    }
}
