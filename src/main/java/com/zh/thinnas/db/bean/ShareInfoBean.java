/*
 * Carries sharing details for one file (fileid, playNum, downloadNum, pirce, usernick, userImage,
 * uid, share_uuid) and can be written to and read from an Android Parcel. Code builds an instance
 * with the public no-argument constructor and the setters. CREATOR rebuilds one through the
 * protected constructor, which must mirror writeToParcel field for field.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfoBean implements Parcelable {

    /**
     * With the no-argument constructor all eight fields start as null or 0.
     */
    private String fileid;
    private int playNum;
    private int downloadNum;
    private int pirce;
    private String usernick;
    private String userImage;
    private String uid;
    private String share_uuid;

    public ShareInfoBean() {
    }

    /**
     * Reads a string, three ints and four strings, in the same order writeToParcel writes them. A
     * Parcel keeps no field names, so swapping two reads, for example playNum and downloadNum,
     * would silently exchange their counts.
     */
    protected ShareInfoBean(Parcel in) {
        fileid = in.readString();
        playNum = in.readInt();
        downloadNum = in.readInt();
        pirce = in.readInt();
        usernick = in.readString();
        userImage = in.readString();
        uid = in.readString();
        share_uuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileid);
        dest.writeInt(playNum);
        dest.writeInt(downloadNum);
        dest.writeInt(pirce);
        dest.writeString(usernick);
        dest.writeString(userImage);
        dest.writeString(uid);
        dest.writeString(share_uuid);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android's Parcelable machinery finds this public static field by name.
     */
    public static final Creator<ShareInfoBean> CREATOR = new Creator<ShareInfoBean>() {
        @Override
        public ShareInfoBean createFromParcel(Parcel in) {
            return new ShareInfoBean(in);
        }

        @Override
        public ShareInfoBean[] newArray(int size) {
            return new ShareInfoBean[size];
        }
    };

    public String getShare_uuid() {
        return share_uuid;
    }

    public void setShare_uuid(String share_uuid) {
        this.share_uuid = share_uuid;
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getDownloadNum() {
        return downloadNum;
    }

    public void setDownloadNum(int downloadNum) {
        this.downloadNum = downloadNum;
    }

    public int getPirce() {
        return pirce;
    }

    public void setPirce(int pirce) {
        this.pirce = pirce;
    }

    public String getUsernick() {
        return usernick;
    }

    public void setUsernick(String usernick) {
        this.usernick = usernick;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
