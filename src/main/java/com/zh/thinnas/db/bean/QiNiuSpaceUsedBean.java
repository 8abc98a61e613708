/*
 * Holds one storage-usage record (uid, name, three float occupancy figures, total and used space)
 * and lets Android write it to and read it from a Parcel. The protected constructor and
 * writeToParcel must handle the same seven fields in the same order and with the same types.
 * CREATOR calls that constructor when unparcelling. The getters and setters only read and write
 * fields.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class QiNiuSpaceUsedBean implements Parcelable {

    private String uid;
    private String name;
    private float files_occupied;
    private float audio_occupied;
    private float video_occupied;
    private long total_space;
    private long used_space;

    /**
     * Reads two strings, three floats and two longs in exactly the order writeToParcel writes
     * them. A Parcel stores values without names, so a new field must go at the same position in
     * both methods, or every later value is read from the wrong bytes. This is the class's only
     * constructor, so code outside the package and subclasses gets instances through CREATOR.
     */
    protected QiNiuSpaceUsedBean(Parcel in) {
        uid = in.readString();
        name = in.readString();
        files_occupied = in.readFloat();
        audio_occupied = in.readFloat();
        video_occupied = in.readFloat();
        total_space = in.readLong();
        used_space = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeFloat(files_occupied);
        dest.writeFloat(audio_occupied);
        dest.writeFloat(video_occupied);
        dest.writeLong(total_space);
        dest.writeLong(used_space);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android's Parcelable machinery looks up this public static field by name to rebuild
     * instances.
     */
    public static final Creator<QiNiuSpaceUsedBean> CREATOR = new Creator<QiNiuSpaceUsedBean>() {
        @Override
        public QiNiuSpaceUsedBean createFromParcel(Parcel in) {
            return new QiNiuSpaceUsedBean(in);
        }

        @Override
        public QiNiuSpaceUsedBean[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the Parcel fills when reading
            // typed arrays.
            return new QiNiuSpaceUsedBean[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getTotal_space() {
        return total_space;
    }

    public void setTotal_space(long total_space) {
        this.total_space = total_space;
    }

    public long getUsed_space() {
        return used_space;
    }

    public void setUsed_space(long used_space) {
        this.used_space = used_space;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getFiles_occupied() {
        return files_occupied;
    }

    public void setFiles_occupied(float files_occupied) {
        this.files_occupied = files_occupied;
    }

    public float getAudio_occupied() {
        return audio_occupied;
    }

    public void setAudio_occupied(float audio_occupied) {
        this.audio_occupied = audio_occupied;
    }

    public float getVideo_occupied() {
        return video_occupied;
    }

    public void setVideo_occupied(float video_occupied) {
        this.video_occupied = video_occupied;
    }
}
