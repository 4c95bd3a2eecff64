/*
 * Shows one magazine image at a time in an Android view, with panning, pinch and double-tap zoom,
 * and a page-curl turn started by dragging from the page border, by a tap, or by a call to
 * autoFlipBy. Touch and gesture handlers set __drawState and the paint or point fields, then
 * request a redraw; onDraw picks what to draw from that state. A static page comes from the cached
 * __mainBitmap, while panning and zooming re-render it through __mainPaint. A turn combines a
 * mirrored back face, the revealed next page and the current page, using one of four corner
 * Coordinates objects and the shared DrawPoints. Auto turns run on a worker thread that moves the
 * finger point under __pointsLock, and a finished turn stores the new index through
 * MagazineConfig.
 */
package com.cyrinix.magazine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.coordinate.BLCoordinates;
import com.cyrinix.magazine.coordinate.BRCoordinates;
import com.cyrinix.magazine.coordinate.Coordinates;
import com.cyrinix.magazine.coordinate.TLCoordinates;
import com.cyrinix.magazine.coordinate.TRCoordinates;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.CoverConfig;
import com.cyrinix.magazine.util.DrawPoints;
import com.cyrinix.magazine.util.DrawState;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.util.PageAreas;
import com.cyrinix.magazine.util.Point;
import com.cyrinix.magazine.util.ShadowObject;
import com.cyrinix.magazine.util.SoundPlay;

/**
 * Keeps two layers per page: the decoded source image (__mainImage, __nextImage) and a view-sized
 * RGB_565 render of it (__mainBitmap, __nextBitmap). Renders are rebuilt only when the matching
 * __needUpdate flag is set or the source image was recycled.
 */
public class ImagePageWidget extends View {
	private static final int ID_FLIP_SOUND = 0;
	private SoundPlay __soundPlay;

	/**
	 * Holds one shared instance per page corner. getDrawState and autoFlipBy choose one and store
	 * it in __coordinates, and a non-null __coordinates is what marks a turn as active.
	 */
	private static class CoordinatesFactory {
		public static final Coordinates TOP_LEFT = new TLCoordinates();
		public static final Coordinates TOP_RIGHT = new TRCoordinates();
		public static final Coordinates BOTTOM_LEFT = new BLCoordinates();
		public static final Coordinates BOTTOM_RIGHT = new BRCoordinates();
	}

	private Paint __paint = new Paint();
	private ImagePaint __mainPaint = new ImagePaint();
	/**
	 * After a turn, drawMainBitmap copies this paint's position into __mainPaint, so the new
	 * current page keeps the layout it had while it was being revealed.
	 */
	private ImagePaint __initPaint = new ImagePaint(); // paint state used for the next page

	private int __pageStep; // flip direction: negative is backward, positive is forward
	private DrawState __drawState;
	private Bitmap __mainBitmap;
	// mirrored back face of the page being flipped
	private Bitmap __backBitmap;
	// page revealed beneath the flipping page
	private Bitmap __nextBitmap;
	/**
	 * Set by refresh, moveTo and a finished turn; cleared once drawMainBitmap has re-rendered the
	 * page.
	 */
	private boolean __needUpdateMain;
	/**
	 * Set at each new press, by refresh and by autoFlipBy; cleared by drawNextBitmap after it
	 * renders the page that is revealed.
	 */
	private boolean __needUpdateNext;

	private Bitmap __mainImage;
	private Bitmap __nextImage;

	private int __viewWidth;
	private int __viewHeight;
	/**
	 * While true, onTouchEvent consumes every event, so a drag cannot start during a turn. The
	 * animation thread clears it at the end.
	 */
	private boolean __isAutoFlipping;
	private int __imageIndex;
	
	private DrawPoints __points;
	// guards __points, which onDraw and initRect may replace
	private final Object __pointsLock = new Object();
	private Coordinates __coordinates;
	private boolean __mainCompleted;
	/**
	 * Set by onSizeChanged. It makes drawMainBitmap keep __mainPaint's own position instead of
	 * copying __initPaint's, then the flag is cleared.
	 */
	private boolean __isResize;
	/**
	 * Offscreen frame for a turn. onDraw composes the whole turn here first and then copies it to
	 * the view canvas in one drawBitmap call.
	 */
	private Bitmap __flipBitmap;

	GestureDetector __gesture;

	public ImagePageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		// initSound comes after init, and all three constructors use this same order.
		initSound(context);
	}

	/**
	 * DRAW_HAND_SCALE makes onDraw re-render once at the new zoom and then return to DRAW_STATIC.
	 */
	public void addZoom(float zoom){
		__mainPaint.addZoom(zoom);
		__drawState = DrawState.DRAW_HAND_SCALE;
		postInvalidate();
	}
	GestureDetector.OnDoubleTapListener __doubleTap = new GestureDetector.OnDoubleTapListener() {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			float x = e.getX(), y = e.getY();
			// clickToFlip returns 0 for a tap that should not turn the page, and a signed page
			// step otherwise. The sign is reversed when the text direction is 1, so a tap on the
			// same side turns the other way.
			int ret = __mainPaint.clickToFlip(x, y, __viewWidth, __viewHeight);
			if (Application.getTextDirection() == 1)
				ret = -ret;
			if (ret == 0) {
				Application.mainActivity.showOrHideToolbar();
			} else {
				autoFlipBy(ret);
			}
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
				
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Only the middle three fifths of the height react. Example: height 1000 gives topY
			// 200 and bottomY 800, so a double tap at y 150 does nothing. The height is divided as
			// an int before the float is assigned.
			float topY = __viewHeight / 5;//5分之一的区域
			float bottomY = topY * 4;
			if (e.getY()> topY && e.getY() < bottomY) {
				// Toggles the zoom: at minimum zoom it asks for 1F, otherwise it passes 0F to
				// setZoom.
				if (__mainPaint.isMinZoom())
					__mainPaint.setZoom(1F);
				else
					__mainPaint.setZoom(0F);
				__drawState = DrawState.DRAW_HAND_SCALE;
				postInvalidate();
			}
			return true;
		}
	};

	public ImagePageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initSound(context);
	}

	public ImagePageWidget(Context context) {
		super(context);
		init();
		initSound(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// initRect replaces __points with a new DrawPoints, so any turn in progress loses its
		// points. The lines below set the state back to a static page to match.
		initRect(w, h);
		__isAutoFlipping = false;//自动翻页
		__points.startPoint = null;
		__drawState = DrawState.DRAW_STATIC;
		//尺寸已改变
		__isResize = true; 
		//刷新
		refresh();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void init(){
		/*当前图片的index*/
		__imageIndex = MagazineConfig.getImageIndex();
		/*校验index是否合法*/
		checkImageIndex();
		/*初始化画图状态*/
		__drawState = DrawState.DRAW_STATIC;
		__isAutoFlipping = false;
		__mainBitmap = null;
		__nextBitmap = null;
		__coordinates = null;
		__points = null;
		__needUpdateMain = true;
		__needUpdateNext = true;
		//paint的属性
		__paint.setAntiAlias(true);
		__paint.setLinearText(true);
		__paint.setFakeBoldText(true);
		__paint.setFilterBitmap(true);

		__mainPaint = new ImagePaint();
		__initPaint = new ImagePaint();
		__isResize = false;
		__mainCompleted = true;
		// Single taps and double taps reach __doubleTap only because onTouchEvent passes every
		// event to this detector after its own handling.
		__gesture = new GestureDetector(new ImageGestureListener());
		
		__gesture.setOnDoubleTapListener(__doubleTap);
	}
	
	private void initSound(Context context) {
		// The null check means the flip sound is loaded only once per view instance.
		if (__soundPlay == null) {
			__soundPlay = new SoundPlay();
			__soundPlay.initSounds(context);
			__soundPlay.loadSfx(context, R.raw.flipsound, ID_FLIP_SOUND);
		}
	}
	
	/**
	 * 初始化视图的宽高和翻页用的坐标点
	 */
	public void initRect(int width, int height) {
		__viewWidth = width;
		__viewHeight = height;
		__points = new DrawPoints(width, height);
	}

	public float ViewWidth() {
		return __viewWidth;
	}
	
	public float ViewHeight() {
		return __viewHeight;
	}
	
	public int ImageCount() {
		return ImageResource.Instance().imageCount();
	}
	
	/**
	 * Recycles every bitmap that is still alive but keeps the references. The draw paths check
	 * isRecycled and create or decode again, so the view can still draw after this call.
	 */
	public void freeBitmaps() {
		if (__mainImage != null && !__mainImage.isRecycled()){
			__mainImage.recycle();
		}
		if (__mainBitmap != null && !__mainBitmap.isRecycled()) {
			__mainBitmap.recycle();
		}
		if (__backBitmap != null && !__backBitmap.isRecycled()) {
			__backBitmap.recycle();
		}
		if (__nextImage != null && !__nextImage.isRecycled()){
			__nextImage.recycle();
		}
		if (__nextBitmap != null && !__nextBitmap.isRecycled()) {
			__nextBitmap.recycle();
		}
		if (__flipBitmap != null && !__flipBitmap.isRecycled()){
			__flipBitmap.recycle();
		}
	}
	
	//灰色
	private final int BACK_PAGE_BACKGROUND = 0xFFAAAAAA;
	//黑色
	private final int MAIN_PAGE_BACKGROUND = 0xFF000000;
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Gray is painted first so any part left uncovered, such as the corner exposed by a turn,
		// shows the back-page color.
		canvas.drawColor(BACK_PAGE_BACKGROUND);
		super.onDraw(canvas);
		//静态及开始状态：直接画当前页
		if (__drawState == DrawState.DRAW_STATIC || __drawState == DrawState.DRAW_START_FLIP
				|| __drawState == DrawState.DRAW_START_MOVE || __drawState == DrawState.DRAW_START_SCALE) {
			drawStatic(canvas);
		//移动、缩放：按当前缩放重画
		} else if (__drawState == DrawState.DRAW_MOVING || __drawState == DrawState.DRAW_SCALING 
				|| __drawState == DrawState.DRAW_HAND_SCALE) {
			// Pan and zoom states skip drawMainBitmap and paint __mainImage again with the current
			// __mainPaint offsets straight into the cached render.
			Canvas bitmapCanvas = new Canvas(__mainBitmap);
			bitmapCanvas.drawColor(MAIN_PAGE_BACKGROUND);
			//画图
			__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, bitmapCanvas);
			//画图片
			canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
			//手动缩放只画一次
			if (__drawState == DrawState.DRAW_HAND_SCALE) 
				__drawState = DrawState.DRAW_STATIC;
			
		} else {//画翻页的状态
			//同步块
			synchronized (__pointsLock) {//为了防止多线程对其同样属性的操作会操作失败
				//对象不满足条件
				if (!__points.isReady()){
					// When the points are not ready, the last frame that drew correctly is reused.
					// If there is none yet, the plain page is drawn instead of a broken curl.
					if (__pointCache == null) {//就直接画吧
						drawStatic(canvas);
						return;
					}//重新赋值
					__points = __pointCache.clone();
				}
				InitFlipBitmap();
				Canvas tmpCanvas = new Canvas(__flipBitmap);
				tmpCanvas.drawColor(BACK_PAGE_BACKGROUND);
				//画翻页
				drawOnFliping(tmpCanvas);
				//先画好 然后画到大画布上
				canvas.drawBitmap(__flipBitmap, 0, 0, null);
				// Saves a copy of the points that just drew correctly, for the fallback above.
				__pointCache = __points.clone();
			}
		}
	}

	private DrawPoints __pointCache = null;
	
	private void InitFlipBitmap() {
		// The old bitmap is dropped when the view size changed or it was recycled, so the frame
		// always matches the view size.
		if (__flipBitmap != null) {
			if (__flipBitmap.getWidth() != __viewWidth
					|| __flipBitmap.getHeight() != __viewHeight
					|| __flipBitmap.isRecycled()){
				__flipBitmap = null;
			}
		}

		if (__flipBitmap == null)//得到空页
		__flipBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);
	}

	private void drawLoading(Canvas canvas) {
		// Decodes the loading drawable on every call and passes it to __mainPaint together with
		// the view size.
		PaintContext context = new PaintContext(canvas, __viewWidth, 0, __viewHeight);
		//加载中模板
		Bitmap loadImage = BitmapFactory.decodeResource(Application.mainActivity.getResources(), R.drawable.load);
		//准备画
		__mainPaint.paintLoading(context, loadImage);
	}

	
	/**
	 * 画当前页
	 */
	private void drawStatic(Canvas canvas) {
		//准备当前页的bitmap
		drawMainBitmap();
		// __paint has bitmap filtering turned on in init, which smooths the render when it is
		// scaled.
		canvas.drawBitmap(__mainBitmap, 0, 0, __paint);
	}

	/**
	 * 画翻页效果
	 */
	private void drawOnFliping(Canvas canvas) {
		// Without a corner strategy there is no geometry to draw from. refresh and getDrawState
		// set __coordinates to null to stop drawing a turn.
		if (__coordinates == null)
			return;

		// Layers are drawn back to front: the mirrored back face clipped to backPath, then the
		// next page clipped to nextPath, then the current page everywhere outside backPath, and
		// last the two border shadows. Each save has a matching restore, so a clip or rotation
		// never leaks into the next layer.
		PageAreas areas = __coordinates.getAreas(__points);

		// background page background face  画翻页的背面
		canvas.save();
		//截取背面路径
		canvas.clipPath(areas.backPath, Region.Op.INTERSECT);
		//背面的旋转角度
		float rotateDegree = __coordinates.getBackPageRotation(__points);
		//以finger为中心旋转
		canvas.rotate(rotateDegree, __points.finger.getX(), __points.finger.getY());
		//画背面
		drawBackBitmap(canvas);

		// back page shadow  阴影
		canvas.save();
		//阴影图片和方向
		ShadowObject drawObject = __coordinates.getBackPageShadowObject(__points);
		//和翻页走的角度要一样
		canvas.rotate(drawObject.angle, drawObject.rotatePoint.getX(),
				drawObject.rotatePoint.getY());
		//画阴影
		drawObject.drawable.draw(canvas);
		// The first restore removes the shadow rotation; the second removes the back-face clip and
		// its rotation around the finger.
		canvas.restore();
		canvas.restore();

		// next page background face  下一页
		canvas.save();
		canvas.clipPath(areas.nextPath, Region.Op.INTERSECT);
		// If the next page has not been rendered yet, this area keeps the gray from the frame
		// fill.
		if (__nextBitmap != null)
			canvas.drawBitmap(__nextBitmap, 0, 0, __paint);

		// next page shadow
		canvas.save();
		drawObject = __coordinates.getNextPageShadowObject(__points);
		canvas.rotate(drawObject.angle, drawObject.rotatePoint.getX(),
				drawObject.rotatePoint.getY());
		drawObject.drawable.draw(canvas);
		canvas.restore();
		canvas.restore();

		// main page background face  画当前页
		canvas.save();
		// 排除背面区域
		canvas.clipPath(areas.backPath, Region.Op.DIFFERENCE);
		if (__mainBitmap != null)
			canvas.drawBitmap(__mainBitmap, 0, 0, __paint);

		// main page border shadows  画上下两层的阴影的边
		canvas.save();
		drawObject = __coordinates.getTopBorderShadowObject(__points);
		// The clip is applied only when the strategy supplies a path, so the shadow may be
		// unclipped.
		if (drawObject.path != null)
			canvas.clipPath(drawObject.path);
		canvas.rotate(drawObject.angle, drawObject.rotatePoint.getX(),
				drawObject.rotatePoint.getY());
		drawObject.drawable.draw(canvas);
		canvas.restore();

		canvas.save();
		drawObject = __coordinates.getBottomBorderShadowObject(__points);
		if (drawObject.path != null)
			canvas.clipPath(drawObject.path);
		canvas.rotate(drawObject.angle, drawObject.rotatePoint.getX(),
				drawObject.rotatePoint.getY());
		drawObject.drawable.draw(canvas);
		canvas.restore();
		canvas.restore();
	}

	private void drawBackBitmap(Canvas canvas) {
		if (__coordinates == null)
			return;

		// Lazily builds the back face, for example after freeBitmaps has recycled it.
		if (__backBitmap == null || __backBitmap.isRecycled()){
			initBackBitmap();
		}

		Point point = __coordinates.getBackPagePoint(__points);
		canvas.drawBitmap(__backBitmap, point.getX(), point.getY(), null);
	}

	private void drawMainBitmap() {
		// Fast path: nothing is stale and the source image is still alive, so the existing render
		// is kept.
		if (!__needUpdateMain
				&& __mainImage != null
				&& !__mainImage.isRecycled())
			return;

		// Reports the current index to the activity's progress display before any work is done.
		Application.mainActivity.setImageProgress(__imageIndex);
		
		if (__mainBitmap != null) {
			if (__mainBitmap.getWidth() != __viewWidth
					|| __mainBitmap.getHeight() != __viewHeight
					|| __mainBitmap.isRecycled()){
				__mainBitmap = null;
			}
		}

		if (__mainBitmap == null){
			__mainBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);//创建空白bitmap
		}
		
		// First draw of this paint: fit works out a zoom that suits the view and endInit marks it
		// as done, so later passes use the else branch.
		if (__mainPaint.isInit()) {
			if (__mainImage != null && !__mainImage.isRecycled()){
				__mainImage.recycle();
			}
			//取当前页的图片
			__mainImage = ImageResource.Instance().getImage(__imageIndex);
			//画在了bitmap上
			Canvas bitmapCanvas = new Canvas(__mainBitmap);
			//缩放到合适的大小
			__mainPaint.fit(__viewWidth, __viewHeight, __mainImage);
			__mainPaint.endInit();
			bitmapCanvas.drawColor(MAIN_PAGE_BACKGROUND);
			//画图片上
			__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, bitmapCanvas);
			__needUpdateMain = false;
			if (__isResize) {
				__isResize = false;
			}
		} else {
			
			if (__mainImage != null && !__mainImage.isRecycled()){
				__mainImage.recycle();
			}

			//同上
			__mainImage = ImageResource.Instance().getImage(__imageIndex);
			
			Canvas bitmapCanvas = new Canvas(__mainBitmap);
			// After a turn, the position comes from __initPaint, which drawNextBitmap left at
			// top-left with the old zoom. After a resize, __mainPaint keeps its own position.
			if (!__isResize) {
				__mainPaint.copyPosition(__initPaint);
			}
			__mainPaint.getMinZoom(__viewWidth, __viewHeight, __mainImage);

			bitmapCanvas.drawColor(MAIN_PAGE_BACKGROUND);
			__mainPaint.draw(__viewWidth, __viewHeight, __mainImage, bitmapCanvas);
			__isResize = false;
			__needUpdateMain = false;
		}
	}
	
	/**
	 * 准备翻页时页面背面的镜像bitmap
	 */
	private void initBackBitmap() {
		// Mirrors __mainBitmap, so the current page has to be rendered before this call.
		// autoFlipBy calls drawMainBitmap first for that reason, and a drag normally starts only
		// after onDraw has rendered it.
		if (__backBitmap != null) {
			if (__backBitmap.getWidth() != __viewWidth
					|| __backBitmap.getHeight() != __viewHeight
					|| __backBitmap.isRecycled()) 
				__backBitmap = null;
		}
		
		if (__backBitmap == null) 
			__backBitmap = Bitmap.createBitmap(__viewWidth, __viewHeight, Bitmap.Config.RGB_565);
		
		Canvas canvas = new Canvas(__backBitmap);
		canvas.drawColor(BACK_PAGE_BACKGROUND);
		//调暗的色彩矩阵
		ColorMatrix cm = new ColorMatrix();
		// Each color channel becomes 0.55 times its value plus 80, and alpha is scaled by 0.2.
		// Example: white 255 becomes 220, black becomes 80, and an opaque source is drawn at alpha
		// 51 over the gray fill, which gives a faint, washed-out back.
		cm.set(new float[]{
				0.55f, 0, 0, 0, 80, 
				0, 0.55f, 0, 0, 80, 
				0, 0, 0.55f, 0, 80, 
				0, 0, 0, 0.2f, 0
		});
		//颜色过滤器
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		Paint paint = new Paint(); 
		paint.setStyle(Paint.Style.FILL);
		paint.setColorFilter(colorFilter);
		Matrix matrix = new Matrix();
		matrix.reset();
		//镜像
		matrix.setScale(-1, 1);//水平方向翻转
		matrix.postTranslate(__mainBitmap.getWidth(), 0); 
		canvas.drawBitmap(__mainBitmap, matrix, paint);
	}

	/**
	 * 画翻页时露出的下一页
	 * @param step 翻页方向
	 */
	private void drawNextBitmap(int step) {
		// Only the first call of a drag does real work; later moves see __needUpdateNext false and
		// return.
		if (!__needUpdateNext && __nextImage != null && !__nextImage.isRecycled())
			return;
		
		if (__nextBitmap!=null) {
			if (__nextBitmap.getWidth() != __viewWidth
					|| __nextBitmap.getHeight() != __viewHeight
					|| __nextBitmap.isRecycled()){
				__nextBitmap = null;
			}
		}
		
		if (__nextBitmap == null){
			__nextBitmap = Bitmap.createBitmap(__viewWidth,
					__viewHeight, Bitmap.Config.RGB_565);
		}
		if (__nextImage != null && !__nextImage.isRecycled()){
			__nextImage.recycle();
		}
		
		// The page to reveal is the current index plus the step already chosen in __pageStep.
		// Example: index 4 with step -1 loads image 3.
		int next = __imageIndex + __pageStep;
		__nextImage = ImageResource.Instance().getImage(next);
		//黑色背景
		Canvas canvas = new Canvas(__nextBitmap);
		canvas.drawColor(MAIN_PAGE_BACKGROUND);
		//与当前页相同的缩放
		__initPaint.setZoom(__mainPaint.getZoom());
		//移到左上角
		__initPaint.moveToTopLeft();
		//画图
		__initPaint.draw(__viewWidth, __viewHeight, __nextImage, canvas);
		
		__needUpdateNext = false;
	}
	
	public void refresh() {
		// Clearing __coordinates stops any turn from being drawn, and both renders are rebuilt on
		// the next draw.
		__coordinates = null;
		__needUpdateMain = true;
		__needUpdateNext = true;
		postInvalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (__isAutoFlipping) {
			return true;
		}
		
		// One pointer drives page turns and panning; two pointers drive pinch zoom. Any other
		// count is only passed to the gesture detector.
		int pointCount = event.getPointerCount();
		if (pointCount == 1){
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN: // press
				// A press starts something only from rest, so a press during a pan or pinch is
				// ignored.
				if (__drawState == DrawState.DRAW_STATIC) {
					initDrawState(x,y);
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_MOVE: // move
				if (__drawState == DrawState.DRAW_START_FLIP || 
					__drawState == DrawState.DRAW_LEFT_TOP ||
					__drawState == DrawState.DRAW_LEFT_BOTTOM || 
					__drawState == DrawState.DRAW_RIGHT_TOP ||
					__drawState == DrawState.DRAW_RIGHT_BOTTOM){
					getPoints(x, y);
					// getPoints leaves __coordinates null until the drag has moved far enough and
					// the turn is allowed, so no redraw is requested before then.
					if (__coordinates != null) {//是自己翻页，而不是简单的放大缩小
						postInvalidate();
					}
				} else if (__drawState == DrawState.DRAW_START_MOVE ||
							__drawState == DrawState.DRAW_MOVING) {
					__drawState = DrawState.DRAW_MOVING;
					Point finger = __mainPaint.getFinger();
					
					if (__mainImage != null) {/*按缩放后的尺寸换算移动比例*/
						float offsetX = __mainImage.getWidth() * __mainPaint.getZoom();
						float offsetY = __mainImage.getHeight() * __mainPaint.getZoom();
						
						// The finger movement is turned into a fraction of the scaled image size.
						// Example: a 1000 px image at zoom 0.5 is 500 px; a 50 px move gives a
						// ratio of 0.1, which is subtracted from the move ratio.
						float ratio_x = (x - finger.getX()) / offsetX;
						float ratio_y = (y - finger.getY()) / offsetY;
						//当前的移动比率
						float moveRatioX = __mainPaint.getMoveRatioX();
						float moveRatioY = __mainPaint.getMoveRatioY();
						
						__mainPaint.setMoveRatioX(moveRatioX - ratio_x);
						__mainPaint.setMoveRatioY(moveRatioY - ratio_y);
						
						__mainPaint.setFinger(x, y);
						
					}
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_UP: // up
				if (__drawState == DrawState.DRAW_MOVING || 
						__drawState == DrawState.DRAW_START_MOVE) {
					__drawState = DrawState.DRAW_STATIC;
				} else if (__drawState == DrawState.DRAW_STATIC || 
						__coordinates == null){
					__points.startPoint = null;
					__drawState = DrawState.DRAW_STATIC;
				} else {
					autoFlip(x, y);
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			case MotionEvent.ACTION_CANCEL:
			default:
				break;
			}
		} else if (pointCount == 2){
			float x1 = event.getX(0);
			float y1 = event.getY(0);
			float x2 = event.getX(1);
			float y2 = event.getY(1);
			// distanceBetween computes the distance between the two pointers, and pinch zoom
			// compares it with the distance stored at the previous event.
			float distance = __mainPaint.distanceBetween(x1, y1, x2, y2);
			switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN: // press
				break;
			case MotionEvent.ACTION_MOVE: // move
				if (__drawState != DrawState.DRAW_STATIC) {
					__drawState = DrawState.DRAW_SCALING;
					// The change in distance is relative, and the zoom is scaled by 5 raised to
					// that change. Example: 100 px growing to 150 px gives dgap 0.5 and a factor
					// of about 2.24; the same 50 px shrink gives about 0.45.
					float dgap = (distance - __mainPaint.getDistance()) / __mainPaint.getDistance();
					float zoom = __mainPaint.getZoom() * (float)Math.pow(5, dgap);
					__mainPaint.setZoom(zoom);
					__mainPaint.setDistance(distance);
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_UP: // up
				break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				break;
			// ACTION_POINTER_UP is the lift of pointer index 0, so pointer 1 (x2, y2) becomes the
			// pan anchor. ACTION_POINTER_2_UP below keeps pointer 0 instead.
			case MotionEvent.ACTION_POINTER_UP:
				__drawState = DrawState.DRAW_START_MOVE;
				__mainPaint.setFinger(x2, y2);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_2_DOWN:
				__drawState = DrawState.DRAW_START_SCALE;
				__mainPaint.setDistance(x1, y1, x2, y2);
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				__drawState = DrawState.DRAW_START_MOVE;
				__mainPaint.setFinger(x1, y1);
				break;
			default:
				break;
			}
		}
		// Every event also goes to the gesture detector, so taps and double taps are seen after
		// the handling above.
		return __gesture.onTouchEvent(event);
	}
	
	public void initDrawState(float x, float y) {
		__needUpdateNext = true;
		__coordinates = null;
		
		// Only a press in the area pointPosition reports as POINT_BORDER can start a turn; any
		// other press becomes a pan anchor.
		int position = __mainPaint.pointPosition(x, y, __viewWidth, __viewHeight);
		if (position == ImagePaint.POINT_BORDER) {
			__drawState = DrawState.DRAW_START_FLIP;
			__points.setStartPoint(x, y);
			__points.setLastPoint(x, y);
			//准备背面
			initBackBitmap();
		} else {
			__drawState = DrawState.DRAW_START_MOVE;
			__mainPaint.setFinger(x, y);
		}
	}
	
	public void getDrawState(float x, float y) {
		//一半
		float offsetX = __viewWidth / 2;
		__coordinates = null;
		//按下时的点
		float fromX = __points.startPoint.getX();
		float fromY = __points.startPoint.getY();
		//还没开始或者刚开始
		if (__drawState == DrawState.DRAW_STATIC || 
				__drawState == DrawState.DRAW_START_FLIP){
			//移动距离不足时不处理
			if (fromX <= offsetX && (x - fromX) < 5
					|| fromX > offsetX && (fromX - x) < 5)
				return;
		}
		//左半边
		if (fromX < offsetX) {
			// A finger above the press point takes the bottom corner; below it takes the top
			// corner. When y equals fromY, nothing is chosen and __coordinates stays null.
			if (y < fromY) {
				__drawState = DrawState.DRAW_LEFT_BOTTOM;
				__coordinates = CoordinatesFactory.BOTTOM_LEFT;
				//阅读方式
				if (Application.getTextDirection() == 0)
					__pageStep = -1;
				else 
					__pageStep = 1;
			} else if (y > fromY) {
				__drawState = DrawState.DRAW_LEFT_TOP;
				__coordinates = CoordinatesFactory.TOP_LEFT;
				if (Application.getTextDirection() == 0)
					__pageStep = -1;
				else 
					__pageStep = 1;
			}
		}
		//右半边
		if (fromX >= offsetX){
			if (y < fromY) {
				__drawState = DrawState.DRAW_RIGHT_BOTTOM;
				__coordinates = CoordinatesFactory.BOTTOM_RIGHT;
				if (Application.getTextDirection() == 0)
					__pageStep = 1;
				else 
					__pageStep = -1;
			} else if (y > fromY) {
				__drawState = DrawState.DRAW_RIGHT_TOP;
				__coordinates = CoordinatesFactory.TOP_RIGHT;
				if (Application.getTextDirection() == 0)
					__pageStep = 1;
				else 
					__pageStep = -1;
			}
		}
		//判断是否能翻页
		if (!ImageResource.Instance().canFlip(__imageIndex, __pageStep)) {
			__coordinates = null;
			__drawState = DrawState.DRAW_STATIC;
			if (__pageStep > 0)
				Application.showHint(CoverConfig.Instance().getValueOfString(R.string.last_page));
			if (__pageStep < 0)
				Application.showHint(CoverConfig.Instance().getValueOfString(R.string.first_page));
		}

		//准备下一页
		if (__coordinates != null){
			drawNextBitmap(__pageStep);
		}
	}
	
	/**
	 * 根据手指位置更新翻页的坐标点
	 */
	public void getPoints(float x, float y) {
		// Does nothing without a start point, which is cleared after every turn, reset or size
		// change.
		if (__points.startPoint != null) {
			//确定翻页状态
			getDrawState(x, y);
			if (__coordinates != null) {
				// Close to the turning border, the drag is handed to the animation, which finishes
				// the turn from here.
				if (__coordinates.isNearFlipBorder(__points, x, y)) {//接近翻页边界时自动翻页
					autoFlip(x, y);
				} else {//不需要自动翻
					//每移动一次都重新更新状态  
					__coordinates.isFlipOrNot(__points, x, y);
					__points.setLastPoint(x, y);
					__points.setFinger(x, y);
					// Order matters: the finger has to be stored before the draw finger and the
					// page geometry are worked out from it.
					__coordinates.getDrawFinger(__points);
					__coordinates.getCoordinates(__points);
				}
			}
		}
	}
	
	public void moveTo(int index){
		// Jumps to the page at once with no animation, and only when canShow accepts the index.
		if (ImageResource.Instance().canShow(index)){
			MagazineConfig.setImageIndex(index);
			__imageIndex = index;
			checkImageIndex();
			__needUpdateMain = true;
			__isAutoFlipping = false;
			__points.startPoint = null;
			__drawState = DrawState.DRAW_STATIC;
			postInvalidate();
		}
	}
	
	public void autoFlipTo(int index) {
		// Turns by the distance from the current index, so autoFlipTo(7) from index 4 becomes
		// autoFlipBy(3).
		autoFlipBy(index - __imageIndex);
	}
	
	/**
	 * 按指定页数自动翻页，正数向后，负数向前
	 * @param n 翻页的页数
	 */
	public void autoFlipBy(int n) {
		if (n == 0)
			return;
		
		if (!ImageResource.Instance().canFlip(__imageIndex, n)) {
			__coordinates = null;
			__drawState = DrawState.DRAW_STATIC;
			if (n > 0)
				Application.showHint(CoverConfig.Instance().getValueOfString(R.string.last_page));
			if (n < 0)
				Application.showHint(CoverConfig.Instance().getValueOfString(R.string.first_page));
		} else {
			__pageStep = n;
			// The current page is rendered first because initBackBitmap mirrors __mainBitmap.
			drawMainBitmap();
			__needUpdateNext = true;
			
			initBackBitmap();
			//准备下一页
			drawNextBitmap(__pageStep);
			// Always uses a bottom corner. A forward turn takes the right corner when text
			// direction is 0 and the left corner when it is 1.
			if (Application.getTextDirection() == 0) {
				if (n > 0) {
					__drawState = DrawState.DRAW_RIGHT_BOTTOM;
					__coordinates = CoordinatesFactory.BOTTOM_RIGHT;
				} else {
					__drawState = DrawState.DRAW_LEFT_BOTTOM;
					__coordinates = CoordinatesFactory.BOTTOM_LEFT;
				}
			} else {
				if (n < 0) {
					__drawState = DrawState.DRAW_RIGHT_BOTTOM;
					__coordinates = CoordinatesFactory.BOTTOM_RIGHT;
				} else {
					__drawState = DrawState.DRAW_LEFT_BOTTOM;
					__coordinates = CoordinatesFactory.BOTTOM_LEFT;
				}
			}
			//从书角开始翻
			__points.startPoint = __coordinates.getCorner(__points);

			// Integer division of n by its absolute value gives ±1. Example: n = 3 puts the finger
			// 50 px left of and 50 px above the right bottom corner; n = -2 puts it 50 px right of
			// the left corner.
			float offsetX = 50 * (n / Math.abs(n));
			float offsetY = 50;
			float x = __points.startPoint.getX() - offsetX;
			float y = __points.startPoint.getY() - offsetY;
			// Sets the turn to complete, so the thread below moves the index forward by
			// __pageStep.
			__points.doFlip = true;
			__points.setFinger(x, y);

			__coordinates.getDrawFinger(__points);
			__coordinates.getCoordinates(__points);
			autoFlip(x,y);
		}
	}
	
	public void autoFlip(float x, float y) {
		__isAutoFlipping = true;
		synchronized(__pointsLock) {
			__points.setFinger(x, y);
			__coordinates.getDrawFinger(__points);
		}
		// refresh may clear __coordinates while the turn runs
		final Coordinates coordinates = __coordinates;

		Application.mainActivity.isBusy(true);
		// 翻页动画线程
		new Thread(){
			@Override
			public void run() {
				// Steps are counted from the horizontal distance measured in sixths of the view
				// width. Example: width 800 and diffX 600 give 4.5 + 0.5 = 5 steps of 120 px,
				// about 125 ms at 25 ms each.
				Point point = coordinates.getFlipEndPoint(__points);
				float destX = point.getX();
				float destY = point.getY();
				float diffX = destX - __points.finger.getX();
				float diffY = destY - __points.finger.getY();
				//按宽度比例计算动画帧数
				int times = Math.abs((int)(6 * diffX / __viewWidth + 0.5f));
				float offsetX = diffX / times; 
				float offsetY = diffY / times;

				int i = 0;
				// This loop runs off the UI thread and only requests redraws. onDraw reads
				// __points under the same lock, so every finger mutation here has to stay inside
				// synchronized(__pointsLock).
				while (__drawState != DrawState.DRAW_STATIC) {
					synchronized(__pointsLock) {
						//限制手指点
						coordinates.limitFingerPoint(__points);
						coordinates.getCoordinates(__points);
					}
					postInvalidate();
					try {
						sleep(25);
					} catch (Exception ex) {}
					
					synchronized(__pointsLock) {
						__points.moveFinger(offsetX, 0);
						i++;
					}
					if (i >= times)
						break;
				}
				
				// Only a completed turn stores the new index and asks for a re-render; otherwise
				// the page returns unchanged.
				if (__points.doFlip){
					int index = __imageIndex + __pageStep;
					MagazineConfig.setImageIndex(index);
					__imageIndex = index;
					checkImageIndex();
					__needUpdateMain = true;
				}
				
				// Resetting these fields lets touches be handled again and makes onDraw go back to
				// the static page.
				__isAutoFlipping = false;
				__points.startPoint = null;
				__drawState = DrawState.DRAW_STATIC;
				postInvalidate();
				Application.mainActivity.isBusy(false);
			}
		}.start();
		
		// The sound is played on the calling thread right after the animation starts, not when it
		// ends.
		if (__points.doFlip) {
			playFlipAudio();
		}
	}
	
	/**
	 * __imageIndex 永远要在界内，以防越界
	 */
	private void checkImageIndex(){
		// Clamps to the range 0 to count - 1. Example: with 10 images, 12 becomes 9 and -1 becomes
		// 0.
		if (__imageIndex < 0) 
			__imageIndex = 0;
		
		if (__imageIndex >= ImageResource.Instance().imageCount()) 
			__imageIndex = ImageResource.Instance().imageCount() - 1;
	}
	
	private void playFlipAudio() {
		// Uses the sound loaded under ID_FLIP_SOUND in initSound.
		__soundPlay.play(ID_FLIP_SOUND, 0);
	}
}
