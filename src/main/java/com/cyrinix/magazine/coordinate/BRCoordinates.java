package com.cyrinix.magazine.coordinate;

/**
 * The curl of a page lifted at its bottom right corner, turning to the left.
 */
public class BRCoordinates extends Coordinates {
	public BRCoordinates() {
		// Right and bottom: the lifted corner is (width, height), so the page turns about x = 0.
		super(true, true);
	}
}
