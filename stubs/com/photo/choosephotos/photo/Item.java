// Stand-in for the com.photo.choosephotos album picker's Item: one picked image (its MediaStore id and file path).
package com.photo.choosephotos.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class Item implements Parcelable {
	private final long photoID;
	private final String photoPath;

	public Item(long photoID, String photoPath) {
		this.photoID = photoID;
		this.photoPath = photoPath;
	}

	public long getPhotoID() {
		return photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	@Override
	public String toString() {
		return photoID + ":" + photoPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(photoID);
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel source) {
			return new Item(source.readLong(), source.readString());
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
