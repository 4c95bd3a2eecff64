package com.cyrinix.magazine.coordinate;

/**
 * The curl of a page lifted at its top left corner, turning to the right.
 */
public class TLCoordinates extends Coordinates {
	public TLCoordinates() {
		super(false, false);
	}
}
