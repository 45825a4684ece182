/*
 * Shows one of four detail views of a single call, picked by an integer mode stored in the
 * fragment arguments: the call's attributes, its line items, its status history, or its
 * attachments. newInstance puts the call data, attachment list and attachment counts in static
 * fields, so every instance renders whatever the latest newInstance call supplied, and
 * onViewCreated sends the inflated view to the matching render method. The history view keeps one
 * expanded entry in fullViewFlag and rebuilds the whole list on each tap. Attachment thumbnails
 * load from a local file through Picasso; when that fails, downloadAttachmentAsync fetches the
 * file in the background and loads it again on the main thread.
 */
package com.ralmevex.android.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralmevex.android.domain.dto.ComplaintDTOs.Activities;
import com.ralmevex.android.domain.dto.ComplaintDTOs.Activity;
import com.ralmevex.android.domain.dto.ComplaintDTOs.AttachmentDTO;
import com.ralmevex.android.domain.dto.ComplaintDTOs.Attribute;
import com.ralmevex.android.domain.dto.ComplaintDTOs.ComplaintDetailsDTO;
import com.ralmevex.android.domain.dto.ComplaintDTOs.LineItems;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.MimeTypes;
import com.ralmevex.android.ui.activities.CallHistoryDetailActivity;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.ConvertMetrics;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.MimeTypeParser;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class CallHistoryDetailFragment extends Fragment {

	/**
	 * Mode values compared against the bundle argument in onViewCreated; a value outside 0 to 3
	 * leaves the inflated layout without content.
	 */
	private static int CALL_FRAG = 0; 
	private static int LINE_ITEM_FRAG = 1; 
	private static int HISTORY_FRAG = 2;
	private static int ATTACHMENT_FRAG = 3;
	
	/**
	 * Static, so newInstance overwrites it for every existing instance; render methods read it
	 * when the view is created, not when the fragment was made.
	 */
	private static ComplaintDetailsDTO callData;
	/**
	 * Maps an activity id to its attachment count; a null map or a missing id shows 0 on the
	 * history card.
	 */
	private static Map<Integer, Integer> attachCount;
	private static UserService userService = UserServiceImpl.getInstance();

	private static List<AttachmentDTO> attachmentDTO;

	/**
	 * Log lines are tagged with the activity's simple class name, not this fragment's.
	 */
	public static final String TAG = CallHistoryDetailActivity.class.getSimpleName();

	private TextView tvHeading;
	/**
	 * Index of the history card whose attribute list is expanded; -1 means every card is
	 * collapsed.
	 */
	private int fullViewFlag = -1;
	private int fragMode;
	/**
	 * Root view kept so the history click listener can call renderHistoryLayout again without a
	 * view argument from the event.
	 */
	private View vMain;
	/**
	 * Spinner of the most recently opened attachment popup; a field so the download task's Picasso
	 * callbacks can hide it later.
	 */
	private ProgressBar imageLoadSpinner;

	private MimeTypes mMimeTypes;
	private ProgressDialog mProgressDialog; 
	
	
	/**
	 * Stores the data statically first and passes only the mode through the Bundle, so the mode
	 * survives recreation while the data lives only in the static fields.
	 */
	public static CallHistoryDetailFragment newInstance(int flag,
			ComplaintDetailsDTO callData, List<AttachmentDTO> attachmentDTO,
			Map<Integer, Integer> attachCount) {

		CallHistoryDetailFragment.callData = callData;
		CallHistoryDetailFragment.attachCount = attachCount;
		
		Bundle args = new Bundle();
		args.putInt("com.fieldez.android.fragmode", flag);
		CallHistoryDetailFragment.attachmentDTO = attachmentDTO;
		CallHistoryDetailFragment fragment = new CallHistoryDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.call_history_fragment_call_detail,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without arguments fragMode stays at its default 0, which is CALL_FRAG.
		if (getArguments() != null) {
			this.fragMode = getArguments().getInt("com.fieldez.android.fragmode");
		}
		this.vMain = view;
		if (fragMode == CALL_FRAG) {
			renderCall(view);
		} else if (fragMode == LINE_ITEM_FRAG) {
			renderLineLayout(view);
		} else if (fragMode == HISTORY_FRAG) {
			renderHistoryLayout(view);
		} else if (fragMode == ATTACHMENT_FRAG) {
			renderAttachmentLayout(view);
		}
	}

	/**
	 * Fills the heading, schedule and status views, then appends a list of the ticket attributes;
	 * a null callData shows "No Calls Found" instead.
	 */
	private void renderCall(View view) {

		LinearLayout vMain = (LinearLayout) view
				.findViewById(R.id.lin_call_history_main_fragment_layout);
		tvHeading = (TextView) view.findViewById(R.id.tv_heading);

		if (callData != null) {

			TextView tv_start_time = (TextView) view
					.findViewById(R.id.tv_start_time);
			TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
			TextView tv_status = (TextView) view.findViewById(R.id.tv_status);
			TextView noDataMessage = (TextView) view
					.findViewById(R.id.noDataMessage);
			noDataMessage.setVisibility(View.GONE);

			// Each schedule and status value is set only when non-null, so a missing value leaves
			// the layout's own text in place.
			if (callData.getTicket().getDetails().getSchedule()
					.getStartTime() != null)
				tv_start_time.setText(callData.getTicket().getDetails()
						.getSchedule().getStartTime());
			if (callData.getTicket().getDetails().getSchedule()
					.getEndTime() != null)
				tv_end_time.setText(callData.getTicket().getDetails()
						.getSchedule().getEndTime());
			// Builds the heading from the workflow name, e.g. "Repair" gives "Repair Details";
			// without a name it falls back to "Call Details".
			if (callData.getTicket().getHeader().getWorkflowName() != null)
				tvHeading.setText(callData.getTicket().getHeader()
						.getWorkflowName() + " Details");
			else
				tvHeading.setText("Call Details");

			if (callData.getTicket().getHeader().getStatus() != null)
				tv_status.setText(callData.getTicket().getHeader().getStatus());

			// The list is created in code and appended to the container each time this method
			// runs.
			RecyclerView rcvList = new RecyclerView(getActivity());
			vMain.addView(rcvList);

			rcvList.setNestedScrollingEnabled(false);
			rcvList.setLayoutManager(new LinearLayoutManager(getActivity()));
			// CallAdapter sorts the attribute list it is given in place, so the ticket's own
			// attribute list is reordered too.
			rcvList.setAdapter(new CallAdapter(callData.getTicket().getDetails()
					.getAttributes().getAttribute()));
			
		} else {

			TextView noDataMessage = (TextView) view
					.findViewById(R.id.noDataMessage);
			noDataMessage.setVisibility(View.VISIBLE);
			noDataMessage.setText("No Calls Found");
		}

	}

	/**
	 * Clears the container, then adds a heading, a 10dp spacer, and one card per line item, each
	 * followed by another 10dp spacer; callData must be non-null here.
	 */
	private void renderLineLayout(View view) {

		LinearLayout vMain = (LinearLayout) view
				.findViewById(R.id.lin_main_layout);
		vMain.removeAllViews();

		LineItems lineItems = callData.getTicket().getDetails().getLineItems();

		// A null or empty item list shows "No <label> Found", e.g. a line item label "Parts" gives
		// "No Parts Found".
		if (lineItems != null && lineItems.getItem().size() > 0) {

			((TextView) view.findViewById(R.id.noDataMessage))
					.setVisibility(View.GONE);

			TextView label1 = new TextView(getActivity());
			label1.setText(callData.getTicket().getLabel().getLineItemLabel()
					+ " Details");
			vMain.addView(label1);

			View view1 = new View(getActivity());
			view1.setMinimumHeight(ConvertMetrics.dpToPx(getActivity(), 10));
			vMain.addView(view1);

			for (int i = 0; i < lineItems.getItem().size(); i++) {

				// The card is inflated with no parent and emptied, so only the card shell remains
				// to hold the attribute grid.
				CardView cView = (CardView) getActivity().getLayoutInflater().inflate(R.layout.history_card, null);
				cView.removeAllViews();
				RecyclerView rcvAttr = new RecyclerView(getActivity());
				cView.addView(rcvAttr);

				// Two columns fill row by row, e.g. five attributes take three rows with the last
				// row half full.
				rcvAttr.setLayoutManager(new GridLayoutManager(getActivity(), 2));
				rcvAttr.setNestedScrollingEnabled(false);
				List<Attribute> attrList = lineItems.getItem().get(i).getAttributes().getAttribute();
				rcvAttr.setAdapter(new LineItemAdapter(attrList));
				vMain.addView(cView);
				view1 = new View(getActivity());
				view1.setMinimumHeight(ConvertMetrics.dpToPx(getActivity(), 10));
				vMain.addView(view1);
			}

		} else {
			((TextView) view.findViewById(R.id.noDataMessage))
					.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.noDataMessage))
					.setText("No " + callData.getTicket().getLabel().getLineItemLabel() + " Found");
		}
	}

	/**
	 * Rebuilds every history card from scratch; the click listener calls it again, so the
	 * removeAllViews below stops cards from piling up on each tap.
	 */
	private void renderHistoryLayout(View view) {

		LinearLayout vMain = (LinearLayout) view.findViewById(R.id.lin_main_layout);
		vMain.removeAllViews();
		Activity activity = null;

		Activities activities = callData.getTicket().getDetails().getActivities();

		if (activities != null && activities.getActivity().size() > 0) {

			((TextView) view.findViewById(R.id.noDataMessage)).setVisibility(View.GONE);

			TextView label1 = new TextView(getActivity());
			// Heading uses the call label, e.g. "Job" gives "Job History".
			label1.setText(callData.getTicket().getLabel().getCallLabel() + " History");
			vMain.addView(label1);

			View view1 = new View(getActivity());
			view1.setMinimumHeight(ConvertMetrics.dpToPx(getActivity(), 10));
			vMain.addView(view1);

			for (int i = 0; i < activities.getActivity().size(); i++) {

				activity = activities.getActivity().get(i);
				// Each card is inflated with no parent, and its attribute container is emptied
				// before rows are added.
				final CardView cView = (CardView) getActivity().getLayoutInflater().inflate(R.layout.customer_call_history_card, null);

				final TextView attachmentCountTextView = (TextView) cView.findViewById(R.id.attachmentCountText);
				TextView attachmentCountStaticText = (TextView) cView.findViewById(R.id.attachmentCountStaticText);
				TextView textview01 = (TextView) cView.findViewById(R.id.textview01);
				TextView textview04 = (TextView) cView.findViewById(R.id.textview04);
				final RelativeLayout statusDetailLayout = (RelativeLayout) cView.findViewById(R.id.statusDetailLayout);

				final LinearLayout linAttributeList = (LinearLayout) cView.findViewById(R.id.attributes_layout);
				linAttributeList.removeAllViews();

				textview01.setText(activity.getStatus());
				textview04.setText(activity.getWhen());

				if (activity != null){
					if (activity.getAttributes().getAttribute().size() > 0) {
						for (Attribute att : activity.getAttributes().getAttribute()) {
							// Skips attributes whose value is null, empty or a single space; a
							// value of two spaces still passes and is shown.
							if (att.getValue() != null
									&& !att.getValue().equals("")
									&& !att.getValue().equals(" ")) {
								
								LinearLayout innerLin = new LinearLayout(
										getActivity());
								innerLin.setOrientation(LinearLayout.VERTICAL);
								renderStatusLayoutwithData(att.getLabel(), att.getValue(), innerLin);
								
								View view2 = new View(getActivity());
								view2.setMinimumHeight(ConvertMetrics.dpToPx(
										getActivity(), 5));
								
								linAttributeList.addView(innerLin);
								linAttributeList.addView(view2);
							}
						}
					} 
					// Remarks are skipped only when null or a single space; an empty remark still
					// gets a row, and renderStatusLayoutwithData shows it as "---".
					if (activity.getRemarks() != null && !activity.getRemarks().equals(" ")) {
						
						LinearLayout innerLin = new LinearLayout(
								getActivity());
						innerLin.setOrientation(LinearLayout.VERTICAL);
						renderStatusLayoutwithData("Remarks", activity.getRemarks(), innerLin);
						
						View view2 = new View(getActivity());
						view2.setMinimumHeight(ConvertMetrics.dpToPx(
								getActivity(), 5));
						
						linAttributeList.addView(innerLin);
						linAttributeList.addView(view2);
					}
				}

				// A final copy of the loop index, because the anonymous listener below can only
				// capture final locals.
				final int finalI = i;
				// Only the card whose index matches fullViewFlag shows its attribute list; all
				// others are collapsed.
				if (i == fullViewFlag) {
					linAttributeList.setVisibility(View.VISIBLE);
				} else {
					linAttributeList.setVisibility(View.GONE);
				}
				// Looks the count up by activity id, e.g. a map {12=3} gives "3" for id 12 and "0"
				// for id 13.
				attachmentCountTextView.setText(String.valueOf(
					attachCount != null && attachCount.containsKey(activity.getId()) ?
					attachCount.get(activity.getId()) : 0));

				vMain.addView(cView);
				view1 = new View(getActivity());
				view1.setMinimumHeight(ConvertMetrics.dpToPx(getActivity(), 10));
				vMain.addView(view1);

				// Toggle the expanded attribute list of this entry and redraw
				statusDetailLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the expanded card collapses it, and tapping any other card moves
						// the expansion there, so at most one card is open at a time.
						if (fullViewFlag == finalI) {
							fullViewFlag = -1;
						} else {
							fullViewFlag = finalI;
						}
						renderHistoryLayout(CallHistoryDetailFragment.this.vMain);
					}
				});

			}
		} else {
			((TextView) view.findViewById(R.id.noDataMessage))
					.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.noDataMessage))
					.setText("No History Found");
		}

	}

	/**
	 * Appends a 12sp label and a bold 12sp value in the dark text colour to the given container; a
	 * null, empty or single-space value shows "---".
	 */
	private void renderStatusLayoutwithData(String textLabel, String textValue,	LinearLayout vMain) {

		TextView label = new TextView(getActivity());
		label.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		label.setTextSize(12);
		label.setText(textLabel);

		TextView value = new TextView(getActivity());
		value.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		value.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(),
				R.color.text_dark));
		value.setTextSize(12);
		value.setTypeface(Typeface.DEFAULT_BOLD);

		if (textValue != null
				&& !textValue.equals("")
				&& !textValue.equals(" ")) {

			value.setText(textValue);

		} else {

			value.setText("---");
		}

		vMain.addView(label);
		vMain.addView(value);

	}

	/**
	 * Clears the container and, when attachments exist, adds a heading, a spacer and a vertical
	 * list of attachments; otherwise it shows "No Attachment Found".
	 */
	private void renderAttachmentLayout(View view) {

		LinearLayout vMain = (LinearLayout) view
				.findViewById(R.id.lin_main_layout);
		vMain.removeAllViews();

		if (attachmentDTO != null && attachmentDTO.size() > 0) {

			// Parses the MIME type table first; a parse failure throws a RuntimeException and
			// stops rendering.
			getMimeTypes();

			TextView label1 = new TextView(getActivity());
			label1.setText(callData.getTicket().getLabel().getCallLabel() + " Attachments");
			vMain.addView(label1);

			View view1 = new View(getActivity());
			view1.setMinimumHeight(ConvertMetrics.dpToPx(getActivity(), 10));
			vMain.addView(view1);

			RecyclerView rv = new RecyclerView(getActivity());
			vMain.addView(rv);

			rv.setNestedScrollingEnabled(false);
			rv.setLayoutManager(new LinearLayoutManager(getActivity()));
			rv.setAdapter(new AttachmentAdapter(attachmentDTO));

		} else {

			((TextView) view.findViewById(R.id.noDataMessage)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.noDataMessage)).setText("No Attachment Found");
		}
	}
	
	/**
	 * Binds each attachment's caption and creation time, shows a thumbnail from the local copy,
	 * and opens a larger popup when the thumbnail is tapped.
	 */
	private class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {

		List<AttachmentDTO> attachmentDTO;

		public class ViewHolder extends RecyclerView.ViewHolder {

			public TextView attachmentText;
			public ImageView attachmentImage;
			public TextView textview01;
			public TextView textview04;
			public TextView textview02;
			public ViewHolder(View v) {
				super(v);
				attachmentText = (TextView) v.findViewById(R.id.attachmentText);
				attachmentImage = (ImageView) v.findViewById(R.id.attachmentImage);
				textview01 = (TextView) v.findViewById(R.id.textview01);
				textview04 = (TextView) v.findViewById(R.id.textview04);
				textview02 = (TextView) v.findViewById(R.id.textview02);
				
				// The second text line and the attachment text are hidden on every row.
				textview02.setVisibility(View.GONE);
				attachmentText.setVisibility(View.GONE);
			}
		}

		public AttachmentAdapter(List<AttachmentDTO> attachmentDTO) {
			this.attachmentDTO = attachmentDTO;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.attachlistview, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder,
				final int position) {

			holder.textview01.setText(attachmentDTO.get(position).getCaption());
			holder.textview04.setText(attachmentDTO.get(position).getCreateTime());

			// The caption serves as the local file name under the attachments folder, so two
			// attachments with the same caption map to one file.
			final File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.attachmentsFilePath) + "/"
					+ attachmentDTO.get(position).getCaption());

			// attachment id, target directory, file name
			final String[] url = { Integer.toString(attachmentDTO.get(position).getId()),
					Environment.getExternalStorageDirectory().toString() + "/"
							+ getString(R.string.attachmentsFilePath),
							attachmentDTO.get(position).getCaption() };

			// Load the local copy; download it when it is not there yet
			Picasso.with(getActivity()).load(file)
					.placeholder(R.drawable.attachment_icon)
					.error(R.drawable.attachment_icon).fit().into(holder.attachmentImage, new Callback() {

						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {

							// A missing or unreadable local file starts a download for this
							// thumbnail; each bind that fails starts its own task.
							new downloadAttachmentAsync(holder.attachmentImage).execute(url);
						}
					});

			holder.attachmentImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Dialog builder = new Dialog(getActivity());

					LayoutInflater inflater = getActivity().getLayoutInflater();
					View view = inflater.inflate(R.layout.img_popup_layout, null);
					// The title feature is requested before setContentView, as Android requires
					// window features to be set before content is added.
					builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

					builder.setContentView(view);
					final ImageView imageView = (ImageView) view.findViewById(R.id.img_popup);
					// The spinner goes into the shared field so a download started from this popup
					// can hide it once the image loads.
					imageLoadSpinner = (ProgressBar) view.findViewById(R.id.imageLoadSpinner);
					imageLoadSpinner.setVisibility(View.VISIBLE);

					// Resizes to the popup image's layout width and height from the inflated
					// layout, then centre-crops to fill it.
					Picasso.with(ApplicationContext.getContext()).load(file)
							.placeholder(R.drawable.ic_nav_profile)
							.resize(imageView.getLayoutParams().width, imageView.getLayoutParams().height)
							.centerCrop().into(imageView, new Callback() {

								@Override
								public void onSuccess() {

									imageLoadSpinner.setVisibility(View.GONE);
								}

								@Override
								public void onError() {

									// If the file is not there yet, the download targets the popup
									// image rather than the list thumbnail.
									new downloadAttachmentAsync(imageView).execute(url);
								}
							});

					builder.show();
					// Rebinding this row on dismiss lets the thumbnail show a file that was
					// downloaded while the popup was open.
					builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

							AttachmentAdapter.this.notifyItemChanged(position);
						}
					});
				}
			});
		}

		@Override
		public int getItemCount() {
			return attachmentDTO.size();
		}
	}

	/**
	 * Takes the three-string array from the adapter, writes the server's response to the local
	 * file, and then loads that file into the given image view.
	 */
	class downloadAttachmentAsync extends AsyncTask<String, Integer, String> {

		ImageView imageView;

		public downloadAttachmentAsync(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The progress dialog is set up for values 0 to 100, the same range as the percentages
			// doInBackground publishes.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage("Downloading file..");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMax(100);
		}

		@Override
		protected String doInBackground(String... sUrl) {
			// Without a logged-in user the task returns null without touching the network.
			final User currentUser = userService.getLoggedInUser();

			if (currentUser != null) {

				try {

					// Rejects a caption whose resolved path leaves the attachments folder, e.g.
					// "../x", before any request is made or file is written.
					if (!isInsideFolder(new File(sUrl[1]), new File(sUrl[1], sUrl[2]))) {

						Log.d(TAG, "Attachment name leaves attachments folder: " + sUrl[2]);
						return null;
					}

					// Login id, password and attachment id are each URL-encoded as UTF-8 query
					// parameters.
					URLConnection con = new URL(Constants.getUrlToGetCallAttachments()
							+ "?appLoginId="
							+ URLEncoder.encode(currentUser.getExternalId(),
									"UTF-8")
							+ "&appPassword="
							+ URLEncoder.encode(
									currentUser.getPassword(), "UTF-8")
							+ "&attachmentId="
							+ URLEncoder.encode(sUrl[0], "UTF-8"))
							.openConnection();
					con.setDoOutput(true);

					// The mkdirs result is not checked; if the folder still can't be created, the
					// FileOutputStream fails and the catch below logs it.
					new File(sUrl[1]).mkdirs();
					FileOutputStream fileOutput = new FileOutputStream(
							sUrl[1] + "/" + sUrl[2]);
					InputStream inputStream = con.getInputStream();
					byte[] buffer = new byte[1024];
					int bufferLength = 0;
					// The "attachmentSize" header gives the expected byte count; if it is absent
					// or empty, totalSize stays 0 and no progress is published.
					String headerField = con.getHeaderField("attachmentSize");

					int totalSize = 0;
					if (headerField != null && !headerField.equals(""))
						totalSize = Integer.parseInt(headerField);

					long total = 0;

					while ((bufferLength = inputStream.read(buffer)) != -1) {

						// Percent is worked out in long arithmetic, e.g. 512 of 2048 bytes gives
						// 25, and large files can't overflow before the division.
						if (totalSize > 0) {

							total += bufferLength;
							// publishing the progress....
							publishProgress((int) (total * 100 / totalSize));
						}
						fileOutput.write(buffer, 0, bufferLength);
					}
					inputStream.close();
					fileOutput.close();

					String url = sUrl[1] + "/" + sUrl[2];

					if (url != null) {

						// Loads only when the written file exists, using the same placeholder and
						// error drawables as the list thumbnail.
						final File file = new File(url);

						if (file.exists()) {

							// Picasso loads into a view only from the main thread.
							imageView.post(new Runnable() {
								@Override
								public void run() {
							Picasso.with(getActivity()).load(file)
									.placeholder(R.drawable.attachment_icon)
									.error(R.drawable.attachment_icon).fit().into(imageView, new Callback() {

										@Override
										public void onSuccess() {

											// The spinner field is set only after a popup has been
											// opened, so it can still be null when a list
											// thumbnail finishes.
											if (imageLoadSpinner != null) {

												imageLoadSpinner.setVisibility(View.GONE);
											}
										}

										@Override
										public void onError() {

											if (imageLoadSpinner != null) {

												imageLoadSpinner.setVisibility(View.GONE);
											}
										}
									});
								}
							});

							long fileSize = (file.length() / 1024);
						}
					}
					Log.d(TAG, "After attachment download");

				} catch (Exception e) {

					// Any failure, including a non-numeric size header, network errors or file
					// errors, is logged here and the task returns null.
					Log.d(TAG, "Exception while downloading attachment: " + e.getMessage());
				}
				return null;
			}

			return null;
		}

		/**
		 * Canonical paths resolve "..", and the trailing separator stops a sibling folder sharing
		 * the prefix, e.g. base "/a/att" against "/a/attx/f", from counting as inside.
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

		}
	}

	/**
	 * Shows each call attribute's label and value in a vertical list, after sorting the attributes
	 * by display order when the adapter is built.
	 */
	private class CallAdapter extends RecyclerView.Adapter<CallAdapter.CallViewHolder> {

		List<Attribute> attributeList;

		public CallAdapter(List<Attribute> attrList) {
			this.attributeList = attrList;
			// Sorts by displayOrder through its own compareTo, so the smallest display order comes
			// first.
			Collections.sort(this.attributeList, new Comparator<Attribute>() {
				@Override
				public int compare(Attribute lhs, Attribute rhs) {
					return lhs.getDisplayOrder().compareTo(rhs.getDisplayOrder());
				}
			});
		}

		@Override
		public CallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.call_history_card_layout, parent, false);
			CallViewHolder cvh = new CallViewHolder(v);
			return cvh;
		}

		@Override
		public void onBindViewHolder(CallViewHolder holder,	int position) {
			holder.tvLabel.setText(attributeList.get(position).getLabel());
			// A null or empty value shows "---" in the grey colour instead.
			if (attributeList.get(position).getValue() != null && !attributeList.get(position).getValue().equals("")) {
				holder.tvValue.setText(attributeList.get(position).getValue());
			} else {
				holder.tvValue.setText("---");
				holder.tvValue.setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.selectgray));
			}
		}

		@Override
		public int getItemCount() {
			return attributeList.size();
		}

		public class CallViewHolder extends RecyclerView.ViewHolder {

			public TextView tvValue;
			public TextView tvLabel;

			public CallViewHolder(View v) {
				super(v);
				tvLabel = (TextView) v.findViewById(R.id.tvLabel);
				tvValue = (TextView) v.findViewById(R.id.tvValue);
			}
		}
	}

	/**
	 * Shows one line item's attributes as label and value pairs in the two-column grid from
	 * renderLineLayout.
	 */
	private class LineItemAdapter extends RecyclerView.Adapter<LineItemAdapter.ViewHolder> {

		List<Attribute> attributeList;

		public class ViewHolder extends RecyclerView.ViewHolder {

			public TextView tvValue;
			public TextView tvLabel;

			public ViewHolder(View v) {
				super(v);
				tvLabel = (TextView) v.findViewById(R.id.tvLabel1);
				tvValue = (TextView) v.findViewById(R.id.tvValue1);
			}
		}

		public LineItemAdapter(List<Attribute> attributeList) {
			this.attributeList = attributeList;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.lineitem_history_card, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder,
				final int position) {

			Attribute attribute = attributeList.get(position);

			// A null label shows "-".
			if (attribute.getLabel() != null)
				holder.tvLabel.setText(attribute.getLabel());
			else
				holder.tvLabel.setText("-");

			// A null or single-space value shows "---"; an empty string is set as it is.
			if (attribute.getValue() != null
					&& !attribute.getValue().equals(" ")) {

				holder.tvValue.setText(attribute.getValue());
			} else
				holder.tvValue.setText("---");

		}

		@Override
		public int getItemCount() {
			return attributeList.size();
		}

	}
	
	/**
	 * Parses the R.xml.mimetypes resource into mMimeTypes, rethrows either parse error as a
	 * RuntimeException after logging it, and always closes the parser in finally.
	 */
	private void getMimeTypes() {
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e(TAG, "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		} finally {
			in.close();
		}
	}
}
