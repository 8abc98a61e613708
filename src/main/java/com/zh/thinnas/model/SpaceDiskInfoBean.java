/*
 * Holds one disk's name and its space figures (occupied space for files, audio and video, plus
 * total and used space) and passes them between Android components as a Parcelable. The protected
 * Parcel constructor, reached through CREATOR, rebuilds an object by reading fields in exactly the
 * order writeToParcel writes them: the three occupied values, the name, then total and used space.
 * Getters and setters are plain field access.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpaceDiskInfoBean implements Parcelable {
     /**
     * files_occupied : 0
     * audio_occupied : 0
     * video_occupied : 0
     * total_space : 0
     * used_space : 0
     */

    private long files_occupied;
    private long audio_occupied;
    private long video_occupied;
    private String name;
    private long total_space;
    private long used_space;

    public SpaceDiskInfoBean() {}

    /**
     * The read order must match writeToParcel field for field; moving the string read or swapping
     * two long reads would shift or mix every later value.
     */
    protected SpaceDiskInfoBean(Parcel in) {
        files_occupied = in.readLong();
        audio_occupied = in.readLong();
        video_occupied = in.readLong();
        name = in.readString();
        total_space = in.readLong();
        used_space = in.readLong();
    }

    /**
     * Writes in the same order the Parcel constructor reads: three occupied longs, name, total,
     * used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(files_occupied);
        dest.writeLong(audio_occupied);
        dest.writeLong(video_occupied);
        dest.writeString(name);
        dest.writeLong(total_space);
        dest.writeLong(used_space);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel, so
     * it must stay public, static and final.
     */
    public static final Creator<SpaceDiskInfoBean> CREATOR = new Creator<SpaceDiskInfoBean>() {
        @Override
        public SpaceDiskInfoBean createFromParcel(Parcel in) {
            return new SpaceDiskInfoBean(in);
        }

        @Override
        public SpaceDiskInfoBean[] newArray(int size) {
            return new SpaceDiskInfoBean[size];
        }
    };

    public long getFiles_occupied() {
        return files_occupied;
    }

    public void setFiles_occupied(long files_occupied) {
        this.files_occupied = files_occupied;
    }

    public long getAudio_occupied() {
        return audio_occupied;
    }

    public void setAudio_occupied(long audio_occupied) {
        this.audio_occupied = audio_occupied;
    }

    public long getVideo_occupied() {
        return video_occupied;
    }

    public void setVideo_occupied(long video_occupied) {
        this.video_occupied = video_occupied;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
