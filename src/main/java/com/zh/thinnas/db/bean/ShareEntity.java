/*
 * Groups the data for one share: url, uri, password and username, plus the sharer's name, a code,
 * an isSecret flag, a description, an isUseUrl switch and an id. The five-argument constructor
 * fills five of these. Every other field is set only through its setter and otherwise stays null
 * or 0.
 */
package com.zh.thinnas.db.bean;

public class ShareEntity {

    /**
     * username is declared on the same line but has no note of its own; all four strings are null
     * until set.
     */
    private String url, uri,password,username;  // 共享的url连接，访问路径，密码
    private String shareUserName;  // 共享者用户名
    /**
     * An Integer, so it stays null when never set, unlike isSecret, an int that defaults to 0.
     */
    private Integer code;
    private int isSecret;
    private String shareDes;
    /**
     * Starts false when the no-argument constructor is used; the five-argument constructor
     * overwrites it.
     */
    private boolean isUseUrl = false;
    private String uuid;  // 分享id



    public ShareEntity() {
    }


    public ShareEntity(String url, String uri, String password, String username, boolean isUseUrl) {
        this.url = url;
        this.uri = uri;
        this.password = password;
        this.username = username;
        this.isUseUrl = isUseUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShareUserName() {
        return shareUserName;
    }

    public void setShareUserName(String shareUserName) {
        this.shareUserName = shareUserName;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public int getIsSecret() {
        return isSecret;
    }

    public void setIsSecret(int isSecret) {
        this.isSecret = isSecret;
    }

    public String getShareDes() {
        return shareDes;
    }

    public void setShareDes(String shareDes) {
        this.shareDes = shareDes;
    }

    public boolean getIsUseUrl() {
        return isUseUrl;
    }

    public void setIsUseUrl(boolean useUrl) {
        isUseUrl = useUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
