/*
 * Contract with a single operation that saves one ComplaintAsset.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.ComplaintAsset;

public interface ComplaintAssetService {

    void saveAsset(ComplaintAsset complaintAsset);
}
