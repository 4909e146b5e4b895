package com.belritra.frame;

public final class CaptureParams {

    /**
     * Boxed fields start null, so each one can stay unset; only mode and autoFocusStarted always
     * hold a value.
     */
    Long timestamp = null;
    Boolean flashOn = null;
    Float aperture = null;
    Float focusDistance = null;
    String focusDistanceCalibration = null;
    Integer sensitivity = null;
    Integer rotation = null;
    Float zoomRatio = null;
    Double exposureTime = null;
    Double rollingShutterSkew = null;

    /**
     * Defaults to Mode.SINGLE. setMode stores any int without checking it against the Mode
     * constants.
     */
    int mode = Mode.SINGLE;
    /**
     * Starts false until setAutoFocusStarted is called.
     */
    boolean autoFocusStarted = false;

    /**
     *
     * @param timestamp set Timestamp
     */
    public final void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     *
     * @param mode set Mode
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     *
     * @param autoFocusStarted set whether the autofocus trigger started
     */
    public final void setAutoFocusStarted(boolean autoFocusStarted) {
        this.autoFocusStarted = autoFocusStarted;
    }

    /**
     * @param aperture set lens aperture
     */
    public final void setAperture(Float aperture) {
        this.aperture = aperture;
    }

    /**
     * focusDistance is the only field with a getter; all fields are package-private, so code in this
     * package reads them directly.
     */
    public final void setFocusDistance(Float focusDistance) {
        this.focusDistance = focusDistance;
    }

    public final Float getFocusDistance() {
        return focusDistance;
    }

    /**
     * @param focusDistanceCalibration set the focus distance calibration
     */
    public final void setFocusDistanceCalibration(String focusDistanceCalibration) {
        this.focusDistanceCalibration = focusDistanceCalibration;
    }

    /**
     *
     * @param sensitivity set sensor sensitivity
     */
    public final void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     *
     * @param exposureTime set exposure time in seconds
     */
    public final void setExposureTime(Double exposureTime) {
        this.exposureTime = exposureTime;
    }

    /**
     *
     * @param rollingShutterSkew set rolling shutter skew in seconds
     */
    public final void setRollingShutterSkew(Double rollingShutterSkew) {
        this.rollingShutterSkew = rollingShutterSkew;
    }

    /**
     *
     * @param flashOn set whether the flash is on
     */
    public final void setFlashOn(Boolean flashOn) {
        this.flashOn = flashOn;
    }


    /**
     *
     * @param zoomRatio set zoom ratio
     */
    public final void setZoomRatio(Float zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    /**
     *
     * @param rotation set display rotation
     */
    public final void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    /**
     * Capture modes.
     */
    public static final class Mode {

        /**
         * The class is final, so no subclass can call this constructor. Mode only holds int
         * constants.
         */
        protected Mode() {}

        /**
         * Mode constants run from 1 to 5; 0 is not among them.
         */
        public static final int SINGLE = 1;

        public static final int CONTINUOUS = 2;

        public static final int BATCH = 3;

        public static final int STREAM = 4;

        public static final int OFF = 5;

        /**
         * Lists every mode in numeric order, 1 through 5.
         */
        private static final int[] VALUES = {SINGLE, CONTINUOUS, BATCH, STREAM, OFF};
    }
}
