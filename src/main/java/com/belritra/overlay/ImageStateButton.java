/*
 * Image button that keeps one ImageHolder per named state and shows the current state's bitmap.
 * Registering a resource id or bitmap for a state creates or updates its holder, then redisplays
 * the current state. This way a change to the active state shows at once.
 */
package com.belritra.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import com.belritra.geometry.ScaledPoint;

import java.util.HashMap;

/**
 * Holds images for different states.
 * 
 */
@SuppressLint("ViewConstructor")
public class ImageStateButton extends ImageButton {
	/**
	 * No holder exists for this state until one is registered, so the button starts with no image
	 * set by this class.
	 */
	public final String defaultState = "unknown";
	protected ScaledPoint size = null;
	private String currentState = defaultState;

	private HashMap<String, ImageHolder> states; 
	
	public ImageStateButton(Context context, ScaledPoint size) {
		super(context);
		this.size = size;
		states = new HashMap<String, ImageHolder>();
	}
	
	public void setSize(ScaledPoint size) {
		this.size = size;
	}
	
	/**
	 * The level argument is used as the resource id for the state's ImageHolder.
	 */
	public final void setStateLevel(String state, int level) 
	{
		ImageHolder selected = states.get(state);
		if (selected == null) {
			selected = new ImageHolder(level);
			states.put(state, selected);
		}
		else {
			selected.setResId(level);
		}
		
		// refresh the displayed image:
		setState(currentState);
	}

	public final void setStateImage(String state, Bitmap bitmap) 
	{
		ImageHolder selected = states.get(state);
		if (selected == null) {
			selected = new ImageHolder(bitmap);
			states.put(state, selected);
		}
		else {
			selected.setBitmap(bitmap);
		}
		
		// refresh the displayed image:
		setState(currentState);
	}
	
	public final String getCurrentState() {
		return currentState;
	}
    
	/**
	 * An unregistered state is ignored, leaving both currentState and the shown image unchanged.
	 */
	public void setState(String state) {
		final ImageHolder selected = states.get(state);
		if (selected != null) {
			currentState = state;			
			// loadBitmap can return null when the holder has no bitmap and a resource id of 0 or
			// less, and null is passed straight to setImageBitmap.
			setImageBitmap(selected.loadBitmap(getContext()));
		}
	}
}
