// Stand-in for Crashlytics (the crash-reporting service's kit), which can't be had here: a kit that
// Fabric can be started with; it sends no reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
