/*
 * Runs a fixed series of sync calls on a single DataSyncService instance, shared statically by all
 * instances of this service. The incoming intent is not read; every run performs all the steps.
 */
package com.ralmevex.android.services;

import android.content.Intent;

import com.ralmevex.android.WakefulIntentService;
import com.ralmevex.android.domain.service.DataSyncService;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.util.Log;

public class WakeupDirtySyncService extends WakefulIntentService {

	private static final String TAG = WakeupDirtySyncService.class.getSimpleName();

	private static DataSyncService dataSyncService = DataSyncServiceImpl.getInstance();

	public WakeupDirtySyncService() {
		super("WakeupDirtySyncService");
	}

	@Override
	public void doWakefulWork(Intent intent) {
		Log.d(TAG, "WakeupDirtySyncService Called");
		// The steps run one after another in this order on the calling worker thread; each begins
		// only after the previous call returns.
		dataSyncService.sync();
		dataSyncService.syncCalls();
		dataSyncService.syncActivities();
		dataSyncService.syncCustomers();
		dataSyncService.syncLocation();
		dataSyncService.syncMessages();
	}
}
