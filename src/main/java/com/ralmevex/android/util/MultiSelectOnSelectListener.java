package com.ralmevex.android.util;

import com.ralmevex.android.domain.model.EntityLabel;

/**
 * <p>Notified when an item of a selectable list is picked.</p>
 * <p><b>entityLabel</b> is selected item</p>
 */
public interface MultiSelectOnSelectListener {
    void onSelect(String id, EntityLabel entityLabel);
}
