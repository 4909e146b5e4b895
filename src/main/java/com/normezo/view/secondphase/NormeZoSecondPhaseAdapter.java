/*
 * A ViewPager adapter that builds one dialog page for each prebuilt rule-action view in the list
 * it is given. For each position, instantiateItem inflates the shared page layout and adds it to
 * the pager container. innerInstantiateItem then styles the header, footer, action button,
 * watermark and background from the dialog configuration, places that position's rule-action view
 * inside the page, sets up the page indicator and wires taps to the listener. Each page keeps the
 * listener it was given when it was built, and each tap hands over the configuration of that
 * page's rule-action view.
 */
package com.normezo.view.secondphase;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.R;
import com.normezo.SupportLibrary.support.v4.view.PagerAdapter;
import com.normezo.sdk.NormeZo;
import com.normezo.sdk.NormeZoNetworkImageView;
import com.normezo.sdk.NormeZoRuleActionConfiguration;
import com.normezo.sdk.NormeZoSecondPhaseDialogConfiguration;
import com.normezo.view.util.NormeZoUtils;

import java.util.List;

public class NormeZoSecondPhaseAdapter extends PagerAdapter {

    /**
     * Callbacks for a page's three tappable parts; the rule-action and dismiss callbacks receive
     * the configuration held by that page's rule-action view.
     */
    public interface OnClickListener{
        public abstract void ruleActionTapped(NormeZoRuleActionConfiguration ruleActionConfiguration);
        public abstract void waterMarkTapped();
        public abstract void dismissTapped(NormeZoRuleActionConfiguration ruleActionConfiguration);
    }

    /**
     * One content view per page; list order is page order, and the list size drives getCount and
     * the page indicator.
     */
    private List<NormeZoSecondPhaseRuleActionStylePageLayout> subviews;
    private NormeZoSecondPhaseDialogConfiguration conf;
    /**
     * Read only when a page is instantiated; each page's tap handlers keep the value current at
     * that moment.
     */
    private OnClickListener onClickListener;

    public NormeZoSecondPhaseAdapter(NormeZoSecondPhaseDialogConfiguration conf,
                                       List<NormeZoSecondPhaseRuleActionStylePageLayout> subviews,
                                       OnClickListener onClickListener) {
        // Stored by reference, so the adapter reads the caller's list rather than a snapshot.
        this.subviews = subviews;
        this.conf = conf;
        this.onClickListener = onClickListener;
    }

    /**
     * Sets the OnClickListener
     * @param onClickListener The tap action listener.
     */
    public void setOnClickListener(OnClickListener onClickListener){
        // Affects only pages instantiated after this call, because innerInstantiateItem receives
        // the listener as a final parameter that its click handlers capture.
        this.onClickListener = onClickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // Inflated with attachToRoot false so the container supplies layout params; the page is
        // then added explicitly below, as the PagerAdapter contract requires.
        ViewGroup view = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.tap_reason_second_phase_layout, container, false);

        // The same rule-action view object is used every time this position is instantiated.
        NormeZoSecondPhaseRuleActionStylePageLayout subview = subviews.get(position);

        innerInstantiateItem(position, view, subview, onClickListener);
        container.addView(view);

        // The page view itself is the key object, which lets isViewFromObject compare by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem for this position.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than an exception.
        return subviews == null ? 0 : subviews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Text settings fall back to string resources when empty. Color settings treat 0 as "not set"
     * and fall back to color resources, so a configured fully transparent color (0x00000000)
     * always becomes the default.
     */
    private void innerInstantiateItem(final int position, final View view, final NormeZoSecondPhaseRuleActionStylePageLayout ruleActionView, final OnClickListener onClickListener) {

        NormeZoNetworkImageView normeZoHeaderTopImg = (NormeZoNetworkImageView) view.findViewById(R.id.normeZoHeaderTopImg);
        // The second argument is a default top icon that depends on the channel's app type.
        normeZoHeaderTopImg.loadUrl(conf.getTopIconName(),
                NormeZoUtils.getDefaultTopIconByAppType(conf.getChannelType().getAppType()));

        TextView normeZoSecondPhaseTopHeaderTxt = (TextView) view.findViewById(R.id.normeZoSecondPhaseTopHeaderTxt);

        final Context c = view.getContext();

        if(TextUtils.isEmpty(conf.getTopHeaderText())){
            normeZoSecondPhaseTopHeaderTxt.setText(c.getString(R.string.tap_reason_second_phase_main_title_text));
        } else {
            normeZoSecondPhaseTopHeaderTxt.setText(conf.getTopHeaderText());
        }

        if(conf.getTopHeaderTextColor() == 0){
            normeZoSecondPhaseTopHeaderTxt.setTextColor(c.getResources().getColor(R.color.tap_reason_second_phase_top_header_text_color));
        } else {
            normeZoSecondPhaseTopHeaderTxt.setTextColor(conf.getTopHeaderTextColor());
        }

        int headerBgColor = conf.getTopHeaderColor();
        if(headerBgColor == 0){
            // When unset, the header color defaults to a resource picked by the channel's app
            // type.
            headerBgColor = c.getResources().getColor(NormeZoUtils.getDefaultHeaderColorResource(conf.getChannelType().getAppType()));
        }

        NormeZoUtils.setBackgroundColor(view.findViewById(R.id.normeZoSecondPhaseHeaderContainer),
                headerBgColor);

        View footerContainer = view.findViewById(R.id.normeZoSecondPhaseFooterContainer);

        if(conf.getFooterColor() == 0){
            footerContainer.setBackgroundColor(c.getResources().getColor(R.color.tap_reason_second_phase_footer_color));
        } else {
            footerContainer.setBackgroundColor(conf.getFooterColor());
        }

        Button normeZoSecondPhaseActionBtn = (Button) view.findViewById(R.id.normeZoSecondPhaseActionBtn);

        if(TextUtils.isEmpty(conf.getActionBtnText())){
            normeZoSecondPhaseActionBtn.setText(c.getString(R.string.tap_reason_second_phase_action_button_text));
        } else {
            normeZoSecondPhaseActionBtn.setText(conf.getActionBtnText());
        }

        if(conf.getActionBtnTextColor() == 0){
            normeZoSecondPhaseActionBtn.setTextColor(c.getResources().getColor(R.color.tap_reason_second_phase_action_btn_text_color));
        } else {
            normeZoSecondPhaseActionBtn.setTextColor(conf.getActionBtnTextColor());
        }

        int actionBtnColor = conf.getActionBtnColor();
        if(actionBtnColor == 0){
            // The unset-button default uses the same resource as the header default, so both match
            // when neither is configured.
            actionBtnColor = c.getResources().getColor(NormeZoUtils.getDefaultHeaderColorResource(conf.getChannelType().getAppType()));
        }

        NormeZoUtils.createBorderWithRoundedCorners(normeZoSecondPhaseActionBtn,
                actionBtnColor,
                0,
                10f);

        View poweredByLayout = view.findViewById(R.id.tap_reason_powered_by_layout);

        // Watermark visibility comes from the global NormeZo configuration, not this dialog's. A
        // GONE view gets no taps, so the listener below only fires when the watermark is shown.
        if(NormeZo.getConf().isUseLogoWatermark()) {
            poweredByLayout.setVisibility(View.VISIBLE);
        } else {
            poweredByLayout.setVisibility(View.GONE);
        }

        poweredByLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.waterMarkTapped();
                }
            }
        });

        // An unset background color falls back to the second-phase background resource.
        int bgContainerColor = conf.getBgColor();
        if(bgContainerColor == 0){
            bgContainerColor = c.getResources().getColor(R.color.tap_reason_second_phase_bg_color);
        }

        NormeZoUtils.setBackgroundColor(view.findViewById(R.id.normeZoSecondPhaseMainContainer),
                bgContainerColor);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout normeZoSecondPhaseRuleActionViewContainer =
                (FrameLayout) view.findViewById(R.id.normeZoSecondPhaseRuleActionViewContainer);
        // The rule-action view becomes a child of this page's frame and fills it, because of the
        // MATCH_PARENT params above.
        normeZoSecondPhaseRuleActionViewContainer.addView(ruleActionView, params);
        normeZoSecondPhaseRuleActionViewContainer.invalidate();

        NormeZoPageIndicator normeZoSecondPhasePageIndicator =
                (NormeZoPageIndicator) view.findViewById(R.id.normeZoSecondPhasePageIndicator);

        // With 0 or 1 page, the indicator is INVISIBLE, so it still takes up space. With 3 pages
        // at position 1, it shows 3 pages with page 1 as the current one.
        if(subviews.size() < 2){
            normeZoSecondPhasePageIndicator.setVisibility(View.INVISIBLE);
        } else {
            normeZoSecondPhasePageIndicator.setPageCount(subviews.size());
            normeZoSecondPhasePageIndicator.setCurrentPage(position);
            normeZoSecondPhasePageIndicator.bringToFront();
        }

        ImageButton normeZoSecondPhaseCloseBtn = (ImageButton) view.findViewById(R.id.normeZoSecondPhaseCloseBtn);

        normeZoSecondPhaseCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    // The configuration can be null if the rule-action view was built without one.
                    onClickListener.dismissTapped(ruleActionView.getRuleActionConfiguration());
                }
            }
        });

        normeZoSecondPhaseActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.ruleActionTapped(ruleActionView.getRuleActionConfiguration());
                }
            }
        });

        // Set the container view width and dynamically align the layout gravity accordingly to screen orientation
        int width = c.getResources().getDimensionPixelSize(R.dimen.tap_reason_default_dialog_width);
        // The width comes from the fixed dialog-width dimension, and the height wraps the content.
        FrameLayout.LayoutParams containerViewLayoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout normeZoSecondPhaseMainContainer = (LinearLayout) view.findViewById(R.id.normeZoSecondPhaseContainerView);

        // Any orientation value other than the three handled cases leaves the container's layout
        // params and gravity unchanged.
        switch(c.getResources().getConfiguration().orientation){
            case Configuration.ORIENTATION_LANDSCAPE:

                DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
                float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

                // The container is measured before layout at exactly the dialog width with an
                // unbounded height, to get its natural height.
                normeZoSecondPhaseMainContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int containerViewMeasureHeight = normeZoSecondPhaseMainContainer.getMeasuredHeight();

                // Both heights are in dp. For example, with density 2, heightPixels 720 gives
                // 360dp; a measured 800px container is 400dp. Since 360 > 400 is false, the layout
                // uses CENTER_HORIZONTAL, so a container taller than the screen is not centered
                // vertically.
                if(dpHeight > containerViewMeasureHeight / displayMetrics.density){
                    containerViewLayoutParams.gravity = Gravity.CENTER;
                } else {
                    containerViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                }

                normeZoSecondPhaseMainContainer.setLayoutParams(containerViewLayoutParams);
                normeZoSecondPhaseMainContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                break;

            case Configuration.ORIENTATION_PORTRAIT:
            case Configuration.ORIENTATION_UNDEFINED:
                // In portrait, and when orientation is undefined, the container is always centered
                // both ways without being measured.
                containerViewLayoutParams.gravity = Gravity.CENTER;
                normeZoSecondPhaseMainContainer.setLayoutParams(containerViewLayoutParams);
                normeZoSecondPhaseMainContainer.setGravity(Gravity.CENTER);
                break;
        }
    }

}
