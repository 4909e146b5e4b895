/*
 * Wraps a TextureView as a camera preview target for API level 14 and up. SurfaceTexture events go
 * to the CameraSurfaceListener given at construction, and per-frame updates are ignored.
 * setPreviewCamera both binds an opened Camera to the texture and starts its preview.
 */
package com.belritra.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class TextureViewPreview implements CameraSurface {
    TextureView textureView;
    CameraSurfaceListener callback;

    public TextureViewPreview(Context context, CameraSurfaceListener callback) {
        this.textureView = new TextureView(context);
        this.textureView.setSurfaceTextureListener(textureListener);
        this.callback = callback;
    }

    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            callback.created(TextureViewPreview.this, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            callback.changed(TextureViewPreview.this, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            callback.destroyed(TextureViewPreview.this);

            // Returning true lets the TextureView release its SurfaceTexture, so the camera must
            // not draw to it after this event.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    public View getView() {
        return textureView;
    }

    @Override
    public void setPreviewCamera(Camera camera) throws IOException {
        // getSurfaceTexture returns null until the texture is available, so this is meant to run
        // after the created event.
        camera.setPreviewTexture(textureView.getSurfaceTexture());
        // Start the preview
        camera.startPreview();
    }
}
