package com.belritra.camera;

public interface CameraCallback {
	/**
	 * This method is called when the camera has been initialized.
	 *
	 * @param controller
	 *          The current camera controller.
	 * @param frameState
	 *          The current frame state.
	 * @param previewWidth
	 *          The width of the preview image.
	 * @param previewHeight
	 *          The height of the preview image.
	 */
	void didInitializeCamera(CameraController controller, int frameState, int previewWidth, int previewHeight);

	/**
	 * This method is called when the camera has been closed.
	 */
	void didCloseCamera();

	/**
	 * This method is called when the camera reported a failure.
	 *
	 * @param errorMessage
	 *          The error message.
	 */
	void didFail(final String errorMessage);
}
