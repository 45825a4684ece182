/*
 * Turns the current workflow's entity labels into input fields and read-only rows, keeping the
 * workflow, its entity name, the chosen product id and the picked customer in static fields that
 * every screen shares. Label lookups go through loadedWorkflow, which reloads the workflow by id
 * when its label map is missing. field() picks the editor kind from the label's attribute name and
 * data type, and pickers hand their result back to the hosting AbstractActivity, either through
 * its output field or as an activity result. Fields built through item() are registered in
 * childMap by attribute name so screens can read them later. It also builds product-table cells,
 * joins customer names and addresses, and supplies the auto-complete adapter for customer names.
 */
package com.ralmevex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.model.WorkLocation;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.CustomerRepository;
import com.ralmevex.android.domain.repository.EntityLabelRepository;
import com.ralmevex.android.domain.repository.WorkLocationRepository;
import com.ralmevex.android.domain.validator.FlexFieldValidator;
import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.android.ui.components.tablegrid.TableEditText;
import com.ralmevex.android.ui.components.tablegrid.TableTextView;
import com.ralmevex.mobile.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the form fields and read-only rows of the current workflow from its entity labels, and
 * holds the form state that screens share (current workflow, entity name, picked customer, ...).
 *
 * A field is a LinearLayout holding a TextInputLayout around its EditText; a field whose label
 * takes a photo holds a RelativeLayout instead: the TextInputLayout, the camera button, a tick
 * shown once a photo is attached, a caption and a message line (ValidatorUtil writes to these).
 */
public final class LabelUtil {

    public static final String COMPLAINT_LINE_ITEM_ATTRIBUTE20 = "ComplaintLineItem.attribute20";
    /** Result code SelectListValueActivity answers a list pick with. */
    public static final int DROPDOWN_SELECT_RESULT = 4657;
    /** AbstractActivity.CAMERA_REQUEST */
    private static final int CAMERA_REQUEST = 20;
    /**
     * Launched by class name through Intent.setClassName, so this class needs no direct reference
     * to that screen.
     */
    private static final String SELECT_LIST_ACTIVITY = "com.ralmevex.android.ui.activities.SelectListValueActivity";
    /**
     * Attribute names that field() treats specially whatever their data type: the work location
     * becomes a list of stored locations and the customer name an auto-complete field.
     */
    private static final String WORK_LOCATION = "Complaint.workLocation";
    private static final String CUSTOMER_NAME = "Complaint.customerName";
    /**
     * Key of the product id cell; its label comes from the label store, not from the workflow (see
     * productIdLabel).
     */
    private static final String PRODUCT_ID = "product_id";

    public static boolean ISEXPENSE = false;
    public static boolean cost_center = false;
    public static boolean projectType = false;
    /**
     * Written by the customer-name field when a suggestion is picked, and kept until the next pick
     * overwrites them.
     */
    public static int customerServerId;
    public static int customerTmpRowId;
    public static int customerTmpflagId;
    /** The customer name of the form being filled in. */
    public static String getCustomerName = "";
    /** Fields of the open form by attribute name; cleared when a screen closes. */
    public static Map<String, View> childMap = new HashMap<String, View>();
    public static Map<String, View> spinnerMap = new HashMap<String, View>();

    /**
     * Replaced by loadedWorkflow with the fully loaded copy when the one that was set lacks its
     * label map.
     */
    private static ComplaintWorkflow workflow;
    private static String workflowEntityName;
    /**
     * -1 until setProduct_id is called.
     */
    private static int product_id = -1;

    private LabelUtil() {
    }

    // shared state

    public static ComplaintWorkflow getWorkflow() {
        return workflow;
    }

    public static void setWorkflow(ComplaintWorkflow complaintWorkflow) {
        workflow = complaintWorkflow;
    }

    public static String getWorkflowEntityName() {
        return workflowEntityName;
    }

    public static void setWorkflowEntityName(String entityName) {
        workflowEntityName = entityName;
    }

    public static int getProduct_id() {
        return product_id;
    }

    public static void setProduct_id(int productId) {
        product_id = productId;
    }

    // labels of the current workflow

    /** The current workflow with its label maps loaded. */
    private static ComplaintWorkflow loadedWorkflow() {
        // Reloads by id only when the label map is missing; if the repository finds nothing the
        // old object stays, and the lookups below then answer null.
        if (workflow != null && workflow.getMapEls() == null) {
            ComplaintWorkflow loaded = ComplaintWorkflowRepository.getInstance().getWorkflowById(workflow.getId());
            if (loaded != null) {
                workflow = loaded;
            }
        }
        return workflow;
    }

    private static EntityLabel label(String key) {
        ComplaintWorkflow wf = loadedWorkflow();
        // Null when there is no workflow, no label map or no label under the attribute name;
        // callers treat that as an unconfigured field.
        return wf == null || wf.getMapEls() == null ? null : wf.getMapEls().get(key);
    }

    private static EntityLabel actionLabel(String action, String key) {
        ComplaintWorkflow wf = loadedWorkflow();
        // Two levels: the action picks a map from attribute name to label, which is then looked up
        // by key; a miss at either level gives null.
        Map<String, EntityLabel> labels = wf == null || wf.getAttributeActionMap() == null ? null : wf.getAttributeActionMap().get(action);
        return labels == null ? null : labels.get(key);
    }

    /** The display label of the field, or null when the workflow does not configure it. */
    public static String getLabelName(String key) {
        EntityLabel label = label(key);
        return label == null ? null : label.getDisplayLabel();
    }

    /** The display label of an activity attribute of the status. */
    public static String getLabelFromAction(String status, String key) {
        ComplaintWorkflow wf = loadedWorkflow();
        // Unlike actionLabel this reads getAttributeMap, keyed by status instead of by action.
        Map<String, EntityLabel> labels = wf == null || wf.getAttributeMap() == null ? null : wf.getAttributeMap().get(status);
        EntityLabel label = labels == null ? null : labels.get(key);
        return label == null ? null : label.getDisplayLabel();
    }

    public static boolean hasActivityAttributes(String action) {
        ComplaintWorkflow wf = loadedWorkflow();
        Map<String, EntityLabel> labels = wf == null || wf.getAttributeActionMap() == null ? null : wf.getAttributeActionMap().get(action);
        // True only when the action has at least one configured label; a missing action and an
        // empty map both give false.
        return labels != null && !labels.isEmpty();
    }

    /** The actions the user may take from the status; empty when none. */
    public static List<String> getNextActionFromStatus(String status) {
        ComplaintWorkflow wf = loadedWorkflow();
        List<String> actions = wf == null || wf.getNextStatusMap() == null ? null : wf.getNextStatusMap().get(status);
        // Never null, so callers can iterate without checking.
        return actions == null ? new ArrayList<String>() : actions;
    }

    /** The line-item attribute whose label, mapped name or business type is the given name. */
    public static String getProductAttributeName(String display) {
        ComplaintWorkflow wf = loadedWorkflow();
        if (wf == null || wf.getMapEls() == null) {
            return null;
        }
        // Only attributes starting with "ComplaintLineItem." count, compared ignoring case with
        // the display label, mapped name and business type; the first match in the map's iteration
        // order wins, so "quantity" finds a line-item label displayed as "Quantity". display must
        // not be null, since its equalsIgnoreCase is called.
        for (EntityLabel label : wf.getMapEls().values()) {
            if (label.getAttributeName() != null && label.getAttributeName().startsWith("ComplaintLineItem.")
                    && (display.equalsIgnoreCase(label.getDisplayLabel()) || display.equalsIgnoreCase(label.getMappedName())
                    || display.equalsIgnoreCase(label.getBusinessDataType()))) {
                return label.getAttributeName();
            }
        }
        return null;
    }

    // form items

    public static CustomItemDTO getCustomItem(String key, Context context, String value) {
        return item(label(key), context, value, false);
    }

    public static CustomItemDTO getCustomItem(String key, Context context, boolean searchMode) {
        // Search mode starts the field empty, drops the mandatory star and the photo row, and uses
        // a plain EditText for the customer name; like the other overloads it goes through item()
        // into childMap.
        return item(label(key), context, "", searchMode);
    }

    public static CustomItemDTO getCustomItem(String key, Context context, String value, Complaint complaint) {
        return item(label(key), context, value, false);
    }

    public static CustomItemDTO getCustomItem(String key, Context context, boolean searchMode, Complaint complaint) {
        return item(label(key), context, "", searchMode);
    }

    /** The field's label with its value and no view. */
    public static CustomItemDTO getCustomItem(String key, String value) {
        EntityLabel label = label(key);
        // Only pairs label and value: no view is built and childMap is left as it is.
        return label == null ? null : new CustomItemDTO(label, value);
    }

    public static CustomItemDTO getCustomItemEditCustomer(String key, Activity activity, String value) {
        return item(label(key), activity, value, false);
    }

    /** An activity attribute of the status that the action leads to. */
    public static CustomItemDTO getCustomItemFromAction(String action, String key, Activity activity, String value, Complaint complaint) {
        // Looked up in the workflow's attribute-action map, so the label must be configured under
        // that action.
        return item(actionLabel(action, key), activity, value, false);
    }

    /** The remarks field of the action, prefilled with its template; null when it has no label. */
    public static CustomItemDTO getCustomItemForRemarks(String action, Activity activity, String value) {
        ComplaintWorkflow wf = loadedWorkflow();
        EntityLabel label = wf == null || wf.getRemarksLabelMap() == null ? null : wf.getRemarksLabelMap().get(action);
        // A remarks label without a display text counts as not configured.
        if (label == null || StringUtil.isEmpty(label.getDisplayLabel())) {
            return null;
        }
        // An empty value is replaced by the label's list values, used here as a template: value ""
        // with list values "Checked on site" shows that text, while any non-empty value is kept.
        String text = StringUtil.isEmpty(value) && label.getListValues() != null ? label.getListValues() : value;
        // Built with field() directly, so unlike item() this field is not put in childMap.
        return new CustomItemDTO(label, field(label, activity, text, false));
    }

    /** A read-only row of the field and its value, or null when the field is not configured. */
    public static CustomItemDTO getLabel(String key, String value, Context context) {
        EntityLabel label = label(key);
        // Read-only: shown as a row from getView and not stored in childMap.
        return label == null ? null : new CustomItemDTO(label, value, getView(label.getDisplayLabel(), value, null, context));
    }

    private static CustomItemDTO item(EntityLabel label, Context context, String value, boolean searchMode) {
        if (label == null) {
            return null;
        }
        View view = field(label, context, value, searchMode);
        // Keyed by attribute name, so a second field for the same attribute replaces the first in
        // the map.
        childMap.put(label.getAttributeName(), view);
        return new CustomItemDTO(label, view);
    }

    /** The input field of the label. */
    public static View getView(EntityLabel label, Activity activity, boolean searchMode, Complaint complaint, String value) {
        // Builds the field only; it is not stored in childMap.
        return field(label, activity, value, searchMode);
    }

    /**
     * A read-only row: the icon (R.id.attributeIcon; hidden when none is given), the label and the
     * value.
     */
    public static View getView(String label, String value, View icon, Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // 8 dp at the sides and half of it, 4 dp, above and below.
        int padding = ConvertMetrics.dpToPx(context, 8);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        ImageView iconView = new ImageView(context);
        iconView.setId(R.id.attributeIcon);
        // Only an ImageView's drawable is copied; any other view, or null, hides the icon with
        // GONE so it takes no space.
        if (icon instanceof ImageView) {
            iconView.setImageDrawable(((ImageView) icon).getDrawable());
        } else {
            iconView.setVisibility(View.GONE);
        }
        row.addView(iconView, new LinearLayout.LayoutParams(ConvertMetrics.dpToPx(context, 24), ConvertMetrics.dpToPx(context, 24)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(Color.GRAY);
        TextView valueView = new TextView(context);
        // An empty value shows "-" so the row never looks blank.
        valueView.setText(StringUtil.isEmpty(value) ? "-" : value);
        valueView.setTypeface(null, Typeface.BOLD);
        texts.addView(labelView);
        texts.addView(valueView);
        // Zero width with weight 1 lets the texts take all the space the icon leaves.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    private static View field(final EntityLabel label, final Context context, String value, boolean searchMode) {
        final String key = label.getAttributeName();
        // Lower-cased so the type checks below ignore case.
        String type = label.getDataType() == null ? "" : label.getDataType().toLowerCase();
        TextInputLayout input = new TextInputLayout(context);
        // Only outside search mode does the customer name get the auto-complete field that records
        // the picked customer.
        final EditText edit = CUSTOMER_NAME.equals(key) && !searchMode ? customerNameField(context) : new EditText(context);
        input.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String hint = label.getDisplayLabel() == null ? "" : label.getDisplayLabel();
        // Mandatory labels get " *" outside search mode: "Serial No" shows as "Serial No *".
        input.setHint(label.isMandatory() && !searchMode ? hint + " *" : hint);
        edit.setText(value);

        // The order of checks matters: the work location key wins over any data type, and "multi"
        // is tested before "list" because a type such as "MultiSelectList" contains both and would
        // otherwise open the single-choice list.
        if (WORK_LOCATION.equals(key)) {
            workLocationField(edit, label, context, value);
        } else if (type.contains("multi")) {
            pickerField(edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof AbstractActivity) {
                        // The activity writes the chosen values into the field set here, so it
                        // must be set before the dialog opens; the listener itself only clears an
                        // earlier error.
                        AbstractActivity.setOutputField(edit);
                        ((AbstractActivity) context).showMultiSelectDialog(listValues(label), new MultiSelectOnSelectListener() {
                            @Override
                            public void onSelect(String id, EntityLabel entityLabel) {
                                edit.setError(null);
                            }
                        }, label);
                    }
                }
            });
        } else if (type.contains("list")) {
            listField(edit, label, context, new ArrayList<String>(Arrays.asList(listValues(label))), "selectListData");
        } else if (type.equals("date") || type.equals("datetime")) {
            final String inputType = type.equals("date") ? "Date" : "DateTime";
            // The field is its own tag, so the click handler below gets it back from the clicked
            // view.
            edit.setTag(edit);
            pickerField(edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof AbstractActivity) {
                        // No anchor and the full date range, so any past or future date can be
                        // picked.
                        initDateDialog((AbstractActivity) context, null, inputType, "PAST_CURRENT_FUTURE", (EditText) v.getTag());
                    }
                }
            });
        } else if (FlexFieldValidator.isNumeric(label.getDataType())) {
            // Numeric types accept decimals and a sign.
            edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if ("Activity.remarks".equals(key)) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        LinearLayout field = new LinearLayout(context);
        field.setOrientation(LinearLayout.VERTICAL);
        field.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The photo row needs an Activity to start the camera for a result, and search forms never
        // get it.
        if (label.isAttachment() && !searchMode && context instanceof Activity) {
            field.addView(photoRow(input, edit, label, (Activity) context));
        } else {
            field.addView(input);
        }
        return field;
    }

    private static String[] listValues(EntityLabel label) {
        if (StringUtil.isEmpty(label.getListValues())) {
            return new String[0];
        }
        // Split on commas with each entry trimmed: " Red, Green ,Blue" gives Red, Green and Blue;
        // "A,,B" keeps an empty middle entry, while trailing commas, as in "A,B,", yield no empty
        // entries.
        String[] values = label.getListValues().trim().split(",");
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim();
        }
        return values;
    }

    private static void pickerField(EditText edit, View.OnClickListener listener) {
        // Not focusable, so no keyboard opens and a tap runs the listener; with long click off
        // nothing can be pasted in, so the value comes only from the picker.
        edit.setFocusable(false);
        edit.setLongClickable(false);
        edit.setOnClickListener(listener);
    }

    /** Opens SelectListValueActivity; the screen gets the pick back as DROPDOWN_SELECT_RESULT. */
    private static void listField(EditText edit, final EntityLabel label, final Context context, final ArrayList<String> values, final String extra) {
        pickerField(edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an Activity there is nothing to return a result to, so the tap is
                // ignored.
                if (!(context instanceof Activity)) {
                    return;
                }
                Intent intent = new Intent().setClassName(context, SELECT_LIST_ACTIVITY);
                // The list goes under the caller's extra key ("selectListData" or
                // "selectListWorkLocation"), next to the attribute name and display label.
                intent.putExtra(extra, values);
                intent.putExtra("ATTRIBUTENAME", label.getAttributeName());
                intent.putExtra("Label", label.getDisplayLabel());
                ((Activity) context).startActivityForResult(intent, DROPDOWN_SELECT_RESULT);
            }
        });
    }

    /** Shows the work location's name and keeps its id as the field's value. */
    private static void workLocationField(EditText edit, EntityLabel label, Context context, String value) {
        // Names are listed in the repository's order; when the prefilled value matches a name,
        // that location's id becomes the field's tag, the last match winning if names repeat, and
        // with no match the tag stays unset.
        ArrayList<String> names = new ArrayList<String>();
        List<WorkLocation> locations = WorkLocationRepository.getInstance().getAllWorkLocations();
        if (locations != null) {
            for (WorkLocation location : locations) {
                names.add(location.getName());
                if (location.getName() != null && location.getName().equals(value)) {
                    edit.setTag(String.valueOf(location.getId()));
                }
            }
        }
        listField(edit, label, context, names, "selectListWorkLocation");
    }

    private static AutoCompleteTextView customerNameField(Context context) {
        final AutoCompleteTextView view = new AutoCompleteTextView(context);
        final CustomerAutoTextAdapter adapter = new CustomerAutoTextAdapter(context);
        // Suggestions start from the first typed character.
        view.setThreshold(1);
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Customer customer = adapter.getItem(position);
                // The pick is kept in two places: the adapter's static selected customer and
                // LabelUtil's static ids.
                CustomerAutoTextAdapter.setSelectedCustomerFromAdapter(customer);
                // The screen's save links the call to the stored customer through these.
                customerServerId = customer.get_id();
                customerTmpRowId = customer.getRowId();
                customerTmpflagId = customer.get_id();
            }
        });
        return view;
    }

    private static View photoRow(TextInputLayout input, final EditText edit, final EntityLabel label, final Activity activity) {
        RelativeLayout row = new RelativeLayout(activity);
        int buttonSize = ConvertMetrics.dpToPx(activity, 48);

        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A right margin of two button widths keeps the text clear of the tick and the camera
        // button.
        inputParams.rightMargin = 2 * buttonSize;
        // Fixed ids so the BELOW rules can refer to the input and the caption; they only need to
        // differ among this row's children.
        input.setId(0x7e000001);
        row.addView(input, inputParams);

        ImageButton camera = new ImageButton(activity);
        camera.setImageResource(android.R.drawable.ic_menu_camera);
        camera.setContentDescription("Photo");
        RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        cameraParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        row.addView(camera, cameraParams);

        ImageView tick = new ImageView(activity);
        tick.setImageResource(android.R.drawable.checkbox_on_background);
        // The tick shows only when the attachment store reports an attachment for the label's
        // server id at the time the row is built.
        tick.setVisibility(ComplaintAttachmentRepository.getInstance().getAttachByEntityId(label.getServerId()) ? View.VISIBLE : View.GONE);
        RelativeLayout.LayoutParams tickParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        tickParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // One button width from the right edge puts the tick just left of the camera button.
        tickParams.rightMargin = buttonSize;
        row.addView(tick, tickParams);

        TextView caption = new TextView(activity);
        caption.setText(label.isAttachmentMandatory() ? "Photo *" : "Photo");
        caption.setId(0x7e000002);
        RelativeLayout.LayoutParams captionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        captionParams.addRule(RelativeLayout.BELOW, input.getId());
        row.addView(caption, captionParams);

        TextView message = new TextView(activity);
        message.setTextColor(Color.RED);
        RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.addRule(RelativeLayout.BELOW, caption.getId());
        row.addView(message, messageParams);

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's text at the moment of the tap becomes the photo's description.
                takePhoto(label, edit.getText().toString(), activity);
            }
        });
        return row;
    }

    /**
     * Keeps an attachment row for the label (no call yet) and opens the camera; AbstractActivity
     * stores the picture into that row when the camera returns.
     */
    private static void takePhoto(EntityLabel label, String description, Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to internal storage when no external files directory is available (null); the
        // file is named IMG_ plus the current time in ms plus ".jpg".
        File file = new File(dir != null ? dir : activity.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        ComplaintAttachment attachment = new ComplaintAttachment();
        attachment.setEntityId(label.getServerId());
        attachment.setEntityDisplayName(label.getDisplayLabel());
        attachment.setDescription(description);
        attachment.setActivityUnSyncId(1);
        attachment.setCreatedDate(new Date());
        attachment.setOutputFileUri(Uri.fromFile(file).toString());
        // Saved before the camera opens, so the row and its file URI already exist when the result
        // comes back.
        ComplaintAttachmentRepository.getInstance().saveOrUpdate(attachment);

        // The authority is the package name plus ".provider", which must match the FileProvider
        // declared in the manifest; the grant flags let the camera app write the file.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(camera, CAMERA_REQUEST);
    }

    /**
     * Opens the date (or date and time) picker of the activity for the field. range is
     * PAST_CURRENT_FUTURE, CURRENT_AND_FUTURE or CURRENT_AND_PAST.
     */
    public static void initDateDialog(AbstractActivity activity, View anchor, String inputType, String range, EditText target) {
        // Set first, so the picker writes its result into this field.
        AbstractActivity.setOutputField(target);
        Calendar min = null;
        Calendar max = null;
        // Matched ignoring case: CURRENT_AND_FUTURE sets the minimum to now, CURRENT_AND_PAST the
        // maximum to now, and any other value leaves both unset.
        if ("CURRENT_AND_FUTURE".equalsIgnoreCase(range)) {
            min = Calendar.getInstance();
        } else if ("CURRENT_AND_PAST".equalsIgnoreCase(range)) {
            max = Calendar.getInstance();
        }
        activity.showDateDialog(inputType, min, max);
    }

    // product table cells

    /** A cell of the product order table; quantity is the one the user fills in. */
    public static CustomItemDTO getProductCustomItem(String key, Activity activity, Product product) {
        // The product id uses its stored label; every other key must be labelled in the current
        // workflow, or no cell is built.
        EntityLabel label = PRODUCT_ID.equals(key) ? productIdLabel() : label(key);
        if (label == null) {
            return null;
        }
        // The id cell shows the product's id; the others read the product property named by the
        // label's mapped name.
        String value = PRODUCT_ID.equals(key) ? String.valueOf(product.get_id()) : productValue(product, label.getMappedName());
        String title = label.getDisplayLabel() == null ? key : label.getDisplayLabel();
        View cell;
        // Only the cell whose key is the workflow's quantity attribute is editable; when no
        // line-item label matches "Quantity" the lookup gives null, equalsIgnoreCase is false, and
        // every cell is read-only.
        if (key.equalsIgnoreCase(getProductAttributeName("Quantity"))) {
            TableEditText edit = new TableEditText(activity);
            edit.fieldName = key;
            edit.title = title;
            edit.displayOrder = label.getDisplayOrder();
            edit.displayRow = 1;
            edit.colspan = 1;
            // getTextSize is in pixels; the cast drops the fraction.
            edit.titleTextSize = (int) edit.getTextSize();
            edit.setInputType(InputType.TYPE_CLASS_NUMBER);
            edit.setText(value);
            cell = edit;
        } else {
            TableTextView text = new TableTextView(activity);
            text.fieldName = key;
            text.title = title;
            text.displayOrder = label.getDisplayOrder();
            text.displayRow = 1;
            text.colspan = 1;
            text.titleTextSize = (int) text.getTextSize();
            // The id cell is marked as the row key and hidden.
            text.isKey = PRODUCT_ID.equals(key);
            text.isVisible = !PRODUCT_ID.equals(key);
            text.setText(value);
            cell = text;
        }
        CustomItemDTO item = new CustomItemDTO(label, value, cell);
        item.setProductValue(value);
        return item;
    }

    /** The label of the product id cell, stored once: the order screen's validation loads every cell's label by id. */
    private static EntityLabel productIdLabel() {
        // Looked up by attribute name and created only when missing, so later calls reuse the same
        // stored label.
        EntityLabel label = EntityLabelRepository.getInstance().getSingleEntityByProperty("attributeName", PRODUCT_ID);
        if (label == null) {
            label = new EntityLabel(PRODUCT_ID, "Product Id");
            EntityLabelRepository.getInstance().saveOrUpdate(label);
        }
        return label;
    }

    private static String productValue(Product product, String property) {
        if (StringUtil.isEmpty(property)) {
            return "";
        }
        try {
            // The getter name is the property with its first letter upper-cased: "unitPrice" calls
            // getUnitPrice(). Any failure, such as no such getter or an exception inside it, gives
            // "" just like an empty property.
            Method getter = product.getClass().getMethod("get" + property.substring(0, 1).toUpperCase() + property.substring(1));
            Object value = getter.invoke(product);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    // customer names

    public static String getCustomerName(Customer customer) {
        return join(" ", customer.getCustomerName(), customer.getCustomerMiddleName(), customer.getCustomerLastName());
    }

    public static String getCustomerName(ComplaintDTO complaint) {
        return join(" ", complaint.getCustomerName(), complaint.getCustomerMiddleName(), complaint.getCustomerLastName());
    }

    public static String getCustomerAddress(Customer customer) {
        return join(", ", customer.getCustomerAddress1(), customer.getCustomerAddress2(), customer.getCustomerCity(),
                customer.getCustomerState(), customer.getCustomerCountry(), customer.getCustomerPinCode());
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        // Skips empty parts and trims the rest, putting the separator only between kept parts:
        // join(", ", "Street 1", null, "City") gives "Street 1, City", and all-empty parts give
        // "".
        for (String part : parts) {
            if (!StringUtil.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(part.trim());
            }
        }
        return text.toString();
    }

    /**
     * Shows organisation and name in their two views; with only one of them it goes to the first
     * view and the second is hidden; with neither the first view shows the fallback.
     */
    public static void decideTextViews(TextView first, TextView second, String organisation, String name, String fallback) {
        boolean hasOrganisation = !StringUtil.isEmpty(organisation);
        boolean hasName = !StringUtil.isEmpty(name);
        // The second view is made visible again here because an earlier call may have hidden it.
        if (hasOrganisation && hasName) {
            first.setText(organisation);
            second.setText(name);
            second.setVisibility(View.VISIBLE);
        } else {
            first.setText(hasOrganisation ? organisation : hasName ? name : fallback);
            second.setVisibility(View.GONE);
        }
    }

    /**
     * Customer suggestions for the customer-name field, searched in the stored customers; the
     * picked customer stays until it is cleared.
     */
    public static class CustomerAutoTextAdapter extends ArrayAdapter<Customer> {

        /**
         * Static, so one selection is shared by every adapter and screen.
         */
        private static Customer selectedCustomer;

        public CustomerAutoTextAdapter(Context context) {
            // Starts empty; the filter fills it.
            super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<Customer>());
        }

        public static void setSelectedCustomerFromAdapter(Customer customer) {
            selectedCustomer = customer;
        }

        public static Customer getSelectedCustomerFromAdapter() {
            return selectedCustomer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            Customer customer = getItem(position);
            String name = getCustomerName(customer);
            // Shows the full name, plus the organisation in brackets when there is one: "First
            // Last (Org)".
            view.setText(StringUtil.isEmpty(customer.getCustomerOrganization()) ? name : name + " (" + customer.getCustomerOrganization() + ")");
            return view;
        }

        @Override
        public Filter getFilter() {
            // A new filter is built on each call.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Customer> customers = null;
                    // Blank input gives an empty result without querying the store.
                    if (constraint != null && constraint.toString().trim().length() > 0) {
                        // performFiltering runs on a background thread, so the store query does
                        // not block the UI; the text is trimmed first.
                        customers = CustomerRepository.getInstance().getCursorForMatchingCustomer(constraint.toString().trim());
                    }
                    results.values = customers == null ? Collections.<Customer>emptyList() : customers;
                    results.count = customers == null ? 0 : customers.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread, where the list is replaced and the
                    // dropdown refreshed.
                    clear();
                    addAll((List<Customer>) results.values);
                    notifyDataSetChanged();
                }

                // the field is the customer's name: a pick writes that, not the full name the row shows
                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return ((Customer) resultValue).getCustomerName();
                }
            };
        }
    }
}
