/*
 * Queries the ActivityManager for running services, tasks and processes to tell whether this app
 * or a given service is active, and stops this app's services. Each check scans the whole list the
 * system returns and stops at its first match. The shared ActivityManager comes from the
 * application context when the class loads, while stopServices and isMyServiceRunning fetch a
 * fresh one each call.
 */
package com.ralmevex.android.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;

import com.ralmevex.mobile.ApplicationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceTools {
    /**
     * Set at class load, so ApplicationContext must hold a context before any method here is first
     * used.
     */
    final static ActivityManager activityManager =
            (ActivityManager) ApplicationContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);

    private static String TAG = ServiceTools.class.getSimpleName();
    private static List<String> runningactivities = new ArrayList<String>();


    /**
     * True when any running service's package name equals serviceName, so the argument is matched
     * as a package, not a class; Integer.MAX_VALUE asks for the full list.
     */
    public static boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;

        List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        Iterator<RunningServiceInfo> l = services.iterator();
        Log.d("Service-running", "-----" + serviceName);
        while (l.hasNext()) {
            RunningServiceInfo runningServiceInfo = l.next();
            if (runningServiceInfo.service.getPackageName().equals(serviceName)) {
                serviceRunning = true;
                break;
            }
        }

        return serviceRunning;
    }

    /**
     * True when any task's top activity belongs to this app's package, with the names compared
     * ignoring case.
     */
    public static boolean isActivityRunning() {
        boolean b = false;
        List<RunningTaskInfo> l = activityManager.getRunningTasks(Integer.MAX_VALUE);
        Iterator<RunningTaskInfo> i = l.iterator();
        while (i.hasNext()) {
            RunningTaskInfo runningTaskInfo = i.next();
            if (runningTaskInfo.topActivity.getPackageName().equalsIgnoreCase(ApplicationContext.getContext().getPackageName())) {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * True only when a process named exactly like this app's package has IMPORTANCE_FOREGROUND; a
     * null process list gives false.
     */
    public static boolean isAppOnForeground() {
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        final String packageName = ApplicationContext.getContext().getPackageName();
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the running services of this app.
     */
    public static void stopServices() {
        // Stops each running service whose package matches this app's, addressing it by component
        // so the intent names the exact service class; services of other packages are only logged.
        List<RunningServiceInfo> rs = ((ActivityManager) ApplicationContext.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

        //Iterate over the running services
        for (RunningServiceInfo serviceInfo : rs) {

            Log.d(TAG, "Running Services Are : " + serviceInfo.service.getClassName());

            if (serviceInfo.service.getPackageName()
                    .equals(ApplicationContext.getContext().getPackageName())) {
                Log.d(TAG, "Stopping Services : " + serviceInfo.service.getClassName());
                //Stop Service
                ApplicationContext.getContext().stopService(new Intent().setComponent(serviceInfo.service));
            }

        }
    }

    /**
     * @param serviceClass the service to look for
     * @return running status of the service (running or not)
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares full class names and returns true at the first match, whether that service runs
        // in the foreground or not; no match gives false.
        List<RunningServiceInfo> rs = ((ActivityManager) ApplicationContext.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);

        for (RunningServiceInfo serviceInfo : rs) {
            Log.d(TAG, "Services Are : " + serviceInfo.service.getClassName() + serviceClass.getName());
            if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                return serviceInfo.foreground ? true : (serviceClass.getName().equals(serviceInfo.service.getClassName()));
            }
        }
        return false;
    }
}
