// Stand-in for the AMap search SDK's PoiItem (com.amap.api.services.core): a named place.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String mPoiId;
	private final LatLonPoint mPoint;
	private final String mTitle;
	private final String mSnippet;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		mPoiId = poiId;
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public String toString() {
		return mTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only the id, point, title and snippet go through the parcel here; the SDK's PoiItem carries
	 * more fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPoiId);
		dest.writeDouble(mPoint.getLatitude());
		dest.writeDouble(mPoint.getLongitude());
		dest.writeString(mTitle);
		dest.writeString(mSnippet);
	}

	public static final Parcelable.Creator<PoiItem> CREATOR = new Parcelable.Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel source) {
			return new PoiItem(source.readString(), new LatLonPoint(source.readDouble(), source.readDouble()),
					source.readString(), source.readString());
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
