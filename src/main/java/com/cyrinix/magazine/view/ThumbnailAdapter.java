/*
 * Backs the thumbnail strip. Each position is also its item and id. Every call to getView builds a
 * new padded ImageView holding that page's thumbnail from ImageResource, and convertView is never
 * reused.
 */
package com.cyrinix.magazine.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.Constants;

/**
 * The thumbnail strip: one thumbnail a page, in page order.
 */
public class ThumbnailAdapter extends BaseAdapter {
	private int __count;
	
	public ThumbnailAdapter(int count) {
		__count = count;
	}
	
	public int getCount() {
		return __count;
	}
	
	public Object getItem(int position) {
		return position;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// Application.mainActivity must be set before the strip asks for views.
		ImageView imageView = new ImageView(Application.mainActivity);
		imageView.setImageBitmap(ImageResource.Instance().getThumbnail(position));
		imageView.setPadding(Constants.THUMBNAIL_PADDING, Constants.THUMBNAIL_PADDING,
				Constants.THUMBNAIL_PADDING, Constants.THUMBNAIL_PADDING);
		return imageView;
	}
}
