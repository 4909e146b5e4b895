/*
 * Models a community forum question: its title, content, author name, last-activity text, comment
 * count, image id and level come from JSON. Static helpers fetch or post questions and answers
 * through ApplicationClient. Methods that act for the signed-in user read the consumer id and
 * password from User.currentUser(). Objects travel between components as a Parcelable, so the
 * writer and the private parcel constructor must list the fields in the same order.
 */
package com.TalsaRa.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.TalsaRa.bl.log.LogManager;
import com.TalsaRa.model.user.User;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * Class representing a community question
 *
 */
public class CommunityQuestion extends BaseEntity implements Parcelable {
	// Helpful buddy for Bundles
	public static final Parcelable.Creator<CommunityQuestion> CREATOR = new Parcelable.Creator<CommunityQuestion>() {
		public CommunityQuestion createFromParcel(Parcel in) {
			return new CommunityQuestion(in);
		}

		public CommunityQuestion[] newArray(int size) {
			return new CommunityQuestion[size];
		}
	};

	@JsonProperty("Title")
	private String title;

	@JsonProperty("Content")
	private String content;

	@JsonProperty("Username")
	private String username;

	/**
	 * Filled from the JSON key LastUpdateAsString and kept as a string; no date parsing happens
	 * here.
	 */
	@JsonProperty("LastUpdateAsString")
	private String lastActivity;

	@JsonProperty("CommentCount")
	private int commentCount;
	
	@JsonProperty("ImageID")
	private int imageID;
	
	@JsonProperty("Level")
	private int level;

	public CommunityQuestion() {}

	/**
	 * Argument order differs from field order: description becomes content and date becomes
	 * lastActivity.
	 */
	public CommunityQuestion(Long id, String title, String userName,
			String description, String date, int comments, int imageID, int userLevel) {
		setId(id);
		setTitle(title);
		setUsername(userName);
		setCommentCount(comments);
		setContent(description);
		setLastActivity(date);
		setImageID(imageID);
		setLevel(userLevel);
		
	}

	public static List<CommunityQuestion> GetLatestQuestions(long productId){	
		return ApplicationClient.GetCommunityQuestionsJSON(productId);
	}

	public static List<CommunityQuestion> GetConsumerQuestions(){	
		// User.currentUser() is called twice, once for the id and once for the password; a null
		// current user would throw a NullPointerException here.
		return ApplicationClient.GetConsumerQuestionsJSON(User.currentUser().getConsumerID(), User.currentUser().getPassword());
	}
	
	public static CommunityQuestion GetQuestionForProduct(long productID){	
		return ApplicationClient.GetCommunityQuestionForProductJSON(User.currentUser().getConsumerID(), User.currentUser().getPassword(), productID);
	}
	
	public static CommunityQuestion GetQuestion(long questionID){	
		return ApplicationClient.GetCommunityQuestionJSON(questionID);
	}
	
	/**
	 * Passes both the questionID argument and this object's own id to the client call.
	 */
	public List<CommunityQuestionResponse> GetResponse(long questionID){	
		return ApplicationClient.GetCommunityQuestionResponsesJSON(questionID, this.getId());
	}
	
	public void AddResponse(long questionID, String response, String userName){	
		ApplicationClient.AddCommunityQuestionResponseJSON(questionID, this.getId(), response, userName);
	}

	public static void AddQuestion(Long productDinstinctID, String title, String description, String userName, int productKind){	
		// The client takes description and userName before title, so the arguments are reordered
		// here.
		ApplicationClient.AddCommunityQuestion(productDinstinctID, description, userName, title, productKind);
		// Logged only after the client call returns; if that call throws, no event is recorded.
		LogManager.logEvent("Social post - Forum");
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String description) {
		this.content = description;
	}

	public String getContent() {
		return content;
	}

	public void setLastActivity(String date) {
		this.lastActivity = date;
	}

	public String getLastActivity() {
		return lastActivity;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setUsername(String userName) {
		this.username = userName;
	}

	public String getUsername() {
		return username;
	}


	public void setImageID(int imageID) {
		this.imageID = imageID;
	}

	public int getImageID() {
		return imageID;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Must write and read in same order
		out.writeString(getContent());
		out.writeString(getTitle());
		out.writeString(getUsername());
		out.writeLong(getId());
		out.writeInt(getCommentCount());
		
		// Image id and level are written before lastActivity, although the constructor sets
		// lastActivity earlier; only matching the reader's order matters.
		out.writeInt(getImageID());
		out.writeInt(getLevel());
		out.writeString(getLastActivity());
	}

	/**
	 * Reads content, title, username, id, comment count, image id, level and last activity, the
	 * exact order writeToParcel uses.
	 */
	private CommunityQuestion(Parcel in) {
		// Must write and read in same order
		setContent(in.readString());
		setTitle(in.readString());
		setUsername(in.readString());
		setId(in.readLong());
		setCommentCount(in.readInt());
		setImageID(in.readInt());
		setLevel(in.readInt());
		setLastActivity(in.readString());
	}
	
}
