/*
 * A grid whose expanded mode measures the full height of all its rows.
 */
package com.normezo.view.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that, when expanded, is as tall as all its rows, so it can sit inside a scrolling
 * parent.
 */
public class NormeZoExpandableHeghtGridView extends GridView {
	private boolean expanded;

	public NormeZoExpandableHeghtGridView(Context context) {
		super(context);
	}

	public NormeZoExpandableHeghtGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NormeZoExpandableHeghtGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			// Integer.MAX_VALUE >> 2 is the largest size the 30-bit size field of a measure spec
			// holds. With AT_MOST, the grid measures every row instead of fitting the parent.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
			ViewGroup.LayoutParams params = getLayoutParams();
			// Needs layout params, present once the view has a parent. This keeps the measured
			// full height as the layout height.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
