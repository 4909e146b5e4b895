/*
 * Maps a deal's JSON keys onto the inherited Deal setters through annotated setter methods, so
 * Jackson fills title, content, link and image address. Unknown keys are ignored.
 */
package com.TalsaRa.classes;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A local deal as the deals.json service lists it, read onto Deal's fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GrouponDeal extends Deal {

	public GrouponDeal() {}

	@JsonProperty("title")
	public void setDealTitle(String title) {
		setTitle(title);
	}

	@JsonProperty("shortAnnouncementTitle")
	public void setDealContent(String content) {
		setContent(content);
	}

	@JsonProperty("dealUrl")
	public void setDealUrl(String url) {
		setUrl(url);
	}

	@JsonProperty("grid6ImageUrl")
	public void setDealImageUrl(String imageUrl) {
		setImageURL(imageUrl);
	}
}
