/*
 * Turns incoming Notification records into Android status-bar notifications, and for appointment,
 * call-event and reminder notifications also broadcasts a JSON alert intent. sendNotification is
 * the entry point. It drops everything while the enablePendingCallAlerts resource is "N" or nobody
 * is logged in, then dispatches on the notification type to one of the private show methods. Each
 * show method builds a launch intent, wraps it in a PendingIntent and posts through the shared
 * NotificationManager. All of them use the context, repositories and manager held in static fields
 * set when the class loads, and every notification goes on NOTIFICATION_CHANNEL_ID, which
 * createNotificationChannel registers.
 */
package com.ralmevex.android.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.ralmevex.android.NavigationDrawer;
import com.ralmevex.android.domain.model.Complaint;
import com.ralmevex.android.domain.model.ComplaintWorkflow;
import com.ralmevex.android.domain.model.Notification;
import com.ralmevex.android.domain.repository.ComplaintRepository;
import com.ralmevex.android.domain.repository.ComplaintWorkflowRepository;
import com.ralmevex.android.domain.repository.UserRepository;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.services.WakeupDirtySyncService;
import com.ralmevex.android.ui.activities.AttendanceListActivity;
import com.ralmevex.android.ui.activities.ExpenseDetailActivity;
import com.ralmevex.android.ui.activities.MainActivity;
import com.ralmevex.android.ui.activities.ShowDetailsActivity;
import com.ralmevex.android.ui.fragments.CallListFragment;
import com.ralmevex.mobile.ApplicationContext;
import com.ralmevex.mobile.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and nothing creates instances, so every caller shares the same context,
 * repositories and manager.
 */
public class NotificationUtil {

    /**
     * Static fields are set once, in this order, when the class initializes, so ApplicationContext
     * must already hold a context by then; the manager lookup below reads this field and would
     * fail on a null context.
     */
    private static Context _context = ApplicationContext.getContext();
    private static ComplaintWorkflowRepository workflowRepository =
            ComplaintWorkflowRepository.getInstance();
    private static ComplaintRepository complaintRepository = ComplaintRepository.getInstance();
    /**
     * Consulted for the logged-in user: its absence stops sendNotification, and its role type and
     * id pick the attendance screen.
     */
    private static UserService userService = UserServiceImpl.getInstance();
    private static UserRepository userRepository = UserRepository.getInstance();

    /**
     * Every builder here passes this id both to its constructor and to setChannelId, so on devices
     * that use channels a notification only appears once createNotificationChannel has registered
     * it.
     */
    public static String NOTIFICATION_CHANNEL_ID = "FIELDEZ_NOTIFICATION_CHANNEL_ID";
    /**
     * One manager shared by every post and cancel in this class, obtained once from the class-load
     * context.
     */
    private static NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(_context.NOTIFICATION_SERVICE);

    /**
     * Picks title, text and icon by notification type and hands them to one show method; a type
     * without a case posts nothing.
     */
    public static void sendNotification(Notification notification) {
        // The switch is a string resource, so it is fixed by the build and locale rather than set
        // at run time; exactly "N", case-sensitive, makes the method return before any type is
        // handled.
        boolean shouldShowPendingCall = _context.getString(R.string.enablePendingCallAlerts).equals("N");
        if (shouldShowPendingCall || userService.getLoggedInUser() == null) {
            return;
        }

        switch (notification.getNotificationType()) {
            case APPOINTMENT:
                CharSequence appointmentMessageTitle = _context.getString(R.string.callAlertMessageTitle);
                // Joins ticker, customer name, a dash, the external id, the subtext and the
                // appointment time as h:mm a; e.g. customer "Store 7", id "C12" and a 14:05
                // appointment give ticker + "Store 7-C12" + subtext + " 2:05 PM" in an English
                // locale.
                String appointmentMessageText = _context.getString(R.string.callAlertTickerMsg) +
                        notification.getCustomerName() + "-" + notification.getExternalId() + _context.getString(R.string.callAlertMessageSubText) +
                        " " + DateFormat.format("h:mm a", notification
                        .getAppointmentTime());


                // The empty last argument selects the plain layout, without the expanded text
                // style and with no defaults set on the builder.
                showNewCallMessageNotification(R.drawable.logo_actionbar, appointmentMessageText, appointmentMessageTitle,
                        notification, "");
                // The same title and text also go out as a broadcast; the null checks turn a
                // missing value into an empty string.
                sendToPebble(appointmentMessageTitle != null ? appointmentMessageTitle
                        .toString() : "", appointmentMessageText != null ? appointmentMessageText : "");
                break;
            case PUNCH_OUT_REMINDER:
                String remainderString = notification.getRemainderMsg();
                // Posts the punch-out reminder with its message and fixed id before the call lookup.
                showReminderForPunchOut(R.drawable.logo, remainderString,
                        "Reminder");
                // falls through: the call is then looked up as for CREATE
            case CREATE:
                // CREATE and the fallen-through punch-out case both need the call stored locally;
                // without it nothing more is posted, though the punch-out reminder has already
                // been shown.
                Complaint complaint = complaintRepository.getByExternalId(notification.getExternalId());
                if (complaint == null) {
                    return;
                }
                // Each internal/external event pair maps to one string template whose {0} takes
                // the workflow name; e.g. a template like "{0} created" with workflow "Repair"
                // reads "Repair created". Event types without a case post nothing.
                switch (notification.getEventType()) {
                        case INTERNAL_CREATE_CALL:
                        case EXTERNAL_CREATE_CALL:
                            composeNotification(notification,
                                    _context.getString(R.string.newCallsAlertMessage).replace("{0}",
                                            complaint.getWorkflowName()));
                            break;
                        case INTERNAL_STATUS_UPDATE:
                        case EXTERNAL_STATUS_UPDATE:
                            composeNotification(notification,
                                    _context.getString(R.string.statusUpdateAlertMessage).replace("{0}",
                                            complaint.getWorkflowName()));
                            break;
                        case INTERNAL_UPDATE_CALL:
                        case EXTERNAL_UPDATE_CALL:
                            composeNotification(notification,
                                    _context.getString(R.string.editCallAlertMessage).replace("{0}",
                                            complaint.getWorkflowName()));
                            break;
                        case INTERNAL_CREATE_ITEM:
                        case EXTERNAL_CREATE_ITEM:
                            // Item events put the workflow's line item label in {0} and the
                            // workflow name in {1}; a null or blank label falls back to "Line
                            // Item".
                            String lineItemLabel = workflowRepository.getWorkflowById(complaint.getWorkflowId()).getLineItemLabel();
                            if (StringUtil.isEmpty(lineItemLabel)) {
                                lineItemLabel = "Line Item";
                            }
                            composeNotification(notification,
                                    _context.getString(R.string.createLineItemAlertMessage).replace("{0}",
                                            lineItemLabel).replace("{1}", complaint.getWorkflowName()));
                            break;
                        case INTERNAL_UPDATE_ITEM:
                        case EXTERNAL_UPDATE_ITEM:
                            // Reuses the lineItemLabel variable declared in the create-item case;
                            // switch cases share one scope, so it is assigned here rather than
                            // redeclared.
                            lineItemLabel = workflowRepository.getWorkflowById(complaint.getWorkflowId()).getLineItemLabel();
                            if (StringUtil.isEmpty(lineItemLabel)) {
                                lineItemLabel = "Line Item";
                            }
                            composeNotification(notification,
                                    _context.getString(R.string.updateLineItemAlertMessage).replace("{0}",
                                            lineItemLabel).replace("{1}", complaint.getWorkflowName()));
                            break;
                        case INTERNAL_ATTACHMENT:
                        case EXTERNAL_ATTACHMENT:
                            composeNotification(notification,
                                    _context.getString(R.string.addAttachmentAlertMessage).replace("{0}",
                                            complaint.getWorkflowName()));
                            break;
                }
                break;
            case MESSAGE:
                final String messageTitle = _context.getString(R.string.newMessageTitle);
                // The message body is shown as is under a fixed title.
                CharSequence message = notification.getMsg();
                showNewMessageNotification(R.drawable.logo_actionbar, message, messageTitle, notification);
                break;
            case SYS_CONFIG_ERROR:
                final String systemConfigTitle = _context.getString(R.string.systemConfigTitle);
                CharSequence systemConfigMessage = notification.getMsg();
                showSystemConfigErrorNotification(R.drawable.logo_actionbar, systemConfigMessage,
                        systemConfigTitle, notification);
                break;
            case REMINDER:
                String reminderString = notification.getRemainderMsg();
                // The "remin" marker gives the reminder the expanded text style and builder
                // defaults, and it uses the reminder icon instead of the action bar logo.
                showNewCallMessageNotification(R.drawable.reminder, reminderString,
                        "Reminder", notification,"remin");
                sendToPebble("Reminder".toString(), reminderString.toString());
                break;
            case ATTENDANCE_UPDATE:
                // The affected user's name becomes the title, though
                // showAttendanceUpdateNotification may replace it.
                String userName = userRepository.getNameById(notification.getUserId()).getUserName();
                showAttendanceUpdateNotification(R.drawable.reminder, notification.getMsg(),
                        userName, notification.getUserId());
                break;
            case DIRTY_NOTIF:
                // The fixed title marks data waiting to sync; tapping starts the sync service
                // rather than an activity.
                showDirtySyncNotification(R.drawable.reminder, notification.getMsg(),
                        "Alert:Data waiting to sync..", notification);
                break;
        }
    }

    /**
     * Posts the location-tracking notification, which opens the main screen on tab 1 with the
     * "Allow" extra set to true.
     */
    public static void showNotificationForLocationTracking(int resourceId,
                                                           CharSequence message, CharSequence title) {
        // Update the tab number when launching the activity from the notification bar.
        NavigationDrawer.setTabNumber(0);
        final Intent launchIntent = new Intent(_context, MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra("Allow", true);
        NavigationDrawer.setTabNumber(1);
        launchIntent.putExtra("TAB_POS", 1);
        // Extras are ignored when PendingIntents are matched, so this one uses its notification
        // id as request code to stay apart from the PendingIntents that use request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(_context, 10000088,
                launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);

        // Shown with when set to 0, big text for the full message and the default notification
        // sound; defaults 5 is DEFAULT_SOUND (1) plus DEFAULT_LIGHTS (4), so no default vibration.
        // The sub text reads "Allow".
        notificationBuilder.setSmallIcon(resourceId)
                .setTicker(title)
                .setWhen(0L).setAutoCancel(true)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.drawable.logo))
                .setContentText(message)
                .setDefaults(5)
                .setSubText("Allow")
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();

        // A constant id keeps a single location tracking notification.
        assert mNotificationManager != null;
        mNotificationManager.notify(10000088, notificationBuilder.build());
    }


    /**
     * Posts the punch-out reminder, reached from sendNotification's PUNCH_OUT_REMINDER case;
     * tapping opens the main screen on tab 1.
     */
    public static void showReminderForPunchOut(int resourceId,
                                               CharSequence message, CharSequence title) {
        // Update the tab number when launching the activity from the notification bar.
        NavigationDrawer.setTabNumber(0);
        final Intent launchIntent = new Intent(_context, MainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NavigationDrawer.setTabNumber(1);
        launchIntent.putExtra("TAB_POS", 1);
        // Its notification id is the request code, so a message notification's PendingIntent
        // (request code 0) neither cancels nor rewrites this one.
        PendingIntent contentIntent = PendingIntent.getActivity(_context, 10000089,
                launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);

        // Same builder settings as the location-tracking notification except for the "Allow" sub
        // text.
        notificationBuilder.setSmallIcon(resourceId)
                .setTicker(title)
                .setWhen(0L).setAutoCancel(true)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentIntent(contentIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), R.drawable.logo))
                .setContentText(message)
                .setDefaults(5)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();

        // A constant id keeps a single punch-out reminder.
        assert mNotificationManager != null;
        mNotificationManager.notify(10000089, notificationBuilder.build());
    }

    /**
     * Posts a call notification that opens the stored call. The notification's notificationId
     * serves as both the PendingIntent request code and the notify id, so a later post with the
     * same id replaces the earlier one. Returns without posting when the call isn't stored
     * locally.
     */
    private static void showNewCallMessageNotification(int iconResId, CharSequence message, CharSequence title, Notification notification, String rem) {

        int id = notification.getId();
        Complaint complaint = complaintRepository.getByExternalId(notification.getExternalId());
        if (complaint == null) {
            return;
        }

        ComplaintWorkflow workflow = workflowRepository.getWorkflowById(complaint.getWorkflowId());
        // The workflow may be missing; its entity names then go as a null extra, and the details
        // screen is chosen below.
        final String entityName = workflow != null ? workflow.getEntityNames() : null;

        final Class classToOpen;
        // Holds ids of deleted or closed calls; the call's own id, not its external id, is looked
        // for in it.
        final List<Integer> complaintIds = complaintRepository.getDeletedOrClosedCalls();
        // When this call is among the deleted or closed calls, the call list opens instead of the
        // details.
        if (complaintIds.size() > 0 && complaintIds.contains(complaint.getId())) {
            classToOpen = MainActivity.class;
        } else {

            // Otherwise expense workflows open the expense detail screen and all other workflows
            // open the details screen.
            if (workflow != null && workflow.getAccountType().equalsIgnoreCase("EXPENSE")) {
                classToOpen = ExpenseDetailActivity.class;
            } else {
                classToOpen = ShowDetailsActivity.class;
            }
        }

        Intent intent = new Intent(_context, classToOpen);
        // The extra named complaintId carries the notification's id, while the call itself is
        // identified by the external id extra.
        intent.putExtra("com.fieldez.android.complaintId", id);
        intent.putExtra("com.fieldez.android.complaintExternalId", notification.getExternalId());
        intent.putExtra("com.fieldez.android.notification.workflowName", entityName);
        intent.setAction("dummy");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With flags 0, a PendingIntent already held for the same request code and an equal intent
        // (extras aside) is handed back unchanged, so it keeps the extras it was first made with.
        PendingIntent launchIntent = PendingIntent.getActivity(_context, notification.getNotificationId(), intent, 0);

        Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.logo);
        // Only reminders ("remin") get the expanded text style and defaults 5 (sound plus lights);
        // other callers pass "" and get a single-line notification with no builder defaults.
        if (rem.equals("remin")) {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);
            // Priority 1 is PRIORITY_HIGH, and when is the posting time, unlike the fixed 0 of the
            // location and punch-out notifications.
            notificationBuilder.setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setSmallIcon(iconResId)
                    .setLargeIcon(largeIcon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(5)
                    .setPriority(1)
                    .setContentIntent(launchIntent)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .build();
            assert mNotificationManager != null;
            mNotificationManager.notify(notification.getNotificationId(), notificationBuilder.build());

        } else {
            // Plain branch: one line of text, no defaults, and the same priority, intent and id as
            // the reminder branch.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(iconResId)
                    .setLargeIcon(largeIcon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setPriority(1)
                    .setContentIntent(launchIntent)
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .build();

            assert mNotificationManager != null;
            mNotificationManager.notify(notification.getNotificationId(), notificationBuilder.build());

        }

    }

    /**
     * Posts a configuration-error notification that is ongoing, so swiping can't dismiss it, while
     * auto-cancel removes it on tap. Its PendingIntent uses request code 0 with FLAG_ONE_SHOT, so
     * it can be sent only once.
     */
    private static void showSystemConfigErrorNotification(int iconResId, CharSequence message, CharSequence title, Notification notification) {
        Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.logo);
        Intent intent = new Intent(notification.getClassToOpen());
        intent.setAction("dummy");
        PendingIntent launchIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);

        // The second setPriority call wins, leaving 2, which is PRIORITY_MAX.
        notificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(iconResId)
                .setDefaults(5)
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setOngoing(true)
                .setPriority(1)
                .setPriority(2)
                .setContentIntent(launchIntent)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();

        assert mNotificationManager != null;
        mNotificationManager.notify(notification.getNotificationId(), notificationBuilder.build());
    }


    /**
     * Broadcasts title and body as a one-element JSON array in the notificationData extra; e.g.
     * title "Reminder" and body "Call C12" give [{"title":"Reminder","body":"Call C12"}], though
     * key order may vary since HashMap order isn't fixed. Any receiver registered for the action
     * gets it.
     */
    public static void sendToPebble(String title, String body) {

        Intent i = new Intent("com.getpebble.action.SEND_NOTIFICATION");

        final Map interactiveData = new HashMap();
        interactiveData.put("title", title);
        interactiveData.put("body", body);
        JSONObject jsonData = new JSONObject(interactiveData);
        String notificationData = new JSONArray().put(jsonData).toString();

        i.putExtra("messageType", "PEBBLE_ALERT");
        i.putExtra("sender", "AcmeMobile");
        i.putExtra("notificationData", notificationData);

        Log.d("Test", "Sending to Pebble: " + notificationData);

        _context.sendBroadcast(i);
    }


    /**
     * Builds the call-event text from the customer name, then "-" and the external id. A null name
     * becomes empty and a null external id drops the dash: "Store 7" with "C12" gives "Store
     * 7-C12", "Store 7" with null gives "Store 7", and null with "C12" gives "-C12". The filled
     * template becomes the title, and both go to the plain call notification and the broadcast.
     */
    private static void composeNotification(Notification notification, CharSequence messageTitle) {
        String customer = (notification.getCustomerName() != null ? notification.getCustomerName() : "");
        String extenalId = (notification.getExternalId() != null ? "-" + notification.getExternalId() : "");
        String message = "" + customer + extenalId;
        showNewCallMessageNotification(R.drawable.logo_actionbar, message, messageTitle, notification, "");
        sendToPebble(messageTitle != null ? messageTitle
                .toString() : "", message != null ? message : "");
    }

    /**
     * Posts a message notification that opens the main screen on tab 3 with the MESSAGE type
     * extra, clearing the existing task. Request code 0 with FLAG_UPDATE_CURRENT makes each new
     * one overwrite the extras of any earlier request-code-0 PendingIntent with an equal intent,
     * while the notify id comes from the notification.
     */
    private static void showNewMessageNotification(int iconResId, CharSequence message, CharSequence title, Notification notification) {
        Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.logo);
        Intent intent = new Intent(_context, MainActivity.class);
        intent.putExtra("TAB_POS", 3);
        intent.putExtra("com.fieldez.mobile.notification", NotificationType.MESSAGE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent launchIntent = PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);

        notificationBuilder.setContentText(message)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(1)
                .setContentIntent(launchIntent)
                .setDefaults(5)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();


        assert mNotificationManager != null;
        mNotificationManager.notify(notification.getNotificationId(), notificationBuilder.build());
    }

    /**
     * Removes every notification this app has posted, the fixed-id ones included; does nothing if
     * the manager lookup gave null.
     */
    public static void cancelAllNotifications() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Picks screen and title by role. A logged-in user of role type 1 notified about someone else
     * gets the attendance list on tab 3, titled with that user's name. Anyone else, including role
     * 1 users notified about themselves, gets the main screen on tab 1, titled "Attendance
     * Updated". Relies on sendNotification having checked that a user is logged in.
     */
    private static void showAttendanceUpdateNotification(int iconResId, CharSequence message,
                                                         CharSequence title, int userIdToNotify) {
        Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.logo);
        Intent intent;
        if (userService.getLoggedInUser().getRoleType() == 1 && userService.getLoggedInUser().getId() != userIdToNotify) {
            intent = new Intent(_context, AttendanceListActivity.class);
            intent.putExtra("com.fieldez.mobile.notification", NotificationType.ATTENDANCE_UPDATE);
            intent.putExtra("TAB_POS", 3);
        } else {
            intent = new Intent(_context, MainActivity.class);
            intent.putExtra("com.fieldez.mobile.notification", NotificationType.ATTENDANCE_UPDATE);
            intent.putExtra("TAB_POS", 1);
            title = "Attendance Updated";
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Its notification id is the request code, so a message notification's PendingIntent
        // (request code 0) doesn't rewrite this one's tab.
        PendingIntent launchIntent = PendingIntent.getActivity(_context, 30, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setContentText(message)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(1)
                .setContentIntent(launchIntent)
                .setDefaults(5)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .build();

        assert mNotificationManager != null;
        // With fixed id 30, each attendance update replaces the one already shown.
        mNotificationManager.notify(30, notificationBuilder.build());
    }

    /**
     * Tapping starts WakeupDirtySyncService through PendingIntent.getService. The request code is
     * the notification's id with FLAG_UPDATE_CURRENT, while the notify id is its notificationId.
     */
    private static void showDirtySyncNotification(int iconResId, CharSequence message, CharSequence title, Notification notification) {
        Bitmap largeIcon = BitmapFactory.decodeResource(_context.getResources(), R.drawable.logo);
        Intent intent = new Intent(_context, WakeupDirtySyncService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent launchIntent = PendingIntent.getService(_context, notification.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(_context, NOTIFICATION_CHANNEL_ID);

        notificationBuilder.setContentText(message)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(5)
                .setPriority(1)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentIntent(launchIntent)
                .build();


        assert mNotificationManager != null;
        mNotificationManager.notify(notification.getNotificationId(), notificationBuilder.build());

    }

    /**
     * Registers the shared channel with high importance, red lights and vibration. Re-creating a
     * channel with an existing id only updates its name and description, so later edits to
     * importance, lights or vibration don't reach devices where the channel already exists.
     * NotificationChannel needs API 26 or later.
     */
    public static void createNotificationChannel() {

        CharSequence name = "ACME_NOTIFICATION_CHANNEL_NAME";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        // The pattern alternates wait and vibrate times in milliseconds, starting with a 100 ms
        // wait; the nine entries span 2800 ms.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        assert mNotificationManager != null;
        mNotificationManager.createNotificationChannel(mChannel);

    }

}
