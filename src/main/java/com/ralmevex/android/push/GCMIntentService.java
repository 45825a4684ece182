/*
 * Handles GCM pushes about tickets: a normal message has its ticket id and event type read from
 * the extras, the ticket fetched from the server unless the repository marks it dirty, and a
 * reminder message requested for SEND_REMINDER events. Error and deleted-message notices are only
 * logged.
 */
package com.ralmevex.android.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralmevex.android.domain.repository.ComplaintActivityRepository;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.impl.ComplaintActivityServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.util.EventType;
import com.ralmevex.android.util.StringUtil;

public class GCMIntentService extends GCMBaseIntentServiceCompat {

	/**
	 * The three singletons are taken once, when the service instance is created.
	 */
	ComplaintActivityRepository complaintActivityRepository = ComplaintActivityRepository
			.getInstance();
	ComplaintActivityService complaintActivityService = ComplaintActivityServiceImpl
			.getInstance();

	ComplaintServiceImpl complaintService = ComplaintServiceImpl.getInstance();

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onMessage(Intent intent) {
		dumpEvent("onMessage", intent);
		Bundle extras = intent.getExtras();
		{

			Log.i("Unregisetr", "Unred");

			String eventObject = extras.getString("ticket_id");
			String eventType = extras.getString("event_type");
			
			if (!StringUtil.isEmpty(eventObject)) {

				// The server fetch runs only when getDirtyByServerId returns false for this id;
				// the reminder check below runs either way.
				if (!complaintActivityRepository
						.getDirtyByServerId(Integer.parseInt(eventObject))) {
					complaintService.getComplaintFromServer(null,
							Integer.parseInt(eventObject), false,
							EventType.fromString(eventType));
				}

				// The match ignores case, so "send_reminder" also triggers it; a null or empty
				// event type skips it.
				if (!StringUtil.isEmpty(eventType)
						&& eventType.equalsIgnoreCase("SEND_REMINDER")) {
					complaintService.getReminderMessage(eventObject);
				}
			}
		}

	}

	@Override
	protected void onError(Intent intent) {
		dumpEvent("onError", intent);
	}

	@Override
	protected void onDeleted(Intent intent) {
		dumpEvent("onDeleted", intent);
	}

	private void dumpEvent(String event, Intent intent) {
		Bundle extras = intent.getExtras();

		// Writes one debug line per extra, tagged with the runtime class name and prefixed by the
		// event label.
		for (String key : extras.keySet()) {
			Log.d(getClass().getSimpleName(),
					String.format("%s: %s=%s", event, key,
							extras.getString(key)));
		}
	}

}
