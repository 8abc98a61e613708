/*
 * Wraps the default BluetoothAdapter for classic Bluetooth. One registered BroadcastReceiver turns
 * system broadcasts into calls on the observer and discovery-listener lists, and a map holds at
 * most one Connection per device address. Connections report back through the package-private
 * notify methods. These send each event to the connection's own observer plus the global
 * observers, on the main thread, through runOnMain. getInstance must run before anything else
 * works, because initialize registers the receiver; destroy unregisters it, releases every
 * connection and clears the shared instance so a later getInstance starts over.
 */
package com.zh.thinnas.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zh.thinnas.MyApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Classic Bluetooth on Android's BluetoothAdapter: adapter state, device scan, bonding and the
 * RFCOMM connections (one per device). Listeners and observers are called on the main thread.
 * The shared instance sets itself up with the application context on first use; destroy drops
 * it, and the next getInstance builds a fresh one.
 */
@SuppressLint("MissingPermission")
public class BTManager {

    /** Logs the manager's work to logcat when true. */
    public static boolean isDebugMode = false;

    /**
     * volatile for double-checked locking. The instance is assigned only after initialize has run,
     * so a thread that sees it non-null never sees a half set-up manager.
     */
    private static volatile BTManager instance;

    /**
     * Bound to the main looper, so runnables posted from socket, read and write threads run on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let the receiver and notify loops iterate while another thread adds or
     * removes listeners without throwing; each loop works on a snapshot.
     */
    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<DiscoveryListener> discoveryListeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the device's address string. createConnection replaces an entry, and
     * removeConnection removes one only if it still holds the same object.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    /**
     * Set only after the receiver is registered. createConnection refuses to work while it is
     * false, and destroy checks it before unregistering.
     */
    private boolean initialized = false;
    /**
     * Kept by the STARTED and FINISHED broadcasts and cleared when the adapter turns off.
     */
    private boolean discovering = false;

    /**
     * When the context is null or the device has no adapter, the instance is still created and
     * stored, but it stays uninitialized and the adapter-dependent methods do nothing.
     */
    public static BTManager getInstance() {
        if (instance == null) {
            synchronized (BTManager.class) {
                if (instance == null) {
                    BTManager manager = new BTManager();
                    manager.initialize(MyApplication.Companion.getContext());
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Broadcasts arrive on the main thread, so listener and observer calls made here need no
     * runOnMain.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // On STATE_OFF each connection is disconnected, not released, so it can
                    // connect again later. Observers are told about every state value, not only on
                    // and off.
                    if (state == BluetoothAdapter.STATE_OFF) {
                        discovering = false;
                        for (Connection connection : connections.values()) {
                            connection.disconnect();
                        }
                    }
                    for (EventObserver observer : observers) {
                        observer.onBluetoothAdapterStateChanged(state);
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    discovering = true;
                    for (DiscoveryListener listener : discoveryListeners) {
                        listener.onDiscoveryStart();
                    }
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    discovering = false;
                    for (DiscoveryListener listener : discoveryListeners) {
                        listener.onDiscoveryStop();
                    }
                    break;
                case BluetoothDevice.ACTION_FOUND: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Short.MIN_VALUE stands in for a missing RSSI extra.
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    if (device != null) {
                        for (DiscoveryListener listener : discoveryListeners) {
                            listener.onDeviceFound(device, rssi);
                        }
                    }
                    break;
                }
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    if (device != null) {
                        // A bond change goes only to the connection for that address; bonds of
                        // devices without a connection are ignored. This is the path that moves a
                        // Connection out of STATE_PAIRING.
                        Connection connection = connections.get(device.getAddress());
                        if (connection != null) {
                            connection.onBondStateChanged(bondState);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private BTManager() {
    }

    private void initialize(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Keeps the application context, so this long-lived singleton holds no Activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the receiver is never registered and initialized stays false.
        if (adapter == null) {
            log("no Bluetooth adapter on this device");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isBluetoothOn() {
        return adapter != null && adapter.isEnabled();
    }

    /** Turns Bluetooth on; when the adapter refuses, asks the user with the system prompt. */
    public void bluetoothOpen() {
        // If the adapter is missing or already on, there is nothing to do.
        if (adapter == null || adapter.isEnabled()) {
            return;
        }
        boolean started = false;
        try {
            // enable can return false or throw SecurityException. Either way started stays false
            // and the system prompt below is used instead.
            started = adapter.enable();
        } catch (SecurityException e) {
            log("enable refused: " + e.getMessage());
        }
        if (!started && context != null) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // NEW_TASK is required because the stored context is the application context, not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Devices bonded (paired) with this phone. */
    public List<BluetoothDevice> getBondDevices() {
        if (adapter == null) {
            return Collections.emptyList();
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        // A new list is returned, so callers may change it without touching the adapter's set.
        return bonded == null ? new ArrayList<>() : new ArrayList<>(bonded);
    }

    /** Unpairs the device with this address; true when the system accepted it. */
    public boolean removeBond(String address) {
        // checkBluetoothAddress weeds out malformed strings, which getRemoteDevice would reject
        // with an IllegalArgumentException.
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            // A device that is already unbonded counts as success.
            return true;
        }
        try {
            // removeBond is looked up by name at run time. Any failure in lookup or invocation
            // returns false, and only a Boolean true result counts as accepted.
            Method method = device.getClass().getMethod("removeBond");
            Object result = method.invoke(device);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            log("removeBond failed: " + e);
            return false;
        }
    }

    public void registerObserver(EventObserver observer) {
        // Duplicates are skipped so each observer is called once per event.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public void addDiscoveryListener(DiscoveryListener listener) {
        if (listener != null && !discoveryListeners.contains(listener)) {
            discoveryListeners.add(listener);
        }
    }

    public void removeDiscoveryListener(DiscoveryListener listener) {
        discoveryListeners.remove(listener);
    }

    public boolean isDiscovering() {
        // The adapter query also catches a scan that started before the receiver saw
        // DISCOVERY_STARTED.
        return discovering || (adapter != null && adapter.isDiscovering());
    }

    /** Starts a device scan; found devices arrive through DiscoveryListener.onDeviceFound. */
    public void startDiscovery() {
        if (adapter == null || !adapter.isEnabled()) {
            notifyDiscoveryError(DiscoveryListener.ERROR_SCAN_FAILED, "Bluetooth is off");
            return;
        }
        if (adapter.isDiscovering()) {
            // A running scan is cancelled and started again, so listeners may see onDiscoveryStop
            // before a new onDiscoveryStart.
            adapter.cancelDiscovery();
        }
        // True only means the request was accepted. onDiscoveryStart comes later from the
        // broadcast.
        if (!adapter.startDiscovery()) {
            notifyDiscoveryError(DiscoveryListener.ERROR_SCAN_FAILED, "scan could not start");
        }
    }

    public void stopDiscovery() {
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    private void notifyDiscoveryError(int code, String msg) {
        // Posted to the main thread, like the other listener callbacks.
        runOnMain(() -> {
            for (DiscoveryListener listener : discoveryListeners) {
                listener.onDiscoveryError(code, msg);
            }
        });
    }

    /** The connection made for this device, or null. */
    public Connection getConnection(BluetoothDevice device) {
        return device == null ? null : connections.get(device.getAddress());
    }

    /**
     * Makes a new connection to device (not yet connected) and drops any older one. observer
     * also gets this connection's events. Null when Bluetooth is off or unavailable.
     */
    public Connection createConnection(BluetoothDevice device, EventObserver observer) {
        if (!initialized || device == null || !isBluetoothOn()) {
            return null;
        }
        // The old connection is released without notifying, so observers see no RELEASED event.
        // Its own removeConnection call is then a no-op, because its entry is already gone.
        Connection old = connections.remove(device.getAddress());
        if (old != null) {
            old.release(false);
        }
        Connection connection = new Connection(this, device, observer);
        connections.put(device.getAddress(), connection);
        return connection;
    }

    public void disconnectConnection(BluetoothDevice device) {
        Connection connection = getConnection(device);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public void releaseConnection(BluetoothDevice device) {
        Connection connection = getConnection(device);
        if (connection != null) {
            connection.release();
        }
    }

    public void releaseAllConnections() {
        // Iterates over a copy because each release removes its entry from the map.
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.release();
        }
    }

    void removeConnection(Connection connection) {
        // The two-argument remove deletes the entry only when it still maps to this connection, so
        // a released old connection cannot evict its replacement.
        connections.remove(connection.getDevice().getAddress(), connection);
    }

    /** Stops the scan, closes every connection and forgets all listeners. */
    public void destroy() {
        // Locks on the same class as getInstance, so creation and teardown of the shared instance
        // never interleave.
        synchronized (BTManager.class) {
            stopDiscovery();
            releaseAllConnections();
            if (initialized && context != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException ignored) {
                }
            }
            initialized = false;
            observers.clear();
            discoveryListeners.clear();
            // Only clears the shared instance when this object is that instance.
            if (instance == this) {
                instance = null;
            }
        }
    }

    private Set<EventObserver> observersOf(Connection connection) {
        // Insertion order puts the connection's own observer first. An observer that is also
        // registered globally is called only once.
        Set<EventObserver> targets = new LinkedHashSet<>();
        if (connection.getObserver() != null) {
            targets.add(connection.getObserver());
        }
        targets.addAll(observers);
        return targets;
    }

    /**
     * Called from connection threads while they hold the connection's lock; the observers run
     * through runOnMain.
     */
    void notifyConnectionState(Connection connection, int state) {
        runOnMain(() -> {
            for (EventObserver observer : observersOf(connection)) {
                observer.onConnectionStateChanged(connection.getDevice(), state);
            }
        });
    }

    void notifyRead(Connection connection, byte[] value) {
        runOnMain(() -> {
            for (EventObserver observer : observersOf(connection)) {
                observer.onRead(connection.getDevice(), value);
            }
        });
    }

    void notifyWrite(Connection connection, String tag, byte[] value, boolean success, WriteCallback callback) {
        runOnMain(() -> {
            // The per-write callback runs before the observers, inside the same main-thread task.
            if (callback != null) {
                callback.onWrite(connection.getDevice(), tag, value, success);
            }
            for (EventObserver observer : observersOf(connection)) {
                observer.onWrite(connection.getDevice(), tag, value, success);
            }
        });
    }

    void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once; from any other thread it is posted and
        // runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    void log(String msg) {
        // Nothing is logged unless isDebugMode is set.
        if (isDebugMode) {
            Log.d("BTManager", msg);
        }
    }
}
