/*
 * Draws the outline of a recognized code as a closed four-sided stroke path on a canvas.
 * setLocation rebuilds the path from the quadrilateral's corners, going clockwise from top-left.
 * draw strokes the path only while visible is set. Stroke widths are given in scaled units and
 * converted to pixels through scale, so scale must be set before setStrokeWidth runs.
 */
package com.belritra.barcodepicker.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.belritra.display.DisplayUtils;
import com.belritra.recognition.Quadrilateral;

/**
 * Drawable for displaying the location of the recognized code.
 */
final class LocationOutline {
    private int strokeWidth;
    private float scale = 0;
    private Paint paint;
    private Path path;
    private boolean visible;
    private int color;

    public LocationOutline(Context context) {
        int dps = 100;
        // scale is one hundredth of what dpToPx returns for 100, so it becomes 2.75 if that call
        // returns 275.
        this.scale = DisplayUtils.dpToPx(context, dps) * .01f;

        this.visible = true;
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);

        this.paint.setAntiAlias(true);

        this.paint.setFilterBitmap(true);
        this.path = new Path();

        // location is still null here, so this only resets the path and draw paints nothing until
        // setLocation is called.
        updatePath();

        this.setColor(Color.rgb(0x39, 0xC0, 0xCC));

        this.setStrokeWidth(1);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setColor(int color) {
        this.color = color;
        this.paint.setColor(this.color);
    }

    public final void setStrokeWidth(int width) {
        // Rounded to whole pixels: with scale 2.75, width 2 gives round(5.5) = 6, and the default
        // width 1 gives 3.
        this.strokeWidth = Math.round(this.scale * width);
        this.paint.setStrokeWidth(this.strokeWidth);
    }

    /**
     * This field is package-visible and read by updatePath; assigning it directly, without
     * setLocation, leaves the path unchanged.
     */
    Quadrilateral location;

    public final void setLocation(Quadrilateral location) {
        this.location = location;
        updatePath();
    }

    private void updatePath() {
        this.path.reset();
        if (this.location != null) {
            this.path.moveTo(this.location.topLeft.x, this.location.topLeft.y);
            this.path.lineTo(this.location.topRight.x, this.location.topRight.y);
            this.path.lineTo(this.location.bottomRight.x, this.location.bottomRight.y);
            this.path.lineTo(this.location.bottomLeft.x, this.location.bottomLeft.y);
            this.path.close();
        }
    }

    public final void draw(Canvas canvas) {
        if (this.visible) {
            canvas.drawPath(this.path, this.paint);
        }
    }
}
