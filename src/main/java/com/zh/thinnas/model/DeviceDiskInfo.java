/*
 * Parcelable view of one device's storage and version state: the owning DeviceBean, capacity,
 * serial, disk and RAID lists, device name, local and cloud versions, and an upgrading flag. Its
 * only constructor takes a Parcel, which reads the fields back in the order writeToParcel writes
 * them. The nested DeviceBean and the two typed lists rely on their own Parcelable code. The list
 * getters never return null: they fall back to a fresh empty list.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zh.thinnas.db.bean.DeviceRaidBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiskInfo implements Parcelable {

    private DeviceBean deviceBean;
    private String capacity;
    private String serial;
    private List<DeviceDisk> disks;

    private List<DeviceRaidBean> raid;
    private String dev_name;
    private String local_version;
    private String cloud_version;
    /**
     * Starts false, and it is also restored from the last byte of the parcel.
     */
    private boolean upgrading = false;

    protected DeviceDiskInfo(Parcel in) {
        // Reads the nested DeviceBean with its own class loader; it comes back null if a null bean
        // was written.
        deviceBean = in.readParcelable(DeviceBean.class.getClassLoader());
        capacity = in.readString();
        serial = in.readString();
        // Both typed lists are rebuilt through the element types' CREATORs; a list written as null
        // comes back null, which the getters hide.
        disks = in.createTypedArrayList(DeviceDisk.CREATOR);
        raid = in.createTypedArrayList(DeviceRaidBean.CREATOR);
        dev_name = in.readString();
        local_version = in.readString();
        cloud_version = in.readString();
        // Any nonzero byte restores upgrading as true, matching the 1/0 write.
        upgrading = in.readByte() != 0;
    }

    public static final Creator<DeviceDiskInfo> CREATOR = new Creator<DeviceDiskInfo>() {
        @Override
        public DeviceDiskInfo createFromParcel(Parcel in) {
            return new DeviceDiskInfo(in);
        }

        @Override
        public DeviceDiskInfo[] newArray(int size) {
            return new DeviceDiskInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested bean is written first so that the constructor's readParcelable finds it at
        // the start.
        dest.writeParcelable(deviceBean, flags);
        dest.writeString(capacity);
        dest.writeString(serial);
        dest.writeTypedList(disks);
        dest.writeTypedList(raid);
        dest.writeString(dev_name);
        dest.writeString(local_version);
        dest.writeString(cloud_version);
        dest.writeByte((byte) (upgrading ? 1 : 0));
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public List<DeviceDisk> getDisks() {
        // When no list is stored, returns a new empty ArrayList each call. Items added to that
        // returned list are not kept; use setDisks to store a list.
        return disks == null ? new ArrayList<>() : disks;
    }

    public void setDisks(List<DeviceDisk> disks) {
        this.disks = disks;
    }

    public List<DeviceRaidBean> getRaid() {
        // Same fallback as getDisks: a fresh empty list when raid is null, with additions to it
        // lost unless setRaid stores a list.
        return raid == null ? new ArrayList<>() : raid;
    }

    public String getLocal_version() {
        return local_version;
    }

    public void setLocal_version(String local_version) {
        this.local_version = local_version;
    }

    public String getCloud_version() {
        return cloud_version;
    }

    public void setCloud_version(String cloud_version) {
        this.cloud_version = cloud_version;
    }

    public void setRaid(List<DeviceRaidBean> raid) {
        this.raid = raid;
    }

    public String getDev_name() {
        return dev_name;
    }

    public void setDev_name(String dev_name) {
        this.dev_name = dev_name;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    public void setUpgrading(boolean upgrading) {
        this.upgrading = upgrading;
    }
}
