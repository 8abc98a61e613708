/*
 * Plain data holder for one backup entry, with a full constructor, an empty one, and a getter and
 * setter for each field. No method checks or derives any value: nothing keeps status among the
 * four documented codes or chunk at or below chunks. Callers read and write the fields directly,
 * so any rule about progress lives outside this class.
 */
package com.zh.thinnas.db.bean;

/**
 * One file or folder found while backing up a folder (CategorySyncBean): where it is on the phone,
 * how far its upload got (status 0 waiting, 1 running, 2 done, 3 failed; chunk of chunks) and the
 * space it goes to.
 */
public class CategoryFileSyncBean {
    /**
     * A boxed Long, so it can be null. The primitive fields default to 0 or false instead.
     */
    private Long id;
    private String filePath;
    private String fileName;
    private String parentPath;
    private String fileType;
    /**
     * Exposed as getIsDir and setIsDir rather than isDir.
     */
    private boolean isDir;
    private String md5;
    /**
     * A long, so sizes beyond the int range are kept.
     */
    private long fileSize;
    private int status;
    /**
     * chunk and chunks start at 0 with the empty constructor. Code that divides chunk by chunks to
     * get progress must allow for chunks being 0.
     */
    private int chunk;
    private int chunks;
    private String errorStr;
    private String uid;
    private String spaceId;
    private String deviceId;
    /**
     * Held as a String, not a boolean, so its values are whatever text the caller stores.
     */
    private String is_cloud_space;
    private String qiNiuToken;

    /**
     * Takes the arguments in field order and assigns them as given, without any checks.
     */
    public CategoryFileSyncBean(Long id, String filePath, String fileName, String parentPath, String fileType,
                                boolean isDir, String md5, long fileSize, int status, int chunk, int chunks,
                                String errorStr, String uid, String spaceId, String deviceId,
                                String is_cloud_space, String qiNiuToken) {
        this.id = id;
        this.filePath = filePath;
        this.fileName = fileName;
        this.parentPath = parentPath;
        this.fileType = fileType;
        this.isDir = isDir;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.status = status;
        this.chunk = chunk;
        this.chunks = chunks;
        this.errorStr = errorStr;
        this.uid = uid;
        this.spaceId = spaceId;
        this.deviceId = deviceId;
        this.is_cloud_space = is_cloud_space;
        this.qiNiuToken = qiNiuToken;
    }

    /**
     * Leaves every object field null, the numbers 0 and isDir false.
     */
    public CategoryFileSyncBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Named getIsDir to match the setter, so the pair reads and writes isDir.
     */
    public boolean getIsDir() {
        return isDir;
    }

    public void setIsDir(boolean isDir) {
        this.isDir = isDir;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes any int; the documented codes 0 to 3 are not enforced.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getChunk() {
        return chunk;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    public int getChunks() {
        return chunks;
    }

    /**
     * No check ties this to chunk or to fileSize.
     */
    public void setChunks(int chunks) {
        this.chunks = chunks;
    }

    public String getErrorStr() {
        return errorStr;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIs_cloud_space() {
        return is_cloud_space;
    }

    public void setIs_cloud_space(String is_cloud_space) {
        this.is_cloud_space = is_cloud_space;
    }

    public String getQiNiuToken() {
        return qiNiuToken;
    }

    public void setQiNiuToken(String qiNiuToken) {
        this.qiNiuToken = qiNiuToken;
    }
}
