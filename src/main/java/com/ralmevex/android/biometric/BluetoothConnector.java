/*
 * Lets the user pick a Bluetooth device, connect to it and capture a compressed fingerprint image.
 * The image is written to external storage and queued as a complaint attachment. The search button
 * opens DeviceListActivity; its result reaches onActivityResult, which calls connectDevice to
 * build the static handler and attach bHandler. Connection-state messages from that handler set
 * the static bluetoothConnected flag, and the capture button refuses to run until that flag is
 * true. onDestroy clears the flag and, while Bluetooth is still on, switches the adapter off and
 * stops the handler.
 */
package com.ralmevex.android.biometric;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alvetor.sensor.BluetoothDeviceHandler;
import com.alvetor.sensor.FpsController;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.service.ComplaintAttachmentService;
import com.ralmevex.android.domain.service.impl.ComplaintAttachmentServiceImpl;
import com.ralmevex.android.printer.DeviceListActivity;
import com.ralmevex.android.ui.activities.AttachmentListActivity;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class BluetoothConnector extends Activity {

    // Debugging
    private static final String TAG = BluetoothConnector.class.getSimpleName();
    /**
     * Read from the launching intent in onCreate; saveAttachment only builds an attachment when
     * this is greater than zero.
     */
    private int complaintId;
    /**
     * Names the output file as <attachments dir>/<externalId>.txt, so a second capture for the
     * same complaint overwrites the first file.
     */
    private String complaintExternalId;

	// Message types sent from the BluetoothDeviceHandler Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothDeviceHandler Handler
	public static final String TOAST = "toast";
	/**
	 * Static, so it is shared by every instance and survives a recreated activity; bHandler
	 * sets and clears it, and onDestroy clears it.
	 */
	protected static boolean bluetoothConnected;
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE_INSECURE = 1;
	private static final int REQUEST_ENABLE_BT = 3;
	// Member fields
	private BluetoothAdapter mBluetoothAdapter = null;
	private Button captureFP;
	private Button searchDevice;
	/**
	 * Stays null until a device is chosen; each connectDevice call replaces it, and both the
	 * capture button and onDestroy use whichever instance was set last.
	 */
	private static BluetoothDeviceHandler handler;
	private ComplaintAttachmentService attachmentService;
	
	/**
	 * Only connection state and toast messages are acted on; any state other than 3 clears
	 * bluetoothConnected.
	 */
	private static Handler bHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothConnector.MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				// State 3: the device is connected
				case 3:
					bluetoothConnected = true;
                    break;
				default:
					bluetoothConnected = false;
					break;
				}
				break;
			case BluetoothConnector.MESSAGE_WRITE:
				break;
			case BluetoothConnector.MESSAGE_READ:
				break;
			case BluetoothConnector.MESSAGE_DEVICE_NAME:
				break;
			case BluetoothConnector.MESSAGE_TOAST:
				Toast.makeText(ApplicationContext.getContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup the window
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fps);
		attachmentService=ComplaintAttachmentServiceImpl.getInstance();
		// Get the local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// the next line throws.
		Bundle intentDataPassed=getIntent().getExtras();
		complaintId = intentDataPassed.getInt("com.fieldez.android.complaintId");
		complaintExternalId = intentDataPassed.getString("com.fieldez.android.complaintExternalID");
		
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			// Returning here leaves both buttons without listeners.
			finish();
			return;
		}
		searchDevice=(Button)findViewById(R.id.btnSearch);
		captureFP = (Button)findViewById(R.id.btnFps);
		searchDevice.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(getBaseContext(), DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
			}
		});

		captureFP.setOnClickListener(new View.OnClickListener() 
		{
			// Holds the path of the file just written, so saveAttachment can read it after the
			// stream is closed.
			private String file;

			public void onClick(View v) {
				try {
					if (bluetoothConnected) {
						FpsController controller = new FpsController(handler);
						// Capture is only attempted once FPS mode is entered; exitFpsMode runs
						// afterwards whether or not data came back.
						boolean connected = controller.enterFpsMode();
						if (connected) {
							byte[] data = controller.captureImageCompressed();
							if (data != null) {
								Toast.makeText(ApplicationContext.getContext(), "Finger print captured successfully, \n Please wait while we save the data.", Toast.LENGTH_LONG).show();
								OutputStream outputStream=null;
								try {
									// Writing needs MEDIA_MOUNTED; both early returns below leave
									// onClick before exitFpsMode is reached.
									String state = Environment.getExternalStorageState();
									if (!Environment.MEDIA_MOUNTED.equals(state)) {
										if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
											// We can only read the media
											Toast.makeText(ApplicationContext.getContext(), "Storage is NOT writable, you cannot download attachment!", Toast.LENGTH_LONG).show();
											return;
										} else {
											// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
											Toast.makeText(ApplicationContext.getContext(), "Storage is NOT mounted, you cannot download attachment!", Toast.LENGTH_LONG).show();
											return;
										}
									}
		
									File filesRoot = new File(Environment.getExternalStorageDirectory().toString()
											+ ApplicationContext.getContext().getString(R.string.attachmentsFilePath)); // This path located in /res/values/string.xml
		
									// Create dir if not exist on device
									if (!filesRoot.exists()) {
									    // A failed mkdirs is only logged, so FileOutputStream then
									    // throws and the outer catch shows the failure toast.
									    if (filesRoot.mkdirs()) {
									        Log.d(TAG, "Finished creating directory for attachments");
									    } else {
									    	Log.d(TAG, "Error in creating directory for attachments");
									    }
									} else {
										Log.d(TAG, "Directory already exists for attachments");
									}
		
									file = filesRoot + "/" + complaintExternalId + ".txt";
									outputStream = new FileOutputStream(file);
									for (int i=0; i<data.length; i++){
										outputStream.write(data[i]);
									}
									outputStream.flush();
								}
								finally{
									if (outputStream != null){
										outputStream.close();
									}
								}
								// saveAttachment returns null when complaintId is not positive, so
								// in that case no success toast appears.
								String message = saveAttachment(file);
		                        if (message != null && !message.equals("")){
		                        	Toast.makeText(ApplicationContext.getContext(), message, Toast.LENGTH_LONG).show();
		                        }
							} else {
								Log.e(TAG, "DATA IS NULL");
							}
							int errorcode = controller.getErrorCode();
							Log.e(TAG, "RETURN CODE = " + errorcode);
							controller.exitFpsMode();
						} else {
							Log.e(TAG, "CANNOT ENTER FPS MODE");
						}
					}else{
						Toast.makeText(ApplicationContext.getContext(), "Device not connected, please connect the device before enrolling finger print.", Toast.LENGTH_LONG).show();
					}
				} catch (Exception ex) {
					Log.e(TAG, "CANNOT ENTER FPS MODE", ex);
					Toast.makeText(ApplicationContext.getContext(), "Finger print could not be captured or saved, please try again.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Only the device-picker result is handled; the result of the enable-Bluetooth request
			// falls through the switch.
			case REQUEST_CONNECT_DEVICE_INSECURE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
					connectDevice(data, false);
				}
				break;
			}
	}

	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		Toast.makeText(this, "Device connecting " + address, Toast.LENGTH_SHORT).show();
		
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		handler = new BluetoothDeviceHandler(ApplicationContext.getContext());
		// Wiring bHandler before connect ensures the connection-state messages reach it and update
		// bluetoothConnected.
		handler.setHandler(bHandler);
		handler.connect(device);
	}

	@Override
	public void onStart() {
		super.onStart();
		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the flag is static, clearing it stops a later instance from treating a stale
		// connection as live.
		bluetoothConnected = false;
		// Handler cleanup only happens inside this check; the adapter is disabled first, and only
		// then is the handler drained and stopped.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.cancelDiscovery();
			mBluetoothAdapter.disable();
			if (handler != null) {
				try {
					handler.skipAvailable();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
				handler.drain();
				handler.stop();
			}
		}
	}
	
	/**
	 * Returns a success message, or null when the path is empty or complaintId is not positive.
	 * The attachment is only added to the static list in AttachmentListActivity, with the dirty
	 * flag set.
	 */
	private String saveAttachment(String path){
		String finalMessage = null;
		if (path != null && !path.equals("")) {
			File file = new File(path);
			if (complaintId > 0) {
				ComplaintAttachment attachment = new ComplaintAttachment();
				attachment.setComplaintId(complaintId);
				attachment.setDescription("Finger Print Attachment");
				attachment.setDirty(true);
				attachment.setCreatedDate(new Date());
				attachment.setAttachDate(new Date());
				attachment.setPath(file.getPath());
				attachment.setName(file.getName());
				attachment.setAttachment(path.toString());
				// Size is stored in whole kilobytes, truncated: a file of 3000 bytes gives 3000 /
				// 1024 = 2.
				attachment.setAttachSize(file.length() / 1024);
				AttachmentListActivity.attachments.add(attachment);
				finalMessage = "Finger Print saved successfully.";
			}
		}
		
		return finalMessage;
	}
}
