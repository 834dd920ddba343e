package com.melmerix.imageresizer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrying id, path, w, h and display name.
 */
public class SelectedImageInfo implements Parcelable {
    private long id;
    private String filePath = "";
    private int h;
    private int w;
    private String displayName = "";


    /**
     * Fields must be read in the same order writeToParcel writes them: long id, path, w, h, name.
     */
    public SelectedImageInfo(Parcel in) {
        id = in.readLong();
        filePath = in.readString();
        w = in.readInt();
        h = in.readInt();
        displayName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(filePath);
        dest.writeInt(w);
        dest.writeInt(h);
        dest.writeString(displayName);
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

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectedImageInfo> CREATOR = new Creator<SelectedImageInfo>() {
        @Override
        public SelectedImageInfo createFromParcel(Parcel in) {
            return new SelectedImageInfo(in);
        }

        @Override
        public SelectedImageInfo[] newArray(int size) {
            return new SelectedImageInfo[size];
        }
    };

}
