/*
 * Contract for preparing print data for a model and wiring the print menu item.
 */
package com.ralmevex.android.printer.customprint;

import android.content.Context;
import android.view.MenuItem;

import com.ralmevex.android.domain.model.BaseModel;

public interface CustomPrintHandler {

    public void checkAndInitPrint(MenuItem item,Context context, BaseModel model);
}
