package com.zh.thinnas.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Progress of a classic Bluetooth device scan, delivered on the main thread.
 */
public interface DiscoveryListener {

    /** Location permission is missing. */
    int ERROR_LACK_LOCATION_PERMISSION = 0;
    /** Location service is off. */
    int ERROR_LOCATION_SERVICE_CLOSED = 1;
    /** The adapter refused to start the scan. */
    int ERROR_SCAN_FAILED = 2;

    void onDiscoveryStart();

    void onDiscoveryStop();

    void onDeviceFound(BluetoothDevice device, int rssi);

    void onDiscoveryError(int errorCode, String errorMsg);
}
