/*
 * Handles a pick in an assignee dropdown by writing the chosen user's external id into a shared
 * search DTO and then asking the search listener to refresh.
 */
package com.ralmevex.android.ui;

import android.widget.ArrayAdapter;

import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.ui.interfaces.SearchChangeListener;

public class AssigneeSelectListener
{
	private CallSearchDTO			searchDTO;
	private ArrayAdapter<User>	adapter;
	private SearchChangeListener		listener;

	public AssigneeSelectListener(CallSearchDTO searchDTO, ArrayAdapter<User> adapter, SearchChangeListener listener)
	{
		this.adapter = adapter;
		this.searchDTO = searchDTO;
		this.listener = listener;
	}

	public boolean onNavigationItemSelected(int position, long itemId)
	{
		// The position indexes the adapter, so it must refer to an existing item. The DTO is
		// changed in place, so anyone else holding it sees the new assignee.
		searchDTO.setAssignee(adapter.getItem(position).getExternalId());
		listener.refresh("");
		return true;
	}
}
