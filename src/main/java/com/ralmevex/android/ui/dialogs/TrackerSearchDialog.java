/*
 * Shows a dialog that collects an optional from and to date and writes the parsed values into the
 * CallSearchDTO passed in by the caller, who keeps the same object after the dialog closes.
 * onCreate inflates the layout and adds a bold "From" row and a bold "To" row to the extra-fields
 * container, but only when the matching date view is present. The search button reads each row's
 * text back through CommonUtil.getValue and stores it on the DTO before dismissing. The cancel
 * button instead raises the isCancel flag, which the caller reads after dismissal to tell a cancel
 * from a search.
 */
package com.ralmevex.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

public class TrackerSearchDialog extends Dialog {
    private static final String TAG = SearchDialog.class.getSimpleName();
    private Context _context;
    /**
     * Optional date input views; when one is null its label row is never attached and the search
     * clears the matching date on the DTO.
     */
    private View fromDate;
    private View toDate;
    private LinearLayout llfrom;
    private TextView fromTv;
    private EditText fromDateView;
    private LinearLayout llTo;
    private TextView toTv;
    private EditText toDateView;
    /**
     * Caller-owned DTO that the search button writes into; the dialog keeps no other copy of the
     * chosen dates.
     */
    private CallSearchDTO searchDTO;
    private EditText editText;
    private LinearLayout layout;
    /**
     * Becomes true only through the cancel button or setCancel; a search leaves it unchanged, so a
     * reused dialog keeps the value from an earlier cancel until it is reset.
     */
    private boolean isCancel;

    public TrackerSearchDialog(Context context, CallSearchDTO searchDTO) {
        super(context);
        this._context = context;
        this.searchDTO = searchDTO;
    }

    @Override
    protected void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        Log.d(TAG, "Search Dialog : On create called");
        setContentView(R.layout.tracker_search_layout);
        layout = (LinearLayout) findViewById(R.id.xtraFields);
        Button sbtn = (Button) findViewById(R.id.searchButton);
        Button cancel = (Button) findViewById(R.id.cancelButton);

        llfrom = CommonUtil.getLinearLayout(_context);
        fromTv = new TextView(_context);
        fromTv.setText("From");
        fromTv.setTypeface(null, Typeface.BOLD);
        llfrom.addView(fromTv);
        // The row joins the container only together with its date view, so a missing view leaves
        // no lone label on screen.
        if (fromDate != null) {
            llfrom.addView(fromDate);
            layout.addView(llfrom);
        }

        llTo = CommonUtil.getLinearLayout(_context);
        toTv = new TextView(_context);
        toTv.setText("To");
        toTv.setTypeface(null, Typeface.BOLD);
        llTo.addView(toTv);
        if (toDate != null) {
            llTo.addView(toDate);
            layout.addView(llTo);
        }

        sbtn.setOnClickListener(new SearchButtonListener());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCancel = true;
                dismiss();
            }
        });
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * Lets the caller reset the flag before showing the dialog again, since dismissing does not
     * clear it.
     */
    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    private class SearchButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (fromDate != null) {
                String fromSearchText = CommonUtil.getValue(llfrom);
                // Null or blank text keeps whatever from date the DTO already holds; only a
                // missing date view clears it.
                if (fromSearchText != null && !fromSearchText.equals("")) {
                    searchDTO.setFromDate(DateUtil.stringToDateTimeSendFormat(fromSearchText));
                }
            } else {
                searchDTO.setFromDate(null);
            }

            if (toDate != null) {
                String toSearchText = CommonUtil.getValue(llTo);
                // Same rule as the from date: empty text leaves the existing to date in place.
                if (toSearchText != null && !toSearchText.equals("")) {
                    searchDTO.setToDate(DateUtil.stringToDateTimeSendFormat(toSearchText));
                }
            } else {
                searchDTO.setToDate(null);
            }

            // Runs on both paths, after the DTO has been updated, so code reacting to the
            // dismissal sees the new dates.
            dismiss();
        }
    }
}
