/*
 * A plain Parcelable holder for one disk's values. The constructor that takes a Parcel and
 * writeToParcel form a pair: id, character, serial and capacity travel as strings in that order,
 * followed by the partition list as a typed list. equals and hashCode look only at serial and
 * character, so id, capacity and partitions play no part in set or map lookups.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * One disk of a device (device_info "disks"): an id (the disk list sets one when absent), its
 * drive letter (character), serial ("USBDISK" for a USB drive), capacity and partitions. A disk is
 * the same disk when serial and character match.
 */
public class DeviceDisk implements Parcelable {
    private String id;
    private String character;
    private String serial;
    private String capacity;
    private List<ParttionInfo> parttions;

    public DeviceDisk() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If either method is
     * reordered, the other must change too, or the values land in the wrong fields, for example
     * the serial read back into character.
     */
    protected DeviceDisk(Parcel in) {
        id = in.readString();
        character = in.readString();
        serial = in.readString();
        capacity = in.readString();
        // Each partition is rebuilt through ParttionInfo.CREATOR, mirroring writeTypedList below.
        parttions = in.createTypedArrayList(ParttionInfo.CREATOR);
    }

    public static final Creator<DeviceDisk> CREATOR = new Creator<DeviceDisk>() {
        @Override
        public DeviceDisk createFromParcel(Parcel in) {
            return new DeviceDisk(in);
        }

        @Override
        public DeviceDisk[] newArray(int size) {
            return new DeviceDisk[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public List<ParttionInfo> getParttions() {
        return parttions;
    }

    public void setParttions(List<ParttionInfo> parttions) {
        this.parttions = parttions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceDisk)) return false;
        DeviceDisk that = (DeviceDisk) o;
        // Two disks with the same serial and drive letter are equal even when their id or capacity
        // differ. Objects.equals treats two null serials or two null characters as a match.
        return Objects.equals(serial, that.serial) && Objects.equals(character, that.character);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal disks share a hash. Changing serial
        // or character while the disk sits in a HashSet or is a HashMap key leaves the entry under
        // its old hash.
        return Objects.hash(serial, character);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(character);
        dest.writeString(serial);
        dest.writeString(capacity);
        // Each partition is written through its own writeToParcel.
        dest.writeTypedList(parttions);
    }
}
