/*
 * Holds one file or folder entry for category sync and lets it pass between Android components as
 * a Parcelable. Several constructors fill different subsets of the fields, and the rest keep their
 * defaults: sync continues, backup count is zero and position is -1. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so a new field must be added at the same
 * spot in both. Equality and hashing depend only on filePath and fileType, so beans that differ in
 * id or status still count as the same entry in sets and list lookups.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class CategorySyncBean implements Parcelable {
    /**
     * Android uses this to rebuild beans from a Parcel; newArray only allocates, so every slot
     * starts null.
     */
    public static final Parcelable.Creator<CategorySyncBean> CREATOR = new Parcelable.Creator<CategorySyncBean>() {
        @Override
        public CategorySyncBean createFromParcel(Parcel in) {
            return new CategorySyncBean(in);
        }

        @Override
        public CategorySyncBean[] newArray(int size) {
            return new CategorySyncBean[size];
        }
    };
    /**
     * Boxed so that an entry with no id yet can hold null; the parcel code writes a presence byte
     * so that null survives a round trip.
     */
    private Long id;
    /**
     * Public, yet also reachable through getCoverImagePath and setCoverImagePath; it is parcelled
     * and printed but plays no part in equality.
     */
    public String coverImagePath;

    public CategorySyncBean() {
    }

    public CategorySyncBean(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    /**
     * backupCount is a long, so the int argument is widened; count keeps its default of zero.
     */
    public CategorySyncBean(String filePath, String fileName, int backupCount) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.backupCount = backupCount;
    }

    /**
     * The int count is widened into the long field, and backupCount stays zero.
     */
    public CategorySyncBean(String filePath, String fileName, int count, String fileType) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.count = count;
        this.fileType = fileType;
    }

    /**
     * deleteFile is stored in uploadSucDelLocal, the flag read back by both getIsUploadSucDelLocal
     * and getUploadSucDelLocal.
     */
    public CategorySyncBean(String filePath, String fileName, boolean isWifi,
                            boolean deleteFile) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isWifi = isWifi;
        this.uploadSucDelLocal = deleteFile;
    }

    /**
     * Fills every field except backupCount, coverImagePath, select, updateTime and position.
     * spaceId is assigned directly here, so unlike setSpaceId an empty value is kept as given.
     */
    public CategorySyncBean(Long id, String filePath, String fileName,
                            int status, boolean isWifi, boolean deleteFile, String uid, String fileType,
                            String spaceId, String deviceId, String is_cloud_space, String errorStr, long count, boolean isContinue
            , long modifiedTime) {
        this.id = id;
        this.filePath = filePath;
        this.fileName = fileName;
        this.status = status;
        this.isWifi = isWifi;
        this.uploadSucDelLocal = deleteFile;
        this.uid = uid;
        this.fileType = fileType;
        this.spaceId = spaceId;
        this.deviceId = deviceId;
        this.is_cloud_space = is_cloud_space;
        this.errorStr = errorStr;
        this.count = count;
        this.isContinue = isContinue;
        this.modifiedTime = modifiedTime;
    }


    /**
     * Field initializers run before this body, so the default true of isContinue and the -1 of
     * position are then overwritten by whatever the parcel holds. Each read must match
     * writeToParcel in order and type; one misplaced read shifts every later field.
     */
    protected CategorySyncBean(Parcel in) {
        // A zero marker means writeToParcel saw a null id and wrote no long after it, so nothing
        // more is read for id.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        filePath = in.readString();
        fileName = in.readString();
        status = in.readInt();
        isWifi = in.readByte() != 0;
        uploadSucDelLocal = in.readByte() != 0;
        uid = in.readString();
        fileType = in.readString();
        spaceId = in.readString();
        deviceId = in.readString();
        is_cloud_space = in.readString();
        errorStr = in.readString();
        count = in.readLong();
        isContinue = in.readByte() != 0;
        modifiedTime = in.readLong();
        backupCount = in.readLong();
        coverImagePath = in.readString();
        select = in.readByte() != 0;
        updateTime = in.readLong();
        position = in.readInt();
    }

    private int status;
    private boolean isWifi;
    private boolean uploadSucDelLocal;
    private String uid;
    private String fileType;
    private String spaceId;
    private String deviceId;
    private String is_cloud_space;

    /**
     * Returns the same flag as getUploadSucDelLocal.
     */
    public boolean getIsUploadSucDelLocal() {
        return this.uploadSucDelLocal;
    }

    public boolean getIsContinue() {
        return isContinue;
    }

    /**
     * Writes the same field as setIsContinue.
     */
    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public boolean getIsSelect() {
        return this.select;
    }

    private boolean isContinue = true; // 是否继续同步
    /**
     * Stays zero unless set through setBackupCount or the three-argument constructor.
     */
    private long backupCount = 0;
    private boolean select;

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean getUploadSucDelLocal() {
        return this.uploadSucDelLocal;
    }

    public void setUploadSucDelLocal(boolean uploadSucDelLocal) {
        this.uploadSucDelLocal = uploadSucDelLocal;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIs_cloud_space() {
        return is_cloud_space;
    }

    public void setIs_cloud_space(String is_cloud_space) {
        this.is_cloud_space = is_cloud_space;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    private long updateTime;

    public long getBackupCount() {
        return this.backupCount;
    }

    public void setBackupCount(long backupCount) {
        this.backupCount = backupCount;
    }

    public boolean getSelect() {
        return this.select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    private String filePath;
    private String fileName;

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getIsWifi() {
        return this.isWifi;
    }

    public void setIsWifi(boolean isWifi) {
        this.isWifi = isWifi;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    private String errorStr;
    private long count;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    private long modifiedTime;

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    /**
     * Defaults to -1 for beans built by constructors; it is parcelled but left out of equality and
     * toString.
     */
    private int position = -1;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    // 以 filePath 和 fileType 判断是否相等
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        CategorySyncBean syncBean = (CategorySyncBean) obj;
        return Objects.equals(filePath, syncBean.filePath) && Objects.equals(fileType, syncBean.fileType);
    }

    /**
     * Hashes the same two fields that equals compares, so equal beans always share a hash code and
     * HashSet or HashMap lookups find them; changing only one of the two methods would break that
     * pairing.
     */
    @Override
    public int hashCode() {
        return Objects.hash(filePath, fileType);

    }

    public String getCoverImagePath() {
        return this.coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public String getSpaceId() {
        return this.spaceId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A null or empty id is replaced by the fixed literal, so getSpaceId returns a non-empty value
     * after this call; any other id is stored unchanged.
     */
    public void setSpaceId(String spaceId) {
        if (TextUtils.isEmpty(spaceId)) {
            this.spaceId = "***";
        } else {
            this.spaceId = spaceId;
        }
    }

    public void setIsContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    /**
     * Prints most fields for logging but leaves out id, deviceId and position.
     */
    @Override
    public String toString() {
        return "CategorySyncBean{" +
                "filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", status=" + status +
                ", isWifi=" + isWifi +
                ", uploadSucDelLocal=" + uploadSucDelLocal +
                ", uid='" + uid + '\'' +
                ", fileType='" + fileType + '\'' +
                ", spaceId='" + spaceId + '\'' +
                ", is_cloud_space='" + is_cloud_space + '\'' +
                ", errorStr='" + errorStr + '\'' +
                ", count=" + count +
                ", isContinue=" + isContinue +
                ", modifiedTime=" + modifiedTime +
                ", backupCount=" + backupCount +
                ", coverImagePath='" + coverImagePath + '\'' +
                ", select=" + select +
                ", updateTime=" + updateTime +
                '}';
    }

    /**
     * Zero declares that no file descriptors are among the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a marker byte of 0 for a null id, or 1 followed by the value, which matches the
        // check in the Parcel constructor.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        // The order from here on must mirror the Parcel constructor exactly.
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeInt(status);
        // Booleans go out as single bytes, 1 or 0, and are read back as true when the byte is
        // non-zero.
        dest.writeByte((byte) (isWifi ? 1 : 0));
        dest.writeByte((byte) (uploadSucDelLocal ? 1 : 0));
        dest.writeString(uid);
        dest.writeString(fileType);
        dest.writeString(spaceId);
        dest.writeString(deviceId);
        dest.writeString(is_cloud_space);
        dest.writeString(errorStr);
        dest.writeLong(count);
        dest.writeByte((byte) (isContinue ? 1 : 0));
        dest.writeLong(modifiedTime);
        dest.writeLong(backupCount);
        dest.writeString(coverImagePath);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeLong(updateTime);
        dest.writeInt(position);
    }
}
