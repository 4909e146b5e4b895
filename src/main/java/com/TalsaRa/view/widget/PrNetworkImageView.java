package com.TalsaRa.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.TalsaRa.R;
import com.TalsaRa.animations.AnimFadeIn;
import com.TalsaRa.bl.network.ImageCacheManager;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Extension of {@link NetworkImageView} implemented specifically for use in PR application.
 */
public class PrNetworkImageView extends NetworkImageView {

	public PrNetworkImageView(Context context) {
		super(context);
		networkImageInit();
	}
	
	public PrNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		networkImageInit();
	}
	
	public PrNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		networkImageInit();
	}
	
	private void networkImageInit() {
		// Set in every constructor so that a failed load shows the placeholder however the view is
		// created.
		setErrorImageResId(R.drawable.photo_not_available);
	}
	
	
	/**
	 * Updates view with the provided URL
	 * @param url  The URL that should be loaded into this ImageView.
	 */
	public void setImageUrl(String url) {
		// Always loads through the shared image loader, so requests go through the app-wide cache.
		super.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// Every bitmap set through this method, including loaded network images, fades in over 150
		// ms. Clearing the image (no URL) does not: the fade re-lays out the view, whose layout
		// clears it again, without end.
		if (bm != null) {
			AnimFadeIn animation = new AnimFadeIn(this);
			animation.setDuration(150);
			this.setAnimation(animation);
		}
	}
}
