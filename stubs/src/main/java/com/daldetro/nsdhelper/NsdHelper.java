// Stands in for nsdhelper's NsdHelper: DNS-SD discovery through android.net.nsd.NsdManager.
// Found services are resolved one at a time; every event reaches the listener on the main thread.
package com.daldetro.nsdhelper;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public class NsdHelper {
    private static final String ERROR_SOURCE_DISCOVERY = "NsdHelper.DiscoveryListener";
    private static final String ERROR_SOURCE_RESOLVE = "NsdHelper.ResolveListener";

    private final Context mContext;
    private final NsdListener mListener;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ArrayDeque<NsdServiceInfo> mResolveQueue = new ArrayDeque<>();
    private NsdManager mNsdManager;
    private NsdManager.DiscoveryListener mDiscoveryListener;
    private boolean mResolving;

    public NsdHelper(Context context, NsdListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
    }

    public synchronized void startDiscovery(String serviceType) {
        if (mDiscoveryListener != null) return; // already running
        try {
            if (mNsdManager == null) {
                mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
            }
            mDiscoveryListener = new Discovery();
            mNsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        } catch (RuntimeException e) {
            mDiscoveryListener = null;
            error("Start discovery failed: " + e, -1, ERROR_SOURCE_DISCOVERY);
        }
    }

    public synchronized void stopDiscovery() {
        if (mDiscoveryListener == null || mNsdManager == null) return;
        try {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        } catch (RuntimeException e) {
            error("Stop discovery failed: " + e, -1, ERROR_SOURCE_DISCOVERY);
        }
        mDiscoveryListener = null;
        synchronized (mResolveQueue) {
            mResolveQueue.clear();
        }
    }

    private void resolveNext() {
        NsdServiceInfo next;
        synchronized (mResolveQueue) {
            if (mResolving || mResolveQueue.isEmpty()) return;
            next = mResolveQueue.poll();
            mResolving = true;
        }
        try {
            mNsdManager.resolveService(next, new Resolve());
        } catch (RuntimeException e) {
            synchronized (mResolveQueue) {
                mResolving = false;
            }
            error("Resolve failed: " + e, -1, ERROR_SOURCE_RESOLVE);
            resolveNext();
        }
    }

    private void error(String message, int code, String source) {
        mMain.post(() -> mListener.onNsdError(message, code, source));
    }

    private class Discovery implements NsdManager.DiscoveryListener {
        @Override
        public void onDiscoveryStarted(String serviceType) {
            mMain.post(() -> mListener.onDiscoveryStarted(serviceType));
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            NsdService found = new NsdService(serviceInfo);
            mMain.post(() -> mListener.onNsdServiceFound(found));
            synchronized (mResolveQueue) {
                mResolveQueue.add(serviceInfo);
            }
            resolveNext();
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            NsdService lost = new NsdService(serviceInfo);
            mMain.post(() -> mListener.onNsdServiceLost(lost));
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            mMain.post(() -> {
                mListener.onDiscoveryStopped(serviceType);
                mListener.onNsdDiscoveryFinished();
            });
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            synchronized (NsdHelper.this) {
                mDiscoveryListener = null;
            }
            error("Starting discovery of " + serviceType + " failed", errorCode, ERROR_SOURCE_DISCOVERY);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            error("Stopping discovery of " + serviceType + " failed", errorCode, ERROR_SOURCE_DISCOVERY);
        }
    }

    private class Resolve implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            synchronized (mResolveQueue) {
                mResolving = false;
            }
            error("Resolving " + serviceInfo.getServiceName() + " failed", errorCode, ERROR_SOURCE_RESOLVE);
            resolveNext();
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            synchronized (mResolveQueue) {
                mResolving = false;
            }
            // NsdService may look up the host name, so it is built here, off the main thread
            NsdService resolved = new NsdService(serviceInfo);
            mMain.post(() -> mListener.onNsdServiceResolved(resolved));
            resolveNext();
        }
    }
}
