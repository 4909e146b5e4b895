/*
 * Holds one reply to a community question, bound from the service's JSON by Jackson with unknown
 * properties ignored. The field annotations map service names such as "Comment", "User" and
 * "UserLevel" onto the bean properties. AddResponseLike asks ApplicationClient to record a like
 * and then copies the like count from the service's answer into this object.
 */
package com.TalsaRa.classes;

import com.TalsaRa.bl.api.client.api.ApplicationClient;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityQuestionResponse extends BaseEntity {
	public CommunityQuestionResponse() {
		
	}
	
	public CommunityQuestionResponse(Long id, String username, String content,
			String responseDate, int likeCount, int imageID, int level) {
		this.setId(id);
		this.setLikeCount(likeCount);
		this.setResponseDate(responseDate);
		this.setUsername(username);
		this.setContent(content);
		this.setImageID(imageID);
		this.setLevel(level);
	}
	
	/**
	 * Sends the question id, this response's id and the consumer id. Only the like count is taken
	 * from the returned object. A null result leaves the local count unchanged.
	 */
	public void AddResponseLike(long questionID, long consumerID){
		CommunityQuestionResponse feedback = ApplicationClient.AddCommunityQuestionResponseLikeJSON(questionID, this.getId(), consumerID);
		if (feedback != null)
			this.setLikeCount(feedback.getLikeCount());
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setResponseDate(String responseDate) {
		this.responseDate = responseDate;
	}

	public String getResponseDate() {
		return responseDate;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getLikeCount() {
		return likeCount;
	}
	
	public void setUsername(String username) {
		this.username = username;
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
	
	@JsonProperty("Comment")
	private String content;
	
	/**
	 * The service's date is kept as its own string form and is never parsed here.
	 */
	@JsonProperty("LastUpdateAsString")
	private String responseDate;
	
	@JsonProperty("LikeCount")
	private int likeCount;
	
	@JsonProperty("User")
	private String username;
	
	@JsonProperty("ImageID")
	private int imageID;
	
	@JsonProperty("UserLevel")
	private int level;
}
