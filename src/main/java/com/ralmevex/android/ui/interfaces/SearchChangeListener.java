/*
 * Callback taking a new search string or a changed workflow id.
 */
package com.ralmevex.android.ui.interfaces;

public interface SearchChangeListener {

    void refresh(String value);

    void workflowChanged(String workflowId);

}
