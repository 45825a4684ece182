/*
 * Captures a signature in full screen: the user draws on a DrawingPanel, and OK writes the panel's
 * bitmap as a PNG into a signature directory chosen by API level. The full path is returned to the
 * caller with RESULT_OK, and any exception returns RESULT_CANCELED with an error extra. Cancel
 * simply finishes, and onPause sets a cancelled result and finishes, so leaving the screen ends
 * the capture. The two layouts and animations are static and shared across instances, and
 * onDestroy clears the layouts only if they still belong to this instance.
 */
package com.ralmevex.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralmevex.android.ui.DrawingPanel;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;
import com.ralmevex.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SignatureActivity extends AbstractActivity {
    public static final String TAG = "SignatureActivity";


    private ArrayList<Path> graphicObjs = new ArrayList<Path>();
    private Paint mPaint;
    /**
     * Static and reassigned in each onCreate, so they point at the latest instance's views until
     * onDestroy clears them.
     */
    public static LinearLayout signature_option, signature_power;
    public static Animation slideDown, slideUp;
    private final static int MENU_SAVE_ID = Menu.FIRST;
    private final static int MENU_CANCEL_ID = Menu.FIRST + 1;


    String signFileName;
    Context mcontext;
    ImageView signLogo;
    Button ok, cancel;
    DrawingPanel mDrawingPanel;
    /**
     * Holds the result of mkdirs on the last save; a failure is only logged.
     */
    boolean isDirCreated;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the drawing area gets the whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.signaturecapture);
        mcontext = SignatureActivity.this;
        signature_option = (LinearLayout) findViewById(R.id.signature_option_view);
        signature_power = (LinearLayout) findViewById(R.id.signaturePowerLayout);
        signLogo = (ImageView) findViewById(R.id.signatureLogo);
        ok = (Button) findViewById(R.id.Signature_okay);
        cancel = (Button) findViewById(R.id.Signature_cancel);

        mDrawingPanel = (DrawingPanel) findViewById(R.id.drawingPanel1);
        slideDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_down);
        slideUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_up);




        if (CommonUtil.GetAppLogo() != null) {
            signLogo.setImageDrawable(CommonUtil.GetAppLogo());
        }

        ok.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                try {
                    // Get the external storage media mounted status
                    String state = Environment.getExternalStorageState();
                    // The storage state only leads to a log line and a toast; the save is still
                    // attempted, and if the write fails it ends in the catch block.
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        Log.d(TAG, "Media mounted and available");
                    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                        Log.d(TAG, "Media mounted read only");
                        Toast.makeText(mcontext, "Storage is NOT writable,"
                                + " you may not be able to save signature!", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d(TAG, "Media not mounted");
                        Toast.makeText(mcontext, "Storage is NOT mounted,"
                                + " you may not be able to save signature!", Toast.LENGTH_SHORT).show();
                    }

                    File dir;
                    // From API R the directory is a hidden folder under public Pictures. From N up
                    // to Q it is the app-specific external files directory plus the path string
                    // resource, and below N it is the external storage root plus the same
                    // resource.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/.signatures").toString());
                    }else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                        dir = new File(mcontext.getExternalFilesDir(null) +getString(R.string.signatureFilePath));

                    } else {
                        dir = new File(Environment.getExternalStorageDirectory().toString() + getString(R.string.signatureFilePath));
                    }

                    Log.d(TAG, "About to create directory for signature files " + dir);

                    // If mkdirs fails, the later FileOutputStream throws and the user sees the
                    // error toast.
                    if (!dir.exists()) {
                        isDirCreated = dir.mkdirs();
                        if (isDirCreated) {
                            Log.d(TAG, "Finished creating directory for signature files");
                        } else {
                            Log.d(TAG, "Error in creating directory for signature files");
                        }
                    } else {
                        Log.d(TAG, "Directory already exists");
                    }

                    // Take current time as part of filename.
                    CharSequence s = DateFormat.format("dMMMyyhmma", System.currentTimeMillis());
                    // The timestamp only goes down to the minute, so two saves in the same minute
                    // share a base name; the loop then tries "_1", "_2" and so on until it finds a
                    // free name.
                    signFileName = "Sign" + s + ".png";
                    File file = new File(dir, signFileName);
                    for (int i = 1; file.exists(); i++) {
                        signFileName = "Sign" + s + "_" + i + ".png";
                        file = new File(dir, signFileName);
                    }
                    Log.d(TAG, "After initializing file " + signFileName);

                    FileOutputStream ostream = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    mDrawingPanel.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, ostream);
                    Log.d(TAG, "After file write");
                    ostream.flush();
                    ostream.close();

                    Log.d(TAG, "Returning signature file name to calling activity");
                    // Return value back to calling activity

                    Intent returnVal = new Intent();
                    // The caller gets the absolute path under this extra key and must read the
                    // same key.
                    String mCurrentPath = dir + "/" + signFileName;
                    returnVal.putExtra("com.fieldez.mobile.signfilename", mCurrentPath);

                    setResult(RESULT_OK, returnVal);
                    finish();
                } catch (Exception e) {
                    // Any failure while choosing the directory, naming or writing the file lands
                    // here and ends with RESULT_CANCELED and the "errored out" extra.
                    Log.d(TAG, "Error while saving Signature bitmap:" + e.getMessage());
                    ThrowableExtension.printStackTrace(e);
                    Toast.makeText(mcontext,
                            "Error in signature capture!", Toast.LENGTH_SHORT).show();
                    Intent returnVal = new Intent();
                    returnVal.putExtra("com.fieldez.mobile.signresult", "errored out");
                    setResult(RESULT_CANCELED, returnVal);
                    finish();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result here.
                finish();
            }
        });


    }



    /**
     * Runs whenever the activity is paused, so switching away from the screen cancels the capture
     * instead of keeping it for later.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        Log.d(TAG,"onPause called");
        try
        {
            Intent returnVal = new Intent();
            returnVal.putExtra("com.fieldez.mobile.signresult", "canceled");
            setResult(RESULT_CANCELED, returnVal);
            finish();
        } catch (Exception e)
        {
            // Eat up exceptions. Do nothing.
        }
    }

    @Override
    public void onDestroy()
    {
        // Identity check: a newer instance may already have replaced the static views, and
        // clearing them only when they are this instance's views keeps that one intact.
        if (signature_option == findViewById(R.id.signature_option_view)) {
            signature_option = null;
            signature_power = null;
        }
        super.onDestroy();
    }

}
