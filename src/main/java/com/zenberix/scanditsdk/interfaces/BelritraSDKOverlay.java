/*
 * Controls for the picker's overlay, in two kinds. One kind is setters for layout, images, texts,
 * colours and feedback. The other kind adds and removes listeners, which receive scanned codes,
 * manual search text and cancels. Nothing in the interface fixes an order of calls.
 */
package com.zenberix.scanditsdk.interfaces;

import android.graphics.Bitmap;

/**
 * The picker's overlay: viewfinder, torch and camera-switch buttons, search bar, feedback and the
 * listeners that receive scan results.
 */
public interface BelritraSDKOverlay {
	void setGuiStyle(int guiStyle);

	void showSearchBar(boolean show);

	void addSearchBarListener(BelritraSDKSearchBarListener listener);

	void showTitleBar(boolean show);

	void showToolBar(boolean show);

	void showMostLikelyBarcodeUIElement(boolean show);

	void resetGUI();

	void setInfoBannerY(float y);

	void setLogoOffsets(int xOffset, int yOffset, int landscapeXOffset, int landscapeYOffset);

	void setViewfinderDimension(float x, float y);

	/**
	 * Separate viewfinder sizes for the portrait and landscape orientations.
	 */
	void setViewfinderDimension(float portraitX, float portraitY, float landscapeX, float landscapeY);

	void drawViewfinder(boolean draw);

	void drawViewfinderTextHook(boolean draw);

	void setProperty(String property, Object value);

	void setPreviewOffsets(int offsetX, int offsetY);

	void setBeepEnabled(boolean enabled);

	void setVibrateEnabled(boolean enabled);

	void setTorchEnabled(boolean enabled);

	void setTorchOnImage(Bitmap image);

	/**
	 * Takes one image for the normal state and one for the pressed state.
	 */
	void setTorchOnImage(Bitmap normal, Bitmap pressed);

	void setTorchOffImage(Bitmap image);

	void setTorchOffImage(Bitmap normal, Bitmap pressed);

	/**
	 * Sets the button position from x and y together with a reference value for each axis.
	 */
	void setTorchButtonPosition(float x, float y, int xReference, int yReference);

	void setCameraSwitchVisibility(int visibility);

	void setCameraSwitchImage(Bitmap normal, Bitmap pressed);

	void setCameraSwitchButtonPosition(float x, float y, int xReference, int yReference);

	void setTextForInitialScanScreenState(String text);

	void setTextForBarcodePresenceDetected(String text);

	void setTextForBarcodeDecodingInProgress(String text);

	void setSearchBarPlaceholderText(String text);

	void setSearchBarKeyboardType(int keyboardType);

	void setTextForMostLikelyBarcodeUIElement(String text);

	void setTextIfNoBarcodeWasRecognized(String text);

	void setTextToSuggestManualEntry(String text);

	void setTitleMessage(String text);

	void setLeftButtonCaption(String text);

	void setLeftButtonCaptionWhenKeypadVisible(String text);

	void setRightButtonCaption(String text);

	void setRightButtonCaptionWhenKeypadVisible(String text);

	void setViewfinderColor(float r, float g, float b);

	void setViewfinderDecodedColor(float r, float g, float b);

	/**
	 * Listeners added here receive each decoded code with its symbology name, each manual search
	 * and each cancel.
	 */
	void addListener(BelritraSDKListener listener);

	void removeListener(BelritraSDKListener listener);

	/**
	 * Removes every listener added with addListener.
	 */
	void removeAllListenes();
}
