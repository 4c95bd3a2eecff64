package com.cyrinix.magazine.util;

import android.graphics.Path;

/**
 * The areas of a page turn: nextPath is the part of the page lifted off the next page, backPath
 * that part together with the flap folded over the current page.
 */
public class PageAreas {
	/**
	 * Both start empty; Coordinates.getAreas adds one closed polygon to each.
	 */
	public Path backPath = new Path();
	public Path nextPath = new Path();
}
