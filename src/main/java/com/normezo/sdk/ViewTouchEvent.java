/*
 * Wraps a touch on a view and maps each MotionEvent action to a compact type code. Pointer down
 * and pointer up also record, as primaryPointerId, the id of the pointer that changed.
 */
package com.normezo.sdk;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

@TargetApi(8)
class ViewTouchEvent extends LegacyTouchEvent
{
	
	
	ViewTouchEvent(NameKey pActivityInfo, MotionEvent pEvent, WeakReference<View> pSource)
	{
		super(pActivityInfo, pEvent, pSource);

	}
	@Override
	protected void handleAction(MotionEvent pEvent)
	{
		
		// getActionMasked removes the pointer index bits, so multi-touch actions such as a second
		// finger going down match ACTION_POINTER_DOWN.
		switch (pEvent.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				this.setType((byte) 0);
				break;
			case MotionEvent.ACTION_MOVE: 
				this.setType((byte) 2);
				break;
			case MotionEvent.ACTION_UP:
				this.setType((byte) 1);
				break;
			case MotionEvent.ACTION_CANCEL:
				this.setType((byte) 3);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				this.setType((byte) 5);
				// getActionIndex gives the index of the changing pointer, and getPointerId turns
				// it into an id that stays the same across events.
				this.primaryPointerId = pEvent.getPointerId(pEvent.getActionIndex());
				break;
			case MotionEvent.ACTION_POINTER_UP:
				this.setType((byte) 6);
				this.primaryPointerId = pEvent.getPointerId(pEvent.getActionIndex());
				break;
			default:
				// Any other action, such as hover or outside, gets -1.
				this.setType((byte) -1);
				break;
		}

		
	}
}
