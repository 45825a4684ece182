// Stand-in for Fabric (the crash-reporting service's host library), which can't be had here: it
// keeps the kits it is started with and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Starts Fabric once; later calls return the first instance.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    Collections.unmodifiableList(Arrays.asList(kits)));
        }
        return singleton;
    }
}
