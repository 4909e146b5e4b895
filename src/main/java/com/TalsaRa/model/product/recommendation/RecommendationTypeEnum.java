package com.TalsaRa.model.product.recommendation;

/*
 * Type of product recommendation reason
 *
 */

public enum RecommendationTypeEnum {
    /**
     * Declaration order follows sentiment codes 1 to 4 in ProductRecommendationReason.
     */
    Positive,
    Negative,
    Info,
    Question
}
