package com.belritra.camera.camera2;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

/**
 * Base for session adjustments that run on the camera's deferral queue. A run re-queues itself
 * until canApply allows it, then applies once.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class ParameterAdjuster implements Runnable {
    /** Camera session the adjustment is applied to. */
    private Camera2Session camera;


    public final void setCamera(Camera2Session inCamera) {
        camera = inCamera;
    }
    

    protected final Camera2Session getCamera() {
        return camera;
    }


    /** Defers the call of the method run() to the camera anew. */
    protected final void postRun() {
        if (camera == null) {
            Log.e("BelritraSDK", "Camera not registered on parameter adjuster:\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
        } else {
            camera.deferRunnable(new Runnable() {
                @Override
                public final void run() {
                    // Removes any pending posts of this wrapper from the camera handler before
                    // queuing the adjuster itself.
                    camera.getHandler().removeCallbacks(this);
                    camera.deferRunnable(ParameterAdjuster.this);
                }
            });
        }
    }


    @Override
    public final void run() {
        // While canApply is false the adjuster defers itself again, so it keeps cycling through
        // the queue until the condition changes.
        if (!canApply(camera)) {
            camera.deferRunnable(this);
        }
        else {
            apply(camera);
        }

    }


    /**
     * Indicates when to apply requests, and when to re-queue the run. The default
     * implementation signals when the camera session is ready.
     *
     * @param camera Camera whose state is tested for request application.
     */
    protected boolean canApply(Camera2Session camera) {
        return camera.isReady();
    }


    /** Applies the adjustment to the camera session. */
    protected abstract void apply(Camera2Session camera);
}
