/*
 * Holds one file entry, used both to track a transfer (byte counts, chunks, status, speed) and to
 * drive list display (selection, expansion, visibility, thumbnails), and can be passed between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * same fields in the same order and with the same types. Each nullable Long (id, time, updateTime)
 * is preceded by a presence byte. Most constructors fill only a subset of fields, and the rest
 * keep their declared defaults. Equality and hashing depend only on filePath.
 */
package com.zh.thinnas.db.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import java.util.Objects;

public class TransferItemData implements Parcelable {


    /**
     * Rebuilds an item by reading fields in exactly the order writeToParcel writes them; if a
     * field is added, moved or retyped in only one of the two methods, every later read is shifted
     * and returns garbage or throws.
     */
    protected TransferItemData(Parcel in) {
        // A 0 byte means id was null; a 1 byte means a long follows, matching the flag written in
        // writeToParcel.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        current = in.readLong();
        fileSize = in.readLong();
        errorStr = in.readString();
        fileId = in.readString();
        fileName = in.readString();
        filePath = in.readString();
        isDir = in.readByte() != 0;
        uploadSucDelLocal = in.readByte() != 0;
        fileType = in.readString();
        parentId = in.readString();
        isUpload = in.readByte() != 0;
        status = in.readInt();
        intervalTime = in.readLong();
        eachBytes = in.readLong();
        chunk = in.readInt();
        chunks = in.readInt();
        precent = in.readDouble();
        uid = in.readString();
        spaceId = in.readString();
        deviceId = in.readString();
        is_cloud_space = in.readString();
        createTime = in.readLong();
        qiNiuToken = in.readString();
        md5 = in.readString();
        // The thumbnail is read with Bitmap's class loader at the same position where
        // writeParcelable stored it, so the fields after it stay aligned.
        thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
        uploadDir = in.readString();
        isSelect = in.readByte() != 0;
        expanded = in.readByte() != 0;
        countChild = in.readInt();
        // Same presence-byte scheme as id: 0 restores a null modification time, and 1 is followed
        // by the long value.
        if (in.readByte() == 0) {
            time = null;
        } else {
            time = in.readLong();
        }
        thumbPath = in.readString();
        resId = in.readInt();
        hideCategory = in.readString();
        isTorrent = in.readByte() != 0;
        visibal = in.readInt();
        showFilter = in.readString();
        // updateTime uses the same presence byte, so a null update time survives the round trip as
        // null instead of becoming 0.
        if (in.readByte() == 0) {
            updateTime = null;
        } else {
            updateTime = in.readLong();
        }
        isLastBackup = in.readByte() != 0;
        position = in.readInt();
        share_uuid = in.readString();
        duration = in.readFloat();
        isLoadFileSize = in.readByte() != 0;
        placeholderResId = in.readInt();
        ext = in.readString();
        isRefreshImage = in.readByte() != 0;
        videoIdLong = in.readLong();
        isHeader = in.readByte() != 0;
        timeFormt = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR: the framework calls createFromParcel to rebuild an
     * item and newArray to allocate typed arrays when unparceling lists.
     */
    public static final Creator<TransferItemData> CREATOR = new Creator<TransferItemData>() {
        @Override
        public TransferItemData createFromParcel(Parcel in) {
            return new TransferItemData(in);
        }

        @Override
        public TransferItemData[] newArray(int size) {
            return new TransferItemData[size];
        }
    };

    public String getShowFilter() {
        return showFilter;
    }

    public void setShowFilter(String showFilter) {
        this.showFilter = showFilter;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    private String showFilter;
    /**
     * Nullable, unlike createTime, so "not set" can be told apart from 0; it is parceled behind a
     * presence byte.
     */
    private Long updateTime;

    public boolean getIsTorrent() {
        return isTorrent;
    }

    public void setIsTorrent(boolean torrent) {
        isTorrent = torrent;
    }

    //种子属性
    private boolean isTorrent;

    public String getQiNiuToken() {
        return this.qiNiuToken;
    }

    public void setQiNiuToken(String qiNiuToken) {
        this.qiNiuToken = qiNiuToken;
    }

    private String qiNiuToken;

    /**
     * Returns the stored precent value as last set; it is not derived from current and fileSize
     * here.
     */
    public double getPrecent() {
        return this.precent;
    }

    public void setPrecent(double precent) {
        this.precent = precent;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getHideCategory() {
        return hideCategory;
    }

    public void setHideCategory(String hideCategory) {
        this.hideCategory = hideCategory;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * @param resId           背景图片
     * @param filePath        文件文件夹路径 本地路径
     * @param fileName        文件名称
     * @param isCanOperation  是否可操作文件夹  true 可操作
     * @param isDir           是否是文件夹
     * @param hideCategoryNum 文件隐藏目录文件数
     */
    public TransferItemData(String filePath, int resId, String fileName,
                            boolean isCanOperation, boolean isDir, int hideCategoryNum) {
        this.filePath = filePath;
        this.resId = resId;
        this.fileName = fileName;
        // The operable flag is stored in isUpload, so getIsUpload reports it for items built with
        // this constructor, and the hidden-file count lands in countChild.
        this.isUpload = isCanOperation;
        this.isDir = isDir;
        this.countChild = hideCategoryNum;
    }

    /**
     * The modification time is kept in the nullable time field; the operable flag again goes into
     * isUpload and the hidden count into countChild.
     */
    public TransferItemData(String filePath, String fileName, Long modifyTime,
                            boolean isCanOperation, boolean isDir, int hideCategoryNum,
                            int fileSize, String hideCategory) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.time = modifyTime;
        this.isUpload = isCanOperation;
        this.isDir = isDir;
        this.countChild = hideCategoryNum;
        this.hideCategory = hideCategory;
    }

    public TransferItemData(String filePath, String fileName, boolean isUpload) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isUpload = isUpload;
    }

    /**
     * uploadDir is assigned directly here, so a null argument stays null, unlike setUploadDir,
     * which turns null or empty into "".
     */
    public TransferItemData(String filePath, String fileName, boolean isUpload, String uploadDir) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isUpload = isUpload;
        this.uploadDir = uploadDir;
    }

    /**
     * @param hideCategoryNum 文件隐藏目录文件数
     * @param hideCategory    当前文件夹分类
     */
    public TransferItemData(String filePath, String fileName,
                            boolean isCanOperation, boolean isDir, int hideCategoryNum, int fileSize, String hideCategory) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isUpload = isCanOperation;
        this.isDir = isDir;
        this.countChild = hideCategoryNum;
        this.hideCategory = hideCategory;
    }

    /**
     * One of the few short constructors that sets fileSize; items built with the others report a
     * size of 0 until setFileSize is called.
     */
    public TransferItemData(String filePath, String fileName, boolean isUpload, boolean isDir, long fileSize) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isUpload = isUpload;
        this.isDir = isDir;
        this.fileSize = fileSize;
    }

    public TransferItemData(String filePath, String fileName, boolean isUpload, boolean isDir) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isUpload = isUpload;
        this.isDir = isDir;
    }


    /**
     * modifyTime is stored as time, which may be null; the remaining fields keep their declared
     * defaults.
     */
    public TransferItemData(String filePath, String fileName, boolean isUpload,
                            boolean isDir, long fileSize, Long modifyTime, int status) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isUpload = isUpload;
        this.isDir = isDir;
        this.fileSize = fileSize;
        this.time = modifyTime;
    }

    /**
     * Marks whether this entry is the last backup item; all other fields keep their defaults.
     */
    public TransferItemData(String filePath, String fileName, boolean isUpload, boolean isDir, boolean isLastBackup) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.isUpload = isUpload;
        this.isDir = isDir;
        this.isLastBackup = isLastBackup;
    }


    public String getUid() {
        return uid;
    }

    /**
     * uid
     **/
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Derives bytes per second from the bytes counted over the last interval, with the interval in
     * milliseconds; e.g. eachBytes 512000 over intervalTime 250 gives 512000*1000/250 = 2048000.
     * It returns 0 when either value is zero or negative, which avoids dividing by zero before any
     * interval has been measured, and integer division drops any fraction.
     */
    public long getSpeed() {
        if (getEachBytes() <= 0 || getIntervalTime() <= 0)
            return 0;
        long speed = (getEachBytes() * 1000 / getIntervalTime());//字节每秒
        return speed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Nullable so an unsaved item can carry no id; the Parcel form writes a presence byte before
     * it.
     */
    private Long id;
    private long current;     //当前上传值
    private long fileSize;    //文件总大小
    private String errorStr;  //错误信息
    private String fileId;    //文件id
    private String fileName;  //文件名
    private String filePath;   //文件本地路径
    private boolean isDir = false; //是否是文件夹
    private boolean uploadSucDelLocal = false; //上传成功后是否删除本地文件
    private String fileType;   //文件类型
    private String parentId;    //父文件夹id
    /**
     * Set from isCanOperation by several constructors as well as from explicit isUpload arguments.
     */
    private boolean isUpload;
    private int status;        //上传状态

    public boolean getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * 是否选中该文件
     **/
    private boolean isSelect;

    /**
     * 上传本地文件的路径
     **/
    private String uploadDir = "";

    /**
     * intervalTime (milliseconds) and eachBytes feed getSpeed; no constructor sets them, so the
     * speed is 0 until both setters have been called with positive values.
     */
    private long intervalTime;
    private long eachBytes;
    /**
     * Chunk index and total chunk count for a chunked transfer; both are parceled as ints.
     */
    private int chunk;
    private int chunks;

    /**
     * Leaves every field at its default: uploadDir "", hideCategory "0", visibal View.GONE,
     * position -1, videoIdLong -1 and isRefreshImage true.
     */
    public TransferItemData() {
    }

    /**
     * The full transfer constructor: dirId is stored as uploadDir without the empty-string
     * normalization of setUploadDir, and spaceId is stored as given without the placeholder that
     * setSpaceId applies.
     */
    public TransferItemData(Long id, long current, long fileSize, String errorStr,
                            String fileId, String fileName, String filePath, boolean isDir,
                            boolean uploadSucDelLocal, String fileType, String parentId,
                            boolean isUpload, int status, int chunk, int chunks, double precent,
                            String uid, String spaceId, String deviceId, String is_cloud_space,
                            long createTime, String md5, String dirId) {
        this.id = id;
        this.current = current;
        this.fileSize = fileSize;
        this.errorStr = errorStr;
        this.fileId = fileId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.isDir = isDir;
        this.uploadSucDelLocal = uploadSucDelLocal;
        this.fileType = fileType;
        this.parentId = parentId;
        this.isUpload = isUpload;
        this.status = status;

        this.chunk = chunk;
        this.chunks = chunks;
        this.precent = precent;
        this.uid = uid;
        this.spaceId = spaceId;
        this.deviceId = deviceId;
        this.is_cloud_space = is_cloud_space;
        this.createTime = createTime;
        this.md5 = md5;
        this.uploadDir = dirId;
    }

    public String getIs_cloud_space() {
        return is_cloud_space;
    }

    public void setIs_cloud_space(String is_cloud_space) {
        this.is_cloud_space = is_cloud_space;
    }

    private String is_cloud_space;

    /**
     * Progress value kept as given; it is parceled as a double.
     */
    private double precent;

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    private String md5;


    public String getErrorStr() {
        return this.errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean getIsDir() {
        return this.isDir;
    }

    public void setIsDir(boolean isDir) {
        this.isDir = isDir;
    }

    public boolean getUploadSucDelLocal() {
        return this.uploadSucDelLocal;
    }

    public void setUploadSucDelLocal(boolean uploadSucDelLocal) {
        this.uploadSucDelLocal = uploadSucDelLocal;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * 修改时间
     **/
    private Long time;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * 文件缩略图路径
     **/
    private String thumbPath;

    public String getUploadDir() {
        return uploadDir;
    }

    /**
     * Normalizes null or empty to "", so after this setter getUploadDir never returns null; e.g.
     * setUploadDir(null) stores "".
     */
    public void setUploadDir(String uploadDir) {
        if (TextUtils.isEmpty(uploadDir)) {
            this.uploadDir = "";
        } else {
            this.uploadDir = uploadDir;
        }
    }

    public int getCountChild() {
        return countChild;
    }

    public void setCountChild(int countChild) {
        this.countChild = countChild;
    }

    /**
     * Parceled with writeParcelable, so the bitmap itself travels inside the Parcel.
     */
    private Bitmap thumbnail;

    private int resId;

    public int getPlaceholderResId() {
        return placeholderResId;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    private int placeholderResId;

    private boolean expanded = false;

    /**
     * Number of children, filled from the hideCategoryNum argument of the constructors.
     */
    private int countChild = 0;

    /**
     * Defaults to the string "0" for items whose constructor supplies no category.
     */
    private String hideCategory = "0";

    public long getIntervalTime() {
        return this.intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public long getEachBytes() {
        return this.eachBytes;
    }

    public void setEachBytes(long eachBytes) {
        this.eachBytes = eachBytes;
    }

    public int getChunk() {
        return this.chunk;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public int getChunks() {
        return this.chunks;
    }

    public void setChunks(int chunks) {
        this.chunks = chunks;
    }


    /**
     * Covers the transfer fields from current through hideCategory; id, deviceId, createTime,
     * thumbnail and the fields declared after hideCategory are not printed.
     */
    @Override
    public String toString() {
        return "TransferItemData{" +
                "current=" + current +
                ", fileSize=" + fileSize +
                ", errorStr='" + errorStr + '\'' +
                ", fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", isDir=" + isDir +
                ", uploadSucDelLocal=" + uploadSucDelLocal +
                ", fileType='" + fileType + '\'' +
                ", parentId='" + parentId + '\'' +
                ", isUpload=" + isUpload +
                ", status=" + status +
                ", intervalTime=" + intervalTime +
                ", eachBytes=" + eachBytes +
                ", chunk=" + chunk +
                ", chunks=" + chunks +
                ", precent=" + precent +
                ", uid='" + uid + '\'' +
                ", spaceId='" + spaceId + '\'' +
                ", is_cloud_space='" + is_cloud_space + '\'' +
                ", qiNiuToken='" + qiNiuToken + '\'' +
                ", md5='" + md5 + '\'' +
                ", uploadDir='" + uploadDir + '\'' +
                ", isSelect=" + isSelect +
                ", expanded=" + expanded +
                ", countChild=" + countChild +
                ", time=" + time +
                ", thumbPath='" + thumbPath + '\'' +
                ", resId=" + resId +
                ", hideCategory='" + hideCategory + '\'' +
                '}';
    }

    public long getCurrent() {
        return this.current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    /**
     * Writes the same field as setIsDir; setUpload and setSelect below are likewise second names
     * for setIsUpload and setIsSelect.
     */
    public void setDir(boolean dir) {
        isDir = dir;
    }

    /**
     * Reads the same field as getUploadSucDelLocal.
     */
    public boolean getIsUploadSucDelLocal() {
        return this.uploadSucDelLocal;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }

    public String getSpaceId() {
        return this.spaceId;
    }

    public void setSpaceId(String spaceId) {
        // Null or empty input is replaced by the fixed string "***", so after this setter
        // getSpaceId never returns null or "".
        if (TextUtils.isEmpty(spaceId)){
            this.spaceId ="***";
        }else {
            this.spaceId = spaceId;
        }
    }

    public boolean getIsHeader() {
        return this.isHeader;
    }

    public void setIsHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    /**
     * 是否是标头
     **/
    private boolean isHeader;

    private String spaceId;

    public String getMd5() {
        return this.md5;
    }

    /**
     * Second getter for isSelect, returning the same value as getIsSelect.
     */
    public boolean getSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * Returns 0 because the written fields contain no file descriptors that need special handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format read back by the Parcel constructor; both methods must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes the nullable id: 0 for null, 1 followed by the long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(current);
        dest.writeLong(fileSize);
        dest.writeString(errorStr);
        dest.writeString(fileId);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeByte((byte) (isDir ? 1 : 0));
        dest.writeByte((byte) (uploadSucDelLocal ? 1 : 0));
        dest.writeString(fileType);
        dest.writeString(parentId);
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeInt(status);
        dest.writeLong(intervalTime);
        dest.writeLong(eachBytes);
        dest.writeInt(chunk);
        dest.writeInt(chunks);
        dest.writeDouble(precent);
        dest.writeString(uid);
        dest.writeString(spaceId);
        dest.writeString(deviceId);
        dest.writeString(is_cloud_space);
        dest.writeLong(createTime);
        dest.writeString(qiNiuToken);
        dest.writeString(md5);
        // flags are passed through so the bitmap is written under the same parcel flags as the
        // item.
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(uploadDir);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeInt(countChild);
        // Presence byte for the nullable time, matching the read in the Parcel constructor.
        if (time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(time);
        }
        dest.writeString(thumbPath);
        dest.writeInt(resId);
        dest.writeString(hideCategory);
        dest.writeByte((byte) (isTorrent ? 1 : 0));
        dest.writeInt(visibal);
        dest.writeString(showFilter);
        // Presence byte for the nullable updateTime, matching the read in the Parcel constructor.
        if (updateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(updateTime);
        }
        dest.writeByte((byte) (isLastBackup ? 1 : 0));
        dest.writeInt(position);
        dest.writeString(share_uuid);
        dest.writeFloat(duration);
        dest.writeByte((byte) (isLoadFileSize ? 1 : 0));
        dest.writeInt(placeholderResId);
        dest.writeString(ext);
        dest.writeByte((byte) (isRefreshImage ? 1 : 0));
        dest.writeLong(videoIdLong);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeString(timeFormt);
    }

    /**
     * Holds a View visibility constant and starts as View.GONE, so an item is hidden until
     * setVisibal changes it.
     */
    private int visibal = View.GONE;//视图显示属性

    public int getVisibal() {
        return visibal;
    }

    public void setVisibal(int visibal) {
        this.visibal = visibal;
    }

    private boolean isLastBackup = false;

    /**
     * -1 means no position has been assigned yet.
     */
    private int position = -1;

    public String getShare_uuid() {
        return share_uuid;
    }

    public void setShare_uuid(String share_uuid) {
        this.share_uuid = share_uuid;
    }

    private String share_uuid;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    private float duration;//文件时长
    private boolean isLoadFileSize = false;//是否加载文件大小

    public boolean getIsLoadFileSize() {
        return isLoadFileSize;
    }

    public void setIsLoadFileSize(boolean loadFileSize) {
        isLoadFileSize = loadFileSize;
    }

    public boolean getIsLastBackup() {
        return isLastBackup;
    }

    public void setIsLastBackup(boolean lastBackup) {
        isLastBackup = lastBackup;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    private long createTime;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    private String ext;

    public boolean getIsRefreshImage() {
        return isRefreshImage;
    }

    public void setIsRefreshImage(boolean refreshImage) {
        isRefreshImage = refreshImage;
    }

    /**
     * Defaults to true for every newly constructed item.
     */
    private boolean isRefreshImage = true;

    public long getVideoIdLong() {
        return videoIdLong;
    }

    public void setVideoIdLong(long videoIdLong) {
        this.videoIdLong = videoIdLong;
    }

    /**
     * -1 means no video id has been assigned yet.
     */
    private long videoIdLong = -1;

    public String getTimeFormt() {
        return timeFormt;
    }

    public void setTimeFormt(String timeFormt) {
        this.timeFormt = timeFormt;
    }

    private String timeFormt;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    private String deviceId;

    /**
     * Two items are equal when their filePath values are equal, whatever their progress or status;
     * e.g. two items with the same local path compare equal, and two items whose filePath is null
     * are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransferItemData that = (TransferItemData) o;
        return Objects.equals(filePath, that.filePath);
    }

    /**
     * Hashes only filePath, consistent with equals; changing filePath while the item is in a
     * hash-based collection leaves it stored under its old hash, so lookups can miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(filePath);
    }
}
