/*
 * A deprecated Parcelable model of a comment on a question, which Android components can pass
 * between them. writeToParcel and the private Parcel constructor must write and read the same six
 * values in the same order, and CREATOR links that constructor into the Parcelable contract. The
 * id from BaseEntity is not written, so an object rebuilt from a parcel does not carry it.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public class Feedback extends BaseEntity implements Parcelable
{
	/**
	 * The image URL setter is private, so the URL can only be set here or when unparceling.
	 */
	public Feedback(long questionID, String imageURL, String comment, String username, int userImageID, String lastUpdateDate)
	{
		setImageURL(imageURL);
		setQuestionID(questionID);
		setUsername(username);
		setComment(comment);
		setUserImageID(userImageID);
		setLastUpdateDate(lastUpdateDate);
	}
	
	private void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}
	public String getImageURL() {
		return imageURL;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Equality looks only at the id from BaseEntity, compared with ==. Comment, user and all other
	 * fields are ignored.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (!(object instanceof Feedback))
			return false;
		Feedback feedback = (Feedback)object;
		return feedback != null && feedback.getId() == getId();
	}
	
	@Override
	public void writeToParcel(Parcel dst, int flags) {
		dst.writeString(getUsername());
		dst.writeString(getComment());
		dst.writeString(getImageURL());
		dst.writeLong(getQuestionID());
		dst.writeInt(getUserImageID());
		dst.writeString(getLastUpdateDate());
	}
	
	public static final Parcelable.Creator<Feedback> CREATOR
	 = new Parcelable.Creator<Feedback>() {
		 @Override
		 public final Feedback createFromParcel(Parcel src) {
			 return new Feedback(src);
		 }
	
		 @Override
		 public final Feedback[] newArray(int size) {
			 return new Feedback[size];
		 }
	};
	
	/**
	 * Reads in exactly the order writeToParcel writes: username, comment, image URL, question id,
	 * user image id, then date. Changing the order on one side alone shifts every later value.
	 */
	private Feedback(Parcel src) {
		setUsername(src.readString());
		setComment(src.readString());
		setImageURL(src.readString());
		setQuestionID(src.readLong());
		setUserImageID(src.readInt());
		setLastUpdateDate(src.readString());
	}
	
	public void setQuestionID(long questionID) {
		this.questionID = questionID;
	}
	public long getQuestionID() {
		return questionID;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getComment() {
		return comment;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	
	public void setUserImageID(int userImageID) {
		this.userImageID = userImageID;
	}
	public int getUserImageID() {
		return userImageID;
	}
	
	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	public String getLastUpdateDate() {
		return lastUpdateDate;
	}

	
	private long questionID;
	
	/** get me an image for the user **/
	private String imageURL;

	private String comment;
	private String username;

	private int userImageID;
	private String lastUpdateDate;
}
