package com.ralmevex.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.ui.fragments.CalendarFragment;
import com.ralmevex.android.ui.interfaces.SearchChangeListener;

/**
 * Hands the assignee and workflow broadcasts of the call list and the calendar to a
 * SearchChangeListener. An assignee broadcast (action CalendarFragment's class name) is written
 * into the shared search filter first; the listener is then told with the assignee key, so that it
 * does not broadcast the assignee again.
 */
public class FieldEzBroadcastReceiver extends BroadcastReceiver
{
	public static final String	EXTRA_SELECTED_USER	= "com.fieldez.mobile.selectedUser";
	public static final String	EXTRA_WORKFLOW_NAME	= "com.fieldez.mobile.workflowName";
	public static final String	ASSIGNEE			= "com.fieldez.mobile.assignee";

	private CallSearchDTO			searchDTO;
	private SearchChangeListener	listener;

	public FieldEzBroadcastReceiver(CallSearchDTO searchDTO, SearchChangeListener listener)
	{
		this.searchDTO = searchDTO;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (CalendarFragment.class.getName().equals(action))
		{
			if (searchDTO != null && intent.hasExtra(EXTRA_SELECTED_USER))
				searchDTO.setAssignee(intent.getStringExtra(EXTRA_SELECTED_USER));
			listener.refresh(ASSIGNEE);
		}
		else if (ComplaintWorkflow.class.getName().equals(action))
		{
			listener.workflowChanged(intent.getStringExtra(EXTRA_WORKFLOW_NAME));
		}
	}
}
