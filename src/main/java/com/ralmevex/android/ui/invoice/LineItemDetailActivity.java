/*
 * Shows one line item, reading its id from the launching intent, and reuses the list screen's menu
 * with the search item hidden. Edit starts LineItemViewActivity with that id and a title extra of
 * "Edit"; delete consumes the tap and does nothing more; home closes the screen.
 */
package com.ralmevex.android.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.mobile.R;

public class LineItemDetailActivity extends AbstractActivity {

    /**
     * Extra key under which callers pass the line item id.
     */
    public static final String LINEITEM_ID = "LineItemID";
    private int lineItemID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lineitem_detail);
        addSupportToolbar(this, "Product Name", true, false);            //set title
        // Bundle.getInt returns 0 when the key is absent.
        lineItemID = getIntent().getExtras().getInt(LINEITEM_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_lineitem, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_lineitem_search);
        // Disabled and hidden, since this screen has no list to search.
        searchItem.setEnabled(false);
        searchItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_lineitem_edit) {

            Intent intent = new Intent(this, LineItemViewActivity.class);
            intent.putExtra(LINEITEM_ID, lineItemID);
            intent.putExtra(LineItemViewActivity.LINEITEM_ACTIVITY_TITLE, "Edit");
            startActivity(intent);

            return true;

        } else if (id == R.id.menu_lineitem_delete) {

            return true;

        } else if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
