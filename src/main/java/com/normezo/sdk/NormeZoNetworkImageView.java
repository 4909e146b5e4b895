package com.normezo.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.normezo.network.toolbox.NetworkImageBase;

import java.lang.ref.WeakReference;

/**
 * Image view whose load errors are logged instead of thrown, and whose bitmaps fade in.
 */
public final class NormeZoNetworkImageView extends NetworkImageBase {

    /**
     * Instantiates a new tap reason network image.
     *
     * @param context the context
     */
    public NormeZoNetworkImageView(final Context context) {
        super(context, null);
    }

    /**
     * Instantiates a new tap reason network image view.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public NormeZoNetworkImageView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Instantiates a new tap reason network image view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public NormeZoNetworkImageView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void loadImageIfNecessary(final boolean isInLayoutPass) throws Throwable {
        try {
            // Load failures are logged and not rethrown, so a bad image never interrupts layout.
            super.loadImageIfNecessary(isInLayoutPass);
        } catch (Throwable t) {
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Load url.
     *
     * @param url the url
     * @param defaultImageId the default image id
     */
    public final void loadUrl(String url, int defaultImageId) {
        try {
            NormeZoCore tr = NormeZoCore.getInstance();
            SmartShareHelper fetcher = tr.getShareHelper();
            fetcher.loadImage(url, defaultImageId, this);
        } catch (Throwable t) {
            // On any failure to reach the fetcher, the default image is shown instead.
            setDefaultImageResId(defaultImageId);
            NormeZoLogger.innerErrorLog(t);
        }
    }

    /**
     * Sets the image bitmap.
     *
     * @param bm the new image bitmap
     */
    @Override
    public final void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Every bitmap set here, even a repeat one, restarts a 150 ms fade-in.
        AnimFadeIn anim = new AnimFadeIn(this);
        anim.setDuration(150);
        setAnimation(anim);
    }

    /**
     * The Class AnimFadeIn.
     */
    private class AnimFadeIn extends Animation {

        /** The view wrapper. */
        private WeakReference<View> viewWrapper;

        /**
         * Instantiates a new anim fade in.
         *
         * @param view the view
         */
        AnimFadeIn(View view) {
            // Held weakly so a running animation does not keep a detached view alive.
            viewWrapper = new WeakReference<View>(view);
        }

        /* (non-Javadoc)
         * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            try {
                if (viewWrapper != null && viewWrapper.get() != null) {
                    ((ImageView) viewWrapper.get()).setAlpha(Math.round(155 * interpolatedTime) + 100);
                    viewWrapper.get().requestLayout();
                    // A view without a parent throws here. The throw is caught and logged below.
                    viewWrapper.get().getParent().requestLayout();
                }
            } catch (Throwable e) {
                NormeZoLogger.innerErrorLog(e);
            }
        }
    }
}
