package com.TalsaRa.model.feedback;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Represents the possible feedback modes.
 */
public enum FeedbackTypeEnum {
	/**
	 * The empty mode.
	 */
	NONE(0),
	
	/**
	 * The show feedback page mode.
	 */
	SHOW_FEEDBACK_PAGE(1),
	
	/**
	 * The show rate page mode.
	 */
	SHOW_RATE_PAGE(2);

	/** The type. */
	private int type;

	/**
	 * Instantiates a new feedback type enum.
	 * 
	 * @param type
	 *            the enum type
	 */
	private FeedbackTypeEnum(int type) {
		this.type = type;
	}

	/**
	 * Gets the type number of the enum.
	 * 
	 * @return the type number
	 */
	@JsonValue
	public final int getType() {
		// Jackson serializes the enum as this number, so changing a value changes the JSON sent.
		return this.type;
	}
}
