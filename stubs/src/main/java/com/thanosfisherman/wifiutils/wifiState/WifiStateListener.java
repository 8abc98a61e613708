// Stands in for WifiUtils' WifiStateListener: whether Wi-Fi could be turned on.
package com.thanosfisherman.wifiutils.wifiState;

public interface WifiStateListener {
    void isSuccess(boolean isSuccess);
}
