package com.cyrinix.magazine.util;

import android.graphics.Path;
import android.graphics.drawable.Drawable;

/**
 * A shadow of a page turn: the drawable with its bounds, drawn rotated by angle about rotatePoint
 * and clipped to path when that is set.
 */
public class ShadowObject {
	public Drawable drawable;
	public float angle;
	public Point rotatePoint;
	/**
	 * Coordinates leaves this null and sets only drawable, angle and rotatePoint.
	 */
	public Path path;
}
