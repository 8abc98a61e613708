/*
 * Holds one item record and can be passed between components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. placeholderResId lives only in memory: it is neither written nor read, so it is 0
 * after unparcelling. Equality and hashing use only id, uid, space_id and download_path, so two
 * records that differ in progress, status or timestamps still compare equal.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BtItemBean implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array of the given size filled with
     * nulls.
     */
    public static final Parcelable.Creator<BtItemBean> CREATOR = new Parcelable.Creator<BtItemBean>() {
        @Override
        public BtItemBean createFromParcel(Parcel source) {
            return new BtItemBean(source);
        }

        @Override
        public BtItemBean[] newArray(int size) {
            return new BtItemBean[size];
        }
    };
    /**
     * One of the four fields that equals and hashCode compare.
     */
    private int id;
    /**
     * 用户id
     */
    private String uid;
    private String space_id;

    private String download_path;

    private String bt_download_path;
    private String src_type;
    /**
     * 该文件所对应种子的hash值
     */
    private String hash_string;
    private String file_name;
    private long size;
    private String parent_id;

    /**
     * Kept as an int, unlike the boolean isFinished in BtJobBean. The code here gives its values
     * no meaning.
     */
    private int is_finish;
    private float percent_done;
    /**
     * Capitalised unlike the other fields. Its getter and setter are still getJobId and setJobId.
     */
    private int JobId;
    private int status;
    private long updated_at;
    private long created_at;
    /**
     * 不参与序列化
     */
    private int placeholderResId;

    /**
     * Leaves every string null and every number 0, including placeholderResId.
     */
    public BtItemBean() {
    }

    /**
     * Full constructor. placeholderResId is accepted here but is lost when the object is
     * parcelled.
     */
    public BtItemBean(int id, String uid, String space_id, String download_path, String bt_download_path,
                      String src_type, String hash_string, String file_name, long size, String parent_id,
                      int is_finish, float percent_done, int jobId, int status, long updated_at,
                      long created_at, int placeholderResId) {
        this.id = id;
        this.uid = uid;
        this.space_id = space_id;
        this.download_path = download_path;
        this.bt_download_path = bt_download_path;
        this.src_type = src_type;
        this.hash_string = hash_string;
        this.file_name = file_name;
        this.size = size;
        this.parent_id = parent_id;
        this.is_finish = is_finish;
        this.percent_done = percent_done;
        // Needs no this qualifier, because the parameter is named jobId and the field is JobId.
        JobId = jobId;
        this.status = status;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.placeholderResId = placeholderResId;
    }

    /**
     * Reads sixteen values in the same order writeToParcel writes them. Reading a long where an
     * int was written, or skipping a value, shifts every later field. For example, size is read
     * with readLong right after file_name, matching writeLong at the same position. percent_done
     * uses readFloat against writeFloat.
     */
    protected BtItemBean(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readString();
        this.space_id = in.readString();
        this.download_path = in.readString();
        this.bt_download_path = in.readString();
        this.src_type = in.readString();
        this.hash_string = in.readString();
        this.file_name = in.readString();
        this.size = in.readLong();
        this.parent_id = in.readString();
        this.is_finish = in.readInt();
        this.percent_done = in.readFloat();
        this.JobId = in.readInt();
        this.status = in.readInt();
        this.updated_at = in.readLong();
        this.created_at = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.space_id);
        dest.writeString(this.download_path);
        dest.writeString(this.bt_download_path);
        dest.writeString(this.src_type);
        dest.writeString(this.hash_string);
        dest.writeString(this.file_name);
        dest.writeLong(this.size);
        dest.writeString(this.parent_id);
        dest.writeInt(this.is_finish);
        dest.writeFloat(this.percent_done);
        dest.writeInt(this.JobId);
        dest.writeInt(this.status);
        dest.writeLong(this.updated_at);
        dest.writeLong(this.created_at);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSpace_id() {
        return space_id;
    }

    public void setSpace_id(String space_id) {
        this.space_id = space_id;
    }

    public String getDownload_path() {
        return download_path;
    }

    public void setDownload_path(String download_path) {
        this.download_path = download_path;
    }

    public String getBt_download_path() {
        return bt_download_path;
    }

    public void setBt_download_path(String bt_download_path) {
        this.bt_download_path = bt_download_path;
    }

    public String getSrc_type() {
        return src_type;
    }

    public void setSrc_type(String src_type) {
        this.src_type = src_type;
    }

    public String getHash_string() {
        return hash_string;
    }

    public void setHash_string(String hash_string) {
        this.hash_string = hash_string;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public int getIs_finish() {
        return is_finish;
    }

    public void setIs_finish(int is_finish) {
        this.is_finish = is_finish;
    }

    public float getPercent_done() {
        return percent_done;
    }

    public void setPercent_done(float percent_done) {
        this.percent_done = percent_done;
    }

    public int getJobId() {
        return JobId;
    }

    public void setJobId(int jobId) {
        JobId = jobId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    /**
     * Returns the in-memory value only; a parcelled copy returns 0.
     */
    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when id, uid, space_id and download_path all match, where a null
        // string matches only null. For example, two records with id 7 and the same uid, space_id
        // and download_path are equal even if one has percent_done 0.5 and the other 1.0.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BtItemBean that = (BtItemBean) o;
        return id == that.id && Objects.equals(uid, that.uid) &&
                Objects.equals(space_id, that.space_id) && Objects.equals(download_path, that.download_path);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal items share a hash. Changing
        // any of those four while the item is a key in a hash collection leaves it under the old
        // hash.
        return Objects.hash(id, uid, space_id, download_path);
    }
}
