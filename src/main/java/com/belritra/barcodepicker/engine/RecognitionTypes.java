/*
 * Groups a captured frame with its capture parameters in one mutable payload object.
 */
package com.belritra.barcodepicker.engine;

import com.belritra.frame.CaptureParams;
import com.belritra.frame.FrameSource;

public interface RecognitionTypes {
	final class RecognitionPayload {
		public FrameSource code;
		public CaptureParams details;
	}
}
