/*
 * Holds one photo's id, file path, w, h, display name, byte size and orientation, and carries it
 * between screens as a Parcel extra. writeToParcel, the Parcel constructor and readFromParcel all
 * use one field order, and CREATOR rebuilds an instance through that constructor. No equals or
 * hashCode is defined, so lists and sets tell instances apart by identity even when their paths
 * match.
 */
package com.melmerix.imageresizer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrying id, path, w, h, display name, size and orientation.
 */
public class ImageInfo implements Parcelable {
    private long id;
    /**
     * Defaults to "" for a bare ImageInfo(), but a setter or readString can still put null here.
     */
    private String filePath = "";
    private int h;
    private int w;
    private String displayName = "";
    private long size;
    /**
     * Read when compressing: in the tests, 90 on a 400 by 300 photo gives a 300 by 400 output.
     */
    private int orientation;

    public ImageInfo() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: long id, path, w, h, name,
     * size, orientation.
     */
    public ImageInfo(Parcel in) {
        // A read out of step shifts every later field, for example taking the path's bytes as w.
        id = in.readLong();
        filePath = in.readString();
        w = in.readInt();
        h = in.readInt();
        displayName = in.readString();
        size = in.readLong();
        orientation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(filePath);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeInt(orientation);
    }

    /**
     * Duplicates the constructor's read order and must stay in step with writeToParcel.
     */
    private void readFromParcel(Parcel parcel) {
        id = parcel.readLong();
        filePath = parcel.readString();
        w = parcel.readInt();
        h = parcel.readInt();
        displayName = parcel.readString();
        size = parcel.readLong();
        orientation = parcel.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild ImageInfo objects and arrays of them from
     * a parcel.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
