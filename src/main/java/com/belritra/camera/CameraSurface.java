package com.belritra.camera;

import android.hardware.Camera;
import android.view.View;

import java.io.IOException;

/**
 * This interface is implemented by classes that can provide a preview
 * for the {@link CameraController}.
 */
public interface CameraSurface {
	/**
	 * This interface should be implemented by the users of the {@link CameraSurface}
	 *  so that they can get notified of the state changes of the preview surface.
	 *
	 */
	public static interface CameraSurfaceListener {
		/**
		 * This is called when the surface changes, e.g. when it is resized due to
		 *  a screen rotation.
		 *
		 * @param surface The changed surface.
		 * @param width The width of the surface.
		 * @param height The height of the surface.
		 */
		void changed(CameraSurface surface, int width, int height);

		/**
		 * This is called when the surface is created.
		 *
		 * @param surface The created surface.
		 * @param width The width of the surface.
		 * @param height The height of the surface.
		 */
		void created(CameraSurface surface, int width, int height);

		/**
		 * This is called when the surface is to be destroyed.
		 *
		 * @param surface The surface that will be destroyed.
		 */
		void destroyed(CameraSurface surface);
	}

	/**
	 * Get the Surface view that contains the visual representation of the surface.
	 *
	 * @return The surface view
	 */
	public View getView();

	/**
	 * Hook to set the camera so that the surface is able to pipe the camera
	 * preview to the actual surface.
	 *
	 * @param camera The {@link Camera} to use.
	 * @throws IOException If something went wrong when setting the preview
	 * 	to the camera.
	 */
	public void setPreviewCamera(final Camera camera) throws IOException;
}
