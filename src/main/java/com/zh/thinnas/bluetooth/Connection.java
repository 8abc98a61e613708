/*
 * Drives one device link through a state machine. connect either waits in PAIRING until BTManager
 * forwards bond broadcasts to onBondStateChanged, or goes straight to openSocket. A single-thread
 * executor opens the socket, and on success a daemon read thread passes each chunk to
 * BTManager.notifyRead. Every change goes through setState, which reports each new value to
 * observers. The object lock guards transitions made from caller, connect-worker and read threads.
 * release ends the connection for good: it shuts down both executors and drops the manager's map
 * entry.
 */
package com.zh.thinnas.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One RFCOMM (serial port profile) link to a classic Bluetooth device. connect pairs the device
 * first when it is not bonded, then opens the socket; received bytes go to the observers as
 * onRead, in the chunks the socket delivers them. Writes run one after another on a worker
 * thread.
 */
@SuppressLint("MissingPermission")
public class Connection {

    /**
     * Reported through onConnectionStateChanged. RELEASED is final; PAIRED lasts only until
     * openSocket switches to CONNECTING.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_PAIRING = 2;
    public static final int STATE_PAIRED = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_RELEASED = 5;

    /** Serial Port Profile service id. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** Result of connect. */
    public interface ConnectCallback {
        void onSuccess();

        void onFail(String errMsg, Throwable e);
    }

    private final BTManager manager;
    private final BluetoothDevice device;
    private final EventObserver observer;
    /**
     * One thread, so socket opens never overlap. release interrupts it with shutdownNow.
     */
    private final ExecutorService connectExecutor = Executors.newSingleThreadExecutor();
    /**
     * One thread, so writes reach the socket in the order write was called.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * volatile so getState and isConnected see the latest value without taking the lock.
     */
    private volatile int state = STATE_DISCONNECTED;
    private volatile BluetoothSocket socket;
    private volatile OutputStream outputStream;
    /**
     * uuid and connectCallback keep connect's arguments until pairing finishes and openSocket
     * reads them.
     */
    private UUID uuid = SPP_UUID;
    private ConnectCallback connectCallback;
    private Thread readThread;

    Connection(BTManager manager, BluetoothDevice device, EventObserver observer) {
        this.manager = manager;
        this.device = device;
        this.observer = observer;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    EventObserver getObserver() {
        return observer;
    }

    public int getState() {
        return state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED && socket != null;
    }

    public boolean isReleased() {
        return state == STATE_RELEASED;
    }

    private void setState(int newState) {
        // Repeating the current state is not reported, so observers never get the same value twice
        // in a row.
        if (state == newState) {
            return;
        }
        state = newState;
        manager.log("connection " + device.getAddress() + " state " + newState);
        manager.notifyConnectionState(this, newState);
    }

    /**
     * Connects to the device. uuid null means the serial port profile; callback may be null.
     */
    public synchronized void connect(UUID uuid, ConnectCallback callback) {
        if (state == STATE_RELEASED) {
            fail(callback, "connection released", null);
            return;
        }
        // While a connect is in progress or done, a second call is dropped and its callback is
        // never called.
        if (state == STATE_CONNECTED || state == STATE_CONNECTING || state == STATE_PAIRING) {
            return;
        }
        this.uuid = uuid == null ? SPP_UUID : uuid;
        this.connectCallback = callback;
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            setState(STATE_PAIRING);
            // If bonding is already under way, only the broadcast is awaited. Otherwise createBond
            // is asked, and a false return goes back to DISCONNECTED with onFail.
            if (device.getBondState() != BluetoothDevice.BOND_BONDING && !device.createBond()) {
                setState(STATE_DISCONNECTED);
                fail(callback, "pairing could not start", null);
            }
            return;
        }
        openSocket();
    }

    /** Called by the manager on ACTION_BOND_STATE_CHANGED for this device. */
    synchronized void onBondStateChanged(int bondState) {
        // Bond broadcasts are ignored unless this connection is waiting on pairing.
        if (state != STATE_PAIRING) {
            return;
        }
        if (bondState == BluetoothDevice.BOND_BONDED) {
            setState(STATE_PAIRED);
            openSocket();
        } else if (bondState == BluetoothDevice.BOND_NONE) {
            setState(STATE_DISCONNECTED);
            fail(connectCallback, "pairing failed", null);
        }
    }

    private void openSocket() {
        setState(STATE_CONNECTING);
        // Copies into locals, so a later connect that changes the fields does not affect this
        // attempt.
        final UUID target = uuid;
        final ConnectCallback callback = connectCallback;
        connectExecutor.execute(() -> {
            BluetoothSocket newSocket = null;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    // A running scan is cancelled first, since discovery slows RFCOMM connects.
                    adapter.cancelDiscovery();
                }
                newSocket = device.createRfcommSocketToServiceRecord(target);
                // Blocks this worker until the link is up or an IOException is thrown.
                newSocket.connect();
                synchronized (Connection.this) {
                    // If disconnect or release ran while connect was blocking, the state is no
                    // longer CONNECTING and the new socket is closed unused.
                    if (state != STATE_CONNECTING) {
                        closeQuietly(newSocket);
                        return;
                    }
                    // socket and outputStream are set before STATE_CONNECTED is announced, so
                    // isConnected is already true when observers hear it.
                    socket = newSocket;
                    outputStream = newSocket.getOutputStream();
                    startReading(newSocket.getInputStream());
                    setState(STATE_CONNECTED);
                }
                if (callback != null) {
                    manager.runOnMain(callback::onSuccess);
                }
            } catch (Exception e) {
                closeQuietly(newSocket);
                manager.log("connect failed: " + e);
                synchronized (Connection.this) {
                    // A release during the attempt keeps RELEASED instead of falling back to
                    // DISCONNECTED.
                    if (state != STATE_RELEASED) {
                        setState(STATE_DISCONNECTED);
                    }
                }
                fail(callback, "connect failed: " + e.getMessage(), e);
            }
        });
    }

    private void startReading(final InputStream in) {
        readThread = new Thread(() -> {
            // Each read is copied to an array of exactly len bytes. For example, a read of 10
            // bytes delivers a 10-byte array, so reusing the buffer cannot change data already
            // handed out.
            byte[] buffer = new byte[1024];
            try {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (len > 0) {
                        manager.notifyRead(Connection.this, Arrays.copyOf(buffer, len));
                    }
                }
            } catch (IOException e) {
                manager.log("read ended: " + e.getMessage());
            }
            // Only a link that is still CONNECTED is closed and reported here. When disconnect or
            // release closed the socket and made read throw, the state has already changed and no
            // second event is sent.
            synchronized (Connection.this) {
                if (state == STATE_CONNECTED) {
                    closeSocket();
                    setState(STATE_DISCONNECTED);
                }
            }
        }, "bt-read-" + device.getAddress());
        // A daemon thread does not keep the process alive.
        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * Sends value to the device. tag is handed back in the callback; callback may be null.
     * A write while not connected fails at once.
     */
    public void write(final String tag, final byte[] value, final WriteCallback callback) {
        // A null value is dropped without any callback.
        if (value == null) {
            return;
        }
        // A write while not connected is reported as failed at once, not queued.
        if (!isConnected()) {
            manager.notifyWrite(this, tag, value, false, callback);
            return;
        }
        writeExecutor.execute(() -> {
            boolean success;
            try {
                // outputStream is read when the task runs. A disconnect after queuing leaves it
                // null, and the write is reported as failed.
                OutputStream os = outputStream;
                if (os == null) {
                    throw new IOException("not connected");
                }
                os.write(value);
                os.flush();
                success = true;
            } catch (IOException e) {
                manager.log("write failed: " + e.getMessage());
                success = false;
            }
            manager.notifyWrite(Connection.this, tag, value, success, callback);
        });
    }

    /** Closes the link; connect may be called again later. */
    public synchronized void disconnect() {
        // A released connection stays released and sends no DISCONNECTED event.
        if (state == STATE_RELEASED) {
            return;
        }
        closeSocket();
        setState(STATE_DISCONNECTED);
    }

    /** Closes the link for good and tells the observers (STATE_RELEASED). */
    public void release() {
        release(true);
    }

    /**
     * notify false is used by BTManager when it replaces a connection; the state is set directly,
     * so observers get no RELEASED event.
     */
    synchronized void release(boolean notify) {
        if (state == STATE_RELEASED) {
            return;
        }
        closeSocket();
        if (notify) {
            setState(STATE_RELEASED);
        } else {
            state = STATE_RELEASED;
        }
        // Interrupts the connect worker and drops any pending open. Queued writes still run, find
        // outputStream null and report failure.
        connectExecutor.shutdownNow();
        writeExecutor.shutdown();
        manager.removeConnection(this);
    }

    private void closeSocket() {
        // Closing the socket makes a blocked read on the read thread throw, which ends that
        // thread.
        closeQuietly(socket);
        socket = null;
        outputStream = null;
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void fail(ConnectCallback callback, String msg, Throwable e) {
        // A null callback is skipped; otherwise onFail is run through runOnMain.
        if (callback != null) {
            manager.runOnMain(() -> callback.onFail(msg, e));
        }
    }
}
