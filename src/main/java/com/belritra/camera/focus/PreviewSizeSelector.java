/*
 * Base for preview size choice: selectSize reads the display size and hands it to the subclass's
 * selectIndex, then maps the index back to an entry of the list.
 */
package com.belritra.camera.focus;

import android.content.Context;
import com.belritra.display.DisplayUtils;

import java.util.List;

public abstract class PreviewSizeSelector {

	public final static class Size2 {
		public final int width;
		public final int height;
		
		public Size2(int w, int h) {
			width = w;
			height = h;
		}
		
	}

    public abstract int selectIndex(List<Size2> sizes, int viewWidth, int viewHeight);
    	
	public final Size2 selectSize(Context context, List<Size2> sizes) {
		Size2 selected = new Size2(0, 0);
		
		// An empty list yields a 0x0 size and selectIndex is never called.
		if (sizes.size() == 0) return selected;

		final int idx = selectIndex(sizes,
				DisplayUtils.getDisplaySize(context).x,
				DisplayUtils.getDisplaySize(context).y);
		
		// A negative index also leaves the 0x0 placeholder.
		if (idx >= 0) {
			selected = sizes.get(idx);
		}
		
		return selected;
	}

}
