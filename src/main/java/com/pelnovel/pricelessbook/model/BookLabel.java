package com.pelnovel.pricelessbook.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;

/**
 * A label the user puts on the books of the room. Parcelable, because the selected labels travel
 * between the screens as a parcelable array list.
 */
@JSONEntity
public class BookLabel implements Parcelable {
	@JSONField("bookLabelId")
	private String id;
	@JSONField("labelName")
	private String name;

	public BookLabel() {
	}

	public static final Parcelable.Creator<BookLabel> CREATOR = new Parcelable.Creator<BookLabel>() {

		@Override
		public BookLabel createFromParcel(Parcel source) {
			return new BookLabel(source);
		}

		@Override
		public BookLabel[] newArray(int size) {
			return new BookLabel[size];
		}
	};

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public BookLabel(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
