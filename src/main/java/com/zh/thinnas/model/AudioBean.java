/*
 * Parcelable holder pairing an int type with a list of FileBean items. The list can be supplied
 * whole through setContentDatas, or grown through the two add methods, which create an ArrayList
 * on first use. The Parcel constructor must read the fields in the order writeToParcel writes
 * them: type first, then the typed list.
 */
package com.zh.thinnas.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zh.thinnas.db.bean.FileBean;

import java.util.ArrayList;
import java.util.List;

public class AudioBean implements Parcelable {

    private int type;

    private List<FileBean> contentDatas;

    public AudioBean(int type) {
        this.type = type;
    }

    /**
     * Reads back in writeToParcel order; a null list written by writeTypedList comes back as null,
     * not as an empty list.
     */
    protected AudioBean(Parcel in) {
        type = in.readInt();
        contentDatas = in.createTypedArrayList(FileBean.CREATOR);
    }

    public static final Creator<AudioBean> CREATOR = new Creator<AudioBean>() {
        @Override
        public AudioBean createFromParcel(Parcel in) {
            return new AudioBean(in);
        }

        @Override
        public AudioBean[] newArray(int size) {
            return new AudioBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeTypedList(contentDatas);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<FileBean> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<FileBean> contentDatas) {
        this.contentDatas = contentDatas;
    }

    /**
     * Creates the list on the first add, so getContentDatas returns null until something is added
     * or set.
     */
    public void addContentDatas(FileBean data) {
        if (contentDatas == null) {
            contentDatas = new ArrayList<>();
        }
        this.contentDatas.add(data);
    }

    /**
     * Uses the same lazy creation as addContentDatas; a null argument makes ArrayList.addAll throw
     * NullPointerException.
     */
    public void addContentAllDatas(List<FileBean> data) {
        if (contentDatas == null) {
            contentDatas = new ArrayList<>();
        }
        this.contentDatas.addAll(data);
    }
}
