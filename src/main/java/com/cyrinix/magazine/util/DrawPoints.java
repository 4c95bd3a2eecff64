package com.cyrinix.magazine.util;

/**
 * The points of a page turn in a view of width by height: where the press started, the last and
 * the current finger, whether the turn is to finish, and what the Coordinates computed from them.
 */
public class DrawPoints {
	/**
	 * Fixed at construction; another view size needs new DrawPoints.
	 */
	public final int width;
	public final int height;
	
	public Point startPoint;
	public Point lastPoint;
	/**
	 * Where the lifted corner is drawn; replaced, never changed in place, since the turn's thread
	 * moves it while the view draws.
	 */
	public Point finger;
	public boolean doFlip;
	
	/**
	 * The lifted part of the page: from one end of the fold along the page's edges, round the
	 * lifted corner, to the fold's other end.
	 */
	public Point[] area;
	/**
	 * The path of the animated finger: from where the animation took it to where it ends.
	 */
	public Point flipFrom;
	public Point flipTo;
	
	private boolean __ready = false;
	
	public DrawPoints(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	/**
	 * A new press starts a turn that is not to finish until the finger moves toward the far side.
	 */
	public void setStartPoint(float x, float y) {
		startPoint = new Point(x, y);
		doFlip = false;
	}
	
	public void setLastPoint(float x, float y) {
		lastPoint = new Point(x, y);
	}
	
	/**
	 * A moved finger leaves the points unready until its area is computed.
	 */
	public void setFinger(float x, float y) {
		finger = new Point(x, y);
		__ready = false;
	}
	
	public void moveFinger(float dx, float dy) {
		// Needs finger set; going through setFinger also makes the points unready.
		setFinger(finger.getX() + dx, finger.getY() + dy);
	}
	
	public void setArea(Point[] area) {
		this.area = area;
		__ready = true;
	}
	
	public boolean isReady() {
		return __ready;
	}
	
	@Override
	public DrawPoints clone() {
		// A shallow copy: Points and the area array are shared, not copied, but the ready flag is
		// the copy's own.
		DrawPoints points = new DrawPoints(width, height);
		points.startPoint = startPoint;
		points.lastPoint = lastPoint;
		points.finger = finger;
		points.doFlip = doFlip;
		points.area = area;
		points.flipFrom = flipFrom;
		points.flipTo = flipTo;
		points.__ready = __ready;
		return points;
	}
}
