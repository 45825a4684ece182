/*
 * Shows frames of an animation one at a time: each next frame is loaded through the request
 * builder f_3 and posted to a Handler at its due time. a() sets the running flag and calls e(),
 * which starts one load into a new a_2 target carrying the frame index and due time. When
 * onResourceReady hands that target its bitmap, the target posts message 1 for that time. The c_2
 * callback turns message 1 into a(target), which makes the target current, gives the listener its
 * index, posts message 2 for the previous target and loads the next frame. The flags d (running),
 * e (loading) and h (cancelled) and the current target g are shared by these steps, and c() stops
 * the cycle.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * A class for displaying frames of animated image one at a time.
 * 动画帧显示
 */
class f {
    /**
     * An interface for notifying users of this class when frames are ready.
     */
    public interface b_2 {
        void b(int index);
    }

    private final com.bumptech.glide.b.a_2 b;
    private final b_2 a;
    private final Handler c;

    private e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> f_3;

    // 运行状态
    private boolean d = false;
    // 加载状态
    private boolean e = false;
    // 取消状态
    private boolean h;
    private a_2 g;

    f(b_2 listener, com.bumptech.glide.b.a_2 gifDecoder, Handler handler,
      e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        if (handler == null) {
            // Only this default main-looper handler gets c_2 as its callback; a handler passed in
            // is used as given.
            handler = new Handler(Looper.getMainLooper(), new c_2());
        }

        this.a = listener;
        this.b = gifDecoder;
        this.c = handler;
        this.f_3 = requestBuilder;
    }

    public f(Context context, b_2 listener, com.bumptech.glide.b.a_2 gifDecoder, int width, int height) {
        this(
                listener,
                gifDecoder,
                null,
                a(context, gifDecoder, width, height, Glide.a(context).a()));
    }

    /**
     * Rejects null, then replaces f_3 with what f_3.b returns for the transformation, so later
     * frame loads use the new builder.
     */
    public void a(Transformation<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        f_3 = f_3.b(new Transformation[]{transformation});
    }

    public void a() {
        // A second call while running does nothing. h is cleared so that frames which arrive are
        // shown rather than released.
        if (d) {
            return;
        }
        // 开始
        d = true;
        // 未取消
        h = false;
        // 循环加载每一帧的数据
        e();
    }

    public void b() {
        // Only clears the running flag: a load already in flight still reaches a(target) and is
        // shown, but no further load starts.
        d = false;
    }

    public void c() {
        // 取消running状态
        b();
        // Hands the current target to Glide.a and sets h, so any frame that arrives later goes
        // straight to message 2 instead of being shown.
        if (g != null) {
            Glide.a(g);
            g = null;
        }
        h = true;
    }

    public Bitmap d() {
        // Null before the first frame is shown and after c().
        return g != null ? g.a() : null;
    }

    private void e() {
        // Allows one load at a time; e stays true until a(target) clears it.
        if (!d || e) {
            return;
        }
        e = true;
        b.a();
        // Uses uptimeMillis because a_2 posts with sendMessageAtTime, which measures against that
        // clock. For example, an uptime of 10000 plus 100 from b.b() posts the frame at 10100.
        long targetTime = SystemClock.uptimeMillis() + b.b();
        // 包含Bitmap、时间信息
        a_2 next = new a_2(c, b.d(), targetTime);
        // 每次请求使用新的随机 UUID 作为 key
        f_3.b(new d_2()).a(next);
    }

    void a(a_2 target) {
        if (h) {
            c.obtainMessage(2, target).sendToTarget();
            return;
        }
        a_2 previous = g;
        g = target;
        // The listener is told the index after g is updated, so d() already returns the new frame.
        a.b(target.b);
        if (previous != null) {
            // 清除前一帧内容
            c.obtainMessage(2, previous).sendToTarget();
        }
        // e must be cleared first, because e() returns at once while a load is marked in progress.
        e = false;
        e();
    }

    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> a(
            Context context, com.bumptech.glide.b.a_2 gifDecoder, int width, int height,
            com.bumptech.glide.load.b.a.c_2 bitmapPool) {
        h frameDecoder = new h(bitmapPool);
        g model = new g();

        com.bumptech.glide.load.b_2 sourceEncoder = com.bumptech.glide.load.resource.a_2.b();

        return Glide
                .b(context)
                .a(model, com.bumptech.glide.b.a_2.class)
                .a(gifDecoder)
                .a(Bitmap.class)
                .b(sourceEncoder)
                .b(frameDecoder)
                .b(true)
                .b(com.bumptech.glide.load.b.b_2.NONE)
                .b(width, height);
    }

    /**
     * Two keys are equal only when their UUIDs match, so each instance made with the no-argument
     * constructor differs from every other.
     */
    static class d_2 implements Key {
        private final UUID a;

        public d_2() {
            this(UUID.randomUUID());
        }

        d_2(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public void a(MessageDigest digest) throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof d_2) {
                d_2 other = (d_2) o;
                return other.a.equals(a);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return a.hashCode();
        }
    }

    /**
     * 包含了Bitmap、渲染时间信息，在调用onResourceReady触发动画渲染的
     */
    static class a_2 extends com.bumptech.glide.g.b.g {
        private final Handler a;
        private final int b;
        private final long c;
        private Bitmap d;

        /**
         * frameTime is an uptimeMillis value that is later used as the posting time.
         */
        public a_2(Handler handler, int targetIndex, long frameTime) {
            this.a = handler;
            this.b = targetIndex;
            this.c = frameTime;
        }

        public Bitmap a() {
            return d;
        }

        /**
         * Stores the bitmap and posts this target as message 1 at time c; if c has already passed,
         * the Handler delivers it as soon as it can.
         */
        public void a(Bitmap resource, com.bumptech.glide.g.a.c_2<? super Bitmap> animation) {
            this.d = resource;
            Message msg = a.obtainMessage(1, this);
            // 在目标时间发送帧消息
            a.sendMessageAtTime(msg, c);
        }

        @Override
        public void onResourceReady(Object resource, com.bumptech.glide.g.a.c_2 animation) {
            a((Bitmap) resource, animation);
        }
    }

    /**
     * Message 1 returns true. Message 2 hands its target to Glide.a but still returns false, as
     * any other code does.
     */
    private class c_2 implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // 1: 帧已就绪, 2: 清除帧
            if (msg.what == 1) {
                a_2 target = (a_2) msg.obj;
                a(target);
                return true;
            } else if (msg.what == 2) {
                a_2 target = (a_2) msg.obj;
                Glide.a(target);
            }
            return false;
        }
    }
}
