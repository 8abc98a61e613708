/*
 * Holds one bookmark record and carries it between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them. equals and hashCode
 * use only mark_id, so in a set or as a map key two beans with the same mark_id count as one, even
 * if their name, url or counts differ.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A browser bookmark of the download tab (the cloud bookMark calls); collection_num counts how many
 * users keep it. Times are in seconds. Two beans are the same bookmark when mark_id matches.
 */
public class BookMarkBean implements Parcelable {
    private String mark_id;
    private String name;
    private String url;
    private int collection_num;
    private long created_at;
    private long updated_at;

    public BookMarkBean() {
    }

    /**
     * Must read the fields in the same order and with the same types as writeToParcel; a new field
     * has to be added to both.
     */
    protected BookMarkBean(Parcel in) {
        mark_id = in.readString();
        name = in.readString();
        url = in.readString();
        collection_num = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

    /**
     * Android requires this static CREATOR to rebuild beans from a Parcel.
     */
    public static final Creator<BookMarkBean> CREATOR = new Creator<BookMarkBean>() {
        @Override
        public BookMarkBean createFromParcel(Parcel in) {
            return new BookMarkBean(in);
        }

        @Override
        public BookMarkBean[] newArray(int size) {
            return new BookMarkBean[size];
        }
    };

    public String getMark_id() {
        return mark_id;
    }

    public void setMark_id(String mark_id) {
        this.mark_id = mark_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BookMarkBean)) return false;
        // Two beans whose mark_id is null are equal, since Objects.equals treats two nulls as
        // equal.
        return Objects.equals(mark_id, ((BookMarkBean) o).mark_id);
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, so equal beans always hash alike.
        return Objects.hashCode(mark_id);
    }

    @Override
    public int describeContents() {
        // 0 because the bean carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mark_id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(collection_num);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }
}
