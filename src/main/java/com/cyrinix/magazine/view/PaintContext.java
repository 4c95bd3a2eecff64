package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Text and bitmaps drawn on a canvas area of the given width and height, starting top pixels down;
 * without a canvas it only measures text.
 */
public class PaintContext {
	/**
	 * May be null when only measuring; clear, drawBitmap and drawString need it.
	 */
	private Canvas __canvas;
	private int __width;
	private int __top;
	private int __height;
	/**
	 * Both colours stay 0, transparent, until setColor.
	 */
	private int __foreColor;
	private int __backColor;
	private Paint __paint = new Paint();
	
	public PaintContext(Canvas canvas, int width, int top, int height) {
		__canvas = canvas;
		__width = width;
		__top = top;
		__height = height;
		__paint.setAntiAlias(true);
	}
	
	/**
	 * @param style a Typeface style: 0 normal, 1 bold, 2 italic
	 */
	public void initTypeface(int size, int style) {
		__paint.setTextSize(size);
		__paint.setTypeface(Typeface.defaultFromStyle(style));
	}
	
	public void setColor(int foreColor, int backColor) {
		__foreColor = foreColor;
		__backColor = backColor;
	}
	
	public void clear() {
		__paint.setColor(__backColor);
		// Fills only this context's band, from top to top + height.
		__canvas.drawRect(0, __top, __width, __top + __height, __paint);
	}
	
	public int getStringWidth(String text) {
		// Rounded up so the text fits inside the width returned.
		return (int) Math.ceil(__paint.measureText(text));
	}
	
	public int getStringHeight() {
		Paint.FontMetrics metrics = __paint.getFontMetrics();
		// ascent is negative, so this sums both parts into the full line height.
		return (int) Math.ceil(metrics.descent - metrics.ascent);
	}
	
	public int getWidth() {
		return __width;
	}
	
	public int getHeight() {
		return __height;
	}
	
	public void drawBitmap(Bitmap bitmap, Rect source, Rect dest) {
		// dest is relative to the band; the copy leaves the caller's Rect unchanged.
		Rect target = new Rect(dest);
		target.offset(0, __top);
		__canvas.drawBitmap(bitmap, source, target, __paint);
	}
	
	/**
	 * Draws the text with its top, not its baseline, at y.
	 */
	public void drawString(int x, int y, String text) {
		__paint.setColor(__foreColor);
		// Subtracting the negative ascent moves the baseline down: ascent -20, top 0 and y 10 give
		// baseline 30.
		__canvas.drawText(text, x, __top + y - __paint.getFontMetrics().ascent, __paint);
	}
}
