package com.cyrinix.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.util.MagazineConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 3 to 5: turning pages with the buttons, with taps and by dragging a corner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnTest {
	// the back of page 1 (red) and of page 2 (blue), dimmed, over the grey behind the flap
	private static final int RED_BACK = 0xFFAE9C9C;
	private static final int BLUE_BACK = 0xFF9AA3AD;
	private static final int MARGIN_BACK = 0xFF989898;
	
	@Test
	public void nextButtonTurnsThePage() throws Exception {
		Reader reader = Reader.start();
		ImageView back = reader.activity.findViewById(R.id.btn_back);
		ImageView next = reader.activity.findViewById(R.id.btn_next);
		// On page 1 there is nothing to go back to.
		assertFalse(back.isEnabled());
		
		next.performClick();
		// a click while the page turns is ignored
		next.performClick();
		Bitmap frame = reader.awaitTurn();
		
		assertEquals("2 / 4", reader.label());
		// The saved index counts from 0, so "2 / 4" is index 1.
		assertEquals(1, MagazineConfig.getImageIndex());
		assertTrue(Reader.shows(frame, 160, 100, Reader.BLUE));
		assertTrue(back.isEnabled());
		assertTrue(next.isEnabled());
		// Private field names are read by reflection, so renaming them fails this test only when
		// it runs.
		Object sounds = ReflectionHelpers.getField(reader.page, "__soundPlay");
		SoundPool pool = ReflectionHelpers.getField(sounds, "__soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.flipsound));
	}
	
	@Test
	public void aTurnFinishesWhenTheReaderComesBackDuringIt() throws Exception {
		Reader reader = Reader.start();
		reader.activity.findViewById(R.id.btn_next).performClick();
		// coming back refreshes the page view while the turn's thread still runs
		reader.controller.pause().resume();
		// idle runs the work that resume posted before the test waits for the turn thread.
		shadowOf(Looper.getMainLooper()).idle();
		reader.awaitTurn();
		assertEquals("2 / 4", reader.label());
	}
	
	@Test
	public void endsOfTheMagazineTurnNothing() throws Exception {
		Reader reader = Reader.start();
		reader.activity.findViewById(R.id.btn_back).performClick();
		assertEquals("This is the first page.", ShadowToast.getTextOfLatestToast());
		
		// Index 3 is the fourth and last page.
		Reader.savePage(3);
		reader = Reader.start();
		ImageView next = reader.activity.findViewById(R.id.btn_next);
		assertFalse(next.isEnabled());
		// performClick runs the listener even on a disabled view, so the toast comes from the
		// activity's own check.
		next.performClick();
		assertEquals("This is the last page.", ShadowToast.getTextOfLatestToast());
		reader.awaitTurn();
		assertEquals("4 / 4", reader.label());
		assertEquals(3, MagazineConfig.getImageIndex());
	}
	
	@Test
	public void tapsTurnInCornersAndToggleTheToolbarElsewhere() throws Exception {
		Reader reader = Reader.start();
		// The page view is 320 wide; the top right corner turns forward and the bottom left corner
		// (10, 460) turns back.
		tap(reader, 310, 10);
		reader.awaitTurn();
		assertEquals("2 / 4", reader.label());
		tap(reader, 10, 460);
		reader.awaitTurn();
		assertEquals("1 / 4", reader.label());
		
		// A tap away from the corners toggles the toolbar instead of turning.
		tap(reader, 160, 240);
		assertEquals(View.GONE, reader.activity.findViewById(R.id.btn_next).getVisibility());
		// the hidden toolbar stays hidden at the next start
		reader = Reader.start();
		assertEquals(View.GONE, reader.activity.findViewById(R.id.text_index).getVisibility());
		tap(reader, 160, 240);
		assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.text_index).getVisibility());
	}
	
	private static void tap(Reader reader, float x, float y) {
		reader.touch(MotionEvent.ACTION_DOWN, x, y);
		reader.touch(MotionEvent.ACTION_UP, x, y);
		// a single tap is confirmed once no second tap can follow
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
	
	@Test
	public void draggingTheTopRightCornerCurlsThePage() throws Exception {
		assertCurl(Reader.start(), true, Reader.RED, Reader.BLUE, RED_BACK);
	}
	
	@Test
	public void draggingTheTopLeftCornerCurlsThePageBack() throws Exception {
		Reader.savePage(1);
		assertCurl(Reader.start(), false, Reader.BLUE, Reader.RED, BLUE_BACK);
	}
	
	/**
	 * Drags the top right corner to (200, 100), or the top left one to its mirror image, and checks
	 * the frame drawn then.
	 */
	private static void assertCurl(Reader reader, boolean right, int current, int next, int back) {
		// The width is the page view's, used to mirror x for the left corner.
		int width = reader.page.getWidth();
		reader.touch(MotionEvent.ACTION_DOWN, x(right, width, 315), 5);
		reader.touch(MotionEvent.ACTION_MOVE, x(right, width, 200), 100);
		Bitmap frame = reader.draw();
		
		// x 20, far from the fold, still shows the page being turned.
		assertTrue(Reader.shows(frame, x(right, width, 20), 300, current));
		// the uncovered corner shows the next page
		assertTrue(Reader.shows(frame, x(right, width, 315), 40, next));
		// (300, 40) of the page, reflected across the fold, shows its back
		assertTrue(Reader.shows(frame, x(right, width, 243), 88, back));
		// the page's corner (its top margin) lies at the finger, with the page beyond it
		assertTrue(Reader.shows(frame, x(right, width, 205), 97, MARGIN_BACK));
		assertTrue(Reader.shows(frame, x(right, width, 195), 103, current));
	}
	
	private static int x(boolean right, int width, int x) {
		// With width 320, x 315 mirrors to 5.
		return right ? x : width - x;
	}
	
	@Test
	public void releasingFinishesOnlyATurnTowardTheFarSide() throws Exception {
		Reader reader = Reader.start();
		// dragged forward, then back a little: the page falls back
		reader.touch(MotionEvent.ACTION_DOWN, 315, 5);
		reader.touch(MotionEvent.ACTION_MOVE, 250, 60);
		// The last move, from 250 back to 280, heads toward the near side, so the release lets the
		// page fall back.
		reader.touch(MotionEvent.ACTION_MOVE, 280, 60);
		reader.touch(MotionEvent.ACTION_UP, 280, 60);
		reader.awaitTurn();
		assertEquals("1 / 4", reader.label());
		// The failed turn must not save a new page index.
		assertEquals(0, MagazineConfig.getImageIndex());
		
		// released while moving toward the far side: the turn finishes
		reader.touch(MotionEvent.ACTION_DOWN, 315, 5);
		reader.touch(MotionEvent.ACTION_MOVE, 250, 60);
		reader.touch(MotionEvent.ACTION_UP, 250, 60);
		reader.awaitTurn();
		assertEquals("2 / 4", reader.label());
		
		// near the far side the turn finishes by itself
		reader.touch(MotionEvent.ACTION_DOWN, 315, 5);
		reader.touch(MotionEvent.ACTION_MOVE, 200, 60);
		// No ACTION_UP follows; reaching x 20 alone completes the turn.
		reader.touch(MotionEvent.ACTION_MOVE, 20, 100);
		reader.awaitTurn();
		assertEquals("3 / 4", reader.label());
	}
}
