/*
 * Declares how to show a date-time dialog, set its target EditText and pick an int selection type.
 */
package com.ralmevex.android.ui.interfaces;

import android.widget.EditText;

public interface CustomDateTimeDialogWrapper {


    void showDateTimeDialog();

    void setOutputField(EditText outputField);

    void setDateSelectionType(int dateSelectionType);
}
