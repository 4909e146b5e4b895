package com.belritra.frame;

public final class CaptureParams {

    /**
     * Boxed fields start null, so each one can stay unset; only mode and enabled always hold a
     * value.
     */
    Long timestamp = null;
    Boolean autoFocus = null;
    Float zoom = null;
    Float maxZoom = null;
    String label = null;
    Integer frameWidth = null; // frame buffer (video) resolution
    Integer frameHeight = null; // frame buffer (video) resolution
    Float threshold = null;
    Double scaleX = null;
    Double scaleY = null;

    /**
     * Defaults to Mode.SINGLE. setMode stores any int without checking it against the Mode
     * constants.
     */
    int mode = Mode.SINGLE;
    /**
     * Starts false until setEnabled is called.
     */
    boolean enabled = false;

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
     * @param enabled set Enabled
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param zoom set Zoom
     */
    public final void setZoom(Float zoom) {
        this.zoom = zoom;
    }

    /**
     * maxZoom is the only field with a getter; all fields are package-private, so code in this
     * package reads them directly.
     */
    public final void setMaxZoom(Float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public final Float getMaxZoom() {
        return maxZoom;
    }

    /**
     * @param label set Label
     */
    public final void setLabel(String label) {
        this.label = label;
    }

    /**
     *
     * @param frameWidth set frame buffer (video) resolution
     */
    public final void setFrameWidth(Integer frameWidth) {
        this.frameWidth = frameWidth;
    }

    /**
     *
     * @param scaleX set horizontal scale
     */
    public final void setScaleX(Double scaleX) {
        this.scaleX = scaleX;
    }

    /**
     *
     * @param scaleY set vertical scale
     */
    public final void setScaleY(Double scaleY) {
        this.scaleY = scaleY;
    }

    /**
     *
     * @param autoFocus set AutoFocus
     */
    public final void setAutoFocus(Boolean autoFocus) {
        this.autoFocus = autoFocus;
    }


    /**
     *
     * @param threshold set Threshold
     */
    public final void setThreshold(Float threshold) {
        this.threshold = threshold;
    }

    /**
     *
     * @param frameHeight set frame buffer (video) resolution
     */
    public final void setFrameHeight(Integer frameHeight) {
        this.frameHeight = frameHeight;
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
