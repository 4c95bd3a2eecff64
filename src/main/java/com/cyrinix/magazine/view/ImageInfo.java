/*
 * Holds the image and thumbnail asset names for one page; both start as "" and are filled in by
 * the image list loader.
 */
package com.cyrinix.magazine.view;

public class ImageInfo {
	private String __imageFile = "";
	private String __thumbnailFile = "";
	
	public String getImageFile() {
		return __imageFile;
	}
	public void setImageFile(String imageFile) {
		this.__imageFile = imageFile;
	}
	public String getThumbnailFile() {
		return __thumbnailFile;
	}
	public void setThumbnailFile(String thumbnailFile) {
		this.__thumbnailFile = thumbnailFile;
	}
}
