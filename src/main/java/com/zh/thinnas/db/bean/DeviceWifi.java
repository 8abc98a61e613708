package com.zh.thinnas.db.bean;

import java.io.Serializable;

/**
 * A Wi-Fi network the device sees, as it reports it over Bluetooth: signal is a 0-100 decimal
 * string, rate the link rate text, connect whether the device is on it now.
 */
public class DeviceWifi implements Serializable {
    private String ssid;
    private String signal;
    private String rate;
    private boolean connect;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
