/*
 * Reports double taps on the frame to a registered listener. Each touch event goes to a
 * GestureDetector first and is then dispatched normally, so children still get every touch.
 */
package com.dorraria.base.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ConfContentFramelayout extends FrameLayout {
	private GestureDetector gestureDetector;
	private DoubleClickListener  callbackListener;
	
	
	public ConfContentFramelayout(Context context) {
		super(context);		
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent ev) {
			// Called with no null check, so the listener must be set before the first double tap.
			callbackListener.IConfContentFramelayout_onDoubleClick();
			return true;// We have consumed the event
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 // Its result is ignored, so detection never stops normal dispatch.
		 gestureDetector.onTouchEvent(ev);		 		
		 return super.dispatchTouchEvent(ev);
	}
	
	public void setConfContentFramelayoutCallBackListener(DoubleClickListener callbackListener) {
		this.callbackListener = callbackListener;
	}
	
	public interface DoubleClickListener {
		void IConfContentFramelayout_onDoubleClick();
	}
}
