/*
 * A checklist entry holding text content and an id, loaded per product through ApplicationClient
 * and parcelled as content then id.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Checklist extends BaseEntity implements Parcelable {
	// Helpful buddy for Bundles
	public static final Parcelable.Creator<Checklist> CREATOR = new Parcelable.Creator<Checklist>() {
		public Checklist createFromParcel(Parcel in) {
			return new Checklist(in);
		}

		public Checklist[] newArray(int size) {
			return new Checklist[size];
		}
	};

	@JsonProperty("Content")
	private String content;

	public Checklist() {}
	/**
	 * The title argument is stored as the content; there is no separate title field.
	 */
	public Checklist(String title, Long id) {
		setContent(title);
		setId(id);
	}
	private void setContent(String title) {
		this.content = title;
	}

	public String getContent() {
		return content;
	}
	/**
	 * Delegates the fetch to ApplicationClient and returns its list unchanged.
	 */
	public static List<Checklist> GetChecklistByProduct(long productDinstinctID){	
			return ApplicationClient.GetChecklistJSON(productDinstinctID);
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must write and read in same order
		out.writeString(getContent());
		// The id is written after the content, matching the read order in the parcel constructor.
		out.writeLong(getId());

	}

	/**
	 * Reads content first, then id.
	 */
	private Checklist(Parcel in) {
		// Must write and read in same order
		setContent(in.readString());
		setId(in.readLong());

	}
}
