/*
 * Holds one job's state, namely name, hash, sizes, transfer rates, peer count, several timestamps
 * and an error text, and passes it between components as a Parcelable. Reading and writing the
 * Parcel follow one fixed field order, and the two must stay in step. Two jobs are equal when name
 * and hashString both match, so the numeric id and all progress fields are ignored for identity.
 * BtEntity's equality rests on this rule, since it compares jobs only.
 */
package com.zh.thinnas.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BtJobBean implements Parcelable {
    /**
     * Android looks up this static field by name. createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<BtJobBean> CREATOR = new Parcelable.Creator<BtJobBean>() {
        @Override
        public BtJobBean createFromParcel(Parcel source) {
            return new BtJobBean(source);
        }

        @Override
        public BtJobBean[] newArray(int size) {
            return new BtJobBean[size];
        }
    };
    /**
     * Not used by equals or hashCode, so two jobs with different ids but the same name and
     * hashString are equal.
     */
    private int id;
    private String name;
    private String hashString;
    private long totalSize;
    /**
     * A String here, whereas BtItemBean keeps its status as an int.
     */
    private String status;
    private String status_string;
    /**
     * Parcelled as one byte. Its accessors are isFinished and setFinished rather than getter names
     * built from the field name.
     */
    private boolean isFinished;
    private String downloadDir;
    private long rateDownloadByte;
    private long rateUploadByte;
    private int peersConnected;
    private long leftUntilDone;
    private long dateCreated;
    private long doneDate;
    private long startDate;
    private long activityDate;
    private long addedDate;
    private String errorString;

    /**
     * Leaves strings null, numbers 0 and isFinished false.
     */
    public BtJobBean() {
    }

    /**
     * Stores all eighteen values as given, with no checks.
     */
    public BtJobBean(int id, String name, String hashString, long totalSize, String status,
                     String status_string, boolean isFinished, String downloadDir, long rateDownloadByte,
                     long rateUploadByte, int peersConnected, long leftUntilDone, long dateCreated,
                     long doneDate, long startDate, long activityDate, long addedDate, String errorString) {
        this.id = id;
        this.name = name;
        this.hashString = hashString;
        this.totalSize = totalSize;
        this.status = status;
        this.status_string = status_string;
        this.isFinished = isFinished;
        this.downloadDir = downloadDir;
        this.rateDownloadByte = rateDownloadByte;
        this.rateUploadByte = rateUploadByte;
        this.peersConnected = peersConnected;
        this.leftUntilDone = leftUntilDone;
        this.dateCreated = dateCreated;
        this.doneDate = doneDate;
        this.startDate = startDate;
        this.activityDate = activityDate;
        this.addedDate = addedDate;
        this.errorString = errorString;
    }

    /**
     * Reads eighteen values in the order writeToParcel writes them. A mismatch in type or position
     * shifts every later field; for instance, peersConnected must be read with readInt between the
     * two rate longs and leftUntilDone.
     */
    protected BtJobBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.hashString = in.readString();
        this.totalSize = in.readLong();
        this.status = in.readString();
        this.status_string = in.readString();
        // Any nonzero byte becomes true. writeToParcel only writes 1 or 0.
        this.isFinished = in.readByte() != 0;
        this.downloadDir = in.readString();
        this.rateDownloadByte = in.readLong();
        this.rateUploadByte = in.readLong();
        this.peersConnected = in.readInt();
        this.leftUntilDone = in.readLong();
        this.dateCreated = in.readLong();
        this.doneDate = in.readLong();
        this.startDate = in.readLong();
        this.activityDate = in.readLong();
        this.addedDate = in.readLong();
        this.errorString = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.hashString);
        dest.writeLong(this.totalSize);
        dest.writeString(this.status);
        dest.writeString(this.status_string);
        // The boolean goes out as a single byte, 1 for true and 0 for false, which the Parcel
        // constructor turns back with a nonzero test.
        dest.writeByte((byte) (this.isFinished ? 1 : 0));
        dest.writeString(this.downloadDir);
        dest.writeLong(this.rateDownloadByte);
        dest.writeLong(this.rateUploadByte);
        dest.writeInt(this.peersConnected);
        dest.writeLong(this.leftUntilDone);
        dest.writeLong(this.dateCreated);
        dest.writeLong(this.doneDate);
        dest.writeLong(this.startDate);
        dest.writeLong(this.activityDate);
        dest.writeLong(this.addedDate);
        dest.writeString(this.errorString);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHashString() {
        return hashString;
    }

    public void setHashString(String hashString) {
        this.hashString = hashString;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_string() {
        return status_string;
    }

    public void setStatus_string(String status_string) {
        this.status_string = status_string;
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Writes the same field that isFinished reads.
     */
    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public long getRateDownloadByte() {
        return rateDownloadByte;
    }

    public void setRateDownloadByte(long rateDownloadByte) {
        this.rateDownloadByte = rateDownloadByte;
    }

    public long getRateUploadByte() {
        return rateUploadByte;
    }

    public void setRateUploadByte(long rateUploadByte) {
        this.rateUploadByte = rateUploadByte;
    }

    public int getPeersConnected() {
        return peersConnected;
    }

    public void setPeersConnected(int peersConnected) {
        this.peersConnected = peersConnected;
    }

    public long getLeftUntilDone() {
        return leftUntilDone;
    }

    public void setLeftUntilDone(long leftUntilDone) {
        this.leftUntilDone = leftUntilDone;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public long getDoneDate() {
        return doneDate;
    }

    public void setDoneDate(long doneDate) {
        this.doneDate = doneDate;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(long activityDate) {
        this.activityDate = activityDate;
    }

    public long getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(long addedDate) {
        this.addedDate = addedDate;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    @Override
    public boolean equals(Object o) {
        // Two jobs named "a" with the same hashString are equal even if one has id 1 and
        // leftUntilDone 0 and the other has id 2 and leftUntilDone 500. A null name or hash
        // matches only null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BtJobBean btJobBean = (BtJobBean) o;
        return Objects.equals(name, btJobBean.name) && Objects.equals(hashString, btJobBean.hashString);
    }

    @Override
    public int hashCode() {
        // Hashes exactly name and hashString to stay consistent with equals. Changing either while
        // the job is a hash key, directly or inside a BtEntity, leaves it under the old hash.
        return Objects.hash(name, hashString);
    }
}
