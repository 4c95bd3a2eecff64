/*
 * Checks what the reader shows at start, where the page and toolbar sit, and how it handles an
 * unloadable page, image sampling, the banner and opening links. Most tests use Reader.start(),
 * but the thumbnail and banner settings are changed between create and start, so those tests build
 * the activity lifecycle step by step. Results come from pixel samples of drawn frames, view
 * hierarchy queries, the latest toast and the activity's started-intent queue.
 */
package com.cyrinix.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.main.MagazineActivity;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.view.ImageResource;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1, 9 and 10: showing the magazine at the start, the banner and opening links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowMagazineTest {
	@Test
	public void startShowsTheFirstPageFittedWithTheToolbar() {
		Reader reader = Reader.start();
		Bitmap frame = reader.draw();
		
		assertEquals("1 / 4", reader.label());
		// the page fills the view's width, with black bands above and below
		assertTrue(Reader.shows(frame, 160, 5, 0xFF000000));
		assertTrue(Reader.shows(frame, 2, 100, Reader.RED));
		assertTrue(Reader.shows(frame, 317, 100, Reader.RED));
		assertEquals(View.VISIBLE, reader.activity.findViewById(R.id.thumb_view).getVisibility());
		// without a publisher id there is no banner
		assertEquals(1, ((LinearLayout) reader.activity.findViewById(R.id.top_layout)).getChildCount());
	}
	
	@Test
	public void startShowsTheSavedPage() {
		Reader.savePage(2);
		Reader reader = Reader.start();
		assertEquals("3 / 4", reader.label());
		assertTrue(Reader.shows(reader.draw(), 160, 100, Reader.GREEN));
	}
	
	@Test
	public void withoutThumbnailsTheToolbarSitsOnTheBottomEdge() {
		ActivityController<MagazineActivity> controller = Robolectric.buildActivity(MagazineActivity.class).create();
		// Set after create but before start, so the setting is already in place through the rest
		// of the lifecycle and the first layout.
		Application.setShowThumbnail(false);
		Reader reader = new Reader(controller.start().postCreate(null).resume().visible());
		reader.draw();
		
		assertEquals(View.GONE, reader.activity.findViewById(R.id.thumb_view).getVisibility());
		for (int id : new int[] { R.id.btn_back, R.id.text_index, R.id.btn_next }) {
			View view = reader.activity.findViewById(id);
			// Each toolbar view's bottom equals its parent's height, so it lies on the parent's
			// bottom edge.
			assertEquals(((View) view.getParent()).getHeight(), view.getBottom());
		}
	}
	
	@Test
	public void aPageThatCannotBeLoadedIsBlankWithAHint() {
		Reader.start();
		// Index 4 is past the four pages (0 to 3), so no page loads; a 1-pixel-wide bitmap is
		// returned and a toast is shown.
		Bitmap page = ImageResource.Instance().getImage(4);
		assertEquals(1, page.getWidth());
		assertEquals("Not enough memory to load this page.", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void pagesOverTheirPixelLimitAreDecodedSampled() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// 4000 × 3000 is 12,000,000 pixels, over the 8,000,000 limit; sampling by 2 gives 2000 ×
		// 1500, 3,000,000. At 2000 × 3000 it is 6,000,000 pixels, under the limit, so the sample
		// size stays 1.
		assertEquals(2, Application.computeSampleSize(options, -1, 8000000));
		options.outWidth = 2000;
		assertEquals(1, Application.computeSampleSize(options, -1, 8000000));
	}
	
	@Test
	public void aPublisherIdPutsABannerFirstThatStaysOneAcrossPages() throws Exception {
		ActivityController<MagazineActivity> controller = Robolectric.buildActivity(MagazineActivity.class).create();
		Application.setPublishId("a-publisher");
		Reader reader = new Reader(controller.start().postCreate(null).resume().visible());
		reader.draw();
		LinearLayout top = reader.activity.findViewById(R.id.top_layout);
		assertTrue(top.getChildAt(0) instanceof AdView);
		
		reader.activity.findViewById(R.id.btn_next).performClick();
		reader.awaitTurn();
		assertEquals("2 / 4", reader.label());
		// After the turn the top layout still has two children, the banner and the view already
		// there, so the turn adds no second banner.
		assertEquals(2, top.getChildCount());
	}
	
	@Test
	public void startUrlOpensTheQuotedLinkOrTheText() {
		Reader reader = Reader.start();
		ShadowActivity shadow = shadowOf(reader.activity);
		// the cover's intent comes first
		shadow.getNextStartedActivity();
		
		// The href's quoted value becomes the VIEW intent's data.
		reader.activity.startUrl("<a href=\"http://localhost:8080/page\">a page</a>");
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8080/page", intent.getDataString());
		
		reader.activity.startUrl("http://localhost:8080/other");
		assertEquals("http://localhost:8080/other", shadow.getNextStartedActivity().getDataString());
		
		// blank text, text without a link and a link without its closing quote open nothing
		for (String text : new String[] { "  ", "no link", "<a href=\"http://localhost:8080/page" }) {
			reader.activity.startUrl(text);
			// When nothing is opened, the started-activity queue is empty and returns null.
			assertNull(shadow.getNextStartedActivity());
		}
	}
}
