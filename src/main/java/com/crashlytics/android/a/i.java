/*
 * Gates each batch on b.a with the current System.nanoTime(). Only if that check passes does a.a
 * get the list. Afterwards b.a() is called on success, or b.b with the same timestamp on failure.
 * The result is true only when a send happened and succeeded.
 */
package com.crashlytics.android.a;

import java.io.File;
import java.util.List;

/**
 * Sends report files through the wrapped sender, gated by a retry state.
 */
class i implements io.a.a.a.a.d.f {

    private final y a;
    private final v b;

    /**
     * The factory fixes every setting of the gate; the constructor accepts any pair of objects.
     */
    public static i a(y sender) {
        final u backoff = new u(new io.a.a.a.a.c.a.c_2(1000L, 8), 0.1);
        final io.a.a.a.a.c.a.e policy = new io.a.a.a.a.c.a.e(backoff, new io.a.a.a.a.c.a.b_2(5));
        final v throttle = new v(policy);
        return new i(sender, throttle);
    }

    i(y sender, v throttle) {
        this.a = sender;
        this.b = throttle;
    }

    @Override
    public boolean a(List<File> reports) {
        boolean result = false;
        final long currentTimeInNanos = System.nanoTime();
        if (b.a(currentTimeInNanos)) {
            if (a.a(reports)) {
                b.a();
                result = true;
            } else {
                b.b(currentTimeInNanos);
            }
        }

        return result;
    }
}
