/*
 * Holds a mount point with its total size, used amount and a separate use string, and parcels them
 * so they can travel inside DeviceRaidBean. Fields are parcelled in the order mount, size, used,
 * use, which differs from their declaration order, and the Parcel constructor and writeToParcel
 * must both keep that order.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceRaidStatBean implements Parcelable {
    public DeviceRaidStatBean() {
    }

    /**
     * The argument order matches the parcel order, not the order of the field declarations.
     */
    public DeviceRaidStatBean(String mount, long size, long used, String use) {
        this.mount = mount;
        this.size = size;
        this.used = used;
        this.use = use;
    }


    private long size;
    private long used;
    private String use;
    private String mount;
    public static final Creator<DeviceRaidStatBean> CREATOR = new Creator<DeviceRaidStatBean>() {
        @Override
        public DeviceRaidStatBean createFromParcel(Parcel in) {
            return new DeviceRaidStatBean(in);
        }

        @Override
        public DeviceRaidStatBean[] newArray(int size) {
            return new DeviceRaidStatBean[size];
        }
    };
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getUsed() {
        return used;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    /**
     * Reads two strings and two longs in the order writeToParcel writes them; swapping size and
     * used here would silently exchange their values.
     */
    protected DeviceRaidStatBean(Parcel in) {
        mount = in.readString();
        size = in.readLong();
        used = in.readLong();
        use = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mount);
        dest.writeLong(size);
        dest.writeLong(used);
        dest.writeString(use);
    }
}
