/*
 * Holds a focus mode, an optional normalized focus rectangle and an auto-focus trigger flag for
 * CameraController. setViewport stores the object until a surface exists, and once a surface
 * exists it skips applying any Viewport whose mode is FOCUS_NONE. Rectangle coordinates are
 * fractions of the frame.
 */
package com.belritra.camera;

/**
 * This class encapsulates the viewport configuration used by the {@link CameraController}.
 */
public final class Viewport {
	/**
	 * Mode constants are plain ints; values returns a copy, in declaration order, so callers
	 * cannot change the shared array.
	 */
	public static final class ViewportMode {
		private ViewportMode() {}

		public static final int FOCUS_FAR = 1;
		public static final int FOCUS_NEAR = 2;
		public static final int FOCUS_AUTO = 3;
		public static final int FOCUS_CONTINUOUS = 4;
		public static final int MODE_5 = 5;
		public static final int FOCUS_NONE = 6;

		public static int[] values() {
			return VALUES.clone();
		}

		private static final int[] VALUES = new int[] { FOCUS_FAR, FOCUS_NEAR, FOCUS_AUTO, FOCUS_CONTINUOUS, MODE_5, FOCUS_NONE };
	}

	/**
	 * Coordinates are fractions in [0,1]; the constructor trims them, so a stored rectangle may
	 * differ from the arguments passed in.
	 */
	public static final class NormalizedRect {
		float x;
		float y;
		float width;
		float height;

		public NormalizedRect(final float x, final float y, final float width, final float height) {
			// Keep the origin below 1 and the extents within the unit range.
			float tempX = (x < 0F) ? 0f : ((x >= 1F) ? .9f : x);
			// As with x, a y below 0 becomes 0 and a y of 1 or more becomes 0.9; for example, 1.2
			// becomes 0.9.
			float tempY = (y < 0F) ? 0f : ((y >= 1F) ? .9f : y);

			float tempHeight = (tempX + height > 1F) ? 1 - tempX : height;
			float tempWidth = (tempY + width > 1F) ? 1 - tempY : width;

			this.x = tempX;
			this.y = tempY;
			this.width = tempWidth;
			this.height = tempHeight;
		}

		public final float getX() {
			return this.x;
		}

		public final float getY() {
			return this.y;
		}

		public final float getWidth() {
			return this.width;
		}

		public final float getHeight() {
			return this.height;
		}

		@Override
		public final boolean equals(final Object object) {
			boolean result = false;
			if(object instanceof NormalizedRect) {
				NormalizedRect rect = (NormalizedRect) object;

				// Equality compares all four floats exactly, so rectangles differing by rounding
				// error are not equal.
				result = (rect.x == this.x);
				result = result && (rect.y == this.y);
				result = result && (rect.width == this.width);
				result = result && (rect.height == this.height);
			}
			return result;
		}
	}

	/**
	 * Null means no focus area; hasFocusArea tests exactly this.
	 */
	public NormalizedRect focusArea = null;

	public boolean triggerAutoFocus = false;

	/**
	 * New viewports default to continuous focus, so setViewport applies them unless the mode is
	 * changed to FOCUS_NONE.
	 */
	public int mode = ViewportMode.FOCUS_CONTINUOUS;

	public final boolean hasFocusArea() {
		return (this.focusArea != null);
	}
}
