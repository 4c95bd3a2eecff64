/*
 * Keeps the zoom and view center of one bitmap and turns them into source and destination
 * rectangles for drawing it into a view. The center is stored as fractions of the image size. fit
 * or getMinZoom sets the lowest zoom that shows the whole image, and draw, setZoom and addZoom
 * never go below it. Each draw call also recomputes the allowed center range for the current zoom
 * and pulls the center back inside it. The remaining methods track touch points and sort tap
 * positions into center, border or flip areas.
 */
package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cyrinix.magazine.util.Point;

public class ImagePaint {
	/**
	 * Allowed range for the view center as fractions of image width and height. setRange rewrites
	 * these for the current zoom.
	 */
	float __minRatioX;
	float __minRatioY;
	float __maxRatioX;
	float __maxRatioY;
	
	/**
	 * View center as a fraction of the image size, where 0.5 is the middle of the image.
	 */
	float __moveRatioX;
	float __moveRatioY;
	/**
	 * Screen pixels per image pixel. At 0.5, a 2000-pixel-wide image covers 1000 screen pixels.
	 */
	float __zoom;
	/**
	 * Zoom at which the whole image fits the view. It is set only by fit and getMinZoom.
	 */
	float __minZoom;
	float __minWidthZoom;
	
	/**
	 * Image size in pixels, recorded only by fit and getMinZoom. shownWidth reads it.
	 */
	float __imageWidth;
	float __imageHeight;

	/**
	 * Set to true by init and cleared by endInit. Nothing here reads it except isInit.
	 */
	boolean __initFlag ;
	
	Point __finger;
	float __distance;
	
	public static final int POINT_CENTER = 0;
	public static final int POINT_BORDER = 1;
	
	public ImagePaint(){
		init();
	}
	
	/**
	 * Centers the view and resets zoom to 1. It leaves __minZoom and the ratio ranges as they
	 * were, so the next draw still raises the zoom to the old minimum.
	 */
	public void init(){
		__distance = 0;
		__moveRatioX = 0.5f;
		__moveRatioY = 0.5f;
		__zoom = 1f;
		__initFlag = true;
	}
	
	/**
	 * -1 is below any allowed ratio, so the next setRange, for example in draw, clamps both values
	 * to their minimum and the top-left corner ends up in view.
	 */
	public void moveToTopLeft(){
		__moveRatioX = -1f;
		__moveRatioY = -1f;
	}
	
	public boolean isInit(){
		return __initFlag;
	}
	
	public void endInit(){
		__initFlag = false;
	}
	
	/**
	 * For a 1080x1920 view and a 2160x2880 image, zoom1 is 0.5 and zoom2 is about 0.667, so the
	 * zoom is 0.5. The width then fills the view exactly and the height leaves bands, so both
	 * center ratios become 0.5.
	 */
	public void fit(int viewWidth, int viewHeight, Bitmap image){
		__imageWidth = image.getWidth();
		__imageHeight = image.getHeight();
		float zoom1 = viewWidth/__imageWidth;
		float zoom2 = viewHeight/__imageHeight;	
		__zoom = Math.min(zoom1, zoom2);
		__minZoom = __zoom;
		setRange(__imageWidth,__imageHeight,__zoom ,viewWidth,viewHeight);		
		__moveRatioX = __minRatioX;
		__moveRatioY = __minRatioY;
	}
	
	/**
	 * Computes the same minimum as fit but leaves the zoom and the center unchanged; the next draw
	 * applies the clamp.
	 */
	public void getMinZoom(int viewWidth, int viewHeight, Bitmap image){
		__imageWidth = image.getWidth();
		__imageHeight = image.getHeight();
		float zoom1 = viewWidth/__imageWidth;
		float zoom2 = viewHeight/__imageHeight;		
		__minZoom = Math.min(zoom1, zoom2);
	}
	
	/**
	 * The source rectangle is view-size/zoom image pixels around the center. With a 2000-pixel
	 * width, zoom 1, a 1000-pixel view and ratio 0.5, it spans 500 to 1500. The (int) casts
	 * truncate toward zero.
	 */
	public void draw(int viewWidth, int viewHeight, Bitmap image, Canvas oCanvas){
		if (image!=null){
			int width = image.getWidth();
			int height = image.getHeight();
			// clamp to minimum zoom ratio
			
			__zoom = Math.max(__minZoom, __zoom);			
			setRange(width,height,__zoom ,viewWidth,viewHeight);
			
			float zoomX = __zoom;
			float zoomY = __zoom;

			
			Rect rcSrc = new Rect();
			Rect rcDest = new Rect();
			
			rcSrc.left   = (int)(__moveRatioX*width - viewWidth/(2f*zoomX));
			rcSrc.top    = (int)(__moveRatioY*height - viewHeight/(2f*zoomY));
			rcSrc.right  = (int)(rcSrc.left + viewWidth/zoomX);
			rcSrc.bottom = (int)(rcSrc.top + viewHeight/zoomY);
			
			rcDest.left   = 0;
			rcDest.top	  = 0;
			rcDest.right  = viewWidth;
			rcDest.bottom = viewHeight;
			
			// Clipping moves the destination edge inward by the cut amount times the zoom. With a
			// 500-pixel width, zoom 1, a 1000-pixel view and ratio 0.5, the source spans -250 to
			// 750, and the image lands at 250 to 750 on screen.
			if (rcSrc.left < 0){
				rcDest.left += -rcSrc.left * zoomX;
				rcSrc.left   = 0;
			}
			if (rcSrc.right > width){
				rcDest.right -= (rcSrc.right - width) * zoomX;
				rcSrc.right   = width;
			}
			if (rcSrc.top < 0){
				rcDest.top   += -rcSrc.top * zoomY;
				rcSrc.top     = 0;
			}
			if (rcSrc.bottom > height){
				rcDest.bottom -= (rcSrc.bottom - height) * zoomY;
				rcSrc.bottom   = height;
			}	
			// A new Paint is built on each call. Bitmap filtering smooths the scaled pixels.
			Paint pt = new Paint();
			pt.setAntiAlias(true);
			pt.setLinearText(true);
			pt.setFakeBoldText(true);			
			pt.setFilterBitmap(true);
			
			oCanvas.drawBitmap(image, rcSrc, rcDest, pt);
		}
	}

	/**
	 * Centers the text and places the image above it, from 2*imageHeight to imageHeight above
	 * textTop, which leaves a gap one image tall.
	 */
	public void paintLoading(PaintContext paintContext, Bitmap image){
		paintContext.setColor(Color.BLACK,Color.WHITE);
		paintContext.initTypeface(20, 2);
		paintContext.clear();
		
		String loadingText = "Loading,please wait...";
		int textWidth = paintContext.getStringWidth(loadingText);
		int textHeight = paintContext.getStringHeight();
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		
		int imageLeft = (paintContext.getWidth() - imageWidth)/2;
		int textLeft = (paintContext.getWidth() - textWidth)/2;
		int textTop = (paintContext.getHeight() - textHeight)/2;
		
		Rect rcSrc = new Rect(0,0,imageWidth,imageHeight);
		Rect rcDest = new Rect(imageLeft,textTop-imageHeight*2,imageLeft+imageWidth,textTop-imageHeight);
		
		paintContext.drawBitmap(image, rcSrc, rcDest);
		paintContext.drawString(textLeft, textTop, loadingText);		
	}
	
	/**
	 * Stores the zoom without clamping, unlike setZoom.
	 */
	public void saveZoom(float zoom){
		__zoom = zoom;
	}
	
	/**
	 * Euclidean distance, so (0,0) to (3,4) gives 5.
	 */
	public float distanceBetween(float x1, float y1, float x2, float y2){
		return (float) Math.pow(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2,2), 0.5);		
	}
	
	public void setMoveRatioX(float moveRatioX) {
		this.__moveRatioX = moveRatioX;
	}

	public void setMoveRatioY(float moveRatioY) {
		this.__moveRatioY = moveRatioY;
	}
	
	public float getMoveRatioX() {
		return __moveRatioX;
	}

	public float getMoveRatioY() {
		return __moveRatioY;
	}

	public float getZoom() {
		return __zoom;
	}

	public void setZoom(float zoom) {
		__zoom = Math.max(__minZoom,zoom);
	}
	
	/**
	 * Adds a delta and then raises the result to at least __minZoom.
	 */
	public void addZoom(float zoom){
		__zoom += zoom;
		__zoom = Math.max(__minZoom,__zoom);
	}
	/**
	 * Unlike setZoom and addZoom, these do not clamp to the minimum zoom; draw clamps it later. A
	 * fold of 0 divides by zero in zoomReduceTo.
	 */
	public void zoomIncreaseTo(int fold){
		__zoom *= fold;
	}
	
	public void zoomReduceTo(int fold){
		__zoom /= fold;
	}
	
	/**
	 * If the scaled image is at least as wide as the view, the center may range from half a view
	 * inside either edge. A 2000-pixel width at zoom 1 in a 1000-pixel view gives 0.25 to 0.75, so
	 * no blank margin shows. A narrower image is pinned at 0.5. Height is handled the same way.
	 */
	private void setRange(float imageWidth,float imageHeight,float zoom ,float viewWidth,float viewHeight){
		// max and min center of x
		float fRealWidth = imageWidth * zoom;

		if (fRealWidth >= viewWidth){
			__minRatioX = viewWidth/2f/fRealWidth;
			__maxRatioX = 1-__minRatioX;
		} else {
			__maxRatioX = 0.5f;
			__minRatioX = 0.5f;
		}
		__moveRatioX = Math.max(__minRatioX, __moveRatioX);
		__moveRatioX = Math.min(__maxRatioX, __moveRatioX);
		
		// max and min of center of y
		float fRealHeight = imageHeight * zoom;
		
		if (fRealHeight >= viewHeight){
			__minRatioY = viewHeight/2f/fRealHeight;
			__maxRatioY = 1 - __minRatioY; 
		} else{
			__maxRatioY = 0.5f;
			__minRatioY = 0.5f;
		}
		__moveRatioY = Math.max(__minRatioY, __moveRatioY);
		__moveRatioY = Math.min(__maxRatioY, __moveRatioY);

	}
	/**
	 * A quotient below 1 lowers the X zoom. getZoomY lowers the Y zoom for a quotient above 1.
	 */
	public float getZoomX(float aspectQuotient){
		return Math.min(__zoom, __zoom * aspectQuotient);
	}
	
	public float getZoomY(float aspectQuotient){
		return Math.min(__zoom, __zoom / aspectQuotient);
	}
	
	/**
	 * Reuses one Point after the first call instead of allocating a new one per touch.
	 */
	public void setFinger(float x0,float y0){
		if (__finger == null)
			__finger = new Point(x0,y0);
		else{
			__finger.setX(x0);
			__finger.setY(y0);
		}
	}
	
	public Point getFinger() {
		return __finger;
	}
	
	public void setDistance(float x1,float y1,float x2,float y2){
		__distance = distanceBetween( x1,  y1,  x2,  y2);
	}
	
	public float getDistance() {
		return __distance;
	}

	public void setDistance(float distance) {
		__distance = distance;
	}
	
	/**
	 * Compares against the ranges from the last setRange call, made by fit or draw.
	 */
	public boolean isMinRatioX() {
		return __moveRatioX <= __minRatioX;
	}

	public boolean isMaxRatioX() {
		return __moveRatioX >= __maxRatioX;
	}

	public boolean isMinZoom() {
		return __zoom <= __minZoom;
	}
	
	public float shownWidth(){
		return __imageWidth * __zoom;
	}
	
	/**
	 * When the image is more than 10 pixels wider than the window, only the corner cells of a 5x5
	 * grid count as border. Otherwise the outer thirds of the shown width do. For a 1000-pixel
	 * window showing 600 pixels, x below 400 or above 600 is border.
	 */
	public int pointPosition(float x,float y,float windowWidth,float windowHeight){
		int position = POINT_CENTER;
		float realWidth = shownWidth();
		float deviateWidth = (windowWidth - realWidth)/2.0f;
		if (realWidth > windowWidth + 10){
			final float borderLeft	 = windowWidth/5.0f;
			final float borderRight  = windowWidth/5.0f * 4.0f;
			final float borderTop	 = windowHeight/5.0f;
			final float borderBottom = windowHeight/5.0f * 4.0f;
			if ( (x < borderLeft || x > borderRight) && (y < borderTop || y > borderBottom)){
				position = POINT_BORDER;
			}
		} else{
			final float borderLeft	 = deviateWidth + realWidth/3.0f;
			final float borderRight  = deviateWidth + realWidth/3.0f * 2.0f;
			if (x < borderLeft || x > borderRight){
				position = POINT_BORDER;
			}
		}
				
		return position;
	}
	
	/**
	 * Only the top and bottom fifths flip. In a 1000x1500 window, a tap with y at or below 300, or
	 * at or above 1200, gives -1 for x at or below 200 and +1 for x at or above 800.
	 */
	public int clickToFlip(float x,float y,float windowWidth,float windowHeight){
		int flipStep = 0;
		final float borderLeft	 = windowWidth/5.0f;
		final float borderRight  = windowWidth/5.0f * 4.0f;
		final float borderTop	 = windowHeight/5.0f;
		final float borderBottom = windowHeight/5.0f * 4.0f;
		if (y > borderTop && y < borderBottom){
			// middle band never flips
		} else{
			if (x <= borderLeft){
				flipStep = -1;
			} else if (x >= borderRight){
				flipStep = 1;
			}
		}
		
		return flipStep;		
	}
	
	/**
	 * The copied zoom passes through setZoom, so it is raised to this object's own minimum.
	 */
	public void copyFrom(ImagePaint paint){
		setZoom(paint.getZoom());
		setMoveRatioX(paint.getMoveRatioX());
		setMoveRatioY(paint.getMoveRatioY());
	}
	
	/**
	 * Copies only the center and leaves the zoom unchanged.
	 */
	public void copyPosition(ImagePaint paint){
		setMoveRatioX(paint.getMoveRatioX());
		setMoveRatioY(paint.getMoveRatioY());
	}
}
