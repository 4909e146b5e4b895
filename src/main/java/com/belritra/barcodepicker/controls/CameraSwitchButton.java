/*
 * An icon button for switching cameras, with a normal and a pressed image and a content
 * description that follows the facing set through setCameraFacing. The constructor fixes a default
 * placement. updatePosition must then be called with the parent's size to build RelativeLayout
 * params. It uses the fractional custom offsets from setPosition or the dp offsets from setSize,
 * whichever was set last. setEnabled reuses the pressed image as the disabled look.
 */
package com.belritra.barcodepicker.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.belritra.display.DensityResourceUtils;
import com.belritra.display.DisplayUtils;
import com.belritra.geometry.ScaledPoint;
import com.belritra.overlay.RotatedImageButton;

@SuppressLint("ViewConstructor")
final public class CameraSwitchButton extends RotatedImageButton {
    
    public CameraSwitchButton (Context context, boolean alignedLeft) {
        // Passes 270 as the base's angle argument when left-aligned, and 0 otherwise.
        super(context, new ScaledPoint(0.05f, 0.01f, 40, 40), alignedLeft ? 270 : 0);
        leftAligned = alignedLeft;
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setBackgroundColor(0);
        setVisibility(View.GONE); // Gets rid of the empty space for us
        setState("normal");
        setStateLevel("normal",
                DensityResourceUtils.getDensityResourceId(context, "camera_swap_icon", "raw"));
        setStateLevel("pressed",
                DensityResourceUtils.getDensityResourceId(context, "camera_swap_icon_pressed", "raw"));
        // 0.05f from border, 1% from top, dimensions of icon is 40 by 40 dp
        setPosition(new ScaledPoint(0.05f, (float)0.01f, 40, 40));
        // setSize clears customLayoutSet, so after construction updatePosition uses the fixed 15dp
        // offsets. The custom layout above is kept but stays inactive until setPosition is
        // called again.
        setSize(new ScaledPoint(15, 15, 40, 40));
        backFacingDescription = "Camera Switch (Currently back-facing)";
        // Field initializers have already run, so facing is still CAMERA_FACING_BACK here and this
        // branch sets the description.
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            setContentDescription(backFacingDescription);
        }
        frontFacingDescription = "Camera Switch (Currently front-facing)";
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            setContentDescription(frontFacingDescription);
        }
    }
    
    /**
     * Any value other than CAMERA_FACING_BACK gets the front-facing description.
     */
    public void setCameraFacing(int facing) {
        this.facing = facing;
        if (this.facing ==  Camera.CameraInfo.CAMERA_FACING_BACK) {
            setContentDescription(backFacingDescription);
        } else {
            setContentDescription(frontFacingDescription);
        }
    }
    
    public void setVisibilityMode(int visibilityMode) {
        this.visibilityMode = visibilityMode;
    }
    
    public int getVisibilityMode() {
        return visibilityMode;
    }
    
    @Override
    public void setSize(ScaledPoint size) {
        super.setSize(size);
        // setSize and setPosition override each other, and whichever ran last decides which branch
        // updatePosition takes.
        customLayoutSet = false;
    }
    
    /**
     * Only stores the layout; nothing moves until updatePosition is called again.
     */
    public void setPosition(ScaledPoint customLayout) {
        this.customLayout = customLayout;
        this.customLayoutSet = true;
    }
    
    /**
     * With a custom layout, x and y are fractions of the parent size, and searchBarHeight
     * is added to the top position. Otherwise x and y are dp values. Width keeps the
     * width-to-height ratio: a 40x40 layout with a 120px height is 120px wide.
     */
    public void updatePosition(int parentWidth, int parentHeight, int searchBarHeight) {
        int leftPos, topPos;

        ScaledPoint finalLayout = null;

        // Example: a custom layout of (0.05, 0.01) in a 1000x2000 px parent with a 100 px search
        // bar gives leftPos 50 and topPos 20 + 100 = 120.
        if (customLayoutSet) {
            finalLayout = customLayout;
            leftPos = (int)(parentWidth * finalLayout.x);
            topPos = (int)(parentHeight * finalLayout.y) + searchBarHeight;
        } else {
            // The default branch ignores the parent size and the search bar height, and x and y
            // are truncated to whole dp before conversion.
            finalLayout = size;
            leftPos = DisplayUtils.dpToPx(getContext(), (int)finalLayout.x);
            topPos = DisplayUtils.dpToPx(getContext(), (int)finalLayout.y);
        }

        final int scaledHeight = DisplayUtils.dpToPx(getContext(), finalLayout.height);
        final int scaledWidth = (int)(((float)finalLayout.width / finalLayout.height) * scaledHeight);

        RelativeLayout.LayoutParams largeIconLayoutParams = 
                            new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);
        // Left alignment swaps the offsets: topPos becomes the left margin and leftPos the top
        // margin, matching the 270 angle given to the base.
        if (leftAligned) {
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            largeIconLayoutParams.leftMargin = topPos;
            largeIconLayoutParams.topMargin = leftPos;

        } else {
            // Right alignment measures the x offset from the parent's right edge.
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            largeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            largeIconLayoutParams.topMargin = topPos;
            largeIconLayoutParams.rightMargin = leftPos;
        }

        // Padding is cleared so the icon fills exactly the computed width and height.
        setPadding(0, 0, 0, 0);
        setLayoutParams(largeIconLayoutParams);
    }
    
    /**
     * Public and writable directly; a direct write skips setCameraFacing, so the content
     * description is not updated.
     */
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    
    private int visibilityMode = 0;
    private ScaledPoint customLayout;
    private boolean leftAligned = false;
    private boolean customLayoutSet = false;
    private String frontFacingDescription;
    private String backFacingDescription;

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// A disabled button shows the pressed image; re-enabling sets normal, overwriting whatever
		// state was set before.
		setState(enabled ? "normal" : "pressed");
	}
	
}
