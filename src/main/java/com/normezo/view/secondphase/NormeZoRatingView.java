/*
 * Inflates a layout holding five star images and a count text, and fills them from setRating and
 * setNumberOfRates. setRatingStarColor must run before setRating because the chosen enum supplies
 * the drawable ids. setTextColor only stores a color, which takes effect at the next
 * setNumberOfRates. In edit mode nothing is inflated, so the star list stays null.
 */
package com.normezo.view.secondphase;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.R;

import java.util.ArrayList;
import java.util.List;

public class NormeZoRatingView extends LinearLayout {

    private static final int NUMBER_OF_RATING_STARS = 5;
    private List<ImageView> ratingViews;
    private NormeZoRatingViewType ratingViewType;
    private int textColor;

    public NormeZoRatingView(Context context) {
        super(context);
        // Skipped in the layout editor preview, where ratingViews stays null and the setters must
        // not be called.
        if (!isInEditMode()) {
            onCreateView();
        }
    }

    public NormeZoRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            onCreateView();
        }
    }

    private View onCreateView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this layout itself, so these lookups search this
        // view's children.
        View view = layoutInflater.inflate(R.layout.tap_reason_rating_view, this, true);
        ratingViews = new ArrayList<>();

        // The list order is the star order, so star i is at index i-1 in setRating.
        ratingViews.add((ImageView) view.findViewById(R.id.rating1ImageView));
        ratingViews.add((ImageView) view.findViewById(R.id.rating2ImageView));
        ratingViews.add((ImageView) view.findViewById(R.id.rating3ImageView));
        ratingViews.add((ImageView) view.findViewById(R.id.rating4ImageView));
        ratingViews.add((ImageView) view.findViewById(R.id.rating5ImageView));

        return view;
    }

    /**
     * Returns this so calls can be chained.
     */
    NormeZoRatingView setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Star i is full when i <= rating, half when i equals the rating rounded up, and empty
     * otherwise. For 3.5, stars 1-3 are full, star 4 is half and star 5 is empty. For 3.2, star 4
     * is also half, because any fraction rounds up. For 3.0, stars 4 and 5 are empty.
     */
    void setRating(double rating) {
        for (int i = 1; i <= NUMBER_OF_RATING_STARS; i++) {
            ImageView ratingDrawable = ratingViews.get(i - 1);
            if (i <= rating) {
                ratingDrawable.setImageDrawable(getContext().getResources().getDrawable(ratingViewType.fullStarResID));
            } else if (i == Math.ceil(rating)) {
                ratingDrawable.setImageDrawable(getContext().getResources().getDrawable(ratingViewType.halfStarResID));
            } else {
                ratingDrawable.setImageDrawable(getContext().getResources().getDrawable(ratingViewType.emptyStarResID));
            }
        }
    }

    void setRatingStarColor(NormeZoRatingViewType ratingViewType) {
        this.ratingViewType = ratingViewType;
    }

    void setNumberOfRates(String numberOfRates) {
        TextView ratingTextView = (TextView) findViewById(R.id.ratingTextView);
        ratingTextView.setTextColor(textColor);
        // Null, empty or "0" hides the text. "1" uses the singular string, and any other value is
        // passed unchanged into the plural format.
        if (TextUtils.isEmpty(numberOfRates) || "0".equals(numberOfRates)) {
            ratingTextView.setVisibility(View.GONE);
        } else {
            ratingTextView.setVisibility(View.VISIBLE);
            if ("1".equals(numberOfRates)) {
                ratingTextView.setText(getContext().getString(R.string.tap_reason_second_phase_rule_action_single_rating_text_format));
            } else {
                ratingTextView.setText(getContext().getString(R.string.tap_reason_second_phase_rule_action_rating_text_format, numberOfRates));
            }
        }
    }

    /**
     * Each constant holds the full, half and empty star drawable ids for one color set.
     */
    enum NormeZoRatingViewType {
        WHITE(R.drawable.tap_reason_white_star_full, R.drawable.tap_reason_white_half_star_full, R.drawable.tap_reason_white_star_empty),
        BLACK(R.drawable.tap_reason_star_full, R.drawable.tap_reason_star_half, R.drawable.tap_reason_star_empty);

        private int fullStarResID;
        private int halfStarResID;
        private int emptyStarResID;

        NormeZoRatingViewType(int fullStarResID, int halfStarResID, int emptyStarResID) {
            this.fullStarResID = fullStarResID;
            this.halfStarResID = halfStarResID;
            this.emptyStarResID = emptyStarResID;
        }
    }
}
