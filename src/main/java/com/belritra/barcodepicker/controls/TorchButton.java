/*
 * A torch icon button with four images, off and on, each with a pressed variant, and a content
 * description that setState keeps in step. The constructor sets the state and a default placement.
 * updatePosition then turns the fractional layout from setPosition or the dp size from setSize,
 * whichever was set last, into RelativeLayout params against the parent's top-left or bottom-left
 * corner. The torchOn flag is stored apart from the displayed state.
 */
package com.belritra.barcodepicker.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.belritra.display.DensityResourceUtils;
import com.belritra.display.DisplayUtils;
import com.belritra.geometry.ScaledPoint;
import com.belritra.overlay.RotatedImageButton;

@SuppressLint("ViewConstructor")
final public class TorchButton extends RotatedImageButton {

    public TorchButton(Context context, boolean bottom) {
        // When bottom is true the base gets an angle of 270, otherwise 0.
        super(context, new ScaledPoint(15, 15, 40, 40), bottom ? 270 : 0);
        atBottom = bottom;
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(0);
        setVisibility(View.GONE); // Gets rid of the empty space for us
        // Both descriptions are still null here, so the setState override sets a null description;
        // the checks after the strings are assigned set the real one.
        setState("off");
        setStateLevel("off",
                DensityResourceUtils.getDensityResourceId(context, "flashlight_turn_on_icon", "raw"));
        setStateLevel("off_pressed",
                DensityResourceUtils.getDensityResourceId(context, "flashlight_turn_on_icon_pressed", "raw"));
        setStateLevel("on",
                DensityResourceUtils.getDensityResourceId(context, "flashlight_turn_off_icon", "raw"));
        setStateLevel("on_pressed",
                DensityResourceUtils.getDensityResourceId(context, "flashlight_turn_off_icon_pressed", "raw"));
        // 0.05f from the left border, 1% from top, dimensions of icon is 40 by 40 dp
        setPosition(new ScaledPoint(0.05f, (float)0.01f, 40, 40));
        // Runs after setPosition, so the flag ends false and updatePosition starts out using the
        // 15 dp offsets.
        setSize(new ScaledPoint(15, 15, 40, 40));
        setState("off");
        offDescription = "Torch Switch (Currently Off)";
        if (getCurrentState().equals("off") || getCurrentState().equals("off_pressed")) {
            setContentDescription(offDescription);
        }
        onDescription = "Torch Switch (Currently On)";
        if (getCurrentState().equals("on") || getCurrentState().equals("on_pressed")) {
            setContentDescription(onDescription);
        }
    }

    public void setTorchEnabled(boolean on) {
        // Only stores the flag; the icon state is changed separately through setState.
        torchOn = on;
    }
    
    public boolean isTorchEnabled() {
        return torchOn;
    }
    
    @Override
    public void setSize(ScaledPoint size) {
        super.setSize(size);
        customLayoutSet = false;
    }
    
    public void setPosition(ScaledPoint customLayout) {
        this.customLayout = customLayout;
        this.customLayoutSet = true;
    }
    
    public void updatePosition(int parentWidth, int parentHeight, int searchBarHeight) {
        int leftPos, topPos;

        ScaledPoint finalLayout = null;

        // Custom layout: x and y are fractions of the parent size, with searchBarHeight added to
        // the top; y 0.01 in a 2000 px parent with a 100 px bar gives topPos 120.
        if (customLayoutSet) {
            finalLayout = customLayout;
            leftPos = (int)(parentWidth * finalLayout.x);
            topPos = (int)(parentHeight * finalLayout.y) + searchBarHeight;
        } else {
            // Default branch: x and y are dp truncated to int, and the search bar height is
            // ignored.
            finalLayout = size;
            leftPos = DisplayUtils.dpToPx(getContext(), (int)finalLayout.x);
            topPos = DisplayUtils.dpToPx(getContext(), (int)finalLayout.y);
        }

        final int scaledHeight = DisplayUtils.dpToPx(getContext(), finalLayout.height);
        // Width keeps the layout's width-to-height ratio, so a 40x40 layout stays square.
        final int scaledWidth = (int)(((float)finalLayout.width / finalLayout.height) * scaledHeight);

        RelativeLayout.LayoutParams largeIconLayoutParams = 
                            new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
        // Bottom placement swaps the offsets: topPos becomes the left margin and leftPos the
        // distance from the parent's bottom.
        if (atBottom) {
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            largeIconLayoutParams.leftMargin = topPos;
            largeIconLayoutParams.bottomMargin = leftPos;
        } else {
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            largeIconLayoutParams.topMargin = topPos;
            largeIconLayoutParams.leftMargin = leftPos;
        }

        setPadding(0, 0, 0, 0);
        setLayoutParams(largeIconLayoutParams);
    }
    
    @Override
    public void setState(String state) {
        super.setState(state);
        if (getCurrentState().equals("off") || getCurrentState().equals("off_pressed")) {
            setContentDescription(offDescription);
        } else {
            setContentDescription(onDescription);
        }
    }
    
    /**
     * Only setTorchEnabled changes this flag; setState does not touch it.
     */
    private boolean torchOn = true;
    private ScaledPoint customLayout;
    private final boolean atBottom;
    private boolean customLayoutSet = false;
    private String onDescription;
    private String offDescription;

}
