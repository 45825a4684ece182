/*
 * Shows one complaint line item in an AlertDialog: the product name, the product's description
 * from ProductRepository (hidden when absent), and a list of input views built by
 * LabelUtil.getCustomItem, one for each ComplaintLineItem field it returns an item for. Callers
 * must call setModel before the dialog is created, because onCreateDialog reads the model and the
 * editable flag through init2 and addItems. addItems pairs each generated item with its DTO
 * setter, found by reflection. On OK, save2 calls those setters with the items' values and then
 * reports the model's position to the registered listener. Cancel only dismisses, so the only
 * change written back is an external id that addItems may already have set.
 */
package com.ralmevex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmevex.android.domain.dto.ComplaintLineItemDTO;
import com.ralmevex.android.domain.dto.CustomItemDTO;
import com.ralmevex.android.domain.model.Product;
import com.ralmevex.android.domain.repository.ProductRepository;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.mobile.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A retained DialogFragment whose model, position, editable flag and listener live only in fields
 * filled by setters, not in fragment arguments.
 */
public class LineItemDialog extends DialogFragment {

    /**
     * Line item being shown and edited in place; save2 and addItems write straight into this
     * object, so the caller's own instance is changed.
     */
    private ComplaintLineItemDTO cliDTO;

    /**
     * Singleton repository, used here only to look up the product description by the line item's
     * product id.
     */
    ProductRepository productRepository = ProductRepository.getInstance();

    /**
     * Index from setModel, handed back unchanged to onOkClicked.
     */
    private int position;
    TextView title;
    TextView details;
    /**
     * These fixed-layout views are bound only by init and read only by save; init2 and save2 do
     * not touch them.
     */
    TextView currentStockText;
    EditText currentStockValue;
    TextView stockInText;
    EditText stockInValue;

    EditText eyeLevelValue;
    EditText nonEyeLevelValue;
    EditText competitorEyeLevelValue;
    EditText competitorNonEyeLevelValue;

    /**
     * Optional callback; when it is null, OK still writes the values but notifies no one.
     */
    private OnLineItemDialogClicked listener;

    /**
     * Boxed flag read with !editable in addItems and init, so setModel must give it a non-null
     * value before the dialog is built, or unboxing throws NullPointerException.
     */
    private Boolean editable;

    /**
     * Field items built by addItems, each carrying its view, its value and the DTO setter that
     * save2 calls; while this is null, save2 writes nothing.
     */
    private ArrayList<CustomItemDTO> lstItem;

    /**
     * Container in the inflated layout that receives the generated field views.
     */
    LinearLayout dynamicLayout;
    private List<String> saveInstanceValues;

    /**
     * Creates a new instance of LineItemDialog
     *
     * @return - an instance of the class
     */
    public static LineItemDialog newInstance() {
        // Takes no arguments; setModel and the listener must be supplied on the returned instance
        // before it is shown.
        return new LineItemDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so the model, position and
        // listener survive an activity recreation even though none of them is saved in a Bundle.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before the dialog is shown; stores the model by reference, the index returned
     * through onOkClicked, and whether fields may be edited.
     */
    public void setModel(final ComplaintLineItemDTO model, final int index, Boolean editable) {
        position = index;
        cliDTO = model;
        this.editable = editable;
    }

    /**
     * Method to set up the dialog fragment
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because AlertDialog attaches the view itself through setView.
        final View dialogBrowserView = inflater.inflate(R.layout.line_item_detail_dialog, null);
        dynamicLayout = (LinearLayout) dialogBrowserView.findViewById(R.id.dynamicLayout);

        // Fills the title, description and dynamic fields, which needs cliDTO and editable already
        // set.
        init2(dialogBrowserView);

        alertDialogBuilder.setView(dialogBrowserView);

        // Cancel writes nothing back, but any external id generated in addItems stays on the
        // model.
        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Order matters: values are copied into the DTO and the listener is notified
                // first, then the generated views are detached from dynamicLayout before the
                // dialog closes.
                save2();
                dynamicLayout.removeAllViews();
                dismiss();
            }
        });

        return alertDialogBuilder.create();
    }

    /**
     * Sets the title from the line item and shows the product description only when the product
     * exists and has one; otherwise the description view is removed from the layout with GONE.
     */
    private void init2(View view) {

        title = (TextView) view.findViewById(R.id.lineItemDetailNameText);
        details = (TextView) view.findViewById(R.id.lineItemDetailText);

        title.setText(cliDTO.getProductName());
        Product product = productRepository.getById(cliDTO.getProductId());
        if (product != null && product.getDescription() != null) {
            details.setText(product.getDescription());
        } else {
            details.setVisibility(View.GONE);
        }
        // A failed setter lookup is only printed. Items added before it stay in lstItem, and the
        // failing item is already in the list but gets no setter here. No field views reach the
        // layout, because addItems stops before its add loop.
        try {
            addItems();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the six fixed EditTexts into their DTO fields and notifies the listener. It reads
     * views that only init assigns, so init must have run first, or the first read throws
     * NullPointerException.
     */
    private void save() {
        cliDTO.setAttribute18(currentStockValue.getText().toString());
        cliDTO.setQuantity(stockInValue.getText().toString());

        cliDTO.setAttribute1(eyeLevelValue.getText().toString());
        cliDTO.setAttribute15(nonEyeLevelValue.getText().toString());
        cliDTO.setAttribute2(competitorEyeLevelValue.getText().toString());
        cliDTO.setAttribute3(competitorNonEyeLevelValue.getText().toString());
        if (listener != null) {
            listener.onOkClicked(position);
        }
    }

    /**
     * Writes each item's value into cliDTO through its reflected setter, skipping items whose
     * setter is null. The listener is then notified with the position, even if some setters failed
     * or lstItem is null.
     */
    private void save2() {
            if (lstItem != null) {
                for (int i = 0; i < lstItem.size(); i++) {
                    try {
                        CustomItemDTO customItem = lstItem.get(i);
                        if (customItem.getSetterMethod() != null) {
                            // Example: for the quantity item this call is
                            // cliDTO.setQuantity(value), with the value held by that item.
                            customItem.getSetterMethod().invoke(cliDTO, customItem.getValue());
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }

                }
            }
        if (listener != null) {
            listener.onOkClicked(position);
        }
    }

        /**
         * Binds the fixed-layout variant. It hides dynamicLayout and shows the previous values of
         * six fields as hints and their current values as text. Two of the fields get labels from
         * LabelUtil, and all six are disabled when not editable.
         */
        private void init(final View view) {
        title = (TextView) view.findViewById(R.id.lineItemDetailNameText);
        details = (TextView) view.findViewById(R.id.lineItemDetailText);

        title.setText(cliDTO.getProductName());
        dynamicLayout.setVisibility(View.GONE);
        currentStockValue = (EditText) view.findViewById(R.id.current_Stock_value);
        stockInValue = (EditText) view.findViewById(R.id.Stock_In_value);
        eyeLevelValue = (EditText) view.findViewById(R.id.Eye_level_value);
        nonEyeLevelValue = (EditText) view.findViewById(R.id.Non_Eye_level_value);
        competitorEyeLevelValue = (EditText) view.findViewById(R.id.Competitor_Eye_level_value);
        competitorNonEyeLevelValue = (EditText) view.findViewById(R.id.Competitor_Non_Eye_level_value);


        // Hints carry the *_previous values, so a field left empty still displays the earlier
        // reading.
        currentStockValue.setHint(cliDTO.getAttribute18_previous());
        stockInValue.setHint(cliDTO.getQuantity_previous());

        eyeLevelValue.setHint(cliDTO.getAttribute1_previous());
        nonEyeLevelValue.setHint(cliDTO.getAttribute15_previous());
        competitorEyeLevelValue.setHint(cliDTO.getAttribute2_previous());
        competitorNonEyeLevelValue.setHint(cliDTO.getAttribute3_previous());

        currentStockValue.setText(cliDTO.getAttribute18());
        stockInValue.setText(cliDTO.getQuantity());

        eyeLevelValue.setText(cliDTO.getAttribute1());
        nonEyeLevelValue.setText(cliDTO.getAttribute15());
        competitorEyeLevelValue.setText(cliDTO.getAttribute2());
        competitorNonEyeLevelValue.setText(cliDTO.getAttribute3());

        currentStockText = (TextView) view.findViewById(R.id.current_Stock_text);
        stockInText = (TextView) view.findViewById(R.id.Stock_In_text);


        currentStockText.setText(LabelUtil.getLabelName("ComplaintLineItem.attribute18"));
        stockInText.setText(LabelUtil.getLabelName("ComplaintLineItem.quantity"));



        Product product = productRepository.getById(cliDTO.getProductId());
        if (product != null && product.getDescription() != null) {
            details.setText(product.getDescription());
        } else {
            details.setVisibility(View.GONE);
        }

        // Only the inputs are disabled; the title, description and labels stay as they are.
        if(!editable) {
            currentStockValue.setEnabled(false);
            stockInValue.setEnabled(false);
            eyeLevelValue.setEnabled(false);
            nonEyeLevelValue.setEnabled(false);
            competitorEyeLevelValue.setEnabled(false);
            competitorNonEyeLevelValue.setEnabled(false);
        }
    }


    /**
     * Rebuilds lstItem from scratch on each call, so a repeated dialog creation does not duplicate
     * items in the list. For each field, getCustomItem receives the label key, the context and the
     * DTO's current value, and a null result leaves that field out.
     */
    private void addItems() throws NoSuchMethodException {
        lstItem = new ArrayList<CustomItemDTO>();
        // An external id is generated only when the model has none (null or empty), and only then
        // is an externalId field offered; a model that already has an id shows no externalId
        // field.
        if (cliDTO.getExternalId() == null || cliDTO.getExternalId().equals("")) {
            cliDTO.setExternalId(CommonUtil.generateExternalId());

            CustomItemDTO customItem = LabelUtil.getCustomItem("ComplaintLineItem.externalId", getContext(), cliDTO.getExternalId());
            if (customItem != null) {
                lstItem.add(customItem);
                // The item is added before its setter is looked up. getMethod finds only public
                // methods and throws NoSuchMethodException when no setExternalId(String) exists,
                // which ends addItems here.
                customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setExternalId", String.class));

            }
        }


        // Each following block repeats the same steps for one field: type, quantity, unit, then
        // attribute1 through attribute25.
        CustomItemDTO customItem = LabelUtil.getCustomItem("ComplaintLineItem.type", getContext(), cliDTO.getType());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setType",String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.quantity", getContext(), cliDTO.getQuantity());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setQuantity", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.unit", getContext(), cliDTO.getUnit());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setUnit", String.class));

        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute1", getContext(), cliDTO.getAttribute1());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute1", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute2", getContext(), cliDTO.getAttribute2());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute2", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute3", getContext(), cliDTO.getAttribute3());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute3", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute4", getContext(), cliDTO.getAttribute4());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute4", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute5", getContext(), cliDTO.getAttribute5());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute5", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute6", getContext(), cliDTO.getAttribute6());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute6", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute7", getContext(), cliDTO.getAttribute7());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute7", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute8", getContext(), cliDTO.getAttribute8());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute8", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute9", getContext(), cliDTO.getAttribute9());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute9", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute10", getContext(), cliDTO.getAttribute10());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute10", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute11", getContext(), cliDTO.getAttribute11());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute11", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute12", getContext(), cliDTO.getAttribute12());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute12", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute13", getContext(), cliDTO.getAttribute13());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute13", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute14", getContext(), cliDTO.getAttribute14());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute14", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute15", getContext(), cliDTO.getAttribute15());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute15", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute16", getContext(), cliDTO.getAttribute16());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute16", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute17", getContext(), cliDTO.getAttribute17());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute17", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute18", getContext(), cliDTO.getAttribute18());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute18", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute19",getContext(), cliDTO.getAttribute19());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute19", String.class));
        }
        // This block uses the LabelUtil.COMPLAINT_LINE_ITEM_ATTRIBUTE20 constant as its key
        // instead of a literal string.
        customItem = LabelUtil.getCustomItem(LabelUtil.COMPLAINT_LINE_ITEM_ATTRIBUTE20, getContext(), cliDTO.getAttribute20());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute20", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute21", getContext(), cliDTO.getAttribute21());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute21", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute22", getContext(), cliDTO.getAttribute22());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute22", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute23", getContext(), cliDTO.getAttribute23());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute23", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute24", getContext(), cliDTO.getAttribute24());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute24", String.class));
        }
        customItem = LabelUtil.getCustomItem("ComplaintLineItem.attribute25", getContext(), cliDTO.getAttribute25());
        if (customItem != null) {
            lstItem.add(customItem);
            customItem.setSetterMethod(ComplaintLineItemDTO.class.getMethod("setAttribute25", String.class));
        }


        // Display order comes from CustomItemDTO's natural ordering, not from the order of the
        // blocks above.
        Collections.sort(lstItem);

        for (int i = 0; i < lstItem.size(); i++) {
            View view = lstItem.get(i).getView();
            // In read-only mode, only views shaped as LinearLayout, then RelativeLayout, then
            // TextInputLayout (each as child 0) get the TextInputLayout's first child disabled;
            // views of any other shape are added still enabled.
            if (!editable && view instanceof LinearLayout) {

                Object layout = ((LinearLayout) view).getChildAt(0);
                if(layout instanceof RelativeLayout) {
                    Object layout1 = ((RelativeLayout) layout).getChildAt(0);
                    if (layout1 instanceof TextInputLayout) {
                        View layout2 = ((TextInputLayout) layout1).getChildAt(0);
                        layout2.setEnabled(false);
                    }
                }
            }
            // Views are added in both modes; only the disabling above differs.
            dynamicLayout.addView(view);
        }

    }

    /**
     * Replaces any earlier listener; passing null stops the callback.
     */
    public void setOnLineItemDialogClickedListener(OnLineItemDialogClicked onLineItemDialogClickedListener) {
        listener = onLineItemDialogClickedListener;
    }

    /**
     * Fired after OK has written the values into the model; index is the position given to
     * setModel.
     */
    public interface OnLineItemDialogClicked {
        void onOkClicked(int index);
    }
}
