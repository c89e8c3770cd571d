/*
 * Static helpers that return a MotionEvent's pointer count and each pointer's coordinates;
 * pointerIndex must be below getPointerCount.
 */
package com.lanredex.common;

import android.view.MotionEvent;

/** Wrapper around the multitouch MotionEvent methods.
 */
public class Wrap2plus {

	static int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}
	
	static float getX(MotionEvent event, int pointerIndex) {
		return event.getX(pointerIndex);
	}

	static float getY(MotionEvent event, int pointerIndex) {
		return event.getY(pointerIndex);
	}

}
