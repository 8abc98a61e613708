// Stands in for android-weak-handler's WeakHandler: a Handler wrapper whose posted runnables and
// callback are kept alive by this object only, so the wrapped Handler never holds the owner.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeakHandler {
    private final Handler.Callback mCallback; // strong here, weak in the Handler
    private final ExecHandler mExec;
    // Holds each pending runnable strongly; the Handler's queue only sees weak wrappers.
    private final List<Pending> mRunnables = new ArrayList<>();

    public WeakHandler() {
        // With no looper on the calling thread this stub quietly falls back to the main looper,
        // while the library's no-looper constructors throw, as a plain Handler does.
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), null);
    }

    public WeakHandler(Handler.Callback callback) {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    public WeakHandler(Looper looper) {
        this(looper, null);
    }

    private WeakHandler(Looper looper, Handler.Callback callback) {
        mCallback = callback;
        mExec = new ExecHandler(looper, callback);
    }

    public final boolean post(Runnable r) {
        return mExec.post(wrap(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return mExec.postDelayed(wrap(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        synchronized (mRunnables) {
            Iterator<Pending> it = mRunnables.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                if (p.target == r) {
                    mExec.removeCallbacks(p.wrapper);
                    it.remove();
                }
            }
        }
    }

    public final void removeCallbacksAndMessages(Object token) {
        mExec.removeCallbacksAndMessages(token);
        if (token == null) {
            synchronized (mRunnables) {
                mRunnables.clear();
            }
        }
    }

    public final void removeMessages(int what) {
        mExec.removeMessages(what);
    }

    public final boolean sendMessage(Message msg) {
        return mExec.sendMessage(msg);
    }

    public final boolean sendEmptyMessage(int what) {
        return mExec.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mExec.sendEmptyMessageDelayed(what, delayMillis);
    }

    private WeakRunnable wrap(Runnable r) {
        if (r == null) throw new NullPointerException("Runnable can't be null");
        Pending p = new Pending(r);
        p.wrapper = new WeakRunnable(this, p);
        synchronized (mRunnables) {
            mRunnables.add(p);
        }
        return p.wrapper;
    }

    private void done(Pending p) {
        synchronized (mRunnables) {
            mRunnables.remove(p);
        }
    }

    private static final class Pending {
        final Runnable target;
        WeakRunnable wrapper;

        Pending(Runnable target) {
            this.target = target;
        }
    }

    private static final class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(Looper looper, Handler.Callback callback) {
            super(looper);
            mCallback = callback == null ? null : new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = mCallback == null ? null : mCallback.get();
            if (cb != null) cb.handleMessage(msg);
        }
    }

    private static final class WeakRunnable implements Runnable {
        private final WeakReference<WeakHandler> owner;
        private final WeakReference<Pending> pending;

        WeakRunnable(WeakHandler owner, Pending pending) {
            this.owner = new WeakReference<>(owner);
            this.pending = new WeakReference<>(pending);
        }

        @Override
        public void run() {
            WeakHandler h = owner.get();
            Pending p = pending.get();
            if (h == null || p == null) return;
            h.done(p);
            p.target.run();
        }
    }
}
