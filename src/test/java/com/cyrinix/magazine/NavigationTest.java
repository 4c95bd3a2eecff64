/*
 * Checks panning, zooming, the thumbnail strip and the go-to-page dialog by driving a started
 * Reader with synthetic touches, clicks and looper idling, then sampling pixels of drawn frames or
 * reading the page label. Each test starts a fresh Reader, and each turn it triggers is awaited
 * before the label is read. The page-view tests draw while a gesture is still in progress, since
 * the checks depend on the frame shown mid-gesture. Helpers build one- and two-pointer
 * MotionEvents, reach strip children by adapter position and answer the latest AlertDialog.
 */
package com.cyrinix.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyrinix.image.main.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 6 to 8: pan and zoom, the thumbnail strip and the go-to-page dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationTest {
	/**
	 * Opaque white in ARGB, the colour of the square in the middle of page 1.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	
	@Test
	public void doubleTapSwitchesToOneToOneWhereADragPans() {
		Reader reader = Reader.start();
		// fitted, page 1's white square spans x 107 to 213
		assertTrue(Reader.shows(reader.draw(), 80, 150, Reader.RED));
		
		// The double tap is centred on the view's middle, so the 1:1 view keeps the square
		// centred: 200 pixels wide about x 160 gives 60 to 260.
		doubleTap(reader, 160, 240);
		// at 1:1 the square, 200 pixels wide, spans x 60 to 260
		Bitmap frame = reader.draw();
		assertTrue(Reader.shows(frame, 80, 150, WHITE));
		assertTrue(Reader.shows(frame, 240, 300, WHITE));
		
		// A 100-pixel drag to the left moves the square from 60–260 to -40–160, so x 240 falls on
		// red and x 100 stays on white.
		reader.touch(MotionEvent.ACTION_DOWN, 160, 240);
		reader.touch(MotionEvent.ACTION_MOVE, 110, 240);
		reader.touch(MotionEvent.ACTION_MOVE, 60, 240);
		// The frame is captured before the finger lifts, so it shows the pan as dragged.
		frame = reader.draw();
		reader.touch(MotionEvent.ACTION_UP, 60, 240);
		assertTrue(Reader.shows(frame, 240, 300, Reader.RED));
		assertTrue(Reader.shows(frame, 100, 300, WHITE));
		
		// A second double tap goes back to the fitted view, where x 80 is red again.
		doubleTap(reader, 160, 240);
		assertTrue(Reader.shows(reader.draw(), 80, 150, Reader.RED));
	}
	
	/** Two taps; the page is drawn while the second is down, as a frame would be. */
	private static void doubleTap(Reader reader, float x, float y) {
		reader.touch(MotionEvent.ACTION_DOWN, x, y);
		reader.touch(MotionEvent.ACTION_UP, x, y);
		// Idling between the taps lets the first one finish; the longer idle afterwards lets the
		// gesture end before the next touch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		reader.touch(MotionEvent.ACTION_DOWN, x, y);
		reader.draw();
		reader.touch(MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
	
	@Test
	public void pinchZoomsButNeverBelowFit() {
		Reader reader = Reader.start();
		// Spreading from 40 to 60 pixels zooms in by 1.5, enough for the page to cover the band at
		// the top.
		pinch(reader, 40, 60);
		Bitmap frame = reader.draw();
		assertTrue(Reader.shows(frame, 80, 150, WHITE));
		// no black band above the page any more
		assertTrue(Reader.shows(frame, 160, 5, Reader.RED));
		
		// Closing from 100 to 10 pixels asks for a tenth of the scale. The fit is the floor, so
		// the black band and the red edges come back.
		pinch(reader, 100, 10);
		frame = reader.draw();
		assertTrue(Reader.shows(frame, 160, 5, 0xFF000000));
		assertTrue(Reader.shows(frame, 2, 100, Reader.RED));
		assertTrue(Reader.shows(frame, 80, 150, Reader.RED));
	}
	
	/** Two fingers about the middle, from one spread to another; the page is drawn as they move. */
	private static void pinch(Reader reader, float from, float to) {
		// The first finger goes down where pointers() places pointer 0 (160 minus half the
		// spread), so the later events continue its track.
		reader.touch(MotionEvent.ACTION_DOWN, 160 - from / 2, 240);
		// Pointer index 1 is shifted into the action, marking the second finger's going down; the
		// same is done for its lift.
		pointers(reader, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from);
		pointers(reader, MotionEvent.ACTION_MOVE, to);
		reader.draw();
		pointers(reader, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to);
		reader.touch(MotionEvent.ACTION_UP, 160 - to / 2, 240);
	}
	
	private static void pointers(Reader reader, int action, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Both fingers sit symmetrically about x 160 on the row y 240, spread pixels apart.
			coords[i].x = 160 + (i == 0 ? -spread : spread) / 2;
			coords[i].y = 240;
		}
		long now = SystemClock.uptimeMillis();
		// A single event holds both pointers; meta and button state, device, edge flags, source
		// and flags are all zero, with precision 1.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		reader.page.dispatchTouchEvent(event);
		event.recycle();
	}
	
	@Test
	public void thumbnailsShowEachPageAndATapTurnsThere() throws Exception {
		Reader reader = Reader.start();
		Gallery strip = reader.activity.findViewById(R.id.thumb_view);
		// Four thumbnails, one for each page of the magazine.
		assertEquals(4, strip.getCount());
		// page 1's own thumbnail, scaled to the default thumbnail's size; page 3 has none
		Bitmap first = thumbnail(strip, 0);
		assertEquals(48, first.getWidth());
		assertTrue(Reader.shows(first, 24, 32, Reader.RED));
		assertTrue(Reader.shows(thumbnail(strip, 2), 24, 32, 0xFFCCCCCC));
		
		// tapping the current page's thumbnail does nothing
		tapThumbnail(strip, 0);
		reader.awaitTurn();
		assertEquals("1 / 4", reader.label());
		
		tapThumbnail(strip, 2);
		reader.awaitTurn();
		assertEquals("3 / 4", reader.label());
	}
	
	private static View thumbnailView(Gallery strip, int page) {
		// Gallery children are indexed from the first visible position, not from the adapter's
		// start.
		return strip.getChildAt(page - strip.getFirstVisiblePosition());
	}
	
	private static Bitmap thumbnail(Gallery strip, int page) {
		// This assumes each strip child is an ImageView holding a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) thumbnailView(strip, page)).getDrawable()).getBitmap();
	}
	
	/**
	 * What the strip does on a tap; a real tap would also scroll the strip, an animation that
	 * Robolectric's paused clock never lets end.
	 */
	private static void tapThumbnail(Gallery strip, int page) {
		// The page number serves as both position and id.
		strip.performItemClick(thumbnailView(strip, page), page, page);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void goToPageTurnsToAPageInRangeOnly() throws Exception {
		Reader reader = Reader.start();
		assertEquals("1", openGoTo(reader).getText().toString());
		answer("3", AlertDialog.BUTTON_POSITIVE);
		reader.awaitTurn();
		assertEquals("3 / 4", reader.label());
		
		// "9" is past the last of four pages, "0" is below the first, and the empty and
		// non-numeric texts parse to no page; each leaves page 3 shown.
		for (String wrong : new String[] { "9", "0", "", "three" }) {
			// The dialog's field is prefilled with the current page, counted from 1.
			assertEquals("3", openGoTo(reader).getText().toString());
			answer(wrong, AlertDialog.BUTTON_POSITIVE);
			reader.awaitTurn();
			assertEquals("3 / 4", reader.label());
		}
		
		openGoTo(reader);
		// The negative button closes the dialog without turning, even with a valid page typed.
		AlertDialog dialog = answer("1", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		reader.awaitTurn();
		assertEquals("3 / 4", reader.label());
	}
	
	private static EditText openGoTo(Reader reader) {
		reader.activity.findViewById(R.id.text_index).performClick();
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}
	
	private static AlertDialog answer(String text, int button) {
		// The dialog is taken as the latest one shown, so openGoTo must have been called first.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}
}
