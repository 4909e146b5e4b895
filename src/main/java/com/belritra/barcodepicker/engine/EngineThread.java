/*
 * Holds one camera controller, one native recognition context and one set of picker settings, and
 * changes them through numbered messages that EngineMessageHandler runs one at a time on this
 * thread. Message 0 (applySettings) has to be handled first, because it binds the context and
 * creates the camera controller and camera config. On its first run it also creates the recognizer
 * and scan session that the other handlers dereference. Camera frames come in through
 * FrameCallback as message 3. Each one is recognized, then passed by onFrameProcessed to the state
 * listener, the scan session listeners, the frame listeners and the capture listener, in that
 * order. Settings changes only set settingsDirty, and the recognizer takes them up at the next
 * frame, while camera failures go to a main-looper handler that shows a dialog.
 */
package com.belritra.barcodepicker.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zenberix.scanditsdk.interfaces.BelritraSDK;
import com.zenberix.scanditsdk.interfaces.BelritraSDKCaptureListener;
import com.belritra.barcodepicker.PickerSettings;
import com.belritra.barcodepicker.ScanSessionListener;
import com.belritra.barcodepicker.engine.RecognitionTypes.RecognitionPayload;
import com.belritra.barcodepicker.engine.image.ImageProcessor;
import com.belritra.barcodepicker.engine.location.LocationProvider;
import com.belritra.camera.CameraConfig;
import com.belritra.camera.CameraController;
import com.belritra.camera.CameraController.TorchState;
import com.belritra.camera.CameraController.RotationMode;
import com.belritra.base.camera.CameraListener;
import com.belritra.camera.CameraSurface;
import com.belritra.camera.FrameListener;
import com.belritra.camera.Viewport;
import com.belritra.frame.CaptureParams;
import com.belritra.frame.FrameSource;
import com.belritra.frame.FrameSource.FrameData;
import com.belritra.display.DisplayUtils;
import com.belritra.recognition.FrameBuffer;
import com.belritra.recognition.Native;
import com.belritra.recognition.RecognitionContext;
import com.belritra.recognition.RecognitionException;
import com.belritra.recognition.RecognitionResult;
import com.belritra.recognition.RecognitionSettings;
import com.belritra.recognition.Recognizer;
import com.belritra.recognition.ScanDirection;
import com.belritra.recognition.SymbologyId;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;

/**
 * Runs camera control and barcode recognition on a dedicated thread; public setters post messages to it.
 */
public final class EngineThread extends HandlerThread {
   /**
    * Bound to this thread's looper in the constructor. Each public setter posts here, so handlers
    * run one at a time in posting order unless a message is sent to the front of the queue.
    */
   private Handler engineHandler = null;
   /**
    * Bound to the main looper so that the camera error dialog is built on the UI thread. Message 0
    * is the only code it acts on.
    */
   private EngineThread.CameraErrorHandler cameraErrorHandler = null;
   /**
    * Null until message 0 is handled, and replaced by a new controller on every later message 0.
    */
   private CameraController camera = null;
   /**
    * Created only on the first message 0, along with the recognizer and scan session. Later
    * message 0s reuse all three.
    */
   private RecognitionContext recognitionContext = null;
   private Recognizer recognizer = null;
   /**
    * Set by each change to pickerSettings. Message 3 or 39 clears it and pushes the recognition
    * settings into the recognizer once, before recognizing that frame, so a burst of changes costs
    * a single update.
    */
   private boolean settingsDirty = false;
   /**
    * Null until the camera reports initialization, and rebuilt on each initialization.
    * applyWorkingRange and message 22 only reach it after that point.
    */
   private FocusStateMachine focusStateMachine = null;
   private CameraSurface cameraSurface = null;
   private EngineThread.FrameCallback frameCallback = new EngineThread.FrameCallback();
   private EngineThread.CameraCallback cameraCallback = new EngineThread.CameraCallback();
   /**
    * Checked twice. FrameCallback drops frames when this is false, and message 3 checks again,
    * because a state change may be handled while the frame message is still waiting.
    */
   private boolean scanning = false;
   /**
    * Taken from the sendFramesToEngineAndLocation parameter. When false, frames still reach the
    * listeners but are not recognized and do not refresh the location.
    */
   private boolean sendFramesToEngine = true;
   /**
    * Cleared by message 0 and set by message 35. It hears each state change before the change is
    * applied, plus a completion or error callback for every dispatched frame.
    */
   private ScanListener scanStateListener = null;
   /**
    * Held weakly. The listener receives the raw bytes of each dispatched frame that carries frame
    * data.
    */
   private WeakReference<BelritraSDKCaptureListener> captureListener = null;
   /**
    * Both lists hold weak references and skip an add if the same instance is already there.
    * Entries whose referent was collected are skipped during notification but never pruned, and
    * message 0 clears only the scan listener list.
    */
   private List<WeakReference<ScanSessionListener>> scanListeners = null;
   private List<WeakReference<FrameProcessedListener>> frameListeners = null;
   /**
    * Replaced by the object passed to applyPickerSettings, while the flag setters below modify it
    * in place.
    */
   private PickerSettings pickerSettings = null;
   private CameraConfig cameraConfig = null;
   /**
    * Copied from SessionConfig.trackingEnabled in message 0. When true, the recognition
    * orientation is pinned to portrait and display-rotation polling is never started.
    */
   private boolean portraitMode = false;
   /**
    * -1 is never a display rotation, so the first poll after message 0 always applies the camera
    * orientation.
    */
   private int lastDisplayRotation = -1;
   private ScanSession scanSession = null;
   /**
    * The last display rotation in degrees seen while the camera was open. It is stamped on the
    * capture details of each frame.
    */
   private int rotation;
   /**
    * 1 means standard range and 2 means far. It is kept here so that it can be reapplied to each
    * newly built focus state machine.
    */
   private int workingRange;
   private WeakReference<Context> contextRef = null;
   private int locationMode;
   /**
    * Starts at 0, so the first recognized frame is far enough past it to fetch a location.
    */
   private long lastLocationTime;
   /**
    * Held weakly, so getInstance builds a fresh thread once the previous one has been collected.
    */
   private static WeakReference<EngineThread> instance = null;
   private ImageProcessor imageProcessor;
   /**
    * Set by message 46. While it is 1, camera frames are neither recognized nor passed to
    * onFrameProcessed.
    */
   private int processingMode;

   /**
    * Returns the existing thread while the weak reference still resolves; otherwise it constructs
    * a new one, whose handlers are ready when this returns.
    */
   public static EngineThread getInstance() {
      EngineThread instance = null;
      if (EngineThread.instance != null) {
         instance = EngineThread.instance.get();
      }

      if (instance == null) {
         instance = new EngineThread();
         EngineThread.instance = new WeakReference(instance);
      }

      return instance;
   }

   /**
    * The constructor sets up the state, starts the thread and builds both handlers, so setters can
    * post messages as soon as it returns. locationMode ends up as ENABLED.
    */
   public EngineThread() {
      super("engine thread");
      this.locationMode = EngineThread.LocationMode.DISABLED;
      this.lastLocationTime = 0L;
      this.imageProcessor = null;
      this.processingMode = 0;
      this.scanListeners = new ArrayList();
      this.frameListeners = new ArrayList();
      // The thread has to be started before getLooper is called, because getLooper returns null
      // for a thread that was never started.
      this.start();
      this.engineHandler = new EngineThread.EngineMessageHandler(this.getLooper());
      this.cameraErrorHandler = new EngineThread.CameraErrorHandler(Looper.getMainLooper());
      this.captureListener = null;
      this.lastDisplayRotation = -1;
      this.scanStateListener = null;
      this.locationMode = EngineThread.LocationMode.ENABLED;
   }

   /**
    * The thread and both handlers are set up by the constructor, so nothing is left to do here.
    */
   public final void initialize() {
   }

   /**
    * Reads straight from the native library, without waiting for queued engine messages.
    */
   public static String getLicenseName() {
      return Native.sc_license_name();
   }

   /**
    * Read on the caller's thread, so the value reflects only the messages already handled, not
    * those still queued.
    */
   public final boolean isScanning() {
      return this.scanning;
   }

   /**
    * arg1 chooses which stored scan area is replaced. updateRestrictedScanArea uses index 0 when
    * the display rotation is 0 or 180 degrees and index 1 otherwise.
    */
   public final void setScanArea(int area, RectF rect) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(33, area, 0, rect));
   }

   public final void setZoomLevel(int zoomLevel) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(21, zoomLevel));
   }

   /**
    * Sets processingMode back to 0, so camera frames are recognized and dispatched again.
    */
   public final void resetProcessingMode() {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(46, 0, 0));
   }

   public final void resetRecognitionContext() {
      this.engineHandler.sendEmptyMessage(28);
   }

   /**
    * Message 31 calls this on the engine thread, and the change reaches the recognizer at the next
    * frame through settingsDirty. pickerSettings must already exist.
    */
   public final void applyTinyCodesEnabled(boolean enabled) {
      this.pickerSettings.getSetting(SymbologyId.QR).setEnabled("tiny", enabled);
      this.settingsDirty = true;
   }

   /**
    * In message 29, mode 0 to 7 selects a ScanDirection, and any other value falls back to BOTH.
    */
   public final void setDirectionMode(int mode) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(29, mode, 0));
   }

   /**
    * A listener posted before the next applySettings is lost, because message 0 clears the scan
    * listener list.
    */
   public final void addScanListener(ScanSessionListener listener) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(30, listener));
   }

   public final void setTinyCodesEnabled(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(31, enabled));
   }

   public final void setCameraListener(com.belritra.camera.CameraCallback cameraListener) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(34, cameraListener));
   }

   /**
    * Like the scan listeners, this is reset to null by any message 0 handled afterwards.
    */
   public final void setEngineListener(ScanListener scanListener) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(35, scanListener));
   }

   /**
    * Reapplies the whole settings object on the engine thread, and that includes camera facing,
    * which can restart the camera.
    */
   public final void setPickerSettings(PickerSettings settings) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(36, settings));
   }

   /**
    * Matches by identity. Passing null removes the first entry whose listener has been collected.
    */
   public final void removeScanListener(ScanSessionListener listener) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(38, listener));
   }

   /**
    * Recognizes an image supplied by the caller instead of a camera frame. Width and height travel
    * in arg1 and arg2, and the same array later goes to the recognizer, the frame listeners and
    * the capture listener.
    */
   public final void processFrame(byte[] frame, int width, int height) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(39, width, height, frame));
   }

   public final void setGlareCompensation(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(40, enabled));
   }

   /**
    * Frame listeners survive message 0, and an instance already registered is not added a second
    * time.
    */
   public final void addFrameListener(FrameProcessedListener listener) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(41, listener));
   }

   public final void removeFrameListener(FrameProcessedListener listener) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(42, listener));
   }

   /**
    * Blocks the caller until the engine thread has handled STOP and reached the same two-party
    * barrier. Messages queued earlier run first. Calling this on the engine thread itself would
    * block before message 44 could ever run.
    */
   public final void waitForStop() {
      CyclicBarrier barrier = new CyclicBarrier(2);
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(44, barrier));

      try {
         // If the wait is interrupted or the barrier breaks, the exception is swallowed and the
         // method can return before the stop has run.
         barrier.await();
      } catch (Exception ignored) {
      }

   }

   /**
    * Reset to null by any message 0 handled after this one.
    */
   public final void setCaptureListener(BelritraSDKCaptureListener captureListener) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(26, captureListener));
   }

   /**
    * Reads cameraConfig directly. That field is only set when message 0 is handled, so
    * applySettings must have been processed first.
    */
   public final boolean isSymbologySupported(int symbology) {
      return this.cameraConfig.isCameraAvailable(symbology);
   }

   /**
    * Reads cameraConfig on the caller's thread, so message 0 must already have been handled.
    * Frames already queued come from the current camera and are dropped, and message 27 requeues
    * preview buffers after message 16 has switched the facing.
    */
   public final boolean switchToCamera(int facing) {
      if (!this.cameraConfig.isCameraAvailable(facing)) {
         return false;
      } else {
         this.dropQueuedFrames();
         this.engineHandler.sendMessage(this.engineHandler.obtainMessage(16, facing));
         this.resumeCameraAsync();
         return true;
      }
   }

   /**
    * Removes only pending message 3 entries from the queue. A frame that is already being handled
    * is not affected.
    */
   private void dropQueuedFrames() {
      this.engineHandler.removeMessages(3);
   }

   /**
    * Message 27 runs camera.queuePreviewBuffers() on the engine thread, after any message posted
    * before it.
    */
   private void resumeCameraAsync() {
      this.engineHandler.sendEmptyMessage(27);
   }

   /**
    * Translates the controller's orientation into the Camera.CameraInfo facing constants, and
    * needs the camera created by message 0.
    */
   public final int getCameraFacing() {
      return this.camera.getOrientation() == RotationMode.FRONT_CAMERA ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
   }

   public final void setFocusDistance(float distance) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(20, distance));
   }

   /**
    * Returns false until message 0 has created a camera.
    */
   public final boolean hasTorch() {
      return this.camera != null && this.camera.isFlashOn();
   }

   /**
    * Returns OFF until message 0 has created a camera.
    */
   public final int getTorchState() {
      return this.camera == null?TorchState.OFF:this.camera.getTorchState();
   }

   public final void setTorchOn(boolean on) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(23, on));
   }

   public final void setDeviceName(String deviceName) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(43, deviceName));
   }

   public final void setAllSymbologies(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(5, enabled));
   }

   public final void setTwoDimensional(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(6, enabled));
   }

   public final void setSymbologyEnabled(BelritraSDK.Symbology symbology, boolean enable) {
      // The native symbology id is resolved on the caller's thread. The flag travels in arg2 as 1
      // or 0 because the arg fields are ints.
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(15, SymbologyMapper.toNative(symbology), enable?1:0, (Object)null));
   }

   public final void setQrAndDataMatrixEnabled(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(9, enabled));
   }

   public final void setRotationCorrection(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(19, enabled));
   }

   public final void setForce2dRecognition(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(10, enabled));
   }

   public final void setExposureBias(float exposureTargetBias) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(24, exposureTargetBias));
   }

   public final void setZoomTarget(int zoomTarget) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(25, zoomTarget));
   }

   public final void setBlurryEnabled(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(8, enabled));
   }

   public final void setSharpEnabled(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(7, enabled));
   }

   public final void setDefaultLocationCheck(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(11, enabled));
   }

   public final void setDebugFlag(boolean enabled) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(13, enabled));
   }

   /**
    * Handled by applyPortraitLock, which does nothing while no context is available.
    */
   public final void setPortraitLock(boolean value) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(12, value));
   }

   /**
    * A null surface stops recognition in message 1.
    */
   public final void setCameraSurface(CameraSurface cameraSurface) {
      Message msg = this.engineHandler.obtainMessage(1, cameraSurface);
      this.engineHandler.sendMessage(msg);
   }

   /**
    * Uses the context given here instead of contextRef to recompute the camera and recognition
    * orientation.
    */
   public final void updateOrientation(Context context) {
      Message msg = this.engineHandler.obtainMessage(2);
      msg.obj = context;
      this.engineHandler.sendMessage(msg);
   }

   /**
    * Posted at the front of the queue so a tap is handled ahead of frames and settings already
    * waiting. It is ignored until camera initialization has built the focus state machine.
    */
   public final void setFocusPoint(PointF position) {
      this.engineHandler.sendMessageAtFrontOfQueue(this.engineHandler.obtainMessage(22, position));
   }

   /**
    * Restarts the camera only when the facing actually changes, and any value other than
    * CAMERA_FACING_FRONT means the back camera. With no live context the orientation is still
    * changed, but the camera is not restarted.
    */
   private void setCameraSourceType(int type) {
      int rotation = RotationMode.BACK_CAMERA;
      if(type == Camera.CameraInfo.CAMERA_FACING_FRONT) {
         rotation = RotationMode.FRONT_CAMERA;
      }

      int previousRotation = this.camera.getOrientation();
      if(rotation != previousRotation) {
         this.camera.setOrientation(rotation);
         Context context = this.contextRef.get();
         if(context != null) {
            this.camera.startCamera(context);
         }
      }

   }

   private void applyExposureBias(float exposureTargetBias) {
      this.camera.zoomTo(exposureTargetBias);
   }

   /**
    * startScanning, pauseScanning and resumeScanning follow the same pattern. They drop stale
    * frames, post the state change, then post message 27 so that buffers are queued after the
    * state change runs.
    */
   public final void startScanning(boolean startPaused) {
      this.dropQueuedFrames();
      if(!startPaused) {
         this.engineHandler.sendMessage(this.engineHandler.obtainMessage(4, EngineThread.ScanState.START));
      } else {
         this.engineHandler.sendMessage(this.engineHandler.obtainMessage(4, EngineThread.ScanState.START_PAUSED));
      }

      this.resumeCameraAsync();
   }

   public final void pauseScanning() {
      this.dropQueuedFrames();
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(4, EngineThread.ScanState.PAUSE));
      this.resumeCameraAsync();
   }

   public final void resumeScanning() {
      this.dropQueuedFrames();
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(4, EngineThread.ScanState.RESUME));
      this.resumeCameraAsync();
   }

   /**
    * The state listener hears every state, including STOP and PAUSE raised by checkScanLimits,
    * before that state takes effect.
    */
   private void handleScanState(EngineThread.ScanState state) {
      if(this.scanStateListener != null) {
         this.scanStateListener.onScanStateChanged(state);
      }

      switch(state) {
      case PAUSE:
         // Pausing only clears scanning. The camera keeps delivering frames, and FrameCallback
         // releases them at once.
         this.scanning = false;
         break;
      case START:
         // START and START_PAUSED both reset the recognition state and open the camera.
         // START_PAUSED leaves scanning false until RESUME.
         this.recognitionContext.reset();
         this.startCamera(false);
         break;
      case START_PAUSED:
         this.recognitionContext.reset();
         this.startCamera(true);
         break;
      case STOP:
         this.stopRecognition();
         this.camera.releaseCamera();
         break;
      case RESUME:
         this.scanning = true;
         this.recognitionContext.reset();
         // The session is cleared on resume only when no scan listener is registered; when
         // listeners exist, it is kept as it is.
         if(this.scanListeners.isEmpty()) {
            this.scanSession.clear();
         }
         break;
      default:
         break;
      }

   }

   /**
    * Removing message 32 ends the 60 ms orientation polling loop that startCamera started.
    */
   private void stopRecognition() {
      this.scanning = false;
      this.camera.stopCamera();
      this.recognitionContext.stop();
      this.engineHandler.removeMessages(32);
   }

   /**
    * Resets the scan session, opens the camera with one retry after 500 ms, and starts orientation
    * polling unless portrait mode pins the orientation. scanning is set from startPaused alone,
    * whatever the result of opening.
    */
   private void startCamera(boolean startPaused) {
      this.scanSession.reset();

      try {
         Context context = this.contextRef.get();
         if(context != null) {
            this.camera.openCamera(context);
            if(!this.portraitMode) {
               this.scheduleOrientationUpdate();
            }
         }
      } catch (Exception openFailure) {
         // The camera may still be held by another client; wait briefly and retry once.
         this.camera.releaseCamera();
         try {
            Thread.sleep(500L);
         } catch (InterruptedException interrupted) {
            interrupted.printStackTrace();
         }

         try {
            Context retryContext = this.contextRef.get();
            if(retryContext != null) {
               this.camera.openCamera(retryContext);
               if(!this.portraitMode) {
                  this.scheduleOrientationUpdate();
               }
            }
         } catch (Exception retryFailure) {
            retryFailure.printStackTrace();
            // The dialog is shown from the main looper while the engine thread carries on.
            this.cameraErrorHandler.sendMessage(Message.obtain(this.cameraErrorHandler, 0));
         }
      }

      if(!startPaused) {
         this.scanning = true;
      }

   }

   /**
    * Advances the focus state machine once per frame, asking for macro focus only when the camera
    * supports it and metering is off. The frame is released only after every listener has seen it,
    * so listeners may read it during the callback. exception is null when recognition succeeded.
    */
   public final void onFrameProcessed(RecognitionPayload payload, FrameData frameData, RecognitionException exception) {
      Viewport viewport = this.focusStateMachine.nextFocusResult(this.camera.isMacroSupported() && !this.cameraConfig.isMeteringEnabled());
      this.camera.setViewport(viewport);
      payload.details.setRotation(Integer.valueOf(this.rotation));
      if(this.scanStateListener != null) {
         if(exception == null) {
            this.scanStateListener.onFrameCompleted(this.scanSession);
         } else {
            this.scanStateListener.onError(exception);
         }
      }

      this.notifyScanListeners();
      this.notifyFrameListeners(payload.code);
      // The capture listener is skipped whenever frameData is null, as happens for message 45 and
      // for frames without a generic buffer.
      if(this.captureListener != null && this.captureListener.get() != null && frameData != null) {
         this.captureListener.get().didCaptureImage(frameData != null?frameData.data:null, payload.code.getWidth(), payload.code.getHeight());
      }

      payload.code.release();
      this.scanSession.clearPendingCode();
   }

   /**
    * Runs after the scan listeners. It stops at the first listener after which the session asks to
    * stop or pause, so any later listeners miss that frame.
    */
   private void notifyFrameListeners(FrameSource frame) {
      if(!this.frameListeners.isEmpty()) {
         Iterator iterator = this.frameListeners.iterator();

         while(iterator.hasNext()) {
            WeakReference listenerRef = (WeakReference)iterator.next();
            FrameProcessedListener listener = (FrameProcessedListener)listenerRef.get();
            if(listener != null) {
               listener.onFrameProcessed(frame, this.scanSession);
               if(this.checkScanLimits()) {
                  break;
               }
            }
         }

      }
   }

   /**
    * Returns true when a listener has stopped or paused the session during its callback, and
    * applies that state immediately. A stop clears the session and releases the camera; a pause
    * clears scanning and then resets the session flags.
    */
   private boolean checkScanLimits() {
      boolean stop;
      if(this.scanSession.isStopped()) {
         this.scanSession.clear();
         this.handleScanState(EngineThread.ScanState.STOP);
         stop = true;
      } else if(this.scanSession.isPaused()) {
         this.handleScanState(EngineThread.ScanState.PAUSE);
         this.scanSession.resetFlags();
         stop = true;
      } else {
         stop = false;
      }

      return stop;
   }

   /**
    * Runs only when the session holds codes, so didScan is never called with an empty result.
    */
   private void notifyScanListeners() {
      if(!this.scanListeners.isEmpty() && this.scanSession.hasCodes()) {
         Iterator iterator = this.scanListeners.iterator();

         while(iterator.hasNext()) {
            WeakReference listenerRef = (WeakReference)iterator.next();
            ScanSessionListener listener = (ScanSessionListener)listenerRef.get();
            if(listener != null) {
               listener.didScan(this.scanSession);
               if(this.checkScanLimits()) {
                  break;
               }
            }
         }

      }
   }

   /**
    * This has to be the first message. It binds the context, creates the camera controller and, on
    * first use, the native recognition objects the other handlers rely on. Stale frames are
    * dropped beforehand, and message 27 queues buffers on the new controller.
    */
   public final void applySettings(SessionConfig config) {
      this.dropQueuedFrames();
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(0, config));
      this.resumeCameraAsync();
   }

   /**
    * Moves the normalized scan area and point of interest from display coordinates into the camera
    * frame. It rotates them by minus the display rotation about (0.5, 0.5), mirrors them
    * horizontally for the front camera, and writes the result into the native settings. For
    * example, at 90 degrees on the back camera the point (0.5, 0.3) becomes (0.3, 0.5).
    */
   private void updateRestrictedScanArea(PickerSettings settings) {
      Context context = this.contextRef.get();
      // 90 is used when no context is alive, which is the same angle that portrait mode forces.
      int rotation = 90;
      if(context != null) {
         rotation = DisplayUtils.getDisplayRotation(context);
      }

      boolean isPortraitMode = this.portraitMode;
      PointF focusPoint = settings.getPointOfInterest();
      int degrees = rotation;
      if(isPortraitMode) {
         degrees = 90;
      }

      Matrix m = new Matrix();
      m.postRotate((float)(-degrees), 0.5F, 0.5F);
      if(this.camera.getOrientation() == RotationMode.FRONT_CAMERA) {
         m.postScale(-1.0F, 1.0F, 0.5F, 0.5F);
      }

      int landscape;
      // 0 and 180 degrees count as landscape, giving flag 1 and scan area 0. Every other angle
      // counts as portrait, giving flag 0 and scan area 1.
      if(degrees != 0 && degrees != 180) {
         landscape = 0;
      } else {
         landscape = 1;
      }

      RectF restrictedArea;
      if(landscape != 0) {
         restrictedArea = settings.getScanArea(0);
      } else {
         restrictedArea = settings.getScanArea(1);
      }

      RectF tmpArea = new RectF();
      m.mapRect(tmpArea, restrictedArea);
      float[] points = new float[]{focusPoint.x, focusPoint.y};
      m.mapPoints(points);
      // These native point and rectangle handles are temporary and are deleted straight after the
      // settings call.
      long point = Native.sc_point_f_make(points[0], points[1]);
      long rect = Native.sc_rectangle_f_make(tmpArea.left, tmpArea.top, tmpArea.width(), tmpArea.height());
      Native.sc_barcode_scanner_settings_set_restricted_scan_area(this.pickerSettings.getRecognitionSettings().getHandle(), rect, point, landscape == 0?0:1);
      Native.delete_ScPoint(point);
      Native.delete_ScRectangleF(rect);
      // The area is written into the native settings of pickerSettings, not into the recognizer,
      // and this flag makes the next frame push it across.
      this.settingsDirty = true;
   }

   /**
    * Applies a full settings object in a fixed order: camera facing (which may restart the
    * camera), working range, focus point, exposure, portrait lock, scan area and device name. The
    * free-form parameters are handled last.
    */
   private void applyPickerSettings(PickerSettings settings) {
      this.pickerSettings = settings;
      Float exposureTargetBias = null;
      this.setCameraSourceType(settings.getCameraSourceType());
      this.applyWorkingRange(settings.getWorkingRange());
      this.applyFocusPoint(settings.getPointOfInterest());
      this.applyExposureBias(settings.getExposureBias());
      this.applyPortraitLock(settings.isPortraitLock());
      this.updateRestrictedScanArea(this.pickerSettings);
      if(settings.getDeviceName() != null) {
         this.applyDeviceName(settings.getDeviceName());
      }

      // exposureTargetBias must be a Float and sendFramesToEngineAndLocation a Boolean, or the
      // cast throws. When the map has no exposureTargetBias, null is passed to setExposureBias
      // after the loop.
      for(Map.Entry<String, Object> entry : settings.getParameters().entrySet()) {
         switch(entry.getKey()) {
         case "exposureTargetBias":
            exposureTargetBias = (Float)entry.getValue();
            break;
         case "sendFramesToEngineAndLocation":
            this.sendFramesToEngine = ((Boolean)entry.getValue()).booleanValue();
            break;
         case "ocrRegularExpression":
            entry.getValue();
            break;
         default:
            break;
         }
      }

      this.camera.setExposureBias(exposureTargetBias);
      this.settingsDirty = true;
   }

   /**
    * Polls every 60 ms through message 32 and reapplies the camera orientation only when the
    * display rotation differs from the last one applied. The loop ends once the context is gone or
    * stopRecognition removes the pending message.
    */
   private void scheduleOrientationUpdate() {
      Context context = this.contextRef.get();
      if(context != null) {
         int displayRotation = DisplayUtils.getDisplayRotation(context);
         if(displayRotation != this.lastDisplayRotation) {
            this.applyCameraOrientation(context);
            this.lastDisplayRotation = displayRotation;
         }

         // Poll the display rotation while the camera is running.
         this.engineHandler.sendEmptyMessageDelayed(32, 60L);
      }

   }

   /**
    * Message 7 calls this on the engine thread, and message 8 does the same for the blurry flag
    * below.
    */
   public final void setSharpEnabledFlag(boolean isSharpEnabled) {
      this.pickerSettings.setValue("sharp_enabled", Boolean.valueOf(isSharpEnabled));
      this.settingsDirty = true;
   }

   public final void setBlurryEnabledFlag(boolean isBlurryEnabled) {
      this.pickerSettings.setValue("blurry_enabled", Boolean.valueOf(isBlurryEnabled));
      this.settingsDirty = true;
   }

   public final void applyQrAndDataMatrixEnabled(boolean enabled) {
      this.pickerSettings.getSetting(SymbologyId.QR).setEnabled(enabled);
      this.pickerSettings.getSetting(SymbologyId.DATA_MATRIX).setEnabled(enabled);
      this.settingsDirty = true;
   }

   /**
    * Rebuilds the native restricted area only when the point changes, since the area and the point
    * are always set together.
    */
   public final void applyFocusPoint(PointF focusPoint) {
      if(!focusPoint.equals(this.pickerSettings.getPointOfInterest())) {
         this.pickerSettings.setPointOfInterest(focusPoint.x, focusPoint.y);
         this.updateRestrictedScanArea(this.pickerSettings);
      }

   }

   /**
    * The range is stored even before a focus state machine exists. Only 1 (near) and 2 (far)
    * change the state machine, and any other value is ignored.
    */
   public final void applyWorkingRange(int range) {
      this.workingRange = range;
      if(this.focusStateMachine != null) {
         if(range == 2) {
            this.focusStateMachine.setFocusRange(FocusOptions.RANGE_FAR, FocusOptions.RANGE_FULL);
         }

         if(range == 1) {
            this.focusStateMachine.setFocusRange(FocusOptions.RANGE_NEAR, FocusOptions.RANGE_FULL);
         }
      }

   }

   /**
    * Drops queued frames and requeues preview buffers after changing the preview size selection,
    * so queued frames from the old configuration are discarded. Nothing changes while no context
    * is alive.
    */
   private void applyPortraitLock(boolean portraitLock) {
      Context context = this.contextRef.get();
      if(context != null) {
         this.camera.selectPreviewSizeSelector(portraitLock);
         this.engineHandler.removeMessages(3);
         this.camera.queuePreviewBuffers();
      }

   }

   /**
    * Null names are ignored. The recognition context must already exist, which means message 0 has
    * run.
    */
   private void applyDeviceName(String name) {
      if(name != null) {
         Native.sc_recognition_context_set_device_name(this.recognitionContext.getHandle(), name);
      }

   }

   public final void setCaptureListenerRef(BelritraSDKCaptureListener captureListener) {
      this.captureListener = new WeakReference(captureListener);
   }

   private void reportDeviceOrientation(int orientation) {
      Native.sc_recognition_context_report_device_orientation(this.recognitionContext.getHandle(), orientation);
   }

   /**
    * This reaches the recognizer only at the next frame, through settingsDirty.
    */
   private void setRecognitionOrientation(int orientation) {
      this.pickerSettings.getRecognitionSettings().setOrientation(orientation);
      this.settingsDirty = true;
   }

   /**
    * In portrait mode, both the recognizer and the reported device orientation are pinned to
    * portrait. Otherwise display rotation is mapped to an orientation, with 90 and 270 swapped for
    * the front camera. For example, 90 degrees gives portrait on the back camera and upside-down
    * portrait on the front. Rotation is recorded only while the camera is open, but the scan area
    * is always rebuilt.
    */
   private void applyCameraOrientation(Context context) {
      if(this.portraitMode) {
         this.setRecognitionOrientation(Recognizer.ORIENTATION_PORTRAIT);
         this.reportDeviceOrientation(Native.SC_DEVICE_ORIENTATION_PORTRAIT_get());
         this.updateRestrictedScanArea(this.pickerSettings);
      } else {
         this.camera.applyDisplayOrientation(context);
         if(this.camera.isCameraOpen()) {
            int rotation = this.camera.getDisplayRotation(context);
            boolean frontCamera = this.camera.getOrientation() == RotationMode.FRONT_CAMERA;

            int recognitionOrientation;
            switch(rotation) {
            case 0:
               recognitionOrientation = Recognizer.ORIENTATION_LANDSCAPE_RIGHT;
               break;
            case 90:
               if(frontCamera) {
                  recognitionOrientation = Recognizer.ORIENTATION_PORTRAIT_UPSIDE_DOWN;
               } else {
                  recognitionOrientation = Recognizer.ORIENTATION_PORTRAIT;
               }
               break;
            case 180:
               recognitionOrientation = Recognizer.ORIENTATION_LANDSCAPE_LEFT;
               break;
            case 270:
               if(frontCamera) {
                  recognitionOrientation = Recognizer.ORIENTATION_PORTRAIT;
               } else {
                  recognitionOrientation = Recognizer.ORIENTATION_PORTRAIT_UPSIDE_DOWN;
               }
               break;
            // Any rotation that is not one of the four right angles maps to unknown. The
            // device-orientation switch below does the same.
            default:
               recognitionOrientation = Recognizer.ORIENTATION_UNKNOWN;
            }

            this.setRecognitionOrientation(recognitionOrientation);
            frontCamera = this.camera.getOrientation() == RotationMode.FRONT_CAMERA;

            int deviceOrientation;
            switch(rotation) {
            case 0:
               deviceOrientation = Native.SC_DEVICE_ORIENTATION_LANDSCAPE_RIGHT_get();
               break;
            case 90:
               if(frontCamera) {
                  deviceOrientation = Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();
               } else {
                  deviceOrientation = Native.SC_DEVICE_ORIENTATION_PORTRAIT_get();
               }
               break;
            case 180:
               deviceOrientation = Native.SC_DEVICE_ORIENTATION_LANDSCAPE_LEFT_get();
               break;
            case 270:
               if(frontCamera) {
                  deviceOrientation = Native.SC_DEVICE_ORIENTATION_PORTRAIT_get();
               } else {
                  deviceOrientation = Native.SC_DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN_get();
               }
               break;
            default:
               deviceOrientation = Native.SC_DEVICE_ORIENTATION_UNKNOWN_get();
            }

            this.reportDeviceOrientation(deviceOrientation);
            // Stored so that onFrameProcessed can stamp it on the details of each frame.
            this.rotation = rotation;
            this.scanSession.setOrientation(rotation);
         }

         this.updateRestrictedScanArea(this.pickerSettings);
      }

   }

   /**
    * param is a native symbology id. Message 15 calls this on the engine thread.
    */
   public final void setSettingFlag(int param, boolean value) {
      this.pickerSettings.setFlag(param, value);
      this.settingsDirty = true;
   }

   /**
    * Covers 17 symbologies. QR and Data Matrix are not among them and are switched by message 9
    * instead.
    */
   private void setAllSymbologiesFlag(boolean enabled) {
      this.pickerSettings.setFlag(SymbologyId.EAN13, enabled);
      this.pickerSettings.setFlag(SymbologyId.EAN8, enabled);
      this.pickerSettings.setFlag(SymbologyId.UPCA, enabled);
      this.pickerSettings.setFlag(SymbologyId.UPCE, enabled);
      this.pickerSettings.setFlag(SymbologyId.ITF, enabled);
      this.pickerSettings.setFlag(SymbologyId.CODABAR, enabled);
      this.pickerSettings.setFlag(SymbologyId.CODE93, enabled);
      this.pickerSettings.setFlag(SymbologyId.CODE39, enabled);
      this.pickerSettings.setFlag(SymbologyId.CODE128, enabled);
      this.pickerSettings.setFlag(SymbologyId.PDF417, enabled);
      this.pickerSettings.setFlag(SymbologyId.MSI_PLESSEY, enabled);
      this.pickerSettings.setFlag(SymbologyId.GS1_DATABAR, enabled);
      this.pickerSettings.setFlag(SymbologyId.GS1_DATABAR_EXPANDED, enabled);
      this.pickerSettings.setFlag(SymbologyId.GS1_DATABAR_LIMITED, enabled);
      this.pickerSettings.setFlag(SymbologyId.CODE11, enabled);
      this.pickerSettings.setFlag(SymbologyId.MICRO_PDF417, enabled);
      this.pickerSettings.setFlag(SymbologyId.AZTEC, enabled);
      this.settingsDirty = true;
   }

   private void setGlareCompensationFlag(boolean enabled) {
      this.pickerSettings.setValue("glare_compensation_enabled", Boolean.valueOf(enabled));
      this.settingsDirty = true;
   }

   /**
    * Handled by applyFocusPoint, which ignores a point equal to the current one.
    */
   public final void setPointOfInterest(float x, float y) {
      this.engineHandler.sendMessage(this.engineHandler.obtainMessage(18, new PointF(x, y)));
   }

   /**
    * STANDARD_RANGE is sent as 1 and every other range as 2, which are the two values
    * applyWorkingRange acts on.
    */
   public final void setWorkingRange(BelritraSDK.WorkingRange range) {
      if(range == BelritraSDK.WorkingRange.STANDARD_RANGE) {
         this.engineHandler.sendMessage(this.engineHandler.obtainMessage(17, 1, 0));
      } else {
         this.engineHandler.sendMessage(this.engineHandler.obtainMessage(17, 2, 0));
      }

   }

   /**
    * Registered on each new controller in message 0. It turns camera failures into the error
    * dialog and does the per-start camera setup.
    */
   private final class CameraCallback implements CameraListener {
      private CameraCallback() {
      }

      @Override
      public final void didFail(String error) {
         // The error text is dropped, and the user sees the fixed dialog instead.
         EngineThread.this.cameraErrorHandler.sendMessage(Message.obtain(EngineThread.this.cameraErrorHandler, 0));
      }

      @Override
      public final void didCloseCamera() {
      }

      @Override
      public final void didInitializeCamera(CameraController controller, int rotation, int previewWidth, int previewHeight) {
         EngineThread.this.scanSession.setSize(previewWidth, previewHeight);
         Context context = EngineThread.this.contextRef.get();
         if(context != null) {
            EngineThread.this.applyCameraOrientation(context);
         }

         if(rotation == RotationMode.FRONT_CAMERA) {
            Native.sc_recognition_context_report_camera_facing_direction(EngineThread.this.recognitionContext.getHandle(), Native.SC_CAMERA_FACING_DIRECTION_FRONT_get());
         } else {
            Native.sc_recognition_context_report_camera_facing_direction(EngineThread.this.recognitionContext.getHandle(), Native.SC_CAMERA_FACING_DIRECTION_BACK_get());
         }

         FocusOptions options = new FocusOptions();
         options.setFocusAtPoint();
         options.clearInitialManualFocus();
         int modes = EngineThread.this.camera.getSupportedFocusModes();
         RecognitionSettings settings = EngineThread.this.pickerSettings.getRecognitionSettings();
         // modes is a bitmask of native focus-mode flags, and a mode counts as supported when its
         // bit is set.
         if((Native.SC_CAMERA_FOCUS_MODE_AUTO_get() & modes) != 0) {
            settings.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_AUTO_get());
         } else if((Native.SC_CAMERA_FOCUS_MODE_MANUAL_get() & modes) != 0) {
            settings.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_MANUAL_get());
         } else {
            settings.setFocusMode(Native.SC_CAMERA_FOCUS_MODE_FIXED_get());
         }

         EngineThread.this.settingsDirty = true;
         options.setSupportedFocusModes(modes);
         options.setAutoFocusInterval();
         if(EngineThread.this.pickerSettings.getInt("focusStateMachineEnabled") == 0) {
            EngineThread.this.focusStateMachine = new FixedFocusStateMachine(options);
         } else {
            EngineThread.this.focusStateMachine = new FocusStateMachine(options);
         }

         // The stored working range is reapplied to the state machine just built, before its first
         // viewport is computed.
         EngineThread.this.applyWorkingRange(EngineThread.this.workingRange);
         Viewport viewport = EngineThread.this.focusStateMachine.nextFocusResult(EngineThread.this.camera.isMacroSupported() && !EngineThread.this.cameraConfig.isMeteringEnabled());
         EngineThread.this.camera.setViewport(viewport);
      }
   }

   /**
    * Frames that arrive while scanning is off are released immediately. All other frames are
    * wrapped with their capture parameters and queued as message 3.
    */
   private final class FrameCallback implements FrameListener {
      private FrameCallback() {
      }

      @Override
      public final void onFrame(FrameSource f, CaptureParams p) {
         if(!EngineThread.this.scanning) {
            f.release();
         } else {
            RecognitionPayload payload = new RecognitionPayload();
            payload.code = f;
            payload.details = p;
            EngineThread.this.engineHandler.sendMessage(EngineThread.this.engineHandler.obtainMessage(3, payload));
         }
      }
   }

   /**
    * Shows the camera error dialog using the engine's current context. Nothing is shown when
    * contextRef is unset or has been collected.
    */
   private final class CameraErrorHandler extends Handler {
      public CameraErrorHandler(Looper looper) {
         super(looper);
      }

      @Override
      public final void handleMessage(Message msg) {
         switch(msg.what) {
         case 0:
            if(EngineThread.this.contextRef != null) {
               Context context = EngineThread.this.contextRef.get();
               if(context != null) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(context);
                  builder.setTitle("Camera Error");
                  builder.setMessage("The device failed to give access to the camera.");
                  builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                     @Override
                     public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                     }
                  });
                  AlertDialog alert = builder.create();
                  alert.show();
               }
            }
         default:
         }
      }
   }

   /**
    * Dispatches each message code to its work on the engine thread. Objects travel in obj and ints
    * in arg1 and arg2.
    */
   private final class EngineMessageHandler extends Handler {
      public EngineMessageHandler(Looper looper) {
         super(looper);
      }

      @Override
      public final void handleMessage(Message msg) {
         switch(msg.what) {
         case 0:
            // Starts a new session: it clears the scan listeners, the capture listener and the
            // state listener, and replaces the camera controller. Frame listeners and the native
            // recognition objects survive.
            SessionConfig deviceInfo = (SessionConfig)msg.obj;
            EngineThread.this.contextRef = deviceInfo.contextRef;
            EngineThread.this.cameraSurface = null;
            EngineThread.this.scanListeners.clear();
            EngineThread.this.captureListener = null;
            EngineThread.this.lastDisplayRotation = -1;
            EngineThread.this.scanStateListener = null;
            Context context = EngineThread.this.contextRef.get();
            EngineThread.this.camera = CameraController.createController(deviceInfo.settings);
            EngineThread.this.camera.addListener(EngineThread.this.cameraCallback);
            EngineThread.this.camera.attachConfig(deviceInfo.deviceInfo, EngineThread.this.frameCallback);
            EngineThread.this.camera.setTorchState(TorchState.OFF);
            // The facing is set here without a restart, so the later setCameraSourceType compares
            // against the requested facing.
            int orientation = RotationMode.BACK_CAMERA;
            if(deviceInfo.settings.getCameraSourceType() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
               orientation = RotationMode.FRONT_CAMERA;
            }

            EngineThread.this.camera.setOrientation(orientation);
            EngineThread.this.cameraConfig = deviceInfo.deviceInfo;
            EngineThread.this.portraitMode = deviceInfo.trackingEnabled;
            // The native library load and recognizer creation happen once per thread, and later
            // sessions reuse the same recognizer and scan session.
            if(EngineThread.this.recognitionContext == null) {
               RecognitionContext.load(LibraryConstants.type);
               EngineThread.this.recognitionContext = RecognitionContext.create((Context)deviceInfo.contextRef.get(), deviceInfo.licenseKey, deviceInfo.filesDir);
               EngineThread.this.pickerSettings = PickerSettings.create();
               EngineThread.this.recognizer = Recognizer.create(EngineThread.this.recognitionContext, EngineThread.this.pickerSettings.getRecognitionSettings());
               RecognitionResult result = EngineThread.this.recognizer.getResult();
               EngineThread.this.scanSession = new ScanSession(result);
            }

            if(EngineThread.this.imageProcessor == null) {
               EngineThread.this.imageProcessor = new ImageProcessor();

               try {
                  deviceInfo.contextRef.get();
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            EngineThread.this.applyPickerSettings(deviceInfo.settings);
            break;
         case 1:
            CameraSurface cameraSurface = (CameraSurface)msg.obj;
            EngineThread.this.cameraSurface = cameraSurface;
            // When attaching fails, recognition stops and the error dialog is posted.
            if(EngineThread.this.cameraSurface != null) {
               boolean success = EngineThread.this.camera.attachSurface(EngineThread.this.cameraSurface);
               if(!success) {
                  EngineThread.this.stopRecognition();
                  EngineThread.this.cameraErrorHandler.sendMessage(Message.obtain(EngineThread.this.cameraErrorHandler, 0));
               }
            } else {
               EngineThread.this.stopRecognition();
            }
            break;
         case 2:
            Context context1 = (Context)msg.obj;
            EngineThread.this.applyCameraOrientation(context1);
            break;
         case 3:
            RecognitionPayload payload = (RecognitionPayload)msg.obj;
            RecognitionException error = null;
            // Frames are ignored entirely until message 0 has created a camera.
            if(EngineThread.this.camera != null) {
               if(EngineThread.this.settingsDirty) {
                  EngineThread.this.settingsDirty = false;
                  EngineThread.this.recognizer.setSettings(EngineThread.this.pickerSettings.getRecognitionSettings());
               }

               // A frame can arrive after scanning has stopped, and such a frame is released
               // instead of being recognized.
               if(!EngineThread.this.scanning) {
                  payload.code.release();
               } else {
                  FrameData data = payload.code.getFrameData();

                  try {
                     if(EngineThread.this.sendFramesToEngine) {
                        if(EngineThread.this.locationMode != EngineThread.LocationMode.DISABLED) {
                           long now = System.currentTimeMillis();
                           // Refresh the location at most every ten seconds.
                           if(now - EngineThread.this.lastLocationTime > 10000L) {
                              Context context2 = EngineThread.this.contextRef.get();
                              if(context2 != null) {
                                 Location loc = LocationProvider.getInstance().getLastLocation(context2);
                                 // A null location, or any mode other than ENABLED, skips the
                                 // update but still restarts the ten-second wait.
                                 if(EngineThread.this.locationMode == EngineThread.LocationMode.ENABLED && loc != null) {
                                    EngineThread.this.recognitionContext.setLocation((float)loc.getLatitude(), (float)loc.getLongitude());
                                 }

                                 EngineThread.this.lastLocationTime = now;
                              }
                           }
                        }

                        if(data == null) {
                           Log.w("BelritraSDK", "Engine lacks of generic image buffer format support. Thus, engine image processing is currently disabled.");
                        } else if(EngineThread.this.processingMode == 1) {
                           if(EngineThread.this.imageProcessor != null) {
                              ;
                           }
                        } else {
                           EngineThread.this.scanSession.clearPendingCode();
                           EngineThread.this.recognitionContext.process(data.frame, data.data);
                        }
                     }
                  } catch (RecognitionException recognitionException) {
                     error = recognitionException;
                  }

                  // Recognition errors reach the state listener through onFrameProcessed instead
                  // of propagating out of the handler.
                  if(EngineThread.this.processingMode != 1) {
                     EngineThread.this.onFrameProcessed(payload, data, error);
                  }
               }
            }
            break;
         case 4:
            EngineThread.this.handleScanState((EngineThread.ScanState)msg.obj);
            break;
         case 5:
            EngineThread.this.setAllSymbologiesFlag(((Boolean)msg.obj).booleanValue());
            break;
         case 6:
            boolean isTwoDimensionalEnabled = ((Boolean)msg.obj).booleanValue();
            EngineThread.this.pickerSettings.setValue("2d_enabled", Boolean.valueOf(isTwoDimensionalEnabled));
            EngineThread.this.settingsDirty = true;
            break;
         case 7:
            EngineThread.this.setSharpEnabledFlag(((Boolean)msg.obj).booleanValue());
            break;
         case 8:
            EngineThread.this.setBlurryEnabledFlag(((Boolean)msg.obj).booleanValue());
            break;
         case 9:
            EngineThread.this.applyQrAndDataMatrixEnabled(((Boolean)msg.obj).booleanValue());
            break;
         case 10:
            boolean is2dDetectionEnabled = ((Boolean)msg.obj).booleanValue();
            EngineThread.this.pickerSettings.setValue("force_2d_recognition", Boolean.valueOf(is2dDetectionEnabled));
            EngineThread.this.settingsDirty = true;
            break;
         case 11:
            boolean isDefaultLocationCheckEnabled = ((Boolean)msg.obj).booleanValue();
            EngineThread.this.pickerSettings.setValue("check_default_location", Boolean.valueOf(isDefaultLocationCheckEnabled));
            EngineThread.this.settingsDirty = true;
            break;
         case 12:
            EngineThread.this.applyPortraitLock(((Boolean)msg.obj).booleanValue());
            break;
         case 15:
            // arg1 holds the native symbology id, and a nonzero arg2 means enabled.
            EngineThread.this.setSettingFlag(msg.arg1, msg.arg2 != 0);
            break;
         case 16:
            EngineThread.this.setCameraSourceType(((Integer)msg.obj).intValue());
            break;
         case 17:
            EngineThread.this.applyWorkingRange(msg.arg1);
            break;
         case 18:
            EngineThread.this.applyFocusPoint((PointF)msg.obj);
            break;
         case 19:
            boolean isRotationCompensationEnabled = ((Boolean)msg.obj).booleanValue();
            EngineThread.this.pickerSettings.setRotationCorrection(isRotationCompensationEnabled);
            EngineThread.this.updateRestrictedScanArea(EngineThread.this.pickerSettings);
            break;
         case 20:
            EngineThread.this.pickerSettings.setFocusDistance(((Float)msg.obj).floatValue());
            EngineThread.this.updateRestrictedScanArea(EngineThread.this.pickerSettings);
            break;
         case 21:
            int zoomTarget = ((Integer)msg.obj).intValue();
            EngineThread.this.pickerSettings.setZoomIndex(zoomTarget);
            EngineThread.this.settingsDirty = true;
            break;
         case 22:
            if(EngineThread.this.focusStateMachine != null) {
               EngineThread.this.focusStateMachine.manualFocusAt(((PointF)msg.obj).x, ((PointF)msg.obj).y);
            }
            break;
         case 23:
            boolean torchOn = ((Boolean)msg.obj).booleanValue();
            if(!EngineThread.this.camera.isCameraOpen()) {
               EngineThread.this.camera.setTorchState(torchOn?TorchState.ON:TorchState.OFF);
            } else if((!torchOn || EngineThread.this.camera.getTorchState() == TorchState.OFF) && (torchOn || EngineThread.this.camera.getTorchState() == TorchState.ON)) {
               if(torchOn) {
                  EngineThread.this.camera.setTorchState(TorchState.TURNING_ON);
               } else {
                  EngineThread.this.camera.setTorchState(TorchState.TURNING_OFF);
               }

               // The torch change takes effect through a camera restart. Frames queued before the
               // restart are dropped, and buffers are requeued after it.
               EngineThread.this.dropQueuedFrames();
               Context context3 = EngineThread.this.contextRef.get();
               if(context3 != null) {
                  EngineThread.this.camera.startCamera(context3);
               }

               EngineThread.this.camera.queuePreviewBuffers();
            }
            break;
         case 24:
            EngineThread.this.applyExposureBias(((Float)msg.obj).floatValue());
            break;
         case 25:
            EngineThread.this.camera.setZoomIndex((Integer)msg.obj);
            break;
         case 26:
            EngineThread.this.setCaptureListenerRef((BelritraSDKCaptureListener)msg.obj);
            break;
         case 27:
            EngineThread.this.camera.queuePreviewBuffers();
            break;
         case 28:
            EngineThread.this.recognitionContext.reset();
            break;
         case 29:
            // Maps direction modes 0 to 7 to ScanDirection constants, with BOTH as the default,
            // and stores the result as the value of the MSI Plessey symbology setting.
            int direction = msg.arg1;
            int symbology;
            switch(direction) {
            case 0:
               symbology = ScanDirection.BOTH;
               break;
            case 1:
               symbology = ScanDirection.LEFT_RIGHT;
               break;
            case 2:
               symbology = ScanDirection.UP_DOWN;
               break;
            case 3:
               symbology = ScanDirection.NONE_BUT_UP;
               break;
            case 4:
               symbology = ScanDirection.NONE_BUT_DOWN;
               break;
            case 5:
               symbology = ScanDirection.NONE_BUT_LEFT;
               break;
            case 6:
               symbology = ScanDirection.NONE_BUT_RIGHT;
               break;
            case 7:
               symbology = ScanDirection.NONE;
               break;
            default:
               symbology = ScanDirection.BOTH;
               break;
            }

            EngineThread.this.pickerSettings.getSetting(SymbologyId.MSI_PLESSEY).setValue(symbology);
            EngineThread.this.settingsDirty = true;
            break;
         case 30:
            ScanSessionListener listener = (ScanSessionListener)msg.obj;
            // Null is ignored, and an instance that is already present is not added again.
            if(listener != null) {
               boolean registered = false;
               Iterator iterator = EngineThread.this.scanListeners.iterator();

               while(iterator.hasNext()) {
                  WeakReference ref = (WeakReference)iterator.next();
                  if(ref.get() == listener) {
                     registered = true;
                     break;
                  }
               }

               if(!registered) {
                  EngineThread.this.scanListeners.add(new WeakReference(listener));
               }
            }
            break;
         case 31:
            boolean areTinyCodesEnabled = ((Boolean)msg.obj).booleanValue();
            EngineThread.this.applyTinyCodesEnabled(areTinyCodesEnabled);
            break;
         case 32:
            EngineThread.this.scheduleOrientationUpdate();
            break;
         case 33:
            RectF area = (RectF)msg.obj;
            EngineThread.this.pickerSettings.setScanArea(msg.arg1, area);
            EngineThread.this.updateRestrictedScanArea(EngineThread.this.pickerSettings);
            break;
         case 34:
            com.belritra.camera.CameraCallback listener1 = (com.belritra.camera.CameraCallback)msg.obj;
            EngineThread.this.camera.addListener(listener1);
            break;
         case 35:
            EngineThread.this.scanStateListener = (ScanListener)msg.obj;
            break;
         case 36:
            EngineThread.this.applyPickerSettings((PickerSettings)msg.obj);
            break;
         case 38:
            ScanSessionListener listener2 = (ScanSessionListener)msg.obj;
            Iterator removeIterator = EngineThread.this.scanListeners.iterator();

            while(removeIterator.hasNext()) {
               WeakReference ref1 = (WeakReference)removeIterator.next();
               if(ref1.get() == listener2) {
                  // Breaking right after remove means the iterator is never advanced over the
                  // modified list.
                  EngineThread.this.scanListeners.remove(ref1);
                  break;
               }
            }
            break;
         case 39:
            byte[] frame1 = (byte[])msg.obj;
            int width1 = msg.arg1;
            int height = msg.arg2;
            // Pending settings are pushed here too, so a supplied image is recognized with the
            // latest configuration.
            if(EngineThread.this.settingsDirty) {
               EngineThread.this.settingsDirty = false;
               EngineThread.this.recognizer.setSettings(EngineThread.this.pickerSettings.getRecognitionSettings());
            }

            long startTime = System.currentTimeMillis();
            // Each supplied image is recognized from a freshly reset context, independent of
            // earlier frames.
            EngineThread.this.recognitionContext.reset();
            // Rows are assumed to be width bytes with no padding. For 640x480 the plane is 307200
            // bytes and the buffer size is 614400, twice the plane.
            FrameBuffer buffer = new FrameBuffer();
            buffer.setFormat(FrameBuffer.FORMAT);
            buffer.setWidth(width1);
            buffer.setHeight(height);
            buffer.setRowStride(width1);
            buffer.markReady();
            buffer.setPixelStride(width1);
            buffer.setPlaneSize(width1 * height);
            buffer.setBufferSize(width1 * 2 * height);
            EngineThread.this.recognitionContext.process(buffer, frame1);
            long endTime = System.currentTimeMillis();
            // Frame time is stored in seconds, so 25 ms becomes 0.025.
            EngineThread.this.scanSession.setFrameTime(0.001F * (float)(endTime - startTime));
            EngineThread.this.notifyScanListeners();
            FrameBuffer frameBuffer = new FrameBuffer();
            frameBuffer.setWidth(width1);
            frameBuffer.setHeight(height);
            // Wrapped so that a listener calling release leaves the caller's array untouched.
            NonRecyclingByteFrame frame2 = new NonRecyclingByteFrame(EngineThread.this, frame1, frameBuffer);
            EngineThread.this.notifyFrameListeners(frame2);
            if(EngineThread.this.captureListener != null && EngineThread.this.captureListener.get() != null) {
               EngineThread.this.captureListener.get().didCaptureImage(frame1, width1, height);
            }
            break;
         case 40:
            EngineThread.this.setGlareCompensationFlag(((Boolean)msg.obj).booleanValue());
            break;
         case 41:
            FrameProcessedListener listener3 = (FrameProcessedListener)msg.obj;
            if(listener3 != null) {
               boolean alreadyAdded = false;
               Iterator frameIterator = EngineThread.this.frameListeners.iterator();

               while(frameIterator.hasNext()) {
                  WeakReference ref2 = (WeakReference)frameIterator.next();
                  if(ref2.get() == listener3) {
                     alreadyAdded = true;
                     break;
                  }
               }

               if(!alreadyAdded) {
                  EngineThread.this.frameListeners.add(new WeakReference(listener3));
               }
            }
            break;
         case 42:
            FrameProcessedListener listener4 = (FrameProcessedListener)msg.obj;
            if(listener4 != null) {
               Iterator frameRemoveIterator = EngineThread.this.frameListeners.iterator();

               while(frameRemoveIterator.hasNext()) {
                  WeakReference ref3 = (WeakReference)frameRemoveIterator.next();
                  // Unlike scan listener removal, this matches with equals instead of identity.
                  if(listener4.equals(ref3.get())) {
                     EngineThread.this.frameListeners.remove(ref3);
                     break;
                  }
               }
            }
            break;
         case 43:
            String deviceName = (String)msg.obj;
            EngineThread.this.applyDeviceName(deviceName);
            break;
         case 44:
            EngineThread.this.handleScanState(EngineThread.ScanState.STOP);

            try {
               CyclicBarrier barrier = (CyclicBarrier)msg.obj;
               // Releases the caller blocked in waitForStop, and both parties pass the barrier
               // together.
               barrier.await();
            } catch (Exception ignored) {
               ;
            }
            break;
         case 45:
            // Dispatches a payload with no frame data and no error, so the capture listener is
            // skipped.
            EngineThread.this.onFrameProcessed((RecognitionPayload)msg.obj, (FrameData)null, (RecognitionException)null);
            break;
         case 46:
            EngineThread.this.processingMode = msg.arg1;
         }

      }
   }

   /**
    * Int constants, not an enum. The constructor leaves locationMode at ENABLED, which lets
    * message 3 push fetched locations to the recognizer.
    */
   public static final class LocationMode {
      public static final int ENABLED = 1;
      public static final int DISABLED = 2;
      private static final int[] VALUES = new int[]{ENABLED, DISABLED};
   }

   /**
    * Delivered through message 4, or 44 for STOP, and also raised directly by checkScanLimits.
    * Each state goes to the state listener before it is applied.
    */
   public enum ScanState {
      PAUSE,
      START,
      START_PAUSED,
      STOP,
      RESUME
   }
}
