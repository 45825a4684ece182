package com.ralmevex.android.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

public class CallListScrollListener extends RecyclerView.OnScrollListener
{
	
	/**
	 * Rows left beyond the visible window at which another load is flagged.
	 */
	private int visibleThreshold = 3;
	private int currentPage = 0;
	private int previousTotal = 0;
	/**
	 * Starts true, so the first non-empty count counts as page one having loaded.
	 */
	private boolean loading = true;
	
	public CallListScrollListener() {
	}

	public CallListScrollListener(int visibleThreshold)
	{
		super();
		this.visibleThreshold = visibleThreshold;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
		// If it’s still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the
		// current page
		// number and total item count.
		if (loading && (totalItemCount > previousTotal))
		{
			loading = false;
			previousTotal = totalItemCount;
			currentPage++;
		}

		// If it isn’t currently loading, we check to see if we have breached
		// the visibleThreshold and need to reload more data.
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
		{
			// Example: 20 items, 5 visible, first at 12, threshold 3 gives 15 <= 15, so this waits
			// for the count to grow again.
			loading = true;
		}

	}

}
