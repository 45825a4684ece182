/*
 * Periodic background job that keeps location tracking running for a logged-in user.
 * schedulePeriodic reads the user's location sync interval and registers a repeating job under
 * TAG. Each run of onRunJob looks up the logged-in user again. If there is one, it asks CommonUtil
 * to start the location service when needed; otherwise the run is skipped. Every run returns
 * SUCCESS, including the skipped case.
 */
package com.ralmevex.android.Jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.ralmevex.android.domain.model.User;
import com.ralmevex.android.domain.service.AttendanceService;
import com.ralmevex.android.domain.service.DataSyncService;
import com.ralmevex.android.domain.service.UserService;
import com.ralmevex.android.domain.service.impl.AttendanceServiceImpl;
import com.ralmevex.android.domain.service.impl.DataSyncServiceImpl;
import com.ralmevex.android.domain.service.impl.UserServiceImpl;
import com.ralmevex.android.util.CommonUtil;
import com.ralmevex.android.util.Log;

import java.util.concurrent.TimeUnit;

public class LocationSyncJob extends Job {

    public static final String TAG = "LocationSyncJob";
    private static  UserService userService = UserServiceImpl.getInstance();
    private static  AttendanceService attendanceService;
    private static  DataSyncService syncService;


    @Override
    protected Result onRunJob(Params params) {
        Log.d(TAG, "Data Tracker : Location sync job called");

        User loggedInUser = userService.getLoggedInUser();
        attendanceService = AttendanceServiceImpl.getInstance();

        if (loggedInUser != null ) {

            Log.d(TAG, "User is logged in so continuing Location sync job sync ....");
            syncService = DataSyncServiceImpl.getInstance();
            CommonUtil.startLocationServiceIfNeeded();
        }
        else{
            Log.d(TAG, "User is not logged in so discarding sync ....");
        }
        return Result.SUCCESS;
    }

    public static void schedulePeriodic() {

        User loggedInUser = userService.getLoggedInUser();

        // Sync interval in minutes, never below 15
        int locationSyncTime = 15;
        if(loggedInUser != null && loggedInUser.getLocationSyncTime() != null ) {
            // parseInt throws NumberFormatException on a non-numeric setting, and that exception
            // leaves schedulePeriodic. For example, "30" gives 30 minutes, while "10" leaves the
            // interval at 15.
            Integer syncTime = Integer.parseInt(loggedInUser.getLocationSyncTime());
            if(syncTime > 15){
                locationSyncTime = syncTime;
            }
        }
        Log.d(TAG, "JobScheduler-schedulePeriodic' : Location sync job called");
        // A 30-minute interval becomes a period of 1,800,000 ms with a flex window of 300,000 ms
        // (5 minutes). setUpdateCurrent(true) makes a repeated call replace the pending job with
        // this tag instead of adding a second one.
        new JobRequest.Builder(TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(locationSyncTime),TimeUnit.MINUTES.toMillis(5))
                .setUpdateCurrent(true)
                .build().schedule();
    }





}
