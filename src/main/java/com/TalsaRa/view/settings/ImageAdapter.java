/*
 * Supplies the avatar gallery with one square image per entry of GeneralUtils.UserImages, each
 * drawn over a background resource read once in the constructor. Positions double as item IDs, so
 * the index a click reports is the same index into UserImages.
 */
package com.TalsaRa.view.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.TalsaRa.R;
import com.TalsaRa.util.GeneralUtils;
import com.TalsaRa.view.util.DensityUtil;

public class ImageAdapter extends BaseAdapter{
    /**
     * Resource ID read from the first Gallery1 attribute; it stays 0 when the theme does not set
     * that attribute.
     */
    int mGalleryItemBackground;

    public ImageAdapter (Context context) {

        TypedArray array = context.obtainStyledAttributes(R.styleable.Gallery1);
        mGalleryItemBackground = array.getResourceId(0, 0);
        array.recycle();
    }

    @Override
    public int getCount() {
        return GeneralUtils.UserImages.length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Builds a new view on each call and sizes it to 72 passed through
        // DensityUtil.convertToDIP on both sides.
        ImageView iv = new ImageView(viewGroup.getContext());
        iv.setImageResource(GeneralUtils.UserImages[i]);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setLayoutParams(new Gallery.LayoutParams(DensityUtil.convertToDIP(72,viewGroup.getResources().getDisplayMetrics()),
                DensityUtil.convertToDIP(72, viewGroup.getResources().getDisplayMetrics())));
        iv.setBackgroundResource(mGalleryItemBackground);
        return iv;
    }

}
