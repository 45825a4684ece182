/*
 * Shows the activity history of one complaint as a tappable list. onCreate reads the complaint id
 * from the hosting activity's intent, then loads that complaint's activities and details.
 * onViewCreated wires a RecyclerView to HistoryAdapter and routes taps: a row tap opens
 * StatusActivity in VIEW mode, the attachment area opens AttachmentListActivity, and the edit area
 * opens StatusActivity in EDIT mode. onResume reloads both activities and complaint and pushes
 * them into the adapter, which shows an edit control per row from the workflow status, the
 * logged-in user's role and whether the complaint is closed or deleted.
 */
package com.ralmevex.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintActivity;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintStatus;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.ComplaintAttachmentRepository;
import com.ralmevex.android.domain.service.ComplaintActivityService;
import com.ralmevex.android.domain.service.ComplaintService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.ComplaintActivityServiceImpl;
import com.ralmevex.android.domain.service.impl.ComplaintServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.activities.AttachmentListActivity;
import com.ralmevex.android.ui.activities.StatusActivity;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.DateUtil;
import com.ralmevex.android.util.LabelUtil;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment {

	/**
	 * Hosting activity captured in onCreate; used as the context for the adapter and layout
	 * manager.
	 */
	private Context _context;
	RecyclerView rView;
	private HistoryAdapter rAdapter;
	private TextView noDataText;
	private TextView firstText;
	/**
	 * Loaded in onCreate and refilled in place by refreshList; the adapter keeps its own copy, so
	 * changes reach the screen only through changeAdapterData.
	 */
	List<ComplaintActivity> activities;
	private int activityId;
	ComplaintActivityService cas;
	private UserService userService;
	private ComplaintService complaintService;
	/**
	 * Static, so it is shared by all instances; bindData queries it once per bound row to count
	 * attachments.
	 */
	private static ComplaintAttachmentRepository attachmentRepository = ComplaintAttachmentRepository.getInstance();
	private int complaintId;
	private boolean editable;
	/**
	 * Read by getItemViewType to hide editing on closed or deleted complaints; reloaded in
	 * refreshList so a status change made in StatusActivity is seen on return.
	 */
	private Complaint comp;

	public HistoryFragment() {
	}

	public static HistoryFragment newInstance() {
		HistoryFragment fragment = new HistoryFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this.getActivity();
		Intent intent = this.getActivity().getIntent();
		Bundle extras = intent.getExtras();
		// Bundle.getInt returns 0 if the extra is absent, and every later lookup then uses
		// complaint id 0.
		complaintId = extras.getInt("com.fieldez.android.complaintId");
		cas = ComplaintActivityServiceImpl.getInstance();
		// refreshList repeats this exact call with the same "activityTime" argument, so reloads
		// return the list in the same form.
		activities = cas.getByComplaintId(complaintId, "activityTime");
		setHasOptionsMenu(true);
		complaintService = ComplaintServiceImpl.getInstance();
		userService = UserServiceImpl.getInstance();
		comp = complaintService.getComplaintDetailsById(complaintId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.history_list, container, false);
		int leftRightPadding = ConvertMetrics.dpToPx(getContext(), 16);
		v.setPadding(leftRightPadding, 0, leftRightPadding, 0);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The three views must be found before the adapter is built, because its constructor calls
		// invalidateEmptyRow, which sets their visibility.
		firstText = (TextView) view.findViewById(R.id.firstText);
		firstText.setText(LabelUtil.getWorkflowEntityName() + " " + "History");
		firstText.setVisibility(View.VISIBLE);
		noDataText = (TextView) view.findViewById(R.id.noDataMessage);
		rView = (RecyclerView) view.findViewById(R.id.recyclerView);
		rAdapter = new HistoryAdapter(_context, activities);
		rView.setAdapter(rAdapter);
		rView.setLayoutManager(new LinearLayoutManager(_context));
		RecyclerTouchListener rowTouchHelper = new RecyclerTouchListener(getActivity(), rView);
		rowTouchHelper.setClickable(new RecyclerTouchListener.OnRowClickListener() {
			@Override
			public void onRowClicked(int position) {
				// The tapped activity comes from the adapter's copy and is kept in activityId; the
				// complaint id is passed along so StatusActivity can load it.
				activityId = rAdapter.getItemAtPosition(position).getId();
				Intent intent = new Intent(getContext(), StatusActivity.class);
				intent.putExtra("com.fieldez.android.activityId", activityId);
				intent.putExtra("com.fieldez.android.mode", "VIEW");
				intent.putExtra("com.fieldez.android.complaintId", complaintId);
				startActivity(intent);
			}

			@Override
			public void onIndependentViewClicked(int independentViewID, int position) {
				// Only the ids registered through setIndependentViews below arrive here.
				if (independentViewID == R.id.attachmentView) {
					activityId = rAdapter.getItemAtPosition(position).getId();
					Intent intent = new Intent(getContext(), AttachmentListActivity.class);
					intent.putExtra("com.fieldez.android.complaintId", complaintId);
					intent.putExtra("com.fieldez.android.isActivity", true);
					intent.putExtra("com.fieldez.android.activityId", activityId);
					intent.putExtra("com.fieldez.android.isDeleteAttachment", false);
					startActivity(intent);
				}
				if (independentViewID == R.id.editStatusLayout) {
					// Reads the fragment's list rather than the adapter's copy; refreshList
					// refills the adapter from this same list, so their positions line up.
					ComplaintActivity complaintActivity = activities.get(position);
					Intent intent = new Intent(getContext(), StatusActivity.class);
					intent.putExtra("com.fieldez.android.complaintId", complaintActivity.getComplaintId());
					intent.putExtra("com.fieldez.android.complaintExternalId", complaintActivity.getComplaintExternalId());
					intent.putExtra("com.fieldez.android.complaintCurrentStatus", complaintActivity.getStatus());
					intent.putExtra("com.fieldez.android.mode", "EDIT");
					intent.putExtra("com.fieldez.android.activityId", complaintActivity.getId());
					startActivity(intent);
				}
			}
		}).setIndependentViews(R.id.attachmentView, R.id.editStatusLayout);

		rView.addOnItemTouchListener(rowTouchHelper);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshList();
	}

	/**
	 * Clears and refills the existing list object instead of replacing it, then hands it to the
	 * adapter, which copies it and redraws.
	 */
	private void refreshList() {
		if (activities != null) {
			activities.clear();
			activities.addAll(cas.getByComplaintId(complaintId, "activityTime"));
		}
		comp = complaintService.getComplaintDetailsById(complaintId);
		rAdapter.changeAdapterData(activities);
	}

	/**
	 * Holds its own copy of the activities and chooses, per row, whether the history card shows
	 * the edit control.
	 */
	private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

		private List<ComplaintActivity> modelList;
		LayoutInflater inflater;
		/**
		 * View type for rows that show the edit control; all other rows use type 1.
		 */
		private final int EDITABLE_ROW = 1231;

		public HistoryAdapter(Context context, List<ComplaintActivity> data) {
			inflater = LayoutInflater.from(context);
			modelList = new ArrayList<>(data);
			// Runs at construction so an empty history shows the message immediately, before any
			// refresh.
			invalidateEmptyRow();
		}

		/**
		 * Builds "By : <actor>" plus a newline only when the purpose is non-empty, then appends
		 * the remarks or nothing; for example purpose set, actor "A7", remarks "done" gives "By :
		 * A7\ndone".
		 */
		private String getActivityDetails(ComplaintActivity activity) {
			StringBuilder sb = new StringBuilder("");
			if (!StringUtil.isEmpty(activity.getPurpose())) {
				sb.append("By");
				sb.append(" : ");
				sb.append(activity.getActorExternalId());
				sb.append("\n");
			}
			sb.append(activity.getRemarks() != null ? activity.getRemarks() : "");
			return sb.toString();
		}

		@Override
		public int getItemViewType(int position) {
			// Status is looked up from the row's action through the current workflow and may be
			// null, which makes the row non-editable.
			ComplaintStatus status = LabelUtil.getWorkflow().getComplaintStatusFromAction(modelList.get(position).getAction());
			User u = userService.getLoggedInUser();
			// With no logged-in user the role stays 0, which the rule below treats as allowed to
			// edit.
			int roleType = 0;
			if (u != null) {
				roleType = u.getRoleType();
			}
			// Role types 0 and 1 may edit any status; others only statuses of their own role
			boolean shouldEdit = (roleType == 0 || roleType == 1 || (status != null && status.getRoleType() == roleType)) ? true : false;
			// Example: status editable, user role 3, status role 3 and complaint open gives
			// EDITABLE_ROW; the same row on a closed complaint gives 1.
			return (status != null && status.isEditable() && shouldEdit && comp != null && !(comp.isClosed() || comp.isDeleted())) ? EDITABLE_ROW : 1;
		}

		@Override
		public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.history_card, parent, false);
			// Edit visibility is fixed at creation because RecyclerView reuses a holder only for
			// the same view type, so bindData need not reset it.
			if (viewType == EDITABLE_ROW) {
				v.findViewById(R.id.editStatusLayout).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.editStatusLayout).setVisibility(View.GONE);
			}
			HistoryViewHolder holderView = new HistoryViewHolder(v);
			return holderView;
		}

		@Override
		public void onBindViewHolder(HistoryViewHolder holder, int position) {
			holder.bindData(modelList.get(position));
		}

		@Override
		public int getItemCount() {
			return modelList.size();
		}

		public ComplaintActivity getItemAtPosition(int position) {
			return modelList.get(position);
		}

		/**
		 * Copies the data, so later edits to the caller's list stay off screen until this is
		 * called again; it then rechecks the empty state.
		 */
		public void changeAdapterData(List<ComplaintActivity> data) {
			modelList.clear();
			modelList.addAll(data);
			this.notifyDataSetChanged();
			invalidateEmptyRow();
		}

		/**
		 * Empty list shows the message and hides both the list and its heading; otherwise the
		 * reverse.
		 */
		private void invalidateEmptyRow() {
			if (modelList.size() == 0) {
				noDataText.setVisibility(View.VISIBLE);
				noDataText.setText("No Available History");
				rView.setVisibility(View.GONE);
				firstText.setVisibility(View.GONE);
			} else {
				noDataText.setVisibility(View.GONE);
				rView.setVisibility(View.VISIBLE);
				firstText.setVisibility(View.VISIBLE);
			}
		}

		class HistoryViewHolder extends RecyclerView.ViewHolder {

			TextView attachment;
			TextView attachmentStatic;
			TextView status;
			TextView itemDetails;
			TextView activityTime;
			Button editStatus;
			LinearLayout editStatusLayout;
			View outbox;

			public HistoryViewHolder(View itemView) {
				super(itemView);
			}

			public void bindData(ComplaintActivity activity) {
				if (activity != null) {
					// Attachments are fetched per complaint and activity id on every bind; a null
					// or empty result gives a count of 0.
					List<ComplaintAttachment> attachments = attachmentRepository.getAttachments(complaintId, activity.getId());
					int count = 0;
					if (attachments != null && attachments.size() > 0) {
						count = attachments.size();
					}
					// Views are looked up again on each bind rather than cached when the holder is
					// created.
					attachment = (TextView) itemView.findViewById(R.id.attachmentCountText);
					attachmentStatic = (TextView) itemView.findViewById(R.id.attachmentCountStaticText);
					status = (TextView) itemView.findViewById(R.id.textview01);
					itemDetails = (TextView) itemView.findViewById(R.id.textview02);
					activityTime = (TextView) itemView.findViewById(R.id.textview04);
					outbox = itemView.findViewById(R.id.outbox);
					editStatusLayout = (LinearLayout) itemView.findViewById(R.id.editStatusLayout);
					outbox.setVisibility(View.VISIBLE);
					attachment.setText(String.valueOf(count));
					// The singular label is set only for exactly one attachment. Other counts
					// use the plural label.
					if (count == 1) {
						attachmentStatic.setText("Attachment");
					} else {
						attachmentStatic.setText("Attachments");
					}
					status.setText(activity.getStatus());
					if (activity.getRemarks() != null) {
						itemDetails.setText(activity.getRemarks());
					} else {
						// A single space keeps a reused card from showing the previous row's
						// remarks.
						itemDetails.setText(" ");
					}
					if (activity.getActivityTime() != null) {
						String dateTime = DateUtil.getDisplayDateTime(activity.getActivityTime());
						activityTime.setText(dateTime);
					} else {
						// Without an activity time the card shows "N/A" instead of a formatted
						// date.
						activityTime.setText("N/A");
					}
					// Red marks an activity not yet synced, green a synced one
					if (activity.isDirty()) {
						outbox.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.outbox_red));
					} else {
						outbox.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.outbox_green));
					}
				}
			}
		}
	}

}
