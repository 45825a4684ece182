/*
 * Preselects and locks a drop-down that sits as the second child of a row layout, matching the
 * given value against the spinner's items.
 */
package com.ralmevex.android.ui.customuihandler;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class PreCallCreateHandler {
	
	public static void initDropDown(View child, String value) {
		if (!(child instanceof LinearLayout)) {
			return;
		}
		LinearLayout outerLayout = (LinearLayout)child;
		if (outerLayout.getChildCount() < 2) {
			return;
		}
		View valueChild = outerLayout.getChildAt(1);
		if (valueChild == null) {
			return;
		} else if (valueChild instanceof Spinner) {
			Spinner spinner = (Spinner)valueChild;
			for (int i = 0; i < spinner.getCount(); i++) {
				// Each match selects again, so if several items equal the value the last one stays
				// selected; with no match the spinner stays enabled.
				if (spinner.getItemAtPosition(i).equals(value)) {
					spinner.setSelection(i);
					spinner.setEnabled(false);
				}
			}
		}
	}
	
}
