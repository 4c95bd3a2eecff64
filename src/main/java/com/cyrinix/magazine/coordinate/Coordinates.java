package com.cyrinix.magazine.coordinate;

import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;

import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.PageAreas;
import com.cyrinix.magazine.util.Point;
import com.cyrinix.magazine.util.ShadowObject;

import java.util.ArrayList;

/**
 * The geometry of a page curled from one of its corners. The finger holds the lifted corner; the
 * fold is the perpendicular bisector of corner and finger; the part of the page between fold and
 * corner is lifted off the next page and lies mirrored across the fold as the flap. Subclasses
 * only say which corner is lifted; the page turns toward the opposite side.
 */
public abstract class Coordinates {
	private static final int SHADOW_WIDTH = 25;
	/**
	 * Shadows fade from half-transparent black at their line to fully transparent, across
	 * SHADOW_WIDTH pixels.
	 */
	private static final int[] SHADOW_COLORS = new int[] { 0x80000000, 0x00000000 };
	/**
	 * The share of the width, at the far side, where a dragged turn finishes by itself.
	 */
	private static final float FLIP_BORDER = 0.1f;
	
	/**
	 * Corner at x = width when set, else x = 0; __bottom likewise for y = height.
	 */
	private final boolean __right;
	private final boolean __bottom;
	
	protected Coordinates(boolean right, boolean bottom) {
		__right = right;
		__bottom = bottom;
	}
	
	public Point getCorner(DrawPoints points) {
		return new Point(__right ? points.width : 0, __bottom ? points.height : 0);
	}
	
	/**
	 * -1 when the page turns to the left (a right corner is lifted), 1 when it turns to the right.
	 */
	private int turnDirection() {
		return __right ? -1 : 1;
	}
	
	/**
	 * Keeps the page on its spine: the finger stays within the page's width of the spine's end on
	 * the corner's edge, so the fold never crosses the edge the page turns about.
	 */
	public void getDrawFinger(DrawPoints points) {
		Point corner = getCorner(points);
		// The page turns about the edge opposite the corner, so its end on the corner's top or
		// bottom edge is the centre of the limit circle.
		float spineX = __right ? 0 : points.width;
		float dx = points.finger.getX() - spineX;
		float dy = points.finger.getY() - corner.getY();
		float distance = (float) Math.hypot(dx, dy);
		// Example: width 400 and finger 500 from that point scale by 0.8, onto the circle.
		if (distance > points.width) {
			float scale = points.width / distance;
			points.setFinger(spineX + dx * scale, corner.getY() + dy * scale);
		}
	}
	
	/**
	 * Cuts the page along the fold and keeps the lifted part in points; a finger on the corner, or
	 * a fold that misses the page, leaves the points unready.
	 */
	public void getCoordinates(DrawPoints points) {
		Point corner = getCorner(points);
		Point finger = points.finger;
		float nx = corner.getX() - finger.getX();
		float ny = corner.getY() - finger.getY();
		// Within a pixel of the corner the fold has no direction; the points stay unready.
		if (Math.hypot(nx, ny) < 1)
			return;
		// The midpoint lies on the fold; n points from it toward the corner, so a positive side
		// value means the corner's side.
		float mx = (corner.getX() + finger.getX()) / 2;
		float my = (corner.getY() + finger.getY()) / 2;
		
		// walk round the page from the corner, keeping what lies on the corner's side of the fold
		Point[] page = new Point[] { corner, new Point(points.width - corner.getX(), corner.getY()),
				new Point(points.width - corner.getX(), points.height - corner.getY()),
				new Point(corner.getX(), points.height - corner.getY()) };
		ArrayList<Point> lifted = new ArrayList<Point>();
		int foldEnd = -1;
		for (int i = 0; i < page.length; i++) {
			Point from = page[i];
			Point to = page[(i + 1) % page.length];
			// The corner always scores |n|²/2 > 0 here, so it is always lifted; a vertex exactly
			// on the fold counts as not lifted.
			float sideFrom = (from.getX() - mx) * nx + (from.getY() - my) * ny;
			float sideTo = (to.getX() - mx) * nx + (to.getY() - my) * ny;
			if (sideFrom > 0)
				lifted.add(from);
			// The edge crosses the fold at fraction t, in (0, 1] as the signs differ: sideFrom 3,
			// sideTo -1 gives t 0.75.
			if ((sideFrom > 0) != (sideTo > 0)) {
				float t = sideFrom / (sideFrom - sideTo);
				if (sideFrom > 0)
					foldEnd = lifted.size();
				lifted.add(new Point(from.getX() + t * (to.getX() - from.getX()),
						from.getY() + t * (to.getY() - from.getY())));
			}
		}
		// No exit means the whole page lies on the corner's side; fewer than three points enclose
		// nothing. Both leave the points unready.
		if (foldEnd < 0 || lifted.size() < 3)
			return;
		
		// start at the fold's other end, so that the area runs from one end of the fold to the other
		Point[] area = new Point[lifted.size()];
		// area[0] is the crossing back into the lifted side and area[last] the exit, so the first
		// and last points are the fold's ends.
		for (int i = 0; i < area.length; i++)
			area[i] = lifted.get((foldEnd + 1 + i) % area.length);
		points.setArea(area);
	}
	
	/**
	 * nextPath is the lifted part of the page; backPath adds its mirror image across the fold.
	 */
	public PageAreas getAreas(DrawPoints points) {
		// Needs ready points: area with at least three points, fold ends first and last.
		Point[] area = points.area;
		PageAreas areas = new PageAreas();
		addPolygon(areas.nextPath, area);
		
		// The fold ends lie on the fold and are their own mirror, so only the n - 2 inner points
		// are added: a triangle gives 4.
		Point[] both = new Point[area.length * 2 - 2];
		for (int i = 0; i < area.length; i++)
			both[i] = area[i];
		// Mirrored in reverse, so the outline goes on from the last fold end back to the first
		// without crossing itself.
		for (int i = area.length - 2; i > 0; i--)
			both[area.length * 2 - 2 - i] = reflect(area, area[i]);
		addPolygon(areas.backPath, both);
		return areas;
	}
	
	/**
	 * The back face is the current page mirrored left to right; rotated by this angle about the
	 * finger and placed at getBackPagePoint, it is the page reflected across the fold.
	 */
	public float getBackPageRotation(DrawPoints points) {
		// Reflection across a line at angle a is a left-right mirror then a rotation by 2a - 180;
		// a vertical fold (a = 90) needs none.
		return 2 * foldAngle(points.area) - 180;
	}
	
	/**
	 * Where the back face is drawn before its rotation: the mirrored corner lands on the finger.
	 */
	public Point getBackPagePoint(DrawPoints points) {
		Point corner = getCorner(points);
		// Example: width 400, corner (400, 600) mirrors to (0, 600); finger (300, 500) puts the
		// face at (300, -100).
		return new Point(points.finger.getX() - (points.width - corner.getX()),
				points.finger.getY() - corner.getY());
	}
	
	/**
	 * Along the fold on the flap, in the back face's coordinates: there the fold runs mirrored and
	 * the flap lies on the finger's side.
	 */
	public ShadowObject getBackPageShadowObject(DrawPoints points) {
		Point[] area = points.area;
		Point offset = getBackPagePoint(points);
		// area[0] mirrored left to right and shifted like the back face.
		Point foldEnd = new Point(points.width - area[0].getX() + offset.getX(), area[0].getY() + offset.getY());
		// A left-right mirror turns direction a into 180 - a; ±diagonal covers any fold on the
		// page.
		return shadow(foldEnd, 180 - foldAngle(area), -diagonal(points), diagonal(points), points.finger);
	}
	
	/**
	 * Along the fold on the next page, on the corner's side.
	 */
	public ShadowObject getNextPageShadowObject(DrawPoints points) {
		Point[] area = points.area;
		return shadow(area[0], foldAngle(area), -diagonal(points), diagonal(points), getCorner(points));
	}
	
	/**
	 * Along the flap's edge that was the page's side edge at the corner, cast on the current page.
	 */
	public ShadowObject getTopBorderShadowObject(DrawPoints points) {
		// The edge runs vertically away from the corner; the other edge runs into the page along
		// x.
		return borderShadow(points, 0, __bottom ? -1 : 1, turnDirection(), 0, points.height);
	}
	
	/**
	 * Along the flap's edge that was the page's top or bottom edge at the corner, cast on the
	 * current page.
	 */
	public ShadowObject getBottomBorderShadowObject(DrawPoints points) {
		// The edge runs into the page along x; the other edge runs vertically away from the
		// corner.
		return borderShadow(points, turnDirection(), 0, 0, __bottom ? -1 : 1, points.width);
	}
	
	/**
	 * doFlip is set while the finger moves toward the far side and cleared when it moves back.
	 */
	public void isFlipOrNot(DrawPoints points, float x, float y) {
		// Positive when x moved toward the far side; no movement keeps the previous choice.
		float moved = (x - points.lastPoint.getX()) * turnDirection();
		if (moved > 0)
			points.doFlip = true;
		else if (moved < 0)
			points.doFlip = false;
	}
	
	/**
	 * Near the far side the turn finishes by itself.
	 */
	public boolean isNearFlipBorder(DrawPoints points, float x, float y) {
		// Example: width 400 gives a 40 pixel border; a right corner finishes below x 40, a left
		// one above x 360.
		float border = points.width * FLIP_BORDER;
		boolean near = __right ? x < border : x > points.width - border;
		if (near)
			points.doFlip = true;
		return near;
	}
	
	/**
	 * Past the far side by a page's width when the turn finishes, so the page lies fully turned;
	 * else back on the corner. The path from the finger there is kept for limitFingerPoint.
	 */
	public Point getFlipEndPoint(DrawPoints points) {
		Point corner = getCorner(points);
		Point end = corner;
		if (points.doFlip)
			end = new Point(corner.getX() + turnDirection() * 2 * points.width, corner.getY());
		points.flipFrom = points.finger;
		points.flipTo = end;
		return end;
	}
	
	/**
	 * Puts the finger, moved along x by the animation, back on the straight path to the end point.
	 */
	public void limitFingerPoint(DrawPoints points) {
		Point from = points.flipFrom;
		Point to = points.flipTo;
		// With equal x the path gives no fraction to project onto.
		if (from == null || to == null || from.getX() == to.getX())
			return;
		float t = (points.finger.getX() - from.getX()) / (to.getX() - from.getX());
		// Clamped so an overshooting animation stops at the path's ends. Example: from x 300 to
		// -400, x -50 gives t 0.5.
		t = Math.max(0, Math.min(1, t));
		points.setFinger(from.getX() + t * (to.getX() - from.getX()),
				from.getY() + t * (to.getY() - from.getY()));
	}
	
	/**
	 * A shadow along the page edge that leaves the corner in direction (ex, ey), beside the edge
	 * leaving it in direction (ox, oy): on the flap it runs from the finger to the fold, at most the
	 * page's extent that way, and falls on the side away from the flap.
	 */
	private ShadowObject borderShadow(DrawPoints points, float ex, float ey, float ox, float oy, float extent) {
		Point[] area = points.area;
		Point corner = getCorner(points);
		// The corner mirrored across the fold is the finger as the fold sees it, consistent with
		// area.
		Point finger = reflect(area, corner);
		float nx = corner.getX() - finger.getX();
		float ny = corner.getY() - finger.getY();
		// the fold meets that edge where the distance from the corner is |n|^2 / (2 |e.n|)
		float along = Math.abs(ex * nx + ey * ny);
		float length = extent;
		// Zero means the fold runs parallel to the edge and never meets it, so the whole extent is
		// used. Example: n (100, 0), e (-1, 0) gives 50.
		if (along > 0)
			length = Math.min(extent, (nx * nx + ny * ny) / (2 * along));
		
		// On the flap the page's edges run mirrored across the fold.
		Point edge = mirrorDirection(area, ex, ey);
		Point other = mirrorDirection(area, ox, oy);
		float angle = (float) Math.toDegrees(Math.atan2(edge.getY(), edge.getX()));
		return shadow(finger, angle, 0, length,
				new Point(finger.getX() - other.getX(), finger.getY() - other.getY()));
	}
	
	/**
	 * A strip SHADOW_WIDTH wide along the line through origin at angle degrees, from `from` to `to`
	 * along it, on the side of toward, darkest at the line.
	 */
	private ShadowObject shadow(Point origin, float angle, float from, float to, Point toward) {
		double radians = Math.toRadians(angle);
		float vx = toward.getX() - origin.getX();
		float vy = toward.getY() - origin.getY();
		// Sign of the cross product: positive puts toward on the +y side of the strip before it is
		// rotated by angle about origin.
		boolean below = -Math.sin(radians) * vx + Math.cos(radians) * vy > 0;
		
		// The first colour, the dark one, sits at the strip's edge on the line.
		GradientDrawable drawable = new GradientDrawable(below ? GradientDrawable.Orientation.TOP_BOTTOM
				: GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
		// The casts truncate toward zero.
		int left = (int) (origin.getX() + from);
		int right = (int) (origin.getX() + to);
		int top = (int) (below ? origin.getY() : origin.getY() - SHADOW_WIDTH);
		drawable.setBounds(left, top, right, top + SHADOW_WIDTH);
		
		ShadowObject shadow = new ShadowObject();
		shadow.drawable = drawable;
		shadow.angle = angle;
		shadow.rotatePoint = origin;
		return shadow;
	}
	
	/**
	 * The fold's direction in degrees, from its first end to its last.
	 */
	private static float foldAngle(Point[] area) {
		Point first = area[0];
		Point last = area[area.length - 1];
		// Degrees in (-180, 180], screen y growing downward.
		return (float) Math.toDegrees(Math.atan2(last.getY() - first.getY(), last.getX() - first.getX()));
	}
	
	/**
	 * The point mirrored across the fold, which runs through the area's first and last points.
	 */
	private static Point reflect(Point[] area, Point point) {
		Point first = area[0];
		Point direction = mirrorDirection(area, point.getX() - first.getX(), point.getY() - first.getY());
		return new Point(first.getX() + direction.getX(), first.getY() + direction.getY());
	}
	
	/**
	 * The direction (dx, dy) mirrored across the fold's direction.
	 */
	private static Point mirrorDirection(Point[] area, float dx, float dy) {
		double radians = Math.toRadians(foldAngle(area));
		float ux = (float) Math.cos(radians);
		float uy = (float) Math.sin(radians);
		float along = dx * ux + dy * uy;
		// 2(d·u)u - d mirrors d across unit u: u (1, 0), d (3, 4) gives (3, -4).
		return new Point(2 * along * ux - dx, 2 * along * uy - dy);
	}
	
	private static float diagonal(DrawPoints points) {
		// A strip this long either side of a point covers any line across the page.
		return (float) Math.hypot(points.width, points.height);
	}
	
	private static void addPolygon(Path path, Point[] polygon) {
		path.moveTo(polygon[0].getX(), polygon[0].getY());
		for (int i = 1; i < polygon.length; i++)
			path.lineTo(polygon[i].getX(), polygon[i].getY());
		// Closing adds the segment from last point to first, which for area runs along the fold.
		path.close();
	}
}
