/*
 * Describes one partition record with id, dev, fstype, mounted, size, serial, use and used values,
 * and passes it between Android components as a Parcelable. The Parcel constructor reads fields in
 * the same order writeToParcel writes them, and equality and hashing depend on id alone.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ParttionInfo implements Parcelable {
    private String id;
    private String dev;
    private String fstype;
    private String mounted;
    /**
     * size and used are longs, parcelled with writeLong and readLong; use is a separate string
     * field.
     */
    private long size;
    private String serial;
    private String use;
    private long used;


    public ParttionInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes: four strings, a long, two strings, a long;
     * changing one side without the other misassigns fields.
     */
    protected ParttionInfo(Parcel in) {
        id = in.readString();
        dev = in.readString();
        fstype = in.readString();
        mounted = in.readString();
        size = in.readLong();
        serial = in.readString();
        use = in.readString();
        used = in.readLong();
    }

    public static final Creator<ParttionInfo> CREATOR = new Creator<ParttionInfo>() {
        @Override
        public ParttionInfo createFromParcel(Parcel in) {
            return new ParttionInfo(in);
        }

        @Override
        public ParttionInfo[] newArray(int size) {
            return new ParttionInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public String getFstype() {
        return fstype;
    }

    public void setFstype(String fstype) {
        this.fstype = fstype;
    }

    public String getMounted() {
        return mounted;
    }

    public void setMounted(String mounted) {
        this.mounted = mounted;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(dev);
        dest.writeString(fstype);
        dest.writeString(mounted);
        dest.writeLong(size);
        dest.writeString(serial);
        dest.writeString(use);
        dest.writeLong(used);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only id is compared, so two records with the same id but different sizes are equal, and
        // two records with null ids are equal too.
        ParttionInfo that = (ParttionInfo) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes id alone, matching equals, so sets and maps keyed by these records keep one per
        // id.
        return Objects.hash(id);
    }
}
