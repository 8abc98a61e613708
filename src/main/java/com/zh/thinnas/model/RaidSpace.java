/*
 * A Parcelable holder for a RAID space's numeric id and name. It is parceled as a long followed by
 * a string, and both parceling methods must keep that order.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The space record a RAID carries (device_info "raid[].raid_space"): its id and name.
 */
public class RaidSpace implements Parcelable {
    /**
     * A primitive long, so a RaidSpace built with the empty constructor has id 0, not null.
     */
    private long id;
    private String space_name;

    public RaidSpace() {
    }

    /**
     * Reads the long before the string, the same order writeToParcel uses. Swapping the order in
     * only one of the two methods would misread the parcel.
     */
    protected RaidSpace(Parcel in) {
        id = in.readLong();
        space_name = in.readString();
    }

    public static final Creator<RaidSpace> CREATOR = new Creator<RaidSpace>() {
        @Override
        public RaidSpace createFromParcel(Parcel in) {
            return new RaidSpace(in);
        }

        @Override
        public RaidSpace[] newArray(int size) {
            return new RaidSpace[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSpace_name() {
        return space_name;
    }

    public void setSpace_name(String space_name) {
        this.space_name = space_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(space_name);
    }
}
