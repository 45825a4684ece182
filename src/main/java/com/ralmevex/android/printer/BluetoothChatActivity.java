/*
 * Previews the logo name, header and text from PrinterDataStore and sends them to a Bluetooth
 * printer. The button starts a chain of activity results: if Bluetooth is off, the user is first
 * asked to turn it on, then DeviceListActivity picks a device, and its address reaches print.
 * print builds the receipt bytes on the main thread and writes them over an RFCOMM socket on a new
 * thread. The outcome is posted back through mainHandler, which also re-enables the button.
 */
package com.ralmevex.android.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmevex.android.ui.activities.AbstractActivity;
import com.ralmevex.mobile.R;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The print screen: shows what {@link PrinterDataStore} holds and prints it on a Bluetooth
 * (serial port profile) receipt printer chosen with {@link DeviceListActivity}: the logo name,
 * the header and the text.
 */
public class BluetoothChatActivity extends AbstractActivity {

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when connecting.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * The request codes tell onActivityResult which step of the enable-then-choose chain is
     * returning.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * These byte sequences are written by receipt in a fixed order around the text; the names
     * describe how they are used there.
     */
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] CENTER = {0x1B, 0x61, 1};
    private static final byte[] LEFT = {0x1B, 0x61, 0};
    private static final byte[] BOLD_ON = {0x1B, 0x45, 1};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0};
    private static final byte[] FEED = {0x0A, 0x0A, 0x0A};

    private BluetoothAdapter btAdapter;
    private TextView status;
    private Button printButton;
    /**
     * Bound to the main looper so the worker thread in print can update the views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_print);
        addSupportToolbar(this, "Print", true, false);
        status = (TextView) findViewById(R.id.printStatus);
        printButton = (Button) findViewById(R.id.printButton);
        // The preview joins the same three values that receipt prints, with null shown as empty.
        PrinterDataStore store = PrinterDataStore.getInstance();
        ((TextView) findViewById(R.id.printPreview)).setText(text(PrinterDataStore.getCustomLogoName()) + "\n"
                + text(store.getPrintHeaderData()) + "\n" + text(store.getPrintData()));
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePrinter();
            }
        });
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the button is disabled, which keeps choosePrinter from running with a
        // null btAdapter.
        if (btAdapter == null) {
            status.setText("Bluetooth is not available");
            printButton.setEnabled(false);
        }
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    private void choosePrinter() {
        // When Bluetooth is off, the device list opens only after the user agrees, via the
        // REQUEST_ENABLE_BT result.
        if (!btAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_CONNECT_DEVICE);
            } else {
                status.setText("Bluetooth was not turned on");
            }
        } else if (requestCode == REQUEST_CONNECT_DEVICE) {
            // A cancelled device choice returns without printing and leaves the status text
            // unchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                print(btAdapter.getRemoteDevice(data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS)));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The bytes sent to the printer: logo name and header centred, then the text. */
    static byte[] receipt(String logoName, String header, String body) {
        // getBytes with US-ASCII replaces each character outside ASCII with a substitute byte
        // rather than failing.
        Charset charset = Charset.forName("US-ASCII");
        SimpleByteBuffer buffer = new SimpleByteBuffer();
        buffer.append(INIT);
        buffer.append(CENTER);
        // A null logo name drops the bold line completely, but the header always prints, as an
        // empty line if null.
        if (logoName != null) {
            buffer.append(BOLD_ON);
            buffer.append((logoName + "\n").getBytes(charset));
            buffer.append(BOLD_OFF);
        }
        buffer.append((text(header) + "\n").getBytes(charset));
        // The body follows the LEFT bytes, so only the logo and header lines fall under CENTER.
        buffer.append(LEFT);
        buffer.append((text(body) + "\n").getBytes(charset));
        buffer.append(FEED);
        return buffer.toByteArray();
    }

    private void print(final BluetoothDevice printer) {
        status.setText("Printing on " + printer.getAddress());
        printButton.setEnabled(false);
        final PrinterDataStore store = PrinterDataStore.getInstance();
        // Store values are read here on the main thread, so the worker sends a fixed snapshot.
        final byte[] receipt = receipt(PrinterDataStore.getCustomLogoName(), store.getPrintHeaderData(), store.getPrintData());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                BluetoothSocket socket = null;
                try {
                    // Discovery is cancelled before connecting because a running scan slows a
                    // Bluetooth connection.
                    btAdapter.cancelDiscovery();
                    socket = printer.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    // connect blocks until the link is up or fails, which is why this runs off the
                    // main thread.
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    out.write(receipt);
                    out.flush();
                    result = "Printed";
                } catch (Exception e) {
                    // Any failure here, whether connecting or writing, ends in this single
                    // message.
                    result = "The printer could not be reached";
                } finally {
                    // The socket is closed on both paths, and an error while closing is ignored so
                    // that it cannot replace the result.
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Copied to a final local so the inner Runnable can capture it.
                final String message = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        status.setText(message);
                        printButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
