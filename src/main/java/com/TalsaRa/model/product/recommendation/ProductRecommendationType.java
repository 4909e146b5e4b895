/*
 * Ranks a product's recommendation level from -1 to 3, each with the string resource of its
 * message. getById turns any integer score into one of these levels by first clamping out-of-range
 * values.
 */
package com.TalsaRa.model.product.recommendation;

import com.TalsaRa.R;

public enum ProductRecommendationType {
    NOT_RECOMMENDED(-1, R.string.recom_bottom_negative),
    /**
     * Carries -1 in place of a string resource, so there is no message text for this level.
     */
    NO_RATING(0, -1),
    INDECISIVE(1, R.string.recom_bottom_indecisive),
    RECOMMENDED(2, R.string.recom_bottom_positive),
    HIGHLY_RECOMMENDED(3, R.string.recom_bottom_very_positive);

    private int id;
    private int messageResourceId;

    private ProductRecommendationType(int id, int messageResourceId)
    {
        this.id = id;
        this.messageResourceId = messageResourceId;
    }

    public final int getMessageResourceId() {
        return messageResourceId;
    }

    public final int getId()
    {
        return id;
    }

    /**
     * Scores of 3 or more clamp to 3 and negative scores clamp to -1 before matching. For example,
     * 5 gives HIGHLY_RECOMMENDED, -4 gives NOT_RECOMMENDED, and 0 matches no branch and stays
     * NO_RATING.
     */
    public static ProductRecommendationType getById(int id)
    {
        ProductRecommendationType recommendation = NO_RATING;

        if (id >= HIGHLY_RECOMMENDED.getId()) {
            id = HIGHLY_RECOMMENDED.getId();
        }
        else if (id < NO_RATING.getId()) {
            id = NOT_RECOMMENDED.getId();
        }

        if(NOT_RECOMMENDED.getId() == id)
        {
            recommendation = NOT_RECOMMENDED;
        }
        else if(INDECISIVE.getId() == id)
        {
            recommendation = INDECISIVE;
        }
        else if(RECOMMENDED.getId() == id)
        {
            recommendation = RECOMMENDED;
        }
        else if(HIGHLY_RECOMMENDED.getId() == id)
        {
            recommendation = HIGHLY_RECOMMENDED;
        }

        return recommendation;
    }
}
