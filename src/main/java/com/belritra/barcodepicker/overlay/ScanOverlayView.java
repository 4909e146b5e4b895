/*
 * Overlay view drawn above the camera preview. It paints the viewfinder frame and the outline of a
 * decoded code, and hosts the torch and camera-switch buttons and an optional search bar. Engine
 * results and camera callbacks are turned into messages on a Handler, and preview size,
 * orientation and mirroring are changed only when those messages are handled. Those values feed
 * updateTransforms, which keeps a forward matrix from preview pixels to view pixels for the code
 * outline, and an inverse matrix that turns touches into normalised preview coordinates for the
 * focus point. Decoded codes go to registered listeners. A completed code briefly replaces the
 * viewfinder with the outline until a delayed reset restores it.
 */
package com.belritra.barcodepicker.overlay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenberix.scanditsdk.interfaces.BelritraSDKListener;
import com.zenberix.scanditsdk.interfaces.BelritraSDKOverlay;
import com.zenberix.scanditsdk.interfaces.BelritraSDKSearchBarListener;
import com.belritra.barcodepicker.controls.CameraSwitchButton;
import com.belritra.barcodepicker.controls.SearchBarLayout;
import com.belritra.barcodepicker.controls.TorchButton;
import com.belritra.barcodepicker.controls.ToggleImageButton;
import com.belritra.barcodepicker.engine.CodeResult;
import com.belritra.barcodepicker.engine.EngineThread;
import com.belritra.barcodepicker.engine.PickerView;
import com.belritra.barcodepicker.engine.ScanSession;
import com.belritra.camera.CameraCallback;
import com.belritra.camera.CameraConfig;
import com.belritra.camera.CameraController;
import com.belritra.display.DisplayUtils;
import com.belritra.geometry.RectUtils;
import com.belritra.geometry.ScaledPoint;
import com.belritra.recognition.RecognizedCode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class ScanOverlayView extends PickerView implements CameraCallback, BelritraSDKOverlay {

	/**
	 * Created in the constructor, so it is bound to the Looper of the thread that builds the view.
	 * Engine and camera callbacks are routed through it.
	 */
	Handler messageHandler = null;
	EngineThread picker = null;
	private SearchBarLayout searchBar = null;
	private ArrayList<BelritraSDKSearchBarListener> searchBarListeners;
	/**
	 * Outline of the last decoded code. It is drawn under drawMatrix, so its location is in
	 * preview coordinates.
	 */
	private LocationOutline decodedOverlay = null;
	/**
	 * Replaced by setGuiStyle, which hands the previous layer to the new one.
	 */
	private ViewfinderOverlay viewfinder = null;
	/**
	 * True while the front camera is active. It adds a horizontal flip to both matrices.
	 */
	private boolean mirrored = false;
	private Matrix drawMatrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	/**
	 * Frame size from the last session. While either value is 0, both matrices stay identity.
	 */
	private int previewWidth = 0;
	private int previewHeight = 0;
	/**
	 * Starts at -1, so the first session reporting any other value triggers an orientation update.
	 */
	private int orientation = -1;
	/**
	 * 0 selects corners, 1 the scan line, and 2 hides the viewfinder, as handled in setGuiStyle.
	 */
	private int guiStyle;
	private boolean hasBarcode = false;
	private boolean compact = false;
	private boolean viewfinderEnabled = true;
	private boolean logoVisible = true;
	private CameraConfig scanSettings = null;
	private int offsetY = 0;
	private int offsetX = 0;
	
	private final TorchButton torchButton;
	private final CameraSwitchButton cameraSwitchButton;
	private final ToggleImageButton secondaryButton;
	
	private BeepFeedback feedback = null;
	private ArrayList<BelritraSDKListener> listeners = new ArrayList<BelritraSDKListener>();
	
	public ScanOverlayView(Context context, EngineThread picker, final CameraConfig scanSettings, final boolean compact) {
		super(context);
		this.searchBarListeners = new ArrayList<BelritraSDKSearchBarListener>();
		this.messageHandler = new MessageHandler(this);
		this.picker = picker;
		this.compact = compact;
		this.scanSettings = scanSettings;
		
		this.decodedOverlay = new LocationOutline(context);
		this.viewfinder = new CornerViewfinderLayer(context, this.compact);
		this.decodedOverlay.setVisible(false);
		// Camera callbacks from the engine thread land here and are forwarded to the handler.
		this.picker.setCameraListener(this);
		
		this.torchButton = new TorchButton(context, compact);
		this.torchButton.setOnClickListener(new TorchClickListener());
		addView(this.torchButton);
		
		this.cameraSwitchButton = new CameraSwitchButton(context, compact);
		this.cameraSwitchButton.setOnClickListener(new CameraSwitchListener());
		addView(this.cameraSwitchButton);
		
		this.secondaryButton = null;
		
		// ViewGroups skip onDraw by default. Clearing this flag lets onDraw paint the viewfinder
		// and outline.
		this.setWillNotDraw(false);
		
		this.feedback = new BeepFeedback(context);
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewfinder.setPickerSize(w, h);
		// Uses the current display rotation here, whereas the handler and setPreviewSize pass the
		// session orientation.
		this.updateTransforms(DisplayUtils.getDisplayRotation(getContext()), w, h, this.previewWidth, this.previewHeight);
		this.invalidate();
	}
	
	/**
	 * Builds drawMatrix as: normalise by preview size, mirror, rotate by orientation about the
	 * centre, scale to the area inside the offsets, then shift by the offsets. For example, with a
	 * 640x480 preview, a 1080x1920 view, no offsets and orientation 90, the preview point (640, 0)
	 * becomes (1, 0), rotates to (1, 1), and lands at (1080, 1920).
	 */
	private void updateTransforms(int orientation, int viewWidth, int viewHeight, int previewWidth, int previewHeight) {
		this.drawMatrix.reset();
		this.inverseMatrix.reset();
		
		// With no preview size yet, both matrices stay identity, which avoids dividing by zero.
		if (previewWidth != 0 && previewHeight != 0) {
			// Offsets are taken off both sides, so w and h are the inner area.
			float w = viewWidth - this.offsetX * 2;
			float h = viewHeight - this.offsetY * 2;
			this.drawMatrix.postScale(1.0f / previewWidth, 1.0f / previewHeight);
			if (this.mirrored) {
				// The flip about x = 0.5 happens in normalised space before rotation, so it
				// mirrors the camera image independent of view size.
				this.drawMatrix.postScale(-1.0f, 1.0f, 0.5f, 0.5f);
			}
			this.drawMatrix.postRotate(orientation, 0.5f, 0.5f);
			this.drawMatrix.postScale(w, h);
			this.drawMatrix.postTranslate(this.offsetX, this.offsetY);
			
		    // The inverse undoes the same steps in reverse order: remove offsets, normalise by
		    // view area, rotate back by 360 minus orientation, then unmirror. It ends in 0..1
		    // preview coordinates, not preview pixels.
		    this.inverseMatrix.postTranslate(-this.offsetX, -this.offsetY);
		    this.inverseMatrix.postScale(1.0f / w, 1.0f / h);
		    this.inverseMatrix.postRotate(360 - orientation, 0.5f, 0.5f);
		    if (this.mirrored) {
		    	this.inverseMatrix.postScale(-1.0f, 1.0f, 0.5f, 0.5f);
		    }
		}
	}

	@Override
	public final void didInitializeCamera(CameraController camera, int cameraFacing, int cameraWidth, int cameraHeight) {
		// The camera frame size travels in arg1 and arg2. The work happens in MSG_UPDATE_CAMERA.
		this.messageHandler.sendMessage(this.messageHandler.obtainMessage(MSG_UPDATE_CAMERA, cameraWidth, cameraHeight));
	}

	@Override
	public final void didCloseCamera() {
		this.messageHandler.sendEmptyMessage(MSG_CLOSE);
	}
	
	@Override
	public final void didFail(String error) {
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	    // Button visibility and torch state are refreshed on every draw of the children, so they
	    // follow the engine without separate callbacks.
	    this.torchButton.setVisibility(this.picker.hasTorch() && this.torchButton.isTorchEnabled() ? View.VISIBLE : View.GONE);
	    // Visibility mode 1 shows the switch only on tablets, mode 2 always, and any other mode
	    // never. In every case both a front and a back camera are also required.
	    boolean flashVisible = this.cameraSwitchButton.getVisibilityMode() == 1 ?
	    		this.scanSettings.isTablet() : (this.cameraSwitchButton.getVisibilityMode() == 2);
	    this.cameraSwitchButton.setVisibility(flashVisible && this.scanSettings.hasFrontCamera() && this.scanSettings.hasBackCamera() ? View.VISIBLE : View.GONE);
	    int searchBarHeight = (searchBar != null) ? searchBar.getHeight() : 0;
	    
	    TorchButton torch = this.torchButton;
	    int torchState = this.picker.getTorchState();
	    // The torch button is enabled only in the settled ON and OFF states. Its image changes
	    // only when the enabled flag flips, so during a transition it shows the matching pressed
	    // image.
	    final boolean enabled = torchState == CameraController.TorchState.OFF || torchState == CameraController.TorchState.ON;
	    if (torch.isEnabled() != enabled) {
	    	torch.setEnabled(enabled);
	    	if (torchState == CameraController.TorchState.ON) {
	    		torch.setState("on");
	    	} else if (torchState == CameraController.TorchState.OFF) {
	    		torch.setState("off");
	    	} else if (torchState == CameraController.TorchState.TURNING_ON) {
	    		torch.setState("on_pressed");
	    	} else {
	    		torch.setState("off_pressed");
	    	}
	    }
	    // The search bar height is passed along, or 0 when no bar is shown.
	    this.torchButton.updatePosition(getWidth(), getHeight(), searchBarHeight);
	    this.cameraSwitchButton.updatePosition(getWidth(), getHeight(), searchBarHeight);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		// Every touch event, not only a press, maps through inverseMatrix and moves the focus
		// point in normalised preview coordinates.
		float[] dst = new float[] { e.getX(), e.getY() };
		this.inverseMatrix.mapPoints(dst);
		this.picker.setFocusPoint(new PointF(dst[0], dst[1]));
		return super.onTouchEvent(e);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The viewfinder is drawn in view pixels. Only the outline is drawn under drawMatrix, and
		// save/restore keep that matrix off any later drawing.
		this.viewfinder.draw(canvas);
		canvas.save();
		canvas.concat(this.drawMatrix);
		this.decodedOverlay.draw(canvas);
		canvas.restore();
	}

	@Override
	public final void setScanSession(ScanSession session) {
		// Reads the session and posts up to three messages: results, orientation, then preview.
		// The handler processes them in that order. The preview message is always sent, with a
		// null result when there is no first code.
		List<? extends RecognizedCode> newCodes = session.takeNewCodes();
		if (!newCodes.isEmpty()) {
			Message msg = messageHandler.obtainMessage(MSG_SCAN_RESULT, newCodes);
			messageHandler.sendMessage(msg);
		}
		
		if (session.getOrientation() != this.orientation) {
			Message msg = messageHandler.obtainMessage(MSG_UPDATE_ORIENTATION, session.getOrientation(), 0);
			messageHandler.sendMessage(msg);
		}
		
		CodeResult result = session.getFirstCode();
		Message msg = messageHandler.obtainMessage(MSG_UPDATE_PREVIEW, session.getWidth(), session.getHeight(), result);
		messageHandler.sendMessage(msg);
	}
	
	// -------------------------------------------------------------
	// View Callbacks
	// -------------------------------------------------------------

	private final class CameraSwitchListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The button stays disabled until MSG_UPDATE_CAMERA re-enables it after the camera
			// reopens, which blocks repeated switches in between.
			if (ScanOverlayView.this.picker.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				ScanOverlayView.this.cameraSwitchButton.setEnabled(false);
				ScanOverlayView.this.picker.switchToCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
			} else {
				ScanOverlayView.this.cameraSwitchButton.setEnabled(false);
				ScanOverlayView.this.picker.switchToCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
			}
		}
	}
	
	private final class TorchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks during a turning-on or turning-off state do nothing.
			if (ScanOverlayView.this.picker.getTorchState() == CameraController.TorchState.OFF) {
				ScanOverlayView.this.torchButton.setState("on");
				ScanOverlayView.this.picker.setTorchOn(true);
			} else if (ScanOverlayView.this.picker.getTorchState() == CameraController.TorchState.ON) {
				ScanOverlayView.this.torchButton.setState("off");
				ScanOverlayView.this.picker.setTorchOn(false);
			}
		}
	}
	
	// -------------------------------------------------------------
	// BelritraSDKOverlay methods
	// -------------------------------------------------------------

	@Override
	public final void setGuiStyle(int guiStyle) {
		this.guiStyle = guiStyle;
		// Styles 1 and 0 build a new layer around the current one. Style 2 keeps the layer but
		// hides it. Other values change only the stored style.
		if (guiStyle == 1) {
			this.viewfinder = new ScanLineOverlay(getContext(), this.compact, this.viewfinder);
			this.viewfinderEnabled = true;
		} else if (guiStyle == 0) {
			this.viewfinder = new CornerViewfinderLayer(getContext(), this.compact, this.viewfinder);
			this.viewfinderEnabled = true;
		} else if (guiStyle == 2) {
			this.viewfinderEnabled = false;
		}

		// Reapplied on every call so that a newly built layer gets the overlay's current logo and
		// visibility settings.
		this.viewfinder.setLogoVisible(this.logoVisible);
		this.viewfinder.setViewfinderVisible(this.viewfinderEnabled);
		this.decodedOverlay.setVisible(this.viewfinderEnabled);
	}

	@Override
	public final void setScanning(boolean scanning) {
		// The viewfinder is changed directly only on the main thread. Other threads post
		// MSG_CHANGE_LASER_STATE, whose handling calls this method again from the handler's
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			this.viewfinder.setScanning(scanning);
			invalidate();
		} else {
			messageHandler.sendMessage(messageHandler.obtainMessage(MSG_CHANGE_LASER_STATE, Boolean.valueOf(scanning)));
		}
	}
	
	@Override
	public final void showSearchBar(final boolean show) {
		// The bar is built at most once and never in compact mode, so a second show while it
		// exists does nothing.
		if (show && this.searchBar == null && !this.compact) {
			this.searchBar = new SearchBarLayout(getContext(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click sends the current text to both listener lists,
					// BelritraSDKListeners first.
					Iterator<BelritraSDKListener> it = listeners.iterator();
					while (it.hasNext()) {
						it.next().didManualSearch(searchBar.getText());
					}
					Iterator<BelritraSDKSearchBarListener> barListeners = searchBarListeners.iterator();
					while (barListeners.hasNext()) {
						barListeners.next().didEnter(searchBar.getText());
					}
				}
			});
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			addView(searchBar, params);
			requestChildFocus(null, null);
		} else if (!show && this.searchBar != null) {
			removeView(this.searchBar);
			// With the field cleared, the placeholder and keyboard setters do nothing until the
			// bar is shown again.
			this.searchBar = null;
			invalidate();
		}
	}
	
	@Override
	public final void addSearchBarListener(BelritraSDKSearchBarListener listener) {
		this.searchBarListeners.add(listener);
	}

	@Override
	@SuppressWarnings("unused")
	public final void showTitleBar(boolean show) {
		Log.w("BelritraSDK", "The method 'showTitleBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}
	
	@Override
	@SuppressWarnings("unused")
	public final void showToolBar(boolean show) {
		Log.w("BelritraSDK", "The method 'showToolBar' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	@Override
	@SuppressWarnings("unused")
	public final void showMostLikelyBarcodeUIElement(boolean show) {
		Log.w("BelritraSDK", "The method 'showMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	@Override
	public final void resetGUI() {
		// Both resets go through the handler, so they run after any preview updates already
		// queued.
		this.messageHandler.sendEmptyMessage(MSG_RESET_OVERLAY);
		this.messageHandler.sendEmptyMessage(MSG_RESET_SEARCHBAR_GUI);
	}
	
	@Override
	@SuppressWarnings("unused")
	public final void setInfoBannerY(float y) {
		Log.w("BelritraSDK", "The method 'setInfoBannerY' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}
	
	@Override
	@SuppressWarnings("unused")
	public final void setLogoOffsets(int xOffset, int yOffset, int landscapeXOffset, int landscapeYOffset) {
		Log.w("BelritraSDK", "The method 'setLogoOffsets' is deprecated and has no functionality anymore. You can safely remove it from your app");
	}

	@Override
	public final void setFocusPoint(PointF point) {
		// Both the portrait and landscape rects are replaced, so the change holds in either
		// orientation.
		this.viewfinder.setPortraitRect(RectUtils.createCenteredAt(this.viewfinder.getPortraitRect(), point));
		this.viewfinder.setLandscapeRect(RectUtils.createCenteredAt(this.viewfinder.getLandscapeRect(), point));
		this.invalidate();
	}
	
	@Override
	public final void setViewfinderDimension(float x, float y) {
		// Uses the same size for portrait and landscape.
		this.setViewfinderDimension(x, y, x, y);
	}
	
	@Override
	public final void setViewfinderDimension(float portraitX, float portraitY, float landscapeX, float landscapeY) {
		this.viewfinder.setPortraitRect(RectUtils.createCentered(this.viewfinder.getPortraitRect(), portraitX, portraitY));
		this.viewfinder.setLandscapeRect(RectUtils.createCentered(this.viewfinder.getLandscapeRect(), landscapeX, landscapeY));
	}
	
	@Override
	public final void drawViewfinder(boolean draw) {
		// Turning drawing on restores the corner style only when drawing was off, so a scan-line
		// style is kept. Turning it off selects style 2 and keeps the existing layer.
		if (draw && this.guiStyle == 2) {
			this.setGuiStyle(0);
		} else if (!draw) {
			this.setGuiStyle(2);
		}
		this.invalidate();
	}
	
	public final void setViewfinderLineWidth(int width) {
		this.viewfinder.setLineWidth(width);
		this.invalidate();
	}
	
	public final void setViewfinderCornerRadius(int radius) {
		this.viewfinder.setCornerRadius(radius);
		this.invalidate();
	}

	@Override
	@SuppressWarnings("unused")
	public final void drawViewfinderTextHook(boolean draw) {
		Log.w("BelritraSDK", "The function 'drawViewfinderTextHook' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setProperty(String property, Object value) {
		// Unknown property names, and values of the wrong type, are ignored without any message.
		if (property.equals("drawLogo") && value instanceof Boolean) {
			this.logoVisible = (Boolean)value;
			this.viewfinder.setLogoVisible(this.logoVisible);
		} else if (property.equals("viewfinderLineWidth") && value instanceof Integer) {
			this.setViewfinderLineWidth((Integer)value);
		} else if (property.equals("viewfinderDecodedLineWidth") && value instanceof Integer) {
			this.decodedOverlay.setStrokeWidth((Integer)value);
			this.invalidate();
		} else if (property.equals("viewfinderCornerRadius") && value instanceof Integer) {
			this.setViewfinderCornerRadius((Integer)value);
		}
	}

	@Override
	public final void setPreviewSize(int marginLeft, int marginTop) {
		// The preview's offsets in the container; the outline transform is rebuilt with them.
		this.setPreviewOffsets(marginLeft, marginTop);
		// Rebuilt with the session orientation and current preview size, so a call before the
		// first session leaves both matrices as identity.
		this.updateTransforms(this.orientation, getWidth(), getHeight(), this.previewWidth, this.previewHeight);
		this.invalidate();
	}

	@Override
	public final void setPreviewOffsets(int offsetX, int offsetY) {
		// Only stored here. The matrices pick up the offsets the next time updateTransforms runs.
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
	
	@Override
	public final void setBeepEnabled(boolean is) {
		this.feedback.setSoundEnabled(is);
	}
	
	@Override
	public final void setVibrateEnabled(boolean is) {
		this.feedback.setVibrationEnabled(is);
	}
	
	@Override
	public final void setTorchEnabled(boolean is) {
		// On one specific device model the torch button is always disabled, whatever the caller
		// asks.
		if (Build.MODEL.equals("GT-P1000")) {
			is = false;
		}
		this.torchButton.setTorchEnabled(is);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final void setTorchOnImage(Bitmap map) {
		Log.w("BelritraSDK", "The function 'setTorchOnImage(Bitmap)' is deprecated. Use setTorchOnImage(Bitmap,Bitmap) instead.");
		// One bitmap serves both the normal and pressed images.
		setTorchOnImage(map, map);
	}
	
	@Override
	public final void setTorchOnImage(Bitmap normal, Bitmap pressed) {
		this.torchButton.setStateImage("on", normal);
		this.torchButton.setStateImage("on_pressed", pressed);
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public final void setTorchOffImage(Bitmap map) {
		Log.w("BelritraSDK", "The function 'setTorchOffImage(Bitmap)' is deprecated. Use setTorchOffImage(Bitmap,Bitmap) instead.");
		setTorchOffImage(map, map);
	}
	
	@Override
	public final void setTorchOffImage(Bitmap normal, Bitmap pressed) {
		this.torchButton.setStateImage("off", normal);
		this.torchButton.setStateImage("off_pressed", pressed);
	}

	@Override
	public final void setTorchButtonPosition(float x, float y, int xReference, int yReference) {
		this.torchButton.setPosition(new ScaledPoint(x, y, xReference, yReference));
		this.invalidate();
	}
	
	@Override
	public final void setCameraSwitchVisibility(int visible) {
		// On that same model the mode is forced to 0, which hides the switch button.
		if (Build.MODEL.equals("GT-P1000")) {
			visible = 0;
		}
		this.cameraSwitchButton.setVisibilityMode(visible);
		this.invalidate();
	}
	
	@Override
	public final void setCameraSwitchImage(Bitmap normal, Bitmap pressed) {
		this.cameraSwitchButton.setStateImage("normal", normal);
		this.cameraSwitchButton.setStateImage("pressed", pressed);
	}
	
	@Override
	public final void setCameraSwitchButtonPosition(float x, float y, int xReference, int yReference) {
		this.cameraSwitchButton.setPosition(new ScaledPoint(x, y, xReference, yReference));
		this.invalidate();
	}

	@Override
	@SuppressWarnings("unused")
	public final void setTextForInitialScanScreenState(String text) {
		Log.w("BelritraSDK", "The function 'setTextForInitialScanScreenState' is deprecated and has no functionality anymore.");
	}
	
	@Override
	@SuppressWarnings("unused")
	public final void setTextForBarcodePresenceDetected(String text) {
		Log.w("BelritraSDK", "The function 'setTextForBarcodePresenceDetected' is deprecated and has no functionality anymore.");
	}
	
	@Override
	@SuppressWarnings("unused")
	public final void setTextForBarcodeDecodingInProgress(String text) {
		Log.w("BelritraSDK", "The function 'setTextForBarcodeDecodingInProgress' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setSearchBarPlaceholderText(String text) {
		if (this.searchBar != null) {
			this.searchBar.setHint(text);
		}
	}
	
	@Override
	public final void setSearchBarKeyboardType(int keyboardType) {
		if (this.searchBar != null) {
			this.searchBar.setInputType(keyboardType);
		}
	}
	
	@Override
	public final void setTextForMostLikelyBarcodeUIElement(String text) {
		Log.w("BelritraSDK", "The function 'setTextForMostLikelyBarcodeUIElement' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setTextIfNoBarcodeWasRecognized(String text) {
		Log.w("BelritraSDK", "The function 'setTextIfNoBarcodeWasRecognized' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setTextToSuggestManualEntry(String text) {
		Log.w("BelritraSDK", "The function 'setTextToSuggestManualEntry' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setTitleMessage(String text) {
		Log.w("BelritraSDK", "The function 'setTitleMessage' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setLeftButtonCaption(String text) {
		Log.w("BelritraSDK", "The function 'setLeftButtonCaption' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setLeftButtonCaptionWhenKeypadVisible(String text) {
		Log.w("BelritraSDK", "The function 'setLeftButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setRightButtonCaption(String text) {
		Log.w("BelritraSDK", "The function 'setRightButtonCaption' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setRightButtonCaptionWhenKeypadVisible(String text) {
		Log.w("BelritraSDK", "The function 'setRightButtonCaptionWhenKeypadVisible' is deprecated and has no functionality anymore.");
	}
	
	@Override
	public final void setViewfinderColor(float r, float g, float b) {
		// Components are taken as 0..1 and scaled to 0..255 with truncation. For example, 0.5
		// gives 127.
		this.viewfinder.setColor(Color.rgb((int)(255 * r), (int)(255 * g), (int)(255 * b)));
		this.invalidate();
	}
	
	@Override
	public final void setViewfinderDecodedColor(float r, float g, float b) {
		int color = Color.rgb((int)(255 * r), (int)(255 * g), (int)(255 * b));
		// The decoded colour goes to both the viewfinder and the outline, so they match.
		this.viewfinder.setDecodedColor(color);
		this.decodedOverlay.setColor(color);
		this.invalidate();
	}
	
	@Override
	public final void addListener(BelritraSDKListener listener) {
		// Null and duplicate listeners are ignored, so each listener is called once per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	@Override
	public final void removeListener(BelritraSDKListener listener) {
		listeners.remove(listener);
	}
	
	@Override
	public final void removeAllListenes() {
		listeners.clear();
	}
	
	// -------------------------------------------------------------
	// Internal Handler
	// -------------------------------------------------------------
	
	private static final int MSG_UPDATE_PREVIEW = 0;
	private static final int MSG_RESET_OVERLAY = 1;
	private static final int MSG_SCAN_RESULT = 2;
	private static final int MSG_UPDATE_CAMERA = 3;
	private static final int MSG_CLOSE = 4;
	private static final int MSG_RESET_SEARCHBAR_GUI = 5;
	private static final int MSG_RESET_SEARCHBAR_DATA = 6;
	private static final int MSG_CHANGE_LASER_STATE = 7;
	private static final int MSG_UPDATE_ORIENTATION = 8;
	
	/**
	 * Holds the view weakly so that queued or delayed messages do not keep it reachable. Messages
	 * that arrive after the view is collected are dropped.
	 */
	private static final class MessageHandler extends Handler {
		WeakReference<ScanOverlayView> ownerRef;
		
		MessageHandler(ScanOverlayView owner) {
			super();
			ownerRef = new WeakReference<ScanOverlayView>(owner);
		}

		@Override
		public final void handleMessage(Message msg) {
			ScanOverlayView owner = ownerRef.get();
			if (owner != null) {
				switch (msg.what) {
				case MSG_UPDATE_PREVIEW:
					// The matrices are rebuilt only when the frame size changes, not on every
					// session.
					if (msg.arg1 != owner.previewWidth || msg.arg2 != owner.previewHeight) {
						owner.previewWidth = msg.arg1;
						owner.previewHeight = msg.arg2;
						owner.updateTransforms(owner.orientation, owner.getWidth(), owner.getHeight(), owner.previewWidth, owner.previewHeight);
					}
					
					final CodeResult result = (CodeResult) msg.obj;
					if (result != null) {
						// Feedback plays for every session whose first code is complete, not once
						// per distinct code.
						if (result.isComplete()) {
							owner.feedback.playFeedback();
						}
						if (result.isComplete() || owner.hasBarcode) {
							// Display changes apply only while the viewfinder is enabled, so style
							// 2 never shows the outline here.
							if (owner.viewfinderEnabled) {
								if (result.isComplete()) {
									// In styles other than the scan line, the frame and logo give
									// way to the outline. In scan-line style the frame stays and
									// the outline is hidden.
									if (owner.guiStyle != 1) {
										owner.viewfinder.setViewfinderVisible(false);
										owner.viewfinder.setLogoVisible(false);
										// No decoded overlay on these device models
										if (!Build.MODEL.equals("Glass 2 (OEM)") && !Build.MODEL.equals("S1000")) {
											owner.decodedOverlay.setVisible(true);
											owner.decodedOverlay.setLocation(result.getLocation());
										}
									} else {
										owner.viewfinder.setViewfinderVisible(true);
										owner.decodedOverlay.setVisible(false);
									}
								} else {
									owner.viewfinder.setViewfinderVisible(true);
									owner.decodedOverlay.setVisible(false);
								}
								owner.invalidate();
								// Each qualifying update cancels the pending reset and schedules a
								// new one 1000 ms later. The outline therefore stays while results
								// keep coming and clears one second after the last.
								owner.messageHandler.removeMessages(MSG_RESET_OVERLAY);
								owner.messageHandler.sendEmptyMessageDelayed(MSG_RESET_OVERLAY, 1000);
							}
						}
					}
					break;
				case MSG_RESET_OVERLAY:
					// Restores the user's viewfinder and logo settings, undoing the temporary swap
					// above.
					owner.decodedOverlay.setVisible(false);
					owner.viewfinder.setViewfinderVisible(owner.viewfinderEnabled);
					owner.viewfinder.setLogoVisible(owner.logoVisible);
					owner.invalidate();
					break;
				case MSG_SCAN_RESULT:
					List<RecognizedCode> barcodes = (List<RecognizedCode>) msg.obj;
					// Only the first new code is reported. setScanSession posts this message only
					// for a non-empty list, so get(0) always has an element.
					RecognizedCode code = barcodes.get(0);
					Iterator<BelritraSDKListener> it = owner.listeners.iterator(); 
					while (it.hasNext()) {
						BelritraSDKListener listener = it.next();
						listener.didScanBarcode(code.getData(), CodeResult.symbologyName(code.getSymbology(),  code.getSymbologyVariant()));
					}
					break;
				case MSG_UPDATE_CAMERA:
					// Shown each time the camera initialises while the engine reports the test
					// license name.
					if (owner.picker != null && EngineThread.getLicenseName().equals("Test")) {
						Toast.makeText(owner.getContext(), "Belritra SDK test license. Requires internet access.", Toast.LENGTH_LONG).show();
					}
					
					owner.cameraSwitchButton.setEnabled(true);
					owner.cameraSwitchButton.setCameraFacing(owner.picker.getCameraFacing());
					// The front camera means mirrored. The matrices are rebuilt, using the camera
					// size from the message, only when mirroring actually flips.
					boolean state = owner.picker.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
					if (state != owner.mirrored) {
						owner.mirrored = state;
						owner.updateTransforms(owner.orientation, owner.getWidth(), owner.getHeight(), msg.arg1, msg.arg2);
					}
					owner.invalidate();
					break;
				case MSG_CLOSE:
					owner.invalidate();
					break;
				case MSG_RESET_SEARCHBAR_GUI:
					// Clears the text, then falls through to the redraw shared with the data
					// reset.
					if (owner.searchBar != null) {
						owner.searchBar.clearText();
					}
					// falls through
				case MSG_RESET_SEARCHBAR_DATA:
					owner.invalidate();
					break;
				case MSG_CHANGE_LASER_STATE:
					owner.setScanning((Boolean) msg.obj);
					break;
				case MSG_UPDATE_ORIENTATION:
					// Stores the session orientation that later preview-size changes also use.
					owner.orientation = msg.arg1;
					owner.updateTransforms(owner.orientation, owner.getWidth(), owner.getHeight(), owner.previewWidth, owner.previewHeight);
					break;
				}
			}
		}
	}

}
