/*
 * Stand-in for the ad service's AdSize, written for this project so that it builds and runs
 * without the ad library: it only gives the banner's size in dip.
 */
package com.google.ads;

public class AdSize {
	/**
	 * Only BANNER exists here; the library also defines other sizes.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);
	
	private final int __width;
	private final int __height;
	
	private AdSize(int width, int height) {
		__width = width;
		__height = height;
	}
	
	public int getWidth() {
		return __width;
	}
	
	public int getHeight() {
		return __height;
	}
}
