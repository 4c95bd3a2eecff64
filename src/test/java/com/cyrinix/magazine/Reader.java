package com.cyrinix.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.main.MagazineActivity;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.view.ImagePageWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the reader as a user would: starts it, draws its window, touches its page view and waits
 * for a page turn to end.
 */
class Reader {
	/**
	 * These are pages 1 to 3: page 1 is red with a white square, page 2 blue and page 3 green.
	 */
	static final int RED = 0xFFC62828;
	static final int BLUE = 0xFF1565C0;
	static final int GREEN = 0xFF2E7D32;
	
	final ActivityController<MagazineActivity> controller;
	final MagazineActivity activity;
	final ImagePageWidget page;
	
	Reader(ActivityController<MagazineActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		page = activity.findViewById(R.id.main_view);
	}
	
	/** Keeps the page index, as a reader who stopped on that page would have it. */
	static void savePage(int index) {
		// No activity has started yet, so the context is set here before the index is saved.
		Application.context = RuntimeEnvironment.getApplication();
		MagazineConfig.setImageIndex(index);
	}
	
	/** Starts the reader and shows its first frame. */
	static Reader start() {
		// setup() runs create, start, postCreate, resume and visible in one call.
		Reader reader = new Reader(Robolectric.buildActivity(MagazineActivity.class).setup());
		reader.draw();
		return reader;
	}
	
	/** Draws the window twice, since the page label is set while the page is drawn. */
	Bitmap draw() {
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size; a view not yet laid out has size 0, and
		// createBitmap throws on that.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idle();
		window.draw(new Canvas(bitmap));
		return bitmap;
	}
	
	String label() {
		return ((TextView) activity.findViewById(R.id.text_index)).getText().toString();
	}
	
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Every event gets its own down time, and one pointer with no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		page.dispatchTouchEvent(event);
		event.recycle();
	}
	
	/** Waits for the page turn's thread to end and draws the page it left. */
	Bitmap awaitTurn() throws InterruptedException {
		// Only threads of classes nested in ImagePageWidget are joined, each for at most 5 s. One
		// still running after that is not reported.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(ImagePageWidget.class.getName() + "$"))
				thread.join(5000);
		}
		return draw();
	}
	
	/** Whether the colour at x, y is the given one, give or take the page bitmaps' 16 bits. */
	static boolean shows(Bitmap bitmap, int x, int y, int color) {
		int pixel = bitmap.getPixel(x, y);
		// Shifts 0, 8 and 16 compare blue, green and red; alpha is ignored.
		for (int shift = 0; shift < 24; shift += 8) {
			// Eight allows for 16-bit colour rounding: red 0xC6 (198) becomes 0xC0 (192), off by
			// 6.
			if (Math.abs((pixel >> shift & 0xFF) - (color >> shift & 0xFF)) > 8)
				return false;
		}
		return true;
	}
}
