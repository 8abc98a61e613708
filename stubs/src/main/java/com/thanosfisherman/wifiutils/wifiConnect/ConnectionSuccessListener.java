// Stands in for WifiUtils' ConnectionSuccessListener: the result of a connection attempt.
package com.thanosfisherman.wifiutils.wifiConnect;

public interface ConnectionSuccessListener {
    void success();

    void failed(ConnectionErrorCode errorCode);
}
