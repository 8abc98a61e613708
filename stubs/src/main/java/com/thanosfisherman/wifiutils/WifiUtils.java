// Stands in for WifiUtils: turns Wi-Fi on and off, scans and connects through WifiManager.
// Connecting uses a WifiNetworkSpecifier request on Android 10+ and addNetwork/enableNetwork
// before; results are delivered on the main thread, with a timeout.
package com.thanosfisherman.wifiutils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.thanosfisherman.wifiutils.wifiConnect.ConnectionErrorCode;
import com.thanosfisherman.wifiutils.wifiConnect.ConnectionSuccessListener;
import com.thanosfisherman.wifiutils.wifiScan.ScanResultsListener;
import com.thanosfisherman.wifiutils.wifiState.WifiStateListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("MissingPermission")
public final class WifiUtils {
    private static final long ENABLE_TIMEOUT_MS = 10_000L;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    // receivers registered by this object; removing one first makes each result arrive once
    private final Set<BroadcastReceiver> receivers = new HashSet<>();

    private ScanResultsListener scanResultsListener;
    private String ssid;
    private String password;
    private long timeoutMillis = 30_000L;
    private ConnectionSuccessListener connectionListener;

    private WifiUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public void enableWifi(WifiStateListener listener) {
        if (wifiManager == null) {
            report(listener, false);
            return;
        }
        if (wifiManager.isWifiEnabled()) {
            report(listener, true);
            return;
        }
        wifiManager.setWifiEnabled(true);
        if (wifiManager.isWifiEnabled()) {
            report(listener, true);
            return;
        }
        // wait for the state broadcast, or give up after a while
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (wifiManager.isWifiEnabled()) finishEnable(this, listener, true);
            }
        };
        register(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        main.postDelayed(() -> finishEnable(receiver, listener, wifiManager.isWifiEnabled()), ENABLE_TIMEOUT_MS);
    }

    private void finishEnable(BroadcastReceiver receiver, WifiStateListener listener, boolean success) {
        if (!unregister(receiver)) return; // already reported
        if (listener != null) listener.isSuccess(success);
    }

    private void report(WifiStateListener listener, boolean success) {
        if (listener != null) main.post(() -> listener.isSuccess(success));
    }

    public void disableWifi() {
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public boolean isWifiConnected() {
        if (connectivityManager == null) return false;
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        if (caps != null) return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        @SuppressWarnings("deprecation")
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //noinspection deprecation
        return info != null && info.isConnected();
    }

    public WifiUtils scanWifi(ScanResultsListener listener) {
        scanResultsListener = listener;
        return this;
    }

    public WifiUtils connectWith(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public WifiUtils setTimeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public WifiUtils onConnectionResult(ConnectionSuccessListener listener) {
        connectionListener = listener;
        return this;
    }

    public void start() {
        if (scanResultsListener != null) startScan(scanResultsListener);
        if (ssid != null) startConnect();
    }

    private void startScan(ScanResultsListener listener) {
        if (wifiManager == null) {
            main.post(() -> listener.onScanResults(new ArrayList<>()));
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (unregister(this)) listener.onScanResults(results());
            }
        };
        register(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        @SuppressWarnings("deprecation")
        boolean started = wifiManager.startScan();
        if (!started) {
            // throttled or off: the last results are all there is
            main.post(() -> {
                if (unregister(receiver)) listener.onScanResults(results());
            });
        } else {
            main.postDelayed(() -> {
                if (unregister(receiver)) listener.onScanResults(results());
            }, timeoutMillis);
        }
    }

    private List<ScanResult> results() {
        List<ScanResult> list = wifiManager.getScanResults();
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Unlike the WifiUtils library, which scans first, fails when the SSID is not found and takes
     * the security type from the scan result, this stub joins by SSID without scanning: as an open
     * network when the password is empty, otherwise with the password as a pre-shared key.
     */
    private void startConnect() {
        ConnectionSuccessListener listener = connectionListener;
        if (wifiManager == null) {
            fail(listener, ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            if (!wifiManager.isWifiEnabled()) {
                fail(listener, ConnectionErrorCode.COULD_NOT_ENABLE_WIFI);
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectWithSpecifier(listener);
        } else {
            connectWithConfiguration(listener);
        }
    }

    private void connectWithSpecifier(ConnectionSuccessListener listener) {
        WifiNetworkSpecifier.Builder spec = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (password != null && !password.isEmpty()) spec.setWpa2Passphrase(password);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(spec.build())
                .build();
        final boolean[] reported = {false};
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connectivityManager.bindProcessToNetwork(network);
                main.post(() -> {
                    if (reported[0]) return;
                    reported[0] = true;
                    if (listener != null) listener.success();
                });
            }

            @Override
            public void onUnavailable() {
                main.post(() -> {
                    if (reported[0]) return;
                    reported[0] = true;
                    if (listener != null) listener.failed(ConnectionErrorCode.TIMEOUT_OCCURRED);
                });
            }
        };
        try {
            connectivityManager.requestNetwork(request, callback, (int) Math.min(Integer.MAX_VALUE, Math.max(1, timeoutMillis)));
        } catch (RuntimeException e) {
            fail(listener, ConnectionErrorCode.COULD_NOT_CONNECT);
        }
    }

    @SuppressWarnings("deprecation")
    private void connectWithConfiguration(ConnectionSuccessListener listener) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int id = wifiManager.addNetwork(config);
        if (id == -1 || !wifiManager.enableNetwork(id, true)) {
            fail(listener, ConnectionErrorCode.COULD_NOT_CONNECT);
            return;
        }
        wifiManager.reconnect();
        if (isConnectedTo(ssid)) {
            main.post(() -> {
                if (listener != null) listener.success();
            });
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (isConnectedTo(ssid) && unregister(this) && listener != null) listener.success();
            }
        };
        register(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        main.postDelayed(() -> {
            if (unregister(receiver) && listener != null) listener.failed(ConnectionErrorCode.TIMEOUT_OCCURRED);
        }, timeoutMillis);
    }

    @SuppressWarnings("deprecation")
    private boolean isConnectedTo(String name) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) return false;
        String current = info.getSSID().replace("\"", "");
        return current.equals(name) && isWifiConnected();
    }

    private void fail(ConnectionSuccessListener listener, ConnectionErrorCode code) {
        main.post(() -> {
            if (listener != null) listener.failed(code);
        });
    }

    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private boolean unregister(BroadcastReceiver receiver) {
        if (!receivers.remove(receiver)) return false;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
            // already gone
        }
        return true;
    }
}
