/*
 * Activity that only shows the punchin_dialog layout and has no behavior of its own.
 */
package com.ralmevex.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.ralmevex.mobile.R;

public class PunchInRemarksDialog extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.punchin_dialog);
		super.onCreate(savedInstanceState);
	}

}
