package com.cyrinix.magazine.coordinate;

/**
 * The curl of a page lifted at its bottom left corner, turning to the right.
 */
public class BLCoordinates extends Coordinates {
	public BLCoordinates() {
		// Not right and bottom: the lifted corner is (0, height), so the page turns about x =
		// width.
		super(false, true);
	}
}
