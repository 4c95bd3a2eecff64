package com.cyrinix.magazine.coordinate;

/**
 * The curl of a page lifted at its top right corner, turning to the left.
 */
public class TRCoordinates extends Coordinates {
	public TRCoordinates() {
		super(true, false);
	}
}
