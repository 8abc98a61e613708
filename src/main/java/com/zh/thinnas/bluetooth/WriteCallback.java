/*
 * Single-method listener that reports a write's device, id, bytes and whether it succeeded.
 */
package com.zh.thinnas.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface WriteCallback {
    void onWrite(BluetoothDevice device, String id, byte[] data, boolean success);
}
