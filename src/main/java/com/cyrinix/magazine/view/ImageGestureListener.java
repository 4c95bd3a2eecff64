package com.cyrinix.magazine.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The page view's gesture listener. It takes every press, so that the view goes on to get the
 * moves and the release that turn, pan and tap; taps are handled by the double-tap listener.
 */
public class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onDown(MotionEvent e) {
		// True claims the press; false would lose the moves and release that follow.
		return true;
	}
}
