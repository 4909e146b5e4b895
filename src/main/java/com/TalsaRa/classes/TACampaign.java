package com.TalsaRa.classes;

import com.TalsaRa.R;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A wrapper for the targetable action of the product.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TACampaign extends BaseEntity {
	/**
	 * Unknown JSON keys are ignored by the class annotation, so only these two keys and those of
	 * BaseEntity are bound.
	 */
	@JsonProperty("Description")
	private String description;
	@JsonProperty("TypeID")
	private int typeID;

	/**
	 * Instantiates a new targetable action campaign.
	 */
	public TACampaign() {

	}

	/**
	 * Instantiates a new targetable action campaign.
	 * 
	 * @param id
	 *            the id
	 * @param typeId
	 *            the type id
	 * @param description
	 *            the description
	 */
	public TACampaign(long id, int typeId, String description) {
		this.setId(id);
		this.setTypeID(typeId);
		this.setDescription(description);
	}

	/**
	 * Gets the campaign image.
	 * 
	 * @return the resource ID for the campaign image
	 */
	public int GetCampaignImage() {
		// Fallback image for any type ID without a case below, such as 4, 0, negatives or anything
		// above 15.
		int imageResource = R.drawable.world;

		// Each type ID maps to exactly one drawable; adding a new type needs a new case here, or
		// it shows the fallback image.
		switch (this.getTypeID()) {
		case 1:
			imageResource = R.drawable.video;
			break;
		case 2:
			imageResource = R.drawable.expert;
			break;
		case 3:
			imageResource = R.drawable.facebook;
			break;
		case 5:
			imageResource = R.drawable.mac;
			break;
		case 6:
			imageResource = R.drawable.smartphone;
			break;
		case 7:
			imageResource = R.drawable.twitter;
			break;
		case 8:
			imageResource = R.drawable.telephone;
			break;
		case 9:
			imageResource = R.drawable.profile;
			break;
		case 10:
			imageResource = R.drawable.chat;
			break;
		case 11:
			imageResource = R.drawable.apple;
			break;
		case 12:
			imageResource = R.drawable.google;
			break;
		case 13:
			imageResource = R.drawable.camera;
			break;
		case 14:
			imageResource = R.drawable.photo;
			break;
		case 15:
			imageResource = R.drawable.news;
			break;

		default:
			break;
		}

		return imageResource;
	}

	/**
	 * Gets the campaign url.
	 * 
	 * @param productId
	 *            the id of the product for the campaign
	 * @param userId
	 *            the user id
	 * 
	 * @return the url of the campaign
	 */
	public String GetCampaignURL(long productId, long userId) {
		// The three ids are formatted with %s, so longs appear in plain decimal; ids 12, 345 and 6
		// give CID=12&PID=345&UID=6.
		return String
				.format("http://www.shop.example/r.aspx?CID=%s&PID=%s&UID=%s",
						this.getId(), productId, userId);
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the type id.
	 * 
	 * @param typeID
	 *            the new type id
	 */
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	/**
	 * Gets the type id.
	 * 
	 * @return the type id
	 */
	public int getTypeID() {
		return typeID;
	}
}
