/*
 * Static helpers that work through the application context. They read form values from views, show
 * dialogs, build ids, report device, network, battery and location facts, check numbers, format
 * text, append to a log file and change an expense's status. Static fields carry search criteria,
 * map points and expense edit state from one screen to another, and clearAllExpenseObj resets the
 * expense ones.
 */
package com.ralmevex.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ralmevex.android.Location.LocationServiceNew;
import com.ralmevex.android.SessionManager;
import com.ralmevex.android.domain.dto.CallSearchDTO;
import com.ralmevex.android.domain.dto.ComplaintDTO;
import com.ralmevex.android.domain.model.BaseModel;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintAttachment;
import com.ralmevex.android.domain.model.ComplaintLineItem;
import com.ralmevex.android.domain.model.Customer;
import com.ralmevex.android.domain.model.EntityLabel;
import com.ralmevex.android.domain.model.PunchAttendance;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.repository.AttendanceRepository;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.mobile.ApplicationContext;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Shared helpers: form values, dialogs, device facts, ids, and the values that screens hand to
 * each other.
 */
public final class CommonUtil {

    private static final String TAG = CommonUtil.class.getSimpleName();
    /**
     * The log is written to the app's external files folder, or to internal storage when that is
     * unavailable.
     */
    private static final String LOG_FILE = "app_log.txt";
    /** Fastest believable travel between two location fixes. */
    private static final double MAX_SPEED_KMPH = 150;
    /**
     * Eight hours is 28,800,000 milliseconds.
     */
    private static final long EIGHT_HOURS_MS = 8L * 60 * 60 * 1000;
    /**
     * One shared generator supplies the random suffixes of external ids.
     */
    private static final Random RANDOM = new Random();

    private static CallSearchDTO callSearchDTO;
    /**
     * Maps calls to their map points, handed from one screen to another.
     */
    private static HashMap<ComplaintDTO, LatLng> latLngMap;
    private static List<String> taggedCalls;
    private static List<ComplaintLineItem> expenseLineitems;
    private static List<Integer> oldAttachments;
    /**
     * Starts as an empty list rather than null, so addEditedLineId works before any clear.
     * clearAllExpenseObj also resets it to an empty list.
     */
    private static List<Integer> editedLineIds = new ArrayList<Integer>();

    private CommonUtil() {
    }

    /**
     * Every device and file helper reads the application context from here.
     */
    private static Context context() {
        return ApplicationContext.getContext();
    }

    /**
     * The value a form view holds: the text of an edit field (or the value kept in its tag), a
     * spinner's selection, a check box's state; a layout gives the value of its first input.
     */
    public static String getValue(View view) {
        // The search is depth-first and takes the first input it finds. A row holding a label
        // TextView and a Spinner gives the spinner's selection. A view with no input gives its
        // text if it is a TextView, and null otherwise.
        View input = findInput(view);
        if (input == null) {
            return view instanceof TextView ? ((TextView) view).getText().toString() : null;
        }
        if (input instanceof EditText) {
            // A String tag takes precedence over the typed text.
            Object tag = input.getTag();
            return tag instanceof String ? (String) tag : ((EditText) input).getText().toString();
        }
        if (input instanceof Spinner) {
            Object item = ((Spinner) input).getSelectedItem();
            return item == null ? null : item.toString();
        }
        // Only a CompoundButton can reach this point, and it gives "true" or "false".
        return String.valueOf(((CompoundButton) input).isChecked());
    }

    /**
     * Children are searched in order, and each is searched fully before the next one.
     */
    private static View findInput(View view) {
        if (view instanceof EditText || view instanceof Spinner || view instanceof CompoundButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View input = findInput(group.getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }

    /** Drops control characters (line breaks and tabs stay) and characters outside the BMP, such as emoji. */
    public static String removeSpecialCharacter(String value) {
        // The character-class intersection removes every control character except line feed and
        // tab, so carriage returns go too. For example, "a", a bell character, "b", a line break
        // and an emoji become "ab" plus the line break.
        return value == null ? null : value.replaceAll("[\\p{Cntrl}&&[^\\n\\t]]|[\\x{10000}-\\x{10FFFF}]", "");
    }

    /**
     * OK has no listener and simply closes the dialog.
     */
    public static void popupMessage(String title, CharSequence message, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static String generateExternalId() {
        // The id is a 15-digit timestamp plus a random number from 100 to 999, 18 characters in
        // all. For example, a time of 240101093015123 gives something like 240101093015123457.
        return new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US).format(new Date()) + (100 + RANDOM.nextInt(900));
    }

    /**
     * The index is appended, so the length grows with the number of digits in i.
     */
    public static String generateExternalId(int i) {
        return generateExternalId() + i;
    }

    public static boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity manager or no active network, this returns false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The organisation logo downloaded at login, or null. */
    public static Drawable GetAppLogo() {
        User user = UserServiceImpl.getInstance().getLoggedInUser();
        // These are the logged-in user's stored logo bytes. The result is null when there is no
        // user, no bytes or empty bytes, or bytes that don't decode to a bitmap.
        byte[] logo = user == null ? null : user.getAppLogoUrl();
        if (logo == null || logo.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length);
        return bitmap == null ? null : new BitmapDrawable(context().getResources(), bitmap);
    }

    // device

    public static String getIMEINumber() {
        // Reading the device id without permission throws SecurityException. When no id is
        // obtained, ANDROID_ID is used instead.
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            Log.d(TAG, "No device id: " + e.getMessage());
        }
        return id != null ? id : Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMobileNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // Returns null when the permission is missing or there is no telephony manager.
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion() {
        return VersionUtils.getVersionNameFromBuildConfig(context());
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static double getBatteryPercentage() {
        // Registering a null receiver for this sticky broadcast returns its last intent without
        // registering anything.
        Intent battery = context().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A level of 45 on a scale of 50 gives 90.0. Missing extras give 0.
        return level < 0 || scale <= 0 ? 0 : level * 100.0 / scale;
    }

    public static boolean isGPSOn() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkOn() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** True once a location fix has been stored (LocationUtil.writeToLocationSharedPrefs). */
    public static boolean isCaptureLatLong() {
        // The stored timestamp is 0 until the first fix is saved.
        return PreferenceManager.getDefaultSharedPreferences(context()).getLong("LAST_LOCATION_UPDATE_TIME", 0) > 0;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Any running process whose name equals the package counts, whether or not it is
                // in the foreground.
                if (process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts location tracking for a logged-in user when it is not running yet. */
    public static void startLocationServiceIfNeeded() {
        Context context = context();
        // Does nothing when the user is logged out or the service is already running.
        if (!new SessionManager(context).isLoggedIn() || ServiceTools.isMyServiceRunning(LocationServiceNew.class)) {
            return;
        }
        Intent intent = new Intent(context, LocationServiceNew.class);
        // From Android 8 on, a service started this way has to be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** The last punch of today is IN and less than eight hours old. */
    public static boolean isPunchedInAndLessThan8Hours() {
        PunchAttendance punch = AttendanceRepository.getInstance().getLastPunchForTheDay();
        // A punch in at 09:00 gives true until 16:59:59. At 17:00 the difference equals eight
        // hours, which is not less than eight hours, so the result is false.
        return punch != null && "IN".equalsIgnoreCase(punch.getPunchType()) && punch.getPunchTime() != null
                && System.currentTimeMillis() - punch.getPunchTime().getTime() < EIGHT_HOURS_MS;
    }

    public static void openWebUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // numbers and checks

    public static double roundAvoid(double value, int places) {
        // 1.2345 with 2 places becomes 123.45, rounds to 123, and gives back 1.23.
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /** Whether km could have been travelled between the two times at a believable speed. */
    public static boolean speed(Date from, Date to, double km) {
        if (from == null || to == null) {
            return false;
        }
        // The absolute value makes the order of the two dates irrelevant. 30 km in 0.25 h is 120
        // km/h and passes, while 50 km in 0.25 h is 200 km/h and fails. When both times are equal,
        // only 0 km passes.
        double hours = Math.abs(to.getTime() - from.getTime()) / 3600000.0;
        return hours == 0 ? km == 0 : km / hours <= MAX_SPEED_KMPH;
    }

    public static boolean emailValidator(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Customer latitude (attribute16) and longitude (attribute17) are set and in range. */
    public static boolean hasValidLatLong(Customer customer) {
        if (customer == null) {
            return false;
        }
        try {
            // Values are trimmed before parsing. A null attribute or an unparsable one throws, and
            // the catch turns that into false. The point 0,0 is rejected, and so is a latitude
            // such as "91.0".
            double lat = Double.parseDouble(customer.getCustomerAttribute16().trim());
            double lng = Double.parseDouble(customer.getCustomerAttribute17().trim());
            return !(lat == 0 && lng == 0) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // text

    public static String getCustomerFullName(Complaint complaint) {
        StringBuilder name = new StringBuilder();
        // Empty parts are skipped and the rest joined by single spaces, so "Ann", null and "Lee "
        // give "Ann Lee".
        for (String part : new String[]{complaint.getCustomerName(), complaint.getCustomerMiddleName(), complaint.getCustomerLastName()}) {
            if (!StringUtil.isEmpty(part)) {
                name.append(part.trim()).append(' ');
            }
        }
        return name.toString().trim();
    }

    public static String getFormattedEntityDisplayLabel(EntityLabel label) {
        // The display label is used when set, and the attribute name otherwise. The result is
        // trimmed, or "" when both are missing.
        String text = !StringUtil.isEmpty(label.getDisplayLabel()) ? label.getDisplayLabel() : label.getAttributeName();
        return text == null ? "" : text.trim();
    }

    public static String getPayloadString(BaseModel model) {
        // A null model gives the four-letter text "null".
        return model == null ? "null" : String.valueOf(model.toKeyValuePair());
    }

    public static LinearLayout getLinearLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    // logging and images

    /** Appends a time-stamped line to the app's log file. */
    public static synchronized void writeLogToFile(String text) {
        // Synchronized, so lines from concurrent callers are written one after another.
        Context context = context();
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        FileWriter writer = null;
        try {
            // The file is opened in append mode, so earlier lines are kept.
            writer = new FileWriter(new File(dir, LOG_FILE), true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "Log file not written", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void showImageInPopup(String url, View anchor) {
        Context context = anchor.getContext();
        final Dialog dialog = new Dialog(context);
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        // Tapping the image closes the popup.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image);
        // A URL is loaded through Picasso. Without one, the anchor's own drawable is copied if the
        // anchor is an ImageView; otherwise the dialog shows an empty image.
        if (!StringUtil.isEmpty(url)) {
            Picasso.with(context).load(url).into(image);
        } else if (anchor instanceof ImageView) {
            image.setImageDrawable(((ImageView) anchor).getDrawable());
        }
        dialog.show();
    }

    // expenses

    /** Approves the expense; the next sync uploads it. */
    public static void expenseAccept(Complaint expense, String approvedBy) {
        setExpenseStatus(expense, "Approved", null, approvedBy);
    }

    /** Rejects the expense with the reason as its remarks; the next sync uploads it. */
    public static void expenseReject(Complaint expense, String reason, String approvedBy) {
        setExpenseStatus(expense, "Rejected", reason, approvedBy);
    }

    private static void setExpenseStatus(Complaint expense, String status, String remarks, String approvedBy) {
        // Remarks are changed only when given, so accepting keeps the expense's existing remarks.
        expense.setStatus(status);
        if (remarks != null) {
            expense.setRemarks(remarks);
        }
        // The expense is marked dirty before it is saved, and the log line is written after the
        // save.
        expense.setDirty(true);
        ComplaintRepository.getInstance().saveOrUpdate(expense);
        writeLogToFile("Expense " + expense.getExternalId() + " " + status + " by " + approvedBy);
    }

    public static void clearAllExpenseObj() {
        taggedCalls = null;
        expenseLineitems = null;
        oldAttachments = null;
        // Replaced with a new empty list rather than null, so addEditedLineId keeps working.
        editedLineIds = new ArrayList<Integer>();
    }

    public static void setTaggedCalls(List<String> calls) {
        taggedCalls = calls;
    }

    public static List<String> getTaggedCalls() {
        return taggedCalls;
    }

    public static void setExpenseLineitems(List<ComplaintLineItem> lineItems) {
        expenseLineitems = lineItems;
    }

    public static List<ComplaintLineItem> getExpenseLineitems() {
        return expenseLineitems;
    }

    /** Keeps the ids of the expense's attachments before a resubmit. */
    public static void setOldAttachments(List<ComplaintAttachment> attachments) {
        // A fresh list is built on every call from the attachments' ids.
        oldAttachments = new ArrayList<Integer>();
        for (ComplaintAttachment attachment : attachments) {
            oldAttachments.add(attachment.getId());
        }
    }

    public static List<Integer> getOldAttachments() {
        return oldAttachments;
    }

    public static void addEditedLineId(int lineItemId) {
        // The int is boxed to an Integer, and contains compares by value, so each id is stored at
        // most once.
        if (!editedLineIds.contains(lineItemId)) {
            editedLineIds.add(lineItemId);
        }
    }

    // values handed between screens

    public static void setCallSearchDTO(CallSearchDTO searchDTO) {
        callSearchDTO = searchDTO;
    }

    public static void setLatLngMap(HashMap<ComplaintDTO, LatLng> map) {
        latLngMap = map;
    }

    public static HashMap<ComplaintDTO, LatLng> getLatLngMap() {
        return latLngMap;
    }
}
