/*
 * Queues a flash-mode request update on the session. setTorch stores the wanted state and posts a
 * run, and once the session is ready apply writes TORCH or OFF into the request.
 */
package com.belritra.camera.camera2;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;

/** Turns flash on and off. */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class TorchAdjuster extends ParameterAdjuster {
    /** Whether the torch should be on. */
    boolean torchEnabled = false;


    @Override
    protected final void apply(Camera2Session camera) {
        camera.updateRequest(new Camera2Session.RequestUpdate() {
            @Override
            public final void apply(CaptureRequest.Builder builder) {
                if (torchEnabled) {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);

                } else {
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
            }
        });
    }


    /**
     * Only the latest value counts, because the request update reads torchEnabled when it runs,
     * not when setTorch was called.
     */
    final void setTorch(boolean enabled) {
        torchEnabled = enabled;
        postRun();
    }
}
