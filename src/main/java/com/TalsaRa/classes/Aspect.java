/*
 * A titled text item with an optional positive flag, read from JSON and passed between components
 * as a Parcelable; the parcel writer and the private parcel constructor must keep the same field
 * order.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Aspect extends BaseEntity implements Parcelable {
	// Helpful buddy for Bundles
		public static final Parcelable.Creator<Aspect> CREATOR = new Parcelable.Creator<Aspect>() {
			public Aspect createFromParcel(Parcel in) {
				return new Aspect(in);
			}

			public Aspect[] newArray(int size) {
				return new Aspect[size];
			}
		};

	@JsonProperty("Title")
	private String title;
	
	/**
	 * The JSON key Value is stored in the content field.
	 */
	@JsonProperty("Value")
	private String content;
	
	/**
	 * A Boolean rather than a boolean, so it stays null when the key is absent.
	 */
	@JsonProperty("IsPositive")
	private Boolean isPositive;

	public Aspect() {}
	public Aspect(String title, String content, Boolean isPositive, long id) {
		setTitle(title);
		setContent(content);
		setId(id);
		setIsPositive(isPositive);
	}
	private void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	private void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
	private void setIsPositive(Boolean isPositive) {
		this.isPositive = isPositive;
	}

	public Boolean getIsPositive() {
		return isPositive;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must write and read in same order
		out.writeString(getTitle());
		out.writeString(getContent());
		// Null and false both become 0, so a null flag reads back as false.
		out.writeInt(Boolean.TRUE.equals(getIsPositive()) ? 1 : 0);
		out.writeLong(getId());
	
	}

	/**
	 * Reads title, content, flag and id in the exact order written above; swapping two reads would
	 * mix up the values.
	 */
	private Aspect(Parcel in) {
		// Must write and read in same order
		setTitle(in.readString());
		setContent(in.readString());
		setIsPositive(in.readInt() == 1);
		setId(in.readLong());	
	}


}
