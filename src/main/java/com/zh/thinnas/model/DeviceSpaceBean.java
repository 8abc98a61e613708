/*
 * Holds one storage space on a device as the app sees it: identifiers, capacity and per-category
 * usage figures, timestamps, string-valued sync options, NAS addresses, token data and a few
 * client flags. Instances are built empty and filled through setters or by Gson, with one field
 * bound to a different JSON key, or rebuilt from a Parcel when passed between Android components.
 * writeToParcel and the Parcel constructor move every field in one fixed order, so the two must
 * change together. Equality uses the device id and space id pair when both beans have it and the
 * numeric id otherwise. getCurrent_url returns the stored URL after URLUtils rewrites it.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zh.thinnas.utils.URLUtils;

import java.util.Objects;

public class DeviceSpaceBean implements Parcelable {
    /**
     * device_id and space_id together form the identity that equals and hashCode use when both are
     * set.
     */
    private String device_id;
    private String space_id;
    private String uuid;
    private String uid;
    private String name;
    /**
     * raid_space_id is a long on the wire, so its read and write calls must stay readLong and
     * writeLong in both parcel methods.
     */
    private long raid_space_id;
    /**
     * Sizes are floats, which hold whole numbers exactly only up to 16,777,216; larger values are
     * rounded before they reach the parcel or toString.
     */
    private float used_space;
    private float total_space;
    private float available_space;
    private float files_occupied;
    private float pictures_occupied;
    private float audio_occupied;
    private float video_occupied;
    private String created_at;
    private String updated_at;
    private String deleted_at;
    private String user_name;
    private String role;
    private String owner;
    /**
     * The six sync options are kept as raw strings; nothing here parses them, so whatever value a
     * caller supplies is passed on unchanged.
     */
    private String isAutoSyncAlbum;
    private String isWifiSyncAlbum;
    private String isAutoSyncVideo;
    private String isWifiSyncVideo;
    private String isAutoSyncCategory;
    private String isWifiSyncCategory;
    /**
     * These three start as empty strings instead of null, so a bean built by either public
     * constructor returns "" from their getters until something else is stored.
     */
    private String nas_url = "";
    private String nas_public_url = "";
    private String is_cloud_space = "";
    private String raidName;
    private String spaceUUID;
    private String space_path;
    private String is_share;

    private int spaceBindType;

    /**
     * Defaults to -1 when nothing assigns this field, unlike the other int fields, which start at
     * 0.
     */
    private int is_open_Internet = -1;//是否开外网

    public float getAvailable_space() {
        return available_space;
    }

    public void setAvailable_space(float available_space) {
        this.available_space = available_space;
    }

    /**
     * Carried through the parcel and toString but ignored by equals and hashCode, like every field
     * other than device_id, space_id and id.
     */
    private boolean isChangeSpace;

    public boolean getIsChangeSpace() {
        return isChangeSpace;
    }

    public void setIsChangeSpace(boolean changeSpace) {
        isChangeSpace = changeSpace;
    }



    public String getSpace_path() {
        return space_path;
    }

    public void setSpace_path(String space_path) {
        this.space_path = space_path;
    }


    public String getIs_cloud_space() {
        return is_cloud_space;
    }

    public void setIs_cloud_space(String is_cloud_space) {
        this.is_cloud_space = is_cloud_space;
    }


    /**
     * is_space and is_charge start as the string "0" and space_token as empty, so a fresh bean has
     * non-null values for all three.
     */
    private String is_space = "0";
    private String is_charge = "0";
    private String space_token = "";
    /**
     * Gson reads and writes this field under the JSON key expire, not under its own name.
     */
    @SerializedName("expire")
    private long space_token_expire = 0L;
    private int space_token_login_status = 0;
    /**
     * Primitive long, so it is 0 unless assigned; equals and hashCode fall back to it when the
     * device and space ids are missing.
     */
    private long id;


    public DeviceSpaceBean() {
    }

    /**
     * getId boxes the long, so it never returns null; setId unboxes its argument, so passing null
     * throws NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Same value as getConnectWifiFlag; both read connectWifiFlag.
     */
    public boolean isConnectWifiFlag() {
        return connectWifiFlag;
    }

    public String getOprationType() {
        return oprationType;
    }

    public void setOprationType(String oprationType) {
        this.oprationType = oprationType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    private String current_url = "";

    /**
     * Returns the stored URL passed through URLUtils.spaceChangeUrl, not the raw field. toString
     * and the parcel use the raw value, so a parcel round trip keeps the unconverted string.
     */
    public String getCurrent_url() {
        return URLUtils.INSTANCE.spaceChangeUrl(current_url);
    }

    public void setCurrent_url(String current_url) {
        this.current_url = current_url;
    }

    public boolean getConnectWifiFlag () {
        return connectWifiFlag;
    }
    public void setConnectWifiFlag (boolean connectWifiFlag) {
        this.connectWifiFlag = connectWifiFlag;
    }

    private boolean connectWifiFlag;
    private String oprationType;

    /**
     * Rebuilds a bean by reading values in exactly the order writeToParcel wrote them. Reading out
     * of step shifts every later field, so a field added to one method must be added at the same
     * place in the other.
     */
    protected DeviceSpaceBean(Parcel in) {
        device_id = in.readString();
        space_id = in.readString();
        uuid = in.readString();
        uid = in.readString();
        name = in.readString();
        raid_space_id = in.readLong();
        used_space = in.readFloat();
        total_space = in.readFloat();
        available_space = in.readFloat();
        files_occupied = in.readFloat();
        pictures_occupied = in.readFloat();
        audio_occupied = in.readFloat();
        video_occupied = in.readFloat();
        created_at = in.readString();
        updated_at = in.readString();
        deleted_at = in.readString();
        user_name = in.readString();
        role = in.readString();
        owner = in.readString();
        isAutoSyncAlbum = in.readString();
        isWifiSyncAlbum = in.readString();
        isAutoSyncVideo = in.readString();
        isWifiSyncVideo = in.readString();
        isAutoSyncCategory = in.readString();
        isWifiSyncCategory = in.readString();
        nas_url = in.readString();
        nas_public_url = in.readString();
        is_cloud_space = in.readString();
        raidName = in.readString();
        spaceUUID = in.readString();
        space_path = in.readString();
        is_share = in.readString();
        spaceBindType = in.readInt();
        is_open_Internet = in.readInt();
        // Booleans travel as one byte; any nonzero byte reads as true, matching the 1 or 0 that
        // writeToParcel writes.
        isChangeSpace = in.readByte() != 0;
        id = in.readLong();
        is_space = in.readString();
        is_charge = in.readString();
        space_token = in.readString();
        space_token_expire = in.readLong();
        space_token_login_status = in.readInt();
        connectWifiFlag = in.readByte() != 0;
        current_url = in.readString();
        oprationType = in.readString();
    }



    /**
     * Sets only the name; every other field keeps its declared default, for example is_space "0"
     * and is_open_Internet -1.
     */
    public DeviceSpaceBean(String name) {
        this.name = name;
    }

    /**
     * Required by Parcelable so the platform can rebuild beans from a Parcel; createFromParcel
     * delegates to the protected constructor, and newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<DeviceSpaceBean> CREATOR = new Creator<DeviceSpaceBean>() {
        @Override
        public DeviceSpaceBean createFromParcel(Parcel in) {
            return new DeviceSpaceBean(in);
        }

        @Override
        public DeviceSpaceBean[] newArray(int size) {
            return new DeviceSpaceBean[size];
        }
    };

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSpace_id() {
        return space_id;
    }

    public void setSpace_id(String space_id) {
        this.space_id = space_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRaid_space_id() {
        return raid_space_id;
    }

    public void setRaid_space_id(long raid_space_id) {
        this.raid_space_id = raid_space_id;
    }

    public float getUsed_space() {
        return used_space;
    }

    public void setUsed_space(float used_space) {
        this.used_space = used_space;
    }

    public float getTotal_space() {
        return total_space;
    }

    public void setTotal_space(float total_space) {
        this.total_space = total_space;
    }

    public float getFiles_occupied() {
        return files_occupied;
    }

    public void setFiles_occupied(float files_occupied) {
        this.files_occupied = files_occupied;
    }

    public float getPictures_occupied() {
        return pictures_occupied;
    }

    public void setPictures_occupied(float pictures_occupied) {
        this.pictures_occupied = pictures_occupied;
    }

    public String getRaidName() {
        return raidName;
    }

    public void setRaidName(String raidName) {
        this.raidName = raidName;
    }

    public String getSpaceUUID() {
        return spaceUUID;
    }

    public void setSpaceUUID(String spaceUUID) {
        this.spaceUUID = spaceUUID;
    }

    public float getAudio_occupied() {
        return audio_occupied;
    }

    public void setAudio_occupied(float audio_occupied) {
        this.audio_occupied = audio_occupied;
    }

    public float getVideo_occupied() {
        return video_occupied;
    }

    public void setVideo_occupied(float video_occupied) {
        this.video_occupied = video_occupied;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public String getIs_space() {
        return is_space;
    }

    public void setIs_space(String is_space) {
        this.is_space = is_space;
    }

    public String getIs_charge() {
        return is_charge;
    }

    public void setIs_charge(String is_charge) {
        this.is_charge = is_charge;
    }

    public String getSpace_token() {
        return space_token;
    }

    public void setSpace_token(String space_token) {
        this.space_token = space_token;
    }

    public long getSpace_token_expire() {
        return space_token_expire;
    }

    public void setSpace_token_expire(long space_token_expire) {
        this.space_token_expire = space_token_expire;
    }

    public int getSpace_token_login_status() {
        return space_token_login_status;
    }

    public void setSpace_token_login_status(int space_token_login_status) {
        this.space_token_login_status = space_token_login_status;
    }

    public String getNas_url() {
        return nas_url;
    }

    public void setNas_url(String nas_url) {
        this.nas_url = nas_url;
    }

    public String getNas_public_url() {
        return nas_public_url;
    }

    public void setNas_public_url(String nas_public_url) {
        this.nas_public_url = nas_public_url;
    }

    public String getIsAutoSyncAlbum() {
        return isAutoSyncAlbum;
    }

    public void setIsAutoSyncAlbum(String isAutoSyncAlbum) {
        this.isAutoSyncAlbum = isAutoSyncAlbum;
    }

    public String getIsWifiSyncAlbum() {
        return isWifiSyncAlbum;
    }

    public void setIsWifiSyncAlbum(String isWifiSyncAlbum) {
        this.isWifiSyncAlbum = isWifiSyncAlbum;
    }

    public String getIsAutoSyncVideo() {
        return isAutoSyncVideo;
    }

    public void setIsAutoSyncVideo(String isAutoSyncVideo) {
        this.isAutoSyncVideo = isAutoSyncVideo;
    }

    public String getIsWifiSyncVideo() {
        return isWifiSyncVideo;
    }

    public void setIsWifiSyncVideo(String isWifiSyncVideo) {
        this.isWifiSyncVideo = isWifiSyncVideo;
    }

    public String getIsAutoSyncCategory() {
        return isAutoSyncCategory;
    }

    public void setIsAutoSyncCategory(String isAutoSyncCategory) {
        this.isAutoSyncCategory = isAutoSyncCategory;
    }

    public String getIsWifiSyncCategory() {
        return isWifiSyncCategory;
    }

    public void setIsWifiSyncCategory(String isWifiSyncCategory) {
        this.isWifiSyncCategory = isWifiSyncCategory;
    }

    public String getIs_share() {
        return is_share;
    }

    public void setIs_share(String is_share) {
        this.is_share = is_share;
    }

    @Override
    public String toString() {
        // Lists every field, in the same order as the parcel, with string values in single quotes;
        // current_url appears raw, not as getCurrent_url returns it.
        return "DeviceSpaceBean{" +
                "device_id='" + device_id + '\'' +
                ", space_id='" + space_id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", raid_space_id=" + raid_space_id +
                ", used_space=" + used_space +
                ", total_space=" + total_space +
                ", available_space=" + available_space +
                ", files_occupied=" + files_occupied +
                ", pictures_occupied=" + pictures_occupied +
                ", audio_occupied=" + audio_occupied +
                ", video_occupied=" + video_occupied +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", deleted_at='" + deleted_at + '\'' +
                ", user_name='" + user_name + '\'' +
                ", role='" + role + '\'' +
                ", owner='" + owner + '\'' +
                ", isAutoSyncAlbum='" + isAutoSyncAlbum + '\'' +
                ", isWifiSyncAlbum='" + isWifiSyncAlbum + '\'' +
                ", isAutoSyncVideo='" + isAutoSyncVideo + '\'' +
                ", isWifiSyncVideo='" + isWifiSyncVideo + '\'' +
                ", isAutoSyncCategory='" + isAutoSyncCategory + '\'' +
                ", isWifiSyncCategory='" + isWifiSyncCategory + '\'' +
                ", nas_url='" + nas_url + '\'' +
                ", nas_public_url='" + nas_public_url + '\'' +
                ", is_cloud_space='" + is_cloud_space + '\'' +
                ", raidName='" + raidName + '\'' +
                ", spaceUUID='" + spaceUUID + '\'' +
                ", space_path='" + space_path + '\'' +
                ", is_share='" + is_share + '\'' +
                ", spaceBindType=" + spaceBindType +
                ", is_open_Internet=" + is_open_Internet +
                ", isChangeSpace=" + isChangeSpace +
                ", id=" + id +
                ", is_space='" + is_space + '\'' +
                ", is_charge='" + is_charge + '\'' +
                ", space_token='" + space_token + '\'' +
                ", space_token_expire=" + space_token_expire +
                ", space_token_login_status=" + space_token_login_status +
                ", connectWifiFlag=" + connectWifiFlag +
                ", current_url='" + current_url + '\'' +
                ", oprationType='" + oprationType + '\'' +
                '}';
    }

    public int getSpaceBindType() {
        return spaceBindType;
    }

    public void setSpaceBindType(int spaceBindType) {
        this.spaceBindType = spaceBindType;
    }

    public int getIs_open_Internet() {
        return is_open_Internet;
    }

    public void setIs_open_Internet(int is_open_Internet) {
        this.is_open_Internet = is_open_Internet;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one for one;
     * flags is unused. Null strings are written as null and read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_id);
        dest.writeString(space_id);
        dest.writeString(uuid);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeLong(raid_space_id);
        dest.writeFloat(used_space);
        dest.writeFloat(total_space);
        dest.writeFloat(available_space);
        dest.writeFloat(files_occupied);
        dest.writeFloat(pictures_occupied);
        dest.writeFloat(audio_occupied);
        dest.writeFloat(video_occupied);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(deleted_at);
        dest.writeString(user_name);
        dest.writeString(role);
        dest.writeString(owner);
        dest.writeString(isAutoSyncAlbum);
        dest.writeString(isWifiSyncAlbum);
        dest.writeString(isAutoSyncVideo);
        dest.writeString(isWifiSyncVideo);
        dest.writeString(isAutoSyncCategory);
        dest.writeString(isWifiSyncCategory);
        dest.writeString(nas_url);
        dest.writeString(nas_public_url);
        dest.writeString(is_cloud_space);
        dest.writeString(raidName);
        dest.writeString(spaceUUID);
        dest.writeString(space_path);
        dest.writeString(is_share);
        dest.writeInt(spaceBindType);
        dest.writeInt(is_open_Internet);
        dest.writeByte((byte) (isChangeSpace ? 1 : 0));
        dest.writeLong(id);
        dest.writeString(is_space);
        dest.writeString(is_charge);
        dest.writeString(space_token);
        dest.writeLong(space_token_expire);
        dest.writeInt(space_token_login_status);
        dest.writeByte((byte) (connectWifiFlag ? 1 : 0));
        dest.writeString(current_url);
        dest.writeString(oprationType);
    }

    /**
     * Beans are the same space when both carry non-null device_id and space_id and those pairs
     * match, whatever their id; if either bean lacks either value, only id is compared. Example:
     * (d1, s1, id 5) equals (d1, s1, id 7), while (d1, null, id 5) equals (d2, s2, id 5), because
     * the second case uses id alone.
     */
    @Override
    public boolean equals(Object o) {
        //两个对象的设备id和空间id相同即为同一个空间，否则比较id
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // DeviceSpaceBean.
        if (o == null || getClass() != o.getClass()) return false;
        DeviceSpaceBean spaceBean = (DeviceSpaceBean) o;
        if (device_id != null && space_id != null
                && spaceBean != null && spaceBean.device_id != null && spaceBean.space_id != null) {
            return Objects.equals(device_id, spaceBean.device_id) && Objects.equals(space_id, spaceBean.space_id);
        }
        // Both ids are boxed to Long, and Long.equals compares values, so 5 equals 5 here.
        return Objects.equals(id, spaceBean.id);
    }

    /**
     * Hashes the device and space id pair when this bean has both, else the id alone, following
     * the two branches of equals.
     */
    @Override
    public int hashCode() {
        if (device_id != null && space_id != null) {
            // Equal pairs give equal hashes, for example two beans with device d1 and space s1
            // hash alike regardless of id.
            return Objects.hash(device_id, space_id);
        }
        return Objects.hash(id);
    }
}
