/*
 * Holds one linked third-party account. Only platform and platform_userId decide identity, so
 * lists and sets treat two entries as the same binding even when nickname or headimgurl differ.
 */
package com.zh.thinnas.db.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * A third-party account bound to the user. Two entries are the same binding when platform and
 * platform_userId match.
 */
public class TripartiteInf implements Serializable {
    private String platform;
    private String platform_userId;
    private String nickname;
    private String headimgurl;

    public TripartiteInf() {
    }

    public TripartiteInf(String platform, String platform_userId, String nickname, String headimgurl) {
        this.platform = platform;
        this.platform_userId = platform_userId;
        this.nickname = nickname;
        this.headimgurl = headimgurl;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform_userId() {
        return platform_userId;
    }

    public void setPlatform_userId(String platform_userId) {
        this.platform_userId = platform_userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The check is instanceof rather than getClass, so an instance of a subclass can equal a
        // plain TripartiteInf.
        if (!(o instanceof TripartiteInf)) return false;
        TripartiteInf that = (TripartiteInf) o;
        // Objects.equals lets null fields match. ("p", "u1", "A", x) equals ("p", "u1", "B", y),
        // and two entries with both keys null are also equal.
        return Objects.equals(platform, that.platform) && Objects.equals(platform_userId, that.platform_userId);
    }

    @Override
    public int hashCode() {
        // This hashes the same two fields that equals compares, so equal entries share a hash. If
        // either field changes after the entry is put in a HashSet or used as a HashMap key,
        // lookups no longer find it.
        return Objects.hash(platform, platform_userId);
    }
}
