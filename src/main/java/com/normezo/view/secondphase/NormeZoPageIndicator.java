/*
 * Draws a centered row of equal circles, one per page, with the current page fully opaque and the
 * others at alpha 64 in a fixed color resource. The row size comes from pageCount, indicatorRadius
 * and indicatorGap. getDrawingWidth feeds both onMeasure and the horizontal centering in onDraw.
 * Each setter triggers a redraw.
 */
package com.normezo.view.secondphase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.normezo.R;

public class NormeZoPageIndicator extends View {
    static final String TAG = "PageIndicator";

    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * Radius in pixels, used directly in drawCircle; the default 10 gives a 20 px circle.
     */
    private float indicatorRadius = 10;
    private int indicatorGap = 10;

    public NormeZoPageIndicator(Context context) {
        this(context, null);
    }

    public NormeZoPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormeZoPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are absent when the view is created from code
        if (attrs != null) {
            // Attributes are looked up with a null namespace, so only unprefixed attribute names
            // match.
            pageCount = attrs.getAttributeIntValue(null, "page_count", pageCount);
            // The attribute holds a diameter, and halving it stores the radius. The default passes
            // twice the current radius, so a missing attribute leaves 10 unchanged.
            indicatorRadius = attrs.getAttributeFloatValue(null, "inidicator_diameter", indicatorRadius * 2) / 2;
            indicatorGap = attrs.getAttributeIntValue(null, "inidicator_gap", indicatorGap);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Clamps the selection when the count shrinks; for example, current 4 with count 3 becomes
        // 2. A count of 0 leaves -1, which matches no circle. setCurrentPage does no clamping.
        if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
        }
        // invalidate() only schedules a redraw; the measured size stays as it is until the next
        // layout pass.
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public float getIndicatorRadius() {
        return indicatorRadius;
    }

    public void setIndicatorRadius(float indicatorRadius) {
        this.indicatorRadius = indicatorRadius;
        invalidate();
    }

    public int getIndicatorGap() {
        return indicatorGap;
    }

    public void setIndicatorGap(int indicatorGap) {
        this.indicatorGap = indicatorGap;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        // Only EXACTLY takes the parent's size. AT_MOST and UNSPECIFIED both use the content
        // width, which does not include horizontal padding.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getDrawingWidth();
        }

        int height = 0;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Height is the diameter rounded up plus vertical padding; for example, radius 10 with
            // padding 4 and 4 gives 28. It is 0 when there are no pages.
            height = pageCount > 0 ? (int) Math.ceil(indicatorRadius * 2) + getPaddingTop() + getPaddingBottom() : 0;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pageCount == 0) {
            return;
        }

        float x = indicatorRadius;
        float y = (float) getHeight() / 2;

        // Centers the row horizontally. With width 200, 3 pages, radius 10 and gap 10, the drawing
        // width is 80, the offset is 60, and the first center lands at 70.
        x += (float) (getWidth() - getDrawingWidth()) / 2;

        Paint paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.tap_reason_midnight_blue_grey));
        paint.setAntiAlias(true);
        paint.setAlpha(64);

        float nextX = x;

        for (int i = 0; i < pageCount; ++i) {
            if (i == currentPage) {
                // Saves and restores the dim alpha so circles after the current one draw at 64
                // again.
                int alpha = paint.getAlpha();
                paint.setAlpha(255);
                canvas.drawCircle(nextX, y, indicatorRadius, paint);
                paint.setAlpha(alpha);
            } else {
                canvas.drawCircle(nextX, y, indicatorRadius, paint);
            }
            // Each step is a diameter plus a gap, which is 30 px with the defaults.
            nextX += 2 * indicatorRadius + indicatorGap;
        }
    }

    private int getDrawingWidth() {
        // The width is n circle diameters plus n-1 gaps; for 3 pages with the defaults that is 60
        // + 20 = 80. The int cast truncates any fractional radius.
        return pageCount == 0 ? 0 : (int) ((pageCount - 1) * indicatorGap
                + indicatorRadius * 2 * pageCount);
    }


}
