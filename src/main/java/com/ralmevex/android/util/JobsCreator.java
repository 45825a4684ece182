/*
 * Maps job tags to job instances for the job library: the tag "LocationSyncJob" yields a new
 * LocationSyncJob, and any other tag yields null.
 */
package com.ralmevex.android.util;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.ralmevex.android.Jobs.LocationSyncJob;

public class JobsCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        Job job = null;
        switch (tag) {
            case "LocationSyncJob":
                job = new LocationSyncJob();
                break;
        }
        return job;
    }
}
