/*
 * Parcelable creator for StringRes. createFromParcel builds one through StringRes's Parcel
 * constructor, and newArray returns a StringRes array of the requested size with null slots.
 */
package com.prinedex.l10n;

import android.os.Parcel;
import android.os.Parcelable;

class StringResCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel in) {
		return readFromParcel(in);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}

	public StringRes readFromParcel(Parcel source) {
		return new StringRes(source);
	}

	public StringRes[] createArray(int size) {
		return new StringRes[size];
	}
}
