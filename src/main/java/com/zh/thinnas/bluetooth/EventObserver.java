package com.zh.thinnas.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Events of the Bluetooth manager and its connections, all delivered on the main thread.
 * Implement only the ones needed.
 */
public interface EventObserver {

    /** The adapter state changed (BluetoothAdapter.STATE_ON, STATE_OFF, ...). */
    default void onBluetoothAdapterStateChanged(int state) {
    }

    /** Bytes received from a connected device. */
    default void onRead(BluetoothDevice device, byte[] value) {
    }

    /** Result of a write to a device. */
    default void onWrite(BluetoothDevice device, String tag, byte[] value, boolean result) {
    }

    /** A connection changed state; see the Connection.STATE_ constants. */
    default void onConnectionStateChanged(BluetoothDevice device, int state) {
    }
}
