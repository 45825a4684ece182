package com.ralmevex.android.ui.activities;

import com.ralmevex.android.util.Constants;

/**
 * The "Raise a Support Ticket" page of the server the app works with.
 */
public class SupportWebActivity extends WebViewActivity {

    @Override
    protected String getPageTitle() {
        return "Raise a Support Ticket";
    }

    @Override
    protected String getPageUrl() {
        return Constants.getServerBaseURL() + "support";
    }
}
