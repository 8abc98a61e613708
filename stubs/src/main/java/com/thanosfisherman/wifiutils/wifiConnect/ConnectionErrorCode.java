// Stands in for WifiUtils' ConnectionErrorCode: why a connection attempt failed.
package com.thanosfisherman.wifiutils.wifiConnect;

public enum ConnectionErrorCode {
    COULD_NOT_ENABLE_WIFI,
    COULD_NOT_CONNECT,
    TIMEOUT_OCCURRED,
    USER_CANCELLED,
    AUTHENTICATION_ERROR_OCCURRED
}
