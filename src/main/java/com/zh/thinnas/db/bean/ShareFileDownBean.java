/*
 * Describes one shared file: type, title, id, sharer uid, cover image, size, video length, share
 * creation and expiry times, download url, share id and encryption_url. Every field, including
 * size, length and the times, is a String, so callers must parse numbers or dates themselves. Each
 * getter returns null until its setter is called. Only Java's implicit no-argument constructor
 * exists.
 */
package com.zh.thinnas.db.bean;

public class ShareFileDownBean {
    /**
     * A plain String rather than a fixed set of values, so any text is accepted and comparisons
     * need equals.
     */
    private String file_type;
    private String file_title;
    private String fileId;
    private String uid;// 分享者uid
    private String file_snapshot; // 封面图
    /**
     * Like video_len and the two share times, this is stored as text with no formatting or
     * validation here.
     */
    private String file_size;// 文件大小
    private String video_len; // 视频长度
    private String share_create_at; // 分享时间
    private String url; // 文件下载地址
    private String share_end_at; // 分享有效期
    private String share_uuid; // 分享id
    /**
     * Set independently of url; nothing here keeps the two in step.
     */
    private String encryption_url;

    public String getFile_title() {
        return file_title;
    }

    public void setFile_title(String file_title) {
        this.file_title = file_title;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getEncryption_url() {
        return encryption_url;
    }

    public void setEncryption_url(String encryption_url) {
        this.encryption_url = encryption_url;
    }

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFile_snapshot() {
        return file_snapshot;
    }

    public void setFile_snapshot(String file_snapshot) {
        this.file_snapshot = file_snapshot;
    }

    public String getFile_size() {
        return file_size;
    }

    public void setFile_size(String file_size) {
        this.file_size = file_size;
    }

    public String getVideo_len() {
        return video_len;
    }

    public void setVideo_len(String video_len) {
        this.video_len = video_len;
    }

    public String getShare_create_at() {
        return share_create_at;
    }

    public void setShare_create_at(String share_create_at) {
        this.share_create_at = share_create_at;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShare_end_at() {
        return share_end_at;
    }

    public void setShare_end_at(String share_end_at) {
        this.share_end_at = share_end_at;
    }

    public String getShare_uuid() {
        return share_uuid;
    }

    public void setShare_uuid(String share_uuid) {
        this.share_uuid = share_uuid;
    }
}
