/*
 * Parcelable record of one device and its storage space, filled from JSON by Gson: identifiers,
 * capacity figures, RAID details, URLs, online flags and a space token. A few fields also hold
 * local state: an operation type, a wifi flag and a current URL. JSON keys match field names
 * except where @SerializedName renames them. The Parcel constructor and writeToParcel must handle
 * the same fields in the same order, with the nullable Long and the Booleans carried as marker
 * bytes. Equality rests on four fields only, and several getters return derived text instead of
 * the stored value.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zh.thinnas.utils.FileSizeUtil;
import com.zh.thinnas.utils.URLUtils;

import java.util.Objects;

public class DeviceBean implements Parcelable {

    /**
     * Boxed so that a missing id stays null; the parcel code spends a presence byte on it before
     * the value.
     */
    private Long id;
    private String device_id; //设备id
    private String uid;//用户id
    private String name;
    private String devicename;
    /**
     * Gson fills createtime from the JSON key create_time, and updatetime from update_time below.
     */
    @SerializedName("create_time")
    private String createtime;
    @SerializedName("update_time")
    private String updatetime;
    /**
     * Stored as a raw float: getTotal formats it through FileSizeUtil, while getFloatTotal returns
     * it unchanged.
     */
    private float total;  //总空间
    private int space_num; //空间数
    private float available;
    private String extranet_url;
    private int allocated;
    private String raid_id;
    private String raid_space_name;
    private String raid_array_name;
    private String mount_path;
    private String devices;
    private String raid_progress;
    private String raid_status;
    /**
     * Both URLs start as empty strings. Gson builds beans through the no-arg constructor, so these
     * defaults remain when the JSON has no such keys; an explicit JSON null still sets them to
     * null.
     */
    private String nas_url = "";
    private String nas_public_url = "";
    /**
     * These Booleans are tri-state. They start false but can be set to null, and the parcel format
     * keeps null distinct from false.
     */
    private Boolean is_client = false;
    private Boolean is_server = false;
    private String ports;
    /**
     * Starts at -1, so a bean that was never filled from JSON or set keeps -1 rather than 0.
     */
    private int is_open_Internet = -1;
    /**
     * Gson fills role from the JSON key is_auto_suyc_album, not from a key named role.
     */
    @SerializedName("is_auto_suyc_album")
    private String role;
    private String space_id;
    private String share;
    private String nickname;
    private int uidnum;
    private String filecount;
    private String status;
    private String file_type;
    private int raid_level;
    private long heartbeat;
    private Boolean is_online = false;

    private String space_token;
    /**
     * Gson fills this from the JSON key expire.
     */
    @SerializedName("expire")
    private long space_token_expire;
    private int space_token_login_status = 0;

    private String oprationType;
    private boolean connectWifiFlag; //添加设备连接wifi标记
    private String current_url = "";

    public DeviceBean() {
        super();
    }

    /**
     * Every read must match the write at the same position in writeToParcel. Inserting, removing
     * or reordering a field on one side only shifts all later fields, so each one decodes from the
     * wrong bytes.
     */
    protected DeviceBean(Parcel in) {
        // A 0 presence byte means no long follows; any other value means the id was written next.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        device_id = in.readString();
        uid = in.readString();
        name = in.readString();
        devicename = in.readString();
        createtime = in.readString();
        updatetime = in.readString();
        total = in.readFloat();
        // uidnum is read between total and space_num, not in declaration order, because that is
        // where writeToParcel puts it.
        uidnum = in.readInt();
        space_num = in.readInt();
        // devicename takes a second slot in the stream, mirroring the second write in
        // writeToParcel. Both slots must stay so that available and the fields after it stay
        // aligned; the second read overwrites the first with the same value.
        devicename = in.readString();
        available = in.readFloat();
        extranet_url = in.readString();
        allocated = in.readInt();
        raid_id = in.readString();
        raid_space_name = in.readString();
        raid_array_name = in.readString();
        mount_path = in.readString();
        devices = in.readString();
        raid_progress = in.readString();
        raid_status = in.readString();
        nas_url = in.readString();
        nas_public_url = in.readString();
        byte tmpIs_client = in.readByte();
        // Decodes the marker byte: 0 gives null, 1 gives true and anything else gives false. For
        // example, is_client false is written as 2, and 2 == 1 is false, so false is restored.
        is_client = tmpIs_client == 0 ? null : tmpIs_client == 1;
        byte tmpIs_server = in.readByte();
        is_server = tmpIs_server == 0 ? null : tmpIs_server == 1;
        ports = in.readString();
        is_open_Internet = in.readInt();
        role = in.readString();
        space_id = in.readString();
        share = in.readString();
        nickname = in.readString();
        filecount = in.readString();
        status = in.readString();
        file_type = in.readString();
        raid_level = in.readInt();
        heartbeat = in.readLong();
        byte tmpIs_online = in.readByte();
        is_online = tmpIs_online == 0 ? null : tmpIs_online == 1;
        space_token = in.readString();
        space_token_expire = in.readLong();
        space_token_login_status = in.readInt();

        oprationType = in.readString();
        // Any nonzero byte restores connectWifiFlag as true, matching the 1/0 write.
        connectWifiFlag = in.readByte() != 0;
        // current_url is read last, mirroring the final write.
        current_url = in.readString();
    }

    public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
        @Override
        public DeviceBean createFromParcel(Parcel in) {
            return new DeviceBean(in);
        }

        @Override
        public DeviceBean[] newArray(int size) {
            return new DeviceBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes a presence byte, 0 for null or 1 for present, followed by the long only when an
        // id exists.
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(id);
        }
        parcel.writeString(device_id);
        parcel.writeString(uid);
        parcel.writeString(name);
        parcel.writeString(devicename);
        parcel.writeString(createtime);
        parcel.writeString(updatetime);
        parcel.writeFloat(total);
        parcel.writeInt(uidnum);
        parcel.writeInt(space_num);
        parcel.writeString(devicename);
        parcel.writeFloat(available);
        parcel.writeString(extranet_url);
        parcel.writeInt(allocated);
        parcel.writeString(raid_id);
        parcel.writeString(raid_space_name);
        parcel.writeString(raid_array_name);
        parcel.writeString(mount_path);
        parcel.writeString(devices);
        parcel.writeString(raid_progress);
        parcel.writeString(raid_status);
        parcel.writeString(nas_url);
        parcel.writeString(nas_public_url);
        // Encodes each nullable Boolean as 0 for null, 1 for true and 2 for false, the values the
        // Parcel constructor decodes.
        parcel.writeByte((byte) (is_client == null ? 0 : is_client ? 1 : 2));
        parcel.writeByte((byte) (is_server == null ? 0 : is_server ? 1 : 2));
        parcel.writeString(ports);
        parcel.writeInt(is_open_Internet);
        parcel.writeString(role);
        parcel.writeString(space_id);
        parcel.writeString(share);
        parcel.writeString(nickname);
        parcel.writeString(filecount);
        parcel.writeString(status);
        parcel.writeString(file_type);
        parcel.writeInt(raid_level);
        parcel.writeLong(heartbeat);
        parcel.writeByte((byte) (is_online == null ? 0 : is_online ? 1 : 2));
        parcel.writeString(space_token);
        parcel.writeLong(space_token_expire);
        parcel.writeInt(space_token_login_status);

        parcel.writeString(oprationType);
        // The plain boolean needs no null marker: 1 for true, 0 for false.
        parcel.writeByte((byte) (connectWifiFlag ? 1 : 0));
        parcel.writeString(current_url);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public String getMount_path() {
        return mount_path;
    }

    public void setMount_path(String mount_path) {
        this.mount_path = mount_path;
    }

    public String getDevices() {
        return devices;
    }

    public void setDevices(String devices) {
        this.devices = devices;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public boolean isConnectWifiFlag() {
        return connectWifiFlag;
    }

    public int getAllocated() {
        return allocated;
    }

    public void setAllocated(int allocated) {
        this.allocated = allocated;
    }

    /**
     * Returns the stored value passed through URLUtils.spaceChangeUrl, so it can differ from what
     * setCurrent_url stored; toString prints the raw field.
     */
    public String getCurrent_url() {
        return URLUtils.INSTANCE.spaceChangeUrl(current_url);
    }

    public void setCurrent_url(String current_url) {
        this.current_url = current_url;
    }

    /**
     * Returns the same field as isConnectWifiFlag; both accessors stay in step.
     */
    public boolean getConnectWifiFlag() {
        return connectWifiFlag;
    }

    public void setConnectWifiFlag(boolean connectWifiFlag) {
        this.connectWifiFlag = connectWifiFlag;
    }

    public Boolean getIs_client() {
        return is_client;
    }

    public void setIs_client(Boolean is_client) {
        this.is_client = is_client;
    }

    public Boolean getIs_server() {
        return is_server;
    }

    public void setIs_server(Boolean is_server) {
        this.is_server = is_server;
    }

    public String getPorts() {
        return ports;
    }

    public void setPorts(String ports) {
        this.ports = ports;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public int getUidnum() {
        return uidnum;
    }

    public void setUidnum(int uidnum) {
        this.uidnum = uidnum;
    }

    public String getSpace_id() {
        return space_id;
    }

    public void setSpace_id(String space_id) {
        this.space_id = space_id;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public float getFloatTotal() {
        return total;
    }

    /**
     * Returns formatted text from FileSizeUtil.calculationSizeFormMb, not the raw number; use
     * getFloatTotal for arithmetic.
     */
    public String getTotal() {
        return FileSizeUtil.INSTANCE.calculationSizeFormMb(this.total);
    }

    /**
     * Writes the same field as setTotal. The boxed parameter is unboxed on assignment, so passing
     * null throws NullPointerException.
     */
    public void setFloatTotal(Float total) {
        this.total = total;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFilecount() {
        return filecount;
    }

    public void setFilecount(String filecount) {
        this.filecount = filecount;
    }

    public int getSpace_num() {
        return space_num;
    }

    public void setSpace_num(int space_num) {
        this.space_num = space_num;
    }

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public float getFloatAvailable() {
        return available;
    }

    /**
     * Formatted text from the same FileSizeUtil call as getTotal; getFloatAvailable returns the
     * raw float.
     */
    public String getAvailable() {
        return FileSizeUtil.INSTANCE.calculationSizeFormMb(this.available);
    }

    public void setFloatAvailable(float available) {
        this.available = available;
    }

    public String getExtranet_url() {
        return extranet_url;
    }

    public void setExtranet_url(String extranet_url) {
        this.extranet_url = extranet_url;
    }

    public String getRaid_status() {
        return raid_status;
    }

    public void setRaid_status(String raid_status) {
        this.raid_status = raid_status;
    }

    public String getRaid_id() {
        return raid_id;
    }

    public void setRaid_id(String raid_id) {
        this.raid_id = raid_id;
    }

    public String getRaid_space_name() {
        return raid_space_name;
    }

    public void setRaid_space_name(String raid_space_name) {
        this.raid_space_name = raid_space_name;
    }

    public String getRaid_array_name() {
        return raid_array_name;
    }

    public void setRaid_array_name(String raid_array_name) {
        this.raid_array_name = raid_array_name;
    }

    public String getRaid_progress() {
        return raid_progress;
    }

    public void setRaid_progress(String raid_progress) {
        this.raid_progress = raid_progress;
    }

    public int getRaid_level() {
        return raid_level;
    }

    public void setRaid_level(int raid_level) {
        this.raid_level = raid_level;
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

    public String getOprationType() {
        return oprationType;
    }

    public void setOprationType(String oprationType) {
        this.oprationType = oprationType;
    }

    /**
     * Hashes the same four fields that equals compares, so equal beans always share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, device_id, uid, nas_url);
    }

    /**
     * Two beans are equal when id, device_id, uid and nas_url all match, whatever their other
     * fields hold. For example, two freshly constructed beans (id, device_id and uid null, nas_url
     * empty) are equal. getClass is compared rather than instanceof, so a subclass instance never
     * equals a DeviceBean.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceBean device = (DeviceBean) o;
        return Objects.equals(id, device.id) && Objects.equals(device_id, device.device_id) && Objects.equals(uid, device.uid) && Objects.equals(nas_url, device.nas_url);
    }

    public long getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(long heartbeat) {
        this.heartbeat = heartbeat;
    }

    public Boolean getIs_online() {
        return is_online;
    }

    public void setIs_online(Boolean is_online) {
        this.is_online = is_online;
    }

    public int getIs_open_Internet() {
        return is_open_Internet;
    }

    public void setIs_open_Internet(int is_open_Internet) {
        this.is_open_Internet = is_open_Internet;
    }

    /**
     * Prints every field, including space_token and the raw current_url rather than the
     * getCurrent_url result.
     */
    @Override
    public String toString() {
        return "DeviceBean{" +
                "id=" + id +
                ", device_id='" + device_id + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", devicename='" + devicename + '\'' +
                ", createtime='" + createtime + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", total=" + total +
                ", uidnum=" + uidnum +
                ", space_num=" + space_num +
                ", available=" + available +
                ", extranet_url='" + extranet_url + '\'' +
                ", allocated=" + allocated +
                ", raid_id='" + raid_id + '\'' +
                ", raid_space_name='" + raid_space_name + '\'' +
                ", raid_array_name='" + raid_array_name + '\'' +
                ", mount_path='" + mount_path + '\'' +
                ", devices='" + devices + '\'' +
                ", raid_progress='" + raid_progress + '\'' +
                ", raid_status='" + raid_status + '\'' +
                ", nas_url='" + nas_url + '\'' +
                ", nas_public_url='" + nas_public_url + '\'' +
                ", is_client=" + is_client +
                ", is_server=" + is_server +
                ", ports='" + ports + '\'' +
                ", is_open_Internet=" + is_open_Internet +
                ", role='" + role + '\'' +
                ", space_id='" + space_id + '\'' +
                ", share='" + share + '\'' +
                ", nickname='" + nickname + '\'' +
                ", filecount='" + filecount + '\'' +
                ", status='" + status + '\'' +
                ", file_type='" + file_type + '\'' +
                ", raid_level=" + raid_level +
                ", heartbeat=" + heartbeat +
                ", is_online=" + is_online +
                ", space_token='" + space_token + '\'' +
                ", space_token_expire=" + space_token_expire +
                ", space_token_login_status=" + space_token_login_status +
                ", oprationType='" + oprationType + '\'' +
                ", connectWifiFlag=" + connectWifiFlag +
                ", current_url='" + current_url + '\'' +
                '}';
    }
}
