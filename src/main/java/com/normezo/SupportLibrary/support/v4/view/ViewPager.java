package com.normezo.SupportLibrary.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The SDK's pager: support-v4's ViewPager plus page transformers, which that release lacks.
 * After every scroll step each page is handed to the transformer with its position relative to
 * the current page (0 centred, -1 one page to the left, 1 one page to the right).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private PageTransformer pageTransformer;
	private boolean reverseDrawingOrder;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.reverseDrawingOrder = reverseDrawingOrder;
		this.pageTransformer = transformer;
		setChildrenDrawingOrderEnabled(transformer != null);
		requestLayout();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int rank = reverseDrawingOrder ? childCount - 1 - i : i;
		return childIndexAtRank(childCount, rank);
	}

	private int childIndexAtRank(int childCount, int rank) {
		for (int c = 0; c < childCount; c++) {
			int left = getChildAt(c).getLeft();
			int before = 0;
			for (int o = 0; o < childCount; o++) {
				int otherLeft = getChildAt(o).getLeft();
				if (otherLeft < left || (otherLeft == left && o < c)) {
					before++;
				}
			}
			if (before == rank) {
				return c;
			}
		}
		return rank;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		if (pageTransformer == null) {
			return;
		}
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		int scrollX = getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			float transformPos = (float) (child.getLeft() - getPaddingLeft() - scrollX) / width;
			pageTransformer.transformPage(child, transformPos);
		}
	}
}
