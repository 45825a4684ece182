package com.ralmevex.android.domain.service.impl;

import android.util.Log;

import com.ralmevex.android.domain.model.ComplaintAsset;
import com.ralmevex.android.domain.repository.AssetLineItemRepository;
import com.ralmevex.android.domain.service.ComplaintAssetService;

public class ComplaintAssetServiceImpl implements ComplaintAssetService {

    private static final String TAG = "ComplaintAssetService" ;
    private static ComplaintAssetServiceImpl instance = null; // Singleton
    private static AssetLineItemRepository assetLineItemRepository = AssetLineItemRepository.getInstance();

    public static ComplaintAssetServiceImpl getInstance() {
        if (instance == null) {
            instance = new ComplaintAssetServiceImpl();
        }
        return instance;
    }

    @Override
    public void saveAsset(ComplaintAsset asset) {
        boolean isSaved = assetLineItemRepository.saveOrUpdate(asset) > 0;
        Log.d(TAG,"saveAsset: "+isSaved);
    }

}
