/*
 * An image button that keeps its content description in step with its state: after each setState,
 * "off" and "off_pressed" select offDescription and any other state selects onDescription.
 */
package com.belritra.barcodepicker.controls;

import android.annotation.SuppressLint;
import com.belritra.geometry.ScaledPoint;
import com.belritra.overlay.RotatedImageButton;

@SuppressLint("ViewConstructor")
public final class ToggleImageButton extends RotatedImageButton {
    
    private boolean customLayoutSet;
    @Override
    public void setSize(ScaledPoint size) {
        super.setSize(size);
        this.customLayoutSet = false;
    }
    
    @Override
    public void setState(String state) {
        super.setState(state);
        // getCurrentState is read after super.setState, so the description follows the state the
        // base actually holds.
        if (getCurrentState().equals("off") || getCurrentState().equals("off_pressed")) {
            setContentDescription(offDescription);
        } else {
            setContentDescription(onDescription);
        }
    }
    
    private String onDescription;
    private String offDescription;
    
    protected ToggleImageButton() {
        super(null, null, 0);
    }

}
