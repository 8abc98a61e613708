/*
 * Parcelable description of a device: id, IP list, RAID list, MAC, bound flag, wifi flag and
 * current URL. Only device_id, ips, mac, is_bound and connectWifiFlag cross a Parcel, in the order
 * writeToParcel writes them. An unparceled copy therefore has raids null and current_url back at
 * its empty-string default.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zh.thinnas.model.Raid;

import java.util.List;

public class DeviceBeanQrcodeInfo implements Parcelable {

    private String device_id;
    private List<String> ips;
    private List<Raid> raids;
    private String mac;
    private boolean is_bound;

    private boolean connectWifiFlag;
    /**
     * Defaults to an empty string; the field initializer also runs for the Parcel constructor,
     * which does not read this field.
     */
    private String current_url = "";


    public DeviceBeanQrcodeInfo() {
        super();
    }

    /**
     * Reads only five fields, in writeToParcel order. raids and current_url are left at their
     * initial values because they are never written.
     */
    protected DeviceBeanQrcodeInfo(Parcel in) {
        device_id = in.readString();
        // createStringArrayList returns null when writeStringList was given a null list, so ips
        // may come back null.
        ips = in.createStringArrayList();
        mac = in.readString();
        is_bound = in.readByte() != 0;
        connectWifiFlag = in.readByte() != 0;
    }

    public static final Creator<DeviceBeanQrcodeInfo> CREATOR = new Creator<DeviceBeanQrcodeInfo>() {
        @Override
        public DeviceBeanQrcodeInfo createFromParcel(Parcel in) {
            return new DeviceBeanQrcodeInfo(in);
        }

        @Override
        public DeviceBeanQrcodeInfo[] newArray(int size) {
            return new DeviceBeanQrcodeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_id);
        dest.writeStringList(ips);
        dest.writeString(mac);
        // The booleans travel as bytes, 1 for true and 0 for false; the constructor treats any
        // nonzero byte as true.
        dest.writeByte((byte) (is_bound ? 1 : 0));
        dest.writeByte((byte) (connectWifiFlag ? 1 : 0));
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }

    /**
     * Returns the same field as isIs_bound; both accessors exist side by side.
     */
    public boolean getIs_bound() {
        return is_bound;
    }

    public List<Raid> getRaids() {
        return raids;
    }

    public void setRaids(List<Raid> raids) {
        this.raids = raids;
    }

    public void setIs_bound(boolean is_bound) {
        this.is_bound = is_bound;
    }

    public boolean getConnectWifiFlag() {
        return connectWifiFlag;
    }

    public void setConnectWifiFlag(boolean connectWifiFlag) {
        this.connectWifiFlag = connectWifiFlag;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isIs_bound() {
        return is_bound;
    }

    /**
     * Returns the same field as getConnectWifiFlag.
     */
    public boolean isConnectWifiFlag() {
        return connectWifiFlag;
    }

    public String getCurrent_url() {
        return current_url;
    }

    public void setCurrent_url(String current_url) {
        this.current_url = current_url;
    }

    /**
     * Prints raids but not current_url.
     */
    @Override
    public String toString() {
        return "DeviceBeanQrcodeInfo{" +
                "device_id='" + device_id + '\'' +
                ", ips=" + ips +
                ", raids=" + raids +
                ", mac='" + mac + '\'' +
                ", is_bound=" + is_bound +
                ", connectWifiFlag=" + connectWifiFlag +
                '}';
    }
}
