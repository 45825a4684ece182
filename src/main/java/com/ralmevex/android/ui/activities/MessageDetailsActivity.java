/*
 * Shows one stored message, found by an id from the launching intent, as HTML in a web view with
 * JavaScript off, and offers menu actions to delete it or to open or download its attachment.
 * Whether the attachment's stored path points to an existing file decides the menu icon and the
 * action. An existing file is opened through a view intent. Otherwise a background task fetches it
 * into external storage, saves the path on the message through the repository and opens it. The
 * message and attachmentWithPath fields are shared by the menu code, that task and
 * handleAttachmentView, and the task's onPostExecute refreshes the menu and preview from them.
 */
package com.ralmevex.android.ui.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.model.Message;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.MessageRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.ui.MimeTypes;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Constants;
import com.ralmevex.android.util.FileUtils;
import com.ralmevex.android.util.Log;
import com.ralmevex.android.util.MimeTypeParser;
import com.ralmevex.android.util.StringUtil;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
public class MessageDetailsActivity extends AbstractActivity {

	private static final String TAG = MessageDetailsActivity.class.getSimpleName();

	/**
	 * One repository instance is shared by every instance of this activity.
	 */
	private static MessageRepository messageRepository = MessageRepository.getInstance();
	MimeTypes mMimeTypes;
	/**
	 * Local path of the attachment, or null when none is known; set from the message on create and
	 * by the download task once a complete file is in place.
	 */
	private String attachmentWithPath;
	private int messageId;
	private UserService userService = UserServiceImpl.getInstance();
	private ProgressBar progressBar;
	/**
	 * Server-side attachment id; 0 means there is nothing to fetch, which hides the download item
	 * and leads to the error popup.
	 */
	private int attachmentId;
	private String attachmentFileName;
	private Message message;

	private ImageView attachmentView;

	/**
	 * Id handled by onCreateDialog to build the horizontal progress dialog.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 5;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any attachment is opened, because every view intent reads its mime type
		// from mMimeTypes; a parse failure throws and ends onCreate.
		getMimeTypes(); // Load mimeTypes

		invalidateOptionsMenu();

		session = new SessionManager(MessageDetailsActivity.this);
		Bundle extras = getIntent().getExtras();
		messageId = extras.getInt("com.fieldez.android.msgId");
		// The attachment fields are copied from the stored message here; later the download task
		// updates both the message and attachmentWithPath.
		message = messageRepository.getById(messageId);
		attachmentId = message.getAttachmentId();
		attachmentWithPath = message.getPath();
		attachmentFileName = message.getAttachmentName();
		setContentView(R.layout.message_detail_layout);

		String title = !StringUtil.isEmpty(message.getSubject()) ? message.getSubject() : "Message Details";
		addSupportToolbar(MessageDetailsActivity.this, title, true, false);
		progressBar = (ProgressBar) findViewById(R.id.messageProgressBar);
		progressBar.setVisibility(View.GONE);

		WebView view = (WebView) this.findViewById(R.id.msg_web_view);
		attachmentView = (ImageView) this.findViewById(R.id.attachment);

		if(savedInstanceState != null && mProgressDialog!=null && !mProgressDialog.isShowing())
			mProgressDialog = null;

		// Shows a preview only for an existing file with an image suffix.
		handleAttachmentView();

		view.getSettings().setJavaScriptEnabled(false);

		// loadData reads its data as percent-encoded, so the body is encoded first; URLEncoder
		// turns spaces into "+", which would show as literal plus signs, so they become %20. For
		// example "a b" becomes "a+b" and then "a%20b", while a real "+" was already encoded as
		// %2B and is untouched.
		String text = URLEncoder.encode(message.getMessage());
		text = text.replace("+", "%20");
		view.loadData(text, "text/html", "UTF-8");
	}

	private void handleAttachmentView() {
		if (attachmentWithPath != null) {
			File file = new File(attachmentWithPath);
			if (file.exists()) {
				// The suffix test is case-sensitive, so a name ending in ".PNG" gets no preview
				// and the view keeps its layout state.
				if (file.getName().endsWith(".png") | file.getName().endsWith(".jpg") | file.getName().endsWith(".jpeg")) {
					attachmentView.setVisibility(View.VISIBLE);
					Bitmap attachmentMap = BitmapFactory.decodeFile(file.getAbsolutePath());
					attachmentView.setImageBitmap(attachmentMap);
				}
			}
		}
	}

	/**
	 * Runs again after each invalidateOptionsMenu, so the icon follows whether the file exists: a
	 * photo icon for an existing file, a download icon otherwise.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem dl = menu.findItem(R.id.download);

		if (attachmentWithPath != null) {
			File file = new File(attachmentWithPath);

			if (file.exists()) {
				// File exists
				dl.setIcon(R.drawable.ic_photo_white_24dp);
			} else {
				dl.setIcon(R.drawable.ic_file_download_white_24dp);
			}
		} else {

			dl.setIcon(R.drawable.ic_file_download_white_24dp);
		}

		// With no attachment id the item is hidden, whatever icon was chosen above.
		if (message.getAttachmentId() == 0) {
			dl.setVisible(false);
		}

		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message_details_menu, menu);

		// Delete is offered only when the message allows the user to delete it.
		if (!message.isUserDelete()) {
			menu.findItem(R.id.delete).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

			case android.R.id.home :
				this.finish();
				break;
			case R.id.delete :
				// Deletion is soft: the message is marked inactive and saved, not removed from the
				// repository.
				message.setActive(false);
				messageRepository.update(message);
				this.finish();
				break;

			case R.id.download :

				try {
					// Set when no usable local file exists, so the block below fetches the
					// attachment instead.
					boolean dlAttachment = false;
					if (attachmentWithPath != null) {
						File attachedFile = new File(attachmentWithPath);

						if (attachedFile.exists()) {
							Intent intent = new Intent(Intent.ACTION_VIEW);

							if (Build.VERSION.SDK_INT >= 24) {
								Uri uriForFile = FileProvider.getUriForFile(MessageDetailsActivity.this, "com.ralmevex.mobile" + ".provider", attachedFile);

								String mimeType = mMimeTypes.getMimeType(attachedFile.getName());
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setDataAndType(uriForFile, mimeType);
							} else {
								Uri uri = FileUtils.getUri(attachedFile);
								String mimeType = mMimeTypes.getMimeType(attachedFile.getName());
								intent.setDataAndType(uri, mimeType);
							}

							startActivity(intent);
						} else {
							dlAttachment = true;
						}
					} else {
						// Download attachment
						dlAttachment = true;
					}

					if (dlAttachment) {

						// An id of 0 means there is nothing to fetch, so the same error string is
						// shown as both title and text.
						if (attachmentId != 0) {
							String extStorageState = Environment.getExternalStorageState();
							if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
								// Environment dir for downloads
								File attFileDir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.attachmentsFilePath));
								// Create file store for application if not exists already
								Log.d(TAG, "About to create directory for attachment files " + attFileDir);
								// A failed mkdirs is only logged; the download still starts, and a
								// write failure is then caught inside the task.
								if (!attFileDir.exists()) {
									if (attFileDir.mkdirs()) {
										Log.d(TAG, "Finished creating directory for attachments");
									} else {
										Log.d(TAG, "Error in creating directory for attachments");
									}
								} else {
									Log.d(TAG, "Directory already exists for attachments");
								}
								// Initiate download for the logged-in user
								User user = userService.getLoggedInUser();
								if (user != null) {
									// The order here is the order doInBackground reads: external
									// id, password, attachment id, directory, file name.
									String[] args = new String[5];
									args[0] = user.getExternalId();
									args[1] = user.getPassword();
									args[2] = Integer.toString(attachmentId);
									args[3] = Environment.getExternalStorageDirectory().toString() + "/"
											+ getString(R.string.attachmentsFilePath);
									args[4] = attachmentFileName;
									new downloadAttachmentAsync().execute(args);
								}
							} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
								Toast.makeText(MessageDetailsActivity.this, "Storage is NOT writable, you cannot download attachment!", Toast.LENGTH_SHORT)
										.show();
							} else {
								Log.d(TAG, "Media not mounted");
								Toast.makeText(MessageDetailsActivity.this, "Storage is NOT mounted, you cannot download attachment!", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							CommonUtil.popupMessage(getString(R.string.attachmentErrorTitle), getString(R.string.attachmentErrorTitle), MessageDetailsActivity.this);
						}
					}
				} catch (Exception e) {
					// Any failure while opening or starting a download, such as no app for the
					// mime type, ends here as a toast.
					Log.d(TAG, "Exception in opening Attachment ID:" + attachmentId + ":" + e.getMessage());
					Toast.makeText(MessageDetailsActivity.this, "Exception occurred during attachment download!", Toast.LENGTH_SHORT).show();
				}
		}

		return true;
	}

	/**
	 * Parses R.xml.mimetypes into mMimeTypes; the parser is closed in the finally block on every
	 * path, and parse or read errors are rethrown unchecked.
	 */
	private void getMimeTypes() {

		MimeTypeParser mtp = new MimeTypeParser();

		final XmlResourceParser xrp = getResources().getXml(R.xml.mimetypes);

		try {

			mMimeTypes = mtp.fromXmlResource(xrp);

		} catch (XmlPullParserException e) {

			Log.e(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");

		} catch (IOException e) {

			Log.e(TAG, "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		} finally {
			xrp.close();
		}
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground fetches or opens the file on a worker
	 * thread, and onPostExecute hides the bar and refreshes the menu and preview; the result is
	 * always null.
	 */
	class downloadAttachmentAsync extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			// The file being written, until it is complete; a download cut off midway deletes it,
			// so a later tap downloads it again rather than opening a part of it.
			File partFile = null;
			try {
				//Order in params - UserExternalID, UserPassword, AttachmentID, AttachmentFilePath, AttachmentFileName
				String fullPathWithName = params[3] + "/" + params[4];

				File attachedFile = new File(fullPathWithName);

				// A file already at the target path is not fetched again; it is only recorded on
				// the message and opened.
				if (!attachedFile.exists()) {


					URL url = new URL(Constants.getUrlToDownloadMessageAttachment() + "?user.externalId=" + URLEncoder.encode(params[0]) + "&user.password=" + URLEncoder.encode(params[1]) + "&attachmentId=" + URLEncoder.encode(params[2]));

					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

					urlConnection.setDoOutput(true);

					// Marked before the output stream is opened, so a failure from here on deletes
					// whatever was written.
					partFile = attachedFile;
					FileOutputStream f = new FileOutputStream(params[3] + "/" + params[4]);

					InputStream in = urlConnection.getInputStream();

					// The expected size comes from the "attachmentSize" header. A missing or empty
					// value leaves 0, which turns off progress, and the size check below then
					// deletes any non-empty file (5000 bytes against 0). A non-numeric value makes
					// parseInt throw, and the catch deletes the part file.
					String fileSize = urlConnection.getHeaderField("attachmentSize");

					int totalSize = 0;

					if (fileSize != null && (!fileSize.equals(""))) {
						totalSize = Integer.parseInt(fileSize);
					}

					byte[] buffer = new byte[1024];
					int len1 = 0;
					long downloadedBytes = 0;

					while ((len1 = in.read(buffer)) != -1) {

						if (totalSize > 0) {
							downloadedBytes += len1;
							// The division is integer arithmetic on a long before it becomes a
							// double: 1024 bytes of 4096 gives 102400 / 4096 = 25. Using a long
							// keeps downloadedBytes * 100 from overflowing an int.
							double downloadPercentage = ((downloadedBytes * 100) / totalSize);
							publishProgress((int) downloadPercentage);
						}

						f.write(buffer, 0, len1);
					}

					in.close();
					f.close();
					// Cleared once both streams are closed, so the catch no longer deletes the
					// file; from here a wrong size is handled by the check below.
					partFile = null;

					File finalFile = new File(fullPathWithName);

					if (finalFile.exists()) {

						long actualFileSize = finalFile.length();
						// The path is saved and the file opened only when its length equals the
						// announced size; otherwise it is deleted so that a later tap downloads it
						// again.
						if (actualFileSize == totalSize) {

							// The stored message and the field are both updated, so the menu
							// refresh and preview in onPostExecute see the new file.
							message.setPath(fullPathWithName);
							attachmentWithPath = fullPathWithName;

							messageRepository.update(message);

							Intent intent = new Intent(Intent.ACTION_VIEW);
							// From API 24 a file is handed on through the provider, as an existing
							// attachment is below.
							Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(MessageDetailsActivity.this, "com.ralmevex.mobile.provider", finalFile) : FileUtils.getUri(finalFile);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							Log.d(TAG, "after uri determination");

							String mimeType = mMimeTypes.getMimeType(finalFile.getName());

							Log.d(TAG, "after mimetypes");

							intent.setDataAndType(uri, mimeType);

							Log.d(TAG, "about to open file");

							startActivity(intent);

						} else {
							finalFile.delete();
						}
					}

				} else {
					// The file found on disk is recorded just as a fresh download would be, so the
					// icon and preview update afterwards.
					message.setPath(fullPathWithName);
					attachmentWithPath = fullPathWithName;

					messageRepository.update(message);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if (Build.VERSION.SDK_INT >= 24) {
						Uri uriForFile = FileProvider.getUriForFile(MessageDetailsActivity.this, "com.ralmevex.mobile.provider", attachedFile);

						String mimeType = mMimeTypes.getMimeType(attachedFile.getName());

						Log.d(TAG, "after mimetypes");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.setDataAndType(uriForFile, mimeType);
						Log.d(TAG, "about to open file");
					} else {
						Uri uri = FileUtils.getUri(attachedFile);
						Log.d(TAG, "after uri determination");
						String mimeType = mMimeTypes.getMimeType(attachedFile.getName());
						Log.d(TAG, "after mimetypes");
						intent.setDataAndType(uri, mimeType);
						Log.d(TAG, "about to open file");
					}
					startActivity(intent);
				}
			} catch (Exception e) {
				// The exception message may contain the request URL with credentials, so only the type is logged
				Log.d(TAG, "Exception while downloading attachment: " + e.getClass().getName());
				// Removes the part-written file, so that an incomplete file is not opened on the
				// next tap.
				if (partFile != null) {
					partFile.delete();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d(TAG, values[0] + "");

			// Animates the bar to the new percentage over 500 ms instead of jumping to it.
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", values[0]);
			animation.setDuration(500);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.start();
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			// Re-runs onPrepareOptionsMenu so the icon switches once the file exists, then shows
			// an image preview if it is one.
			invalidateOptionsMenu();
			handleAttachmentView();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id){

		Dialog dialog = null;
		switch (id) {
			case DIALOG_DOWNLOAD_PROGRESS:
				// Built only for DIALOG_DOWNLOAD_PROGRESS, and any other id returns null; a
				// maximum of 100 matches the percentages the task publishes.
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage("Downloading file..");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMax(100);
				dialog = mProgressDialog;
			default:
				break;
		}
		return dialog;
	}

	@Override
	protected void onResume(){
		super.onResume();

		Message msg = null;
		// Reloads the message from the repository and refreshes the menu only when its stored path
		// points to an existing file, for example on returning to this screen.
		if(messageId > 0){
			msg = messageRepository.getById(messageId);
		}

		if(msg != null && msg.getPath() != null && (new File(msg.getPath()).exists())){
			invalidateOptionsMenu();
		}
	}

}
