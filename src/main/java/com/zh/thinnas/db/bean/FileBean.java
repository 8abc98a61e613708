/*
 * Holds one file or folder entry, filled by Gson from server JSON through the @SerializedName keys
 * and passed between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * are a matched pair that must handle the fields in the same order. Child entries in contentDatas
 * go through the same CREATOR, so a whole tree of beans travels in one parcel. Besides server
 * data, the bean carries state that callers set, such as select, expanded, the integer type, the
 * album type and a cached thumbnail bitmap. equals and hashCode rest on fileId and fileType alone.
 * The class also implements the Recorder interface of the imported Qiniu storage library.
 */
package com.zh.thinnas.db.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.qiniu.android.storage.Recorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FileBean implements Parcelable, Recorder {

    /**
     * Rebuilds beans through the protected Parcel constructor; the same creator is handed to
     * createTypedArrayList for contentDatas, so nested children also come back as FileBean.
     */
    public static final Parcelable.Creator<FileBean> CREATOR = new Parcelable.Creator<FileBean>() {
        @Override // android.os.Parcelable.Creator
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override // android.os.Parcelable.Creator
        public FileBean[] newArray(int size) {
            // Only allocates the array; every slot starts null until the framework fills it.
            return new FileBean[size];
        }
    };
    /**
     * Starts at 2 and is replaced only by setAlbumType, the (int, int) constructor or a parcel
     * read; no other constructor touches it.
     */
    private int albumType = 2;
    private String ext;

    @SerializedName("size")
    private float fileSize;

    @SerializedName("snapshot_path")
    private String fileSnapshot;

    @SerializedName("etag")
    private String md5;

    private int showType;
    private ShareInfoBean info;
    private List<String> sub_picture;
    /**
     * Child beans; null until set, passed to the list constructor, or first filled by
     * addContentAllDatas, and a null list reads back from a parcel as null, not empty.
     */
    private List<FileBean> contentDatas;

    /**
     * Starts as an empty string, but setters, constructors and a parcel carrying null can still
     * make it null, and then equals returns false against every other bean.
     */
    @SerializedName("id")
    private String fileId = "";

    @SerializedName("parent_id")
    private String parentId = "";

    private String fileIdOrigin = "";
    private boolean select = false;
    /**
     * Starts at 8, and no public constructor changes it; only setVisibal or a parcel read does.
     */
    private int visibal = 8;
    private boolean canOperate = true;
    private boolean expanded = true;
    private String cacheType = "0";
    private boolean isUpLevel = false;
    /**
     * Marks set by screens on the object in hand (a file moved to the top, a file stored as an
     * example); neither is stored nor sent.
     */
    private transient boolean isTop;
    private transient boolean isExample;
    /**
     * Leading bytes of the media file as text, handed to the casting receiver with the play URL;
     * null when the server sends none. Not stored and not parcelled.
     */
    private String fileHeadData;
    /**
     * Integer kind chosen by the caller through the int constructors or setType, distinct from the
     * string fileType that the server sends as "file_type" and that equals compares.
     */
    private int type;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("file_type")
    private String fileType;

    @SerializedName("created_at")
    private long createTime;

    @SerializedName("updated_at")
    private long updateTime;

    @SerializedName("file_path")
    private String filePath;

    private String uid;

    @SerializedName("user_mark")
    private String user_mark;

    @SerializedName("is_collected")
    private int isCollected;

    private String duration;
    private int dir_type_file_count;
    private int dir_type_picture_count;
    private int dir_type_video_count;
    private int dir_type_audio_count;

    @SerializedName("is_private")
    private int isPrivate;

    private String uuid;
    private String share_id;
    private String space_id;
    private String device_id;
    private int tag_space;
    private String ai_mark;
    private int subdirCount;
    private int spanSize;
    private String pwd;
    private int res;
    private String des;
    private String thumbnailPath;
    private boolean isLoadThumbnailPath;
    private String shareLink;
    private long time_out;
    private String showFilter;
    private String circleVideoId;
    private int ctrl_id;
    private String is_dir;
    private String url;
    private String percent;
    private float current_size;
    private String status;
    private String errorStr;
    private int placeholderResId;
    private boolean isLoadFileSize;
    private String fileNameNoExt;

    public FileBean() {
    }

    /**
     * Sets only the integer kind; every other field keeps its initializer, such as albumType 2,
     * fileId "" and cacheType "0".
     */
    public FileBean(int type) {
        this.type = type;
    }

    public FileBean(int type, int albumType) {
        this.type = type;
        this.albumType = albumType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only shifts every later read, so values land in the wrong fields or the
     * read fails. isTop, isExample and fileHeadData are never written, so after a round trip they
     * hold false, false and null.
     */
    protected FileBean(Parcel in) {
        this.fileName = in.readString();
        this.fileId = in.readString();
        this.fileType = in.readString();
        this.parentId = in.readString();
        this.fileSize = in.readFloat();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.fileSnapshot = in.readString();
        this.filePath = in.readString();
        this.fileIdOrigin = in.readString();
        this.uid = in.readString();
        this.user_mark = in.readString();
        this.md5 = in.readString();
        this.isCollected = in.readInt();
        this.sub_picture = in.createStringArrayList();
        this.duration = in.readString();
        this.ext = in.readString();
        this.dir_type_file_count = in.readInt();
        this.dir_type_picture_count = in.readInt();
        this.dir_type_video_count = in.readInt();
        this.dir_type_audio_count = in.readInt();
        this.isPrivate = in.readInt();
        this.uuid = in.readString();
        this.share_id = in.readString();
        this.space_id = in.readString();
        this.device_id = in.readString();
        this.tag_space = in.readInt();
        this.ai_mark = in.readString();
        this.subdirCount = in.readInt();
        this.albumType = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        this.select = in.readByte() != 0;
        this.visibal = in.readInt();
        this.canOperate = in.readByte() != 0;
        this.type = in.readInt();
        this.spanSize = in.readInt();
        this.pwd = in.readString();
        this.expanded = in.readByte() != 0;
        // Each child is rebuilt through CREATOR and so runs this same constructor; a null list was
        // written as a null marker and returns as null.
        this.contentDatas = in.createTypedArrayList(CREATOR);
        this.res = in.readInt();
        this.showType = in.readInt();
        this.des = in.readString();
        // The thumbnail and share info are read with their own classes' loaders; a null written by
        // writeParcelable comes back as null.
        this.thumbnail = (Bitmap) in.readParcelable(Bitmap.class.getClassLoader());
        this.thumbnailPath = in.readString();
        this.isLoadThumbnailPath = in.readByte() != 0;
        this.cacheType = in.readString();
        this.shareLink = in.readString();
        this.time_out = in.readLong();
        this.showFilter = in.readString();
        this.circleVideoId = in.readString();
        this.info = (ShareInfoBean) in.readParcelable(ShareInfoBean.class.getClassLoader());
        this.isUpLevel = in.readByte() != 0;
        this.ctrl_id = in.readInt();
        this.is_dir = in.readString();
        this.url = in.readString();
        this.percent = in.readString();
        this.current_size = in.readFloat();
        this.status = in.readString();
        this.errorStr = in.readString();
        this.placeholderResId = in.readInt();
        this.isLoadFileSize = in.readByte() != 0;
        this.fileNameNoExt = in.readString();
    }

    /**
     * The third argument is the string file type and goes into fileType; the integer type stays 0.
     */
    public FileBean(String fileId, String fileName, String type) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileType = type;
    }

    public FileBean(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Same as the three-argument form plus the owner uid; argument order is id, then name.
     */
    public FileBean(String fileId, String fileName, String type, String uid) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileType = type;
        this.uid = uid;
    }

    /**
     * Name comes before id here, the reverse of the three- and four-argument constructors, so
     * swapped arguments still compile. filePic becomes fileSnapshot and userMark becomes
     * user_mark, while fields not listed (albumType, visibal, type, contentDatas and others) keep
     * their declared values.
     */
    public FileBean(String fileName, String fileId, String type, String parentId, float fileSize, long createTime, long updateTime, String filePic, String filePath, String uid, String userMark, String md5, int isCollected, List<String> sub_picture, String duration, String ext, int dir_type_file_count, int dir_type_picture_count, int dir_type_video_count, int dir_type_audio_count, int isPrivate, String space_id, String device_id, int tag_space, String ai_mark, int subdirCount, int spanSize, String pwd, String des, boolean isLoadThumbnailPath, String cacheType) {
        // cacheType holds "0" only until the last line assigns the cacheType argument, so a null
        // argument leaves it null.
        this.cacheType = "0";
        this.fileName = fileName;
        this.fileId = fileId;
        this.fileType = type;
        this.parentId = parentId;
        this.fileSize = fileSize;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.fileSnapshot = filePic;
        this.filePath = filePath;
        this.uid = uid;
        this.user_mark = userMark;
        this.md5 = md5;
        this.isCollected = isCollected;
        this.sub_picture = sub_picture;
        this.duration = duration;
        this.ext = ext;
        this.dir_type_file_count = dir_type_file_count;
        this.dir_type_picture_count = dir_type_picture_count;
        this.dir_type_video_count = dir_type_video_count;
        this.dir_type_audio_count = dir_type_audio_count;
        this.isPrivate = isPrivate;
        this.space_id = space_id;
        this.device_id = device_id;
        this.tag_space = tag_space;
        this.ai_mark = ai_mark;
        this.subdirCount = subdirCount;
        this.spanSize = spanSize;
        this.pwd = pwd;
        this.des = des;
        this.isLoadThumbnailPath = isLoadThumbnailPath;
        this.cacheType = cacheType;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getContentDatas.
     */
    public FileBean(List<FileBean> contentDatas) {
        this.contentDatas = contentDatas;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returns 0, so no special contents are reported to the framework.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the sequence the Parcel constructor reads back; a new field must go into both at
        // the same position.
        dest.writeString(this.fileName);
        dest.writeString(this.fileId);
        dest.writeString(this.fileType);
        dest.writeString(this.parentId);
        dest.writeFloat(this.fileSize);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.fileSnapshot);
        dest.writeString(this.filePath);
        dest.writeString(this.fileIdOrigin);
        dest.writeString(this.uid);
        dest.writeString(this.user_mark);
        dest.writeString(this.md5);
        dest.writeInt(this.isCollected);
        dest.writeStringList(this.sub_picture);
        dest.writeString(this.duration);
        dest.writeString(this.ext);
        dest.writeInt(this.dir_type_file_count);
        dest.writeInt(this.dir_type_picture_count);
        dest.writeInt(this.dir_type_video_count);
        dest.writeInt(this.dir_type_audio_count);
        dest.writeInt(this.isPrivate);
        dest.writeString(this.uuid);
        dest.writeString(this.share_id);
        dest.writeString(this.space_id);
        dest.writeString(this.device_id);
        dest.writeInt(this.tag_space);
        dest.writeString(this.ai_mark);
        dest.writeInt(this.subdirCount);
        dest.writeInt(this.albumType);
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        dest.writeInt(this.visibal);
        dest.writeByte(this.canOperate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeInt(this.spanSize);
        dest.writeString(this.pwd);
        dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        // Each child is written through its own writeToParcel, so a deep tree adds every level's
        // fields to the same parcel.
        dest.writeTypedList(this.contentDatas);
        dest.writeInt(this.res);
        dest.writeInt(this.showType);
        dest.writeString(this.des);
        // The flags given to this method are forwarded to the thumbnail and, further down, to the
        // share info.
        dest.writeParcelable(this.thumbnail, flags);
        dest.writeString(this.thumbnailPath);
        dest.writeByte(this.isLoadThumbnailPath ? (byte) 1 : (byte) 0);
        dest.writeString(this.cacheType);
        dest.writeString(this.shareLink);
        dest.writeLong(this.time_out);
        dest.writeString(this.showFilter);
        dest.writeString(this.circleVideoId);
        dest.writeParcelable(this.info, flags);
        dest.writeByte(this.isUpLevel ? (byte) 1 : (byte) 0);
        dest.writeInt(this.ctrl_id);
        dest.writeString(this.is_dir);
        dest.writeString(this.url);
        dest.writeString(this.percent);
        dest.writeFloat(this.current_size);
        dest.writeString(this.status);
        dest.writeString(this.errorStr);
        dest.writeInt(this.placeholderResId);
        dest.writeByte(this.isLoadFileSize ? (byte) 1 : (byte) 0);
        dest.writeString(this.fileNameNoExt);
    }

    public List<String> getSub_picture() {
        return this.sub_picture;
    }

    public void setSub_picture(List<String> sub_picture) {
        this.sub_picture = sub_picture;
    }

    public String getShowFilter() {
        return this.showFilter;
    }

    public void setShowFilter(String showFilter) {
        this.showFilter = showFilter;
    }

    public long getTime_out() {
        return this.time_out;
    }

    public void setTime_out(long time_out) {
        this.time_out = time_out;
    }

    public String getShareLink() {
        return this.shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    private Bitmap thumbnail;




    public Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDes() {
        return this.des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getShowType() {
        return this.showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getRes() {
        return this.res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public List<FileBean> getContentDatas() {
        return this.contentDatas;
    }

    public void setContentDatas(List<FileBean> contentDatas) {
        this.contentDatas = contentDatas;
    }

    /**
     * Appends into the list already held, creating an ArrayList on first use; a list that came
     * from setContentDatas or the list constructor is changed in place, and a null argument makes
     * addAll throw NullPointerException.
     */
    public void addContentAllDatas(List<FileBean> fileBeans) {
        if (this.contentDatas == null) {
            this.contentDatas = new ArrayList<>();
        }
        this.contentDatas.addAll(fileBeans);
    }

    public boolean getExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getType() {
        return this.type;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileIdOrigin() {
        return this.fileIdOrigin;
    }

    public void setFileIdOrigin(String fileIdOrigin) {
        this.fileIdOrigin = fileIdOrigin;
    }

    public boolean getCanOperate() {
        return this.canOperate;
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    /**
     * Marked as an override of a supertype method, so this getter also serves that contract;
     * changing what it returns affects both uses.
     */
    @Override
    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public float getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFileSnapshot() {
        return this.fileSnapshot;
    }

    public void setFileSnapshot(String fileSnapshot) {
        this.fileSnapshot = fileSnapshot;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSpace_id() {
        return this.space_id;
    }

    public void setSpace_id(String space_id) {
        this.space_id = space_id;
    }

    /**
     * getDeviceId/setDeviceId and getDevice_id/setDevice_id read and write the same device_id
     * field, so either pair sees the other's changes.
     */
    public String getDeviceId() {
        return this.device_id;
    }

    public void setDeviceId(String deviceId) {
        this.device_id = deviceId;
    }

    public int getTag_space() {
        return this.tag_space;
    }

    public void setTag_space(int tag_space) {
        this.tag_space = tag_space;
    }

    public String getAi_mark() {
        return this.ai_mark;
    }

    public void setAi_mark(String ai_mark) {
        this.ai_mark = ai_mark;
    }

    public String getUser_mark() {
        return this.user_mark;
    }

    public void setUser_mark(String user_mark) {
        this.user_mark = user_mark;
    }

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSubdirCount() {
        return this.subdirCount;
    }

    public void setSubdirCount(int subdirCount) {
        this.subdirCount = subdirCount;
    }

    public int getAlbumType() {
        return this.albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public boolean getSelect() {
        return this.select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getVisibal() {
        return this.visibal;
    }

    public void setVisibal(int visibal) {
        this.visibal = visibal;
    }

    public int getIsPrivate() {
        return this.isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getPwd() {
        return this.pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getIsCollected() {
        return this.isCollected;
    }

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpanSize() {
        return this.spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getDir_type_file_count() {
        return this.dir_type_file_count;
    }

    public void setDir_type_file_count(int dir_type_file_count) {
        this.dir_type_file_count = dir_type_file_count;
    }

    public int getDir_type_picture_count() {
        return this.dir_type_picture_count;
    }

    public void setDir_type_picture_count(int dir_type_picture_count) {
        this.dir_type_picture_count = dir_type_picture_count;
    }

    public int getDir_type_video_count() {
        return this.dir_type_video_count;
    }

    public void setDir_type_video_count(int dir_type_video_count) {
        this.dir_type_video_count = dir_type_video_count;
    }

    public int getDir_type_audio_count() {
        return this.dir_type_audio_count;
    }

    public void setDir_type_audio_count(int dir_type_audio_count) {
        this.dir_type_audio_count = dir_type_audio_count;
    }

    /**
     * Returns the same flag as getSelect; it starts false.
     */
    public boolean isSelect() {
        return this.select;
    }

    /**
     * Returns the same flag as getExpanded; it starts true.
     */
    public boolean isExpanded() {
        return this.expanded;
    }



    public String getCircleVideoId() {
        return this.circleVideoId;
    }

    public void setCircleVideoId(String circleVideoId) {
        this.circleVideoId = circleVideoId;
    }

    /**
     * Stops at shareLink, so every field parcelled after it is absent, as are uuid, share_id,
     * fileIdOrigin, sub_picture, canOperate, thumbnailPath and isLoadThumbnailPath. contentDatas
     * is printed through each child's own toString, so nested beans appear in full.
     */
    public String toString() {
        return "FileBean{fileName='" + this.fileName + "', fileId='" + this.fileId + "', fileType='" + this.fileType + "', parentId='" + this.parentId + "', fileSize=" + this.fileSize + ", createTime=" + this.createTime + ", updateTime=" + this.updateTime + ", fileSnapshot='" + this.fileSnapshot + "', filePath='" + this.filePath + "', uid='" + this.uid + "', user_mark='" + this.user_mark + "', md5='" + this.md5 + "', isCollected=" + this.isCollected + ", duration=" + this.duration + ", ext='" + this.ext + "', dir_type_file_count=" + this.dir_type_file_count + ", dir_type_picture_count=" + this.dir_type_picture_count + ", dir_type_video_count=" + this.dir_type_video_count + ", dir_type_audio_count=" + this.dir_type_audio_count + ", space_id='" + this.space_id + "', device_id='" + this.device_id + "', tag_space=" + this.tag_space + ", ai_mark='" + this.ai_mark + "', subdirCount=" + this.subdirCount + ", albumType=" + this.albumType + ", select=" + this.select + ", visibal=" + this.visibal + ", type=" + this.type + ", spanSize=" + this.spanSize + ", isPrivate='" + this.isPrivate + "', pwd='" + this.pwd + "', expanded=" + this.expanded + ", contentDatas=" + this.contentDatas + ", res=" + this.res + ", showType=" + this.showType + ", des='" + this.des + "', thumbnail=" + this.thumbnail + ", cacheType='" + this.cacheType + "', shareLink='" + this.shareLink + "'}";
    }

    public ShareInfoBean getInfo() {
        return this.info;
    }

    public void setInfo(ShareInfoBean info) {
        this.info = info;
    }

    public String getCacheType() {
        return this.cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public String getDevice_id() {
        return this.device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public boolean getIsUpLevel() {
        return this.isUpLevel;
    }

    public void setIsUpLevel(boolean upLevel) {
        this.isUpLevel = upLevel;
    }

    public boolean getIsTop() {
        return this.isTop;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public boolean getIsExample() {
        return this.isExample;
    }

    public String getFileHeadData() {
        return this.fileHeadData;
    }

    public void setFileHeadData(String fileHeadData) {
        this.fileHeadData = fileHeadData;
    }

    public void setIsExample(boolean isExample) {
        this.isExample = isExample;
    }

    public int getCtrl_id() {
        return this.ctrl_id;
    }

    public void setCtrl_id(int ctrl_id) {
        this.ctrl_id = ctrl_id;
    }

    public String getIs_dir() {
        return this.is_dir;
    }

    public void setIs_dir(String is_dir) {
        this.is_dir = is_dir;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPercent() {
        return this.percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public float getCurrent_size() {
        return this.current_size;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCurrent_size(float current_size) {
        this.current_size = current_size;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorStr() {
        return this.errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public int getPlaceholderResId() {
        return this.placeholderResId;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public boolean isLoadFileSize() {
        return this.isLoadFileSize;
    }

    public void setLoadFileSize(boolean loadFileSize) {
        this.isLoadFileSize = loadFileSize;
    }

    public String getShare_id() {
        return this.share_id;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }

    public String getFileNameNoExt() {
        return this.fileNameNoExt;
    }

    public void setFileNameNoExt(String fileNameNoExt) {
        this.fileNameNoExt = fileNameNoExt;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean getIsLoadThumbnailPath() {
        return this.isLoadThumbnailPath;
    }

    public void setIsLoadThumbnailPath(boolean loadThumbnailPath) {
        this.isLoadThumbnailPath = loadThumbnailPath;
    }

    // Equal only when both sides carry a non-null id and type and these match.
    @Override // java.lang.Object
    public boolean equals(Object o) {
        // The identity check runs first, so a bean equals itself even when its id or type is null.
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means an instance of a subclass never equals a plain
        // FileBean.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileBean bean = (FileBean) o;
        // Example: two beans with fileId "12" and fileType "video" are equal whatever their names,
        // paths or sizes; change one type to "image" and they differ; two beans that both have a
        // null fileId are still unequal.
        if (this.fileId == null || this.fileType == null || bean.fileId == null || bean.fileType == null) {
            return false;
        }
        return this.fileId.equals(bean.fileId) && Objects.equals(this.fileType, bean.fileType);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal beans share a hash. Beans with
        // null ids may hash alike but never compare equal, so a hash set keeps each of them.
        return Objects.hash(this.fileId, this.fileType);
    }

    @Override // com.qiniu.android.storage.Recorder
    public byte[] get(String key) {
        // Returns a new empty array for any key, never null; set and del below keep nothing, so
        // bytes passed to set are not returned here.
        return new byte[0];
    }

    @Override // com.qiniu.android.storage.Recorder
    public void set(String key, byte[] bytes) {
    }

    @Override // com.qiniu.android.storage.Recorder
    public void del(String key) {
    }
}
