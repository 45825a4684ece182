/*
 * Singleton that saves ComplaintAsset records through AssetLineItemRepository, matching each one
 * to a stored row by its external id.
 */
package com.ralmevex.android.domain.service.impl;

import android.util.Log;

import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.repository.AssetLineItemRepository;
import com.ralmevex.android.domain.service.ComplaintAssetService;

public class ComplaintAssetServiceImpl implements ComplaintAssetService {

    private static final String TAG = "ComplaintAssetService" ;
    private static ComplaintAssetServiceImpl instance = null; // Singleton
    /**
     * Obtained when the class is first initialised, before any instance exists.
     */
    private static AssetLineItemRepository assetLineItemRepository = AssetLineItemRepository.getInstance();

    public static ComplaintAssetServiceImpl getInstance() {
        if (instance == null) {
            instance = new ComplaintAssetServiceImpl();
        }
        return instance;
    }

    @Override
    public void saveAsset(ComplaintAsset asset) {
        // an asset parsed from the server has no local id: the row stored for it already is updated, not added again
        ComplaintAsset stored = assetLineItemRepository.getCustomerAsset(asset.getExternalId());
        if (stored != null) {
            asset.setId(stored.getId());
        }
        // Logs whether saveOrUpdate returned a positive value; callers get no result.
        boolean isSaved = assetLineItemRepository.saveOrUpdate(asset) > 0;
        Log.d(TAG,"saveAsset: "+isSaved);
    }

}
