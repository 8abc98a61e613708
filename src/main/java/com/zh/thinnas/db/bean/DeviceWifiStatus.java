package com.zh.thinnas.db.bean;

/**
 * The device's Wi-Fi state as it reports it over Bluetooth: {"wifiInfo": {"status", "ssid"}}, status
 * "connected" or "disconnected".
 */
public class DeviceWifiStatus {
    private WifiInfo wifiInfo;

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public void setWifiInfo(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    public static class WifiInfo {
        private String status;
        private String ssid;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }
}
