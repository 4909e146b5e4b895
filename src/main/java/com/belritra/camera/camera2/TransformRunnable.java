package com.belritra.camera.camera2;

import android.graphics.Matrix;
import android.view.TextureView;

/** Applies a transformation matrix to a preview texture view. */
final class TransformRunnable implements Runnable {
    /** Preview surface to modify. */
    final TextureView view;
    /** Transformation matrix to be applied by deferral. */
    final Matrix matrix;


    /**
     * Keeps the view and matrix so the transform can be applied later, when the runnable is
     * executed.
     */
    TransformRunnable(TextureView inView, Matrix inMatrix) {
        view = inView;
        matrix = inMatrix;
    }


    @Override
    public final void run() {
        view.setTransform(matrix);
    }
}
