/*
 * Wraps a SurfaceView as a camera preview target. Holder lifecycle events go to the
 * CameraSurfaceListener given at construction: creation reports the view's current size, and
 * changes report the size the holder passes in. setPreviewCamera points an opened Camera at the
 * holder.
 */
package com.belritra.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class SurfaceViewPreview implements CameraSurface {
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            callback.created(SurfaceViewPreview.this, surfaceView.getWidth(), surfaceView.getHeight());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            callback.changed(SurfaceViewPreview.this, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            callback.destroyed(SurfaceViewPreview.this);
        }
    };

    SurfaceView surfaceView;
    CameraSurfaceListener callback;

    public SurfaceViewPreview(Context context, CameraSurfaceListener callback) {
        SurfaceView surfaceView = new SurfaceView(context);
        this.surfaceView = surfaceView;
        this.callback = callback;
        // Camera preview on old Android versions needed the push-buffer type; newer versions set
        // it on their own, hence the deprecation suppression.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void setPreviewCamera(Camera camera) throws IOException {
        // The holder must already contain a surface, so this belongs after the created event. It
        // only binds the display and does not start preview.
        camera.setPreviewDisplay(surfaceView.getHolder());
    }
}
