// Stand-in for the phone's external storage on the Robolectric host (robolectric.properties registers it): the host's
// Environment reports the storage removed, where a phone has it mounted; this reports it mounted. Its directory is the
// host's (a temporary folder of the run).
package com.ralmevex.host;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class ShadowMountedStorage extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
