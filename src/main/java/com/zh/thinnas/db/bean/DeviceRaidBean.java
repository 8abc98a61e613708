/*
 * Describes one RAID array entry with its action, name, type, member device list, nested usage
 * stats, space and operation type, and moves between Android components as a Parcelable. The
 * Parcel constructor and writeToParcel handle the same eight fields in the same order. The two
 * nested objects, DeviceRaidStatBean and RaidSpace, are written with writeParcelable and read back
 * with their own class loaders, so each must stay Parcelable itself.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zh.thinnas.model.RaidSpace;

import java.util.List;

public class DeviceRaidBean implements Parcelable {

    public static final Creator<DeviceRaidBean> CREATOR = new Creator<DeviceRaidBean>() {
        @Override
        public DeviceRaidBean createFromParcel(Parcel in) {
            return new DeviceRaidBean(in);
        }

        @Override
        public DeviceRaidBean[] newArray(int size) {
            return new DeviceRaidBean[size];
        }
    };

    private String act;
    private String name;
    private DeviceRaidStatBean stat;
    private String type;
    private List<String> devs;
    private String raid_name;
    private RaidSpace raid_space;
    private String oprationType;

    /**
     * Reads must follow the order in writeToParcel exactly; the class loaders let readParcelable
     * find the CREATOR of each nested type.
     */
    protected DeviceRaidBean(Parcel in) {
        act = in.readString();
        name = in.readString();
        stat = in.readParcelable(DeviceRaidStatBean.class.getClassLoader());
        type = in.readString();
        // Rebuilds devs as a new ArrayList of strings, matching writeStringList on the writing
        // side; a list written as null comes back as null.
        devs = in.createStringArrayList();
        raid_name = in.readString();
        raid_space = in.readParcelable(RaidSpace.class.getClassLoader());
        oprationType = in.readString();
    }


    /**
     * Leaves every field null for callers that fill the bean through setters.
     */
    public DeviceRaidBean() {

    }
    public String getOprationType() {
        return oprationType;
    }

    public void setOprationType(String oprationType) {
        this.oprationType = oprationType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeviceRaidStatBean getStat() {
        return stat;
    }

    public void setStat(DeviceRaidStatBean stat) {
        this.stat = stat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getDevs() {
        return devs;
    }

    public void setDevs(List<String> devs) {
        this.devs = devs;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getRaid_name() {
        return raid_name;
    }

    public void setRaid_name(String raid_name) {
        this.raid_name = raid_name;
    }

    public RaidSpace getRaid_space() {
        return raid_space;
    }

    public void setRaid_space(RaidSpace raid_space) {
        this.raid_space = raid_space;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(act);
        dest.writeString(name);
        // Passes the incoming flags on to the nested stat bean; a null stat is written as null and
        // readParcelable restores it as null.
        dest.writeParcelable(stat, flags);
        dest.writeString(type);
        dest.writeStringList(devs);
        dest.writeString(raid_name);
        dest.writeParcelable(raid_space, flags);
        dest.writeString(oprationType);
    }
}
