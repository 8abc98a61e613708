package com.zh.thinnas.db.bean;

/**
 * A video frame saved on the phone for a NAS file (fileId), so the cover is extracted once.
 */
public class ThumbnailBean {
    private Long id;
    private String fileId;
    private String filePath;

    public ThumbnailBean(Long id, String fileId, String filePath) {
        this.id = id;
        this.fileId = fileId;
        this.filePath = filePath;
    }

    public ThumbnailBean(String fileId, String filePath) {
        this.fileId = fileId;
        this.filePath = filePath;
    }

    public ThumbnailBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileId() {
        return this.fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
