/*
 * Robolectric tests of the cover screen the reader opens at start. They check its tabs and author
 * rows, the blog web view, the contact field, the start button's label and visibility, and what
 * the back key does. openCover always goes through Reader.start, so every test sees the cover the
 * launcher itself asks for. The configuration changed by one test is shared, so that test restores
 * it in finally.
 */
package com.cyrinix.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.main.CoverActivity;
import com.cyrinix.magazine.util.CoverConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 2: the cover screen that the start opens over the magazine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverTest {
	/** Starts the reader and opens the cover it asks for. */
	private static CoverActivity openCover() {
		// Takes the intent the started reader fired, which also proves that the reader opens the
		// cover.
		Intent intent = shadowOf(Reader.start().activity).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
	}
	
	private static String tabLabels(CoverActivity cover) {
		TabWidget tabs = cover.getTabHost().getTabWidget();
		StringBuilder labels = new StringBuilder();
		// Each label is followed by '|', so two tabs give "Cover|Blog|".
		for (int i = 0; i < tabs.getTabCount(); i++)
			labels.append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append('|');
		return labels.toString();
	}
	
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
	
	@Test
	public void theCoverShowsItsTabsAndTheStartButtonCloses() {
		CoverActivity cover = openCover();
		assertEquals("Cover|About the author|Blog|Contact|", tabLabels(cover));
		ImageView image = cover.findViewById(R.id.cove_image);
		assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		
		TabHost tabs = cover.getTabHost();
		TextView start = cover.findViewById(R.id.start_button);
		assertEquals("Start reading", start.getText().toString());
		assertEquals(View.VISIBLE, start.getVisibility());
		
		tabs.setCurrentTab(1);
		// Runs the pending main-thread work so that the tab change has taken effect before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, start.getVisibility());
		ListView author = cover.findViewById(R.id.author_content);
		String[][] rows = { { "About the author", "Jane Doe\n" }, { "Website", "http://localhost:8080/\n" },
				{ "Description", "A sample magazine.\nFour pages to turn.\n" }, { "Issue", "1\n" }, { "Year", "2011\n" } };
		// One row for each entry, and each row's content ends with a newline.
		assertEquals(rows.length, author.getChildCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], text(author.getChildAt(i), R.id.author_info_title));
			assertEquals(rows[i][1], text(author.getChildAt(i), R.id.author_info_content));
		}
		
		assertEquals("http://localhost:8080/blog", shadowOf((WebView) cover.findViewById(R.id.blog_content)).getLastLoadedUrl());
		assertEquals("jane@example.com", text(cover.getWindow().getDecorView(), R.id.contact_user_email));
		
		// Back on the first tab the button shows again, and clicking it finishes the cover.
		tabs.setCurrentTab(0);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(cover.isFinishing());
	}
	
	@Test
	public void laterStartsOfferToReturn() {
		// Finishing one cover makes the next start offer a return instead of a first start.
		openCover().finish();
		TextView start = openCover().findViewById(R.id.start_button);
		assertEquals("Back to reading", start.getText().toString());
	}
	
	@Test
	public void switchedOffSectionsGetNoTab() {
		// cover.xml is read once, by the first start
		Reader.start();
		CoverConfig config = CoverConfig.Instance();
		// These switches are changed only after that first start, so the cover built next already
		// reflects them.
		config.setShowAuthor(false);
		config.setShowContact(false);
		try {
			CoverActivity cover = openCover();
			assertEquals("Cover|Blog|", tabLabels(cover));
			// A switched-off section also hides its content view, not just its tab.
			assertEquals(View.GONE, cover.findViewById(R.id.tab_author).getVisibility());
			assertEquals(View.GONE, cover.findViewById(R.id.tab_contact).getVisibility());
		} finally {
			config.setShowAuthor(true);
			config.setShowContact(true);
		}
	}
	
	@Test
	public void blogLinksStayInsideAndBackGoesBackInTheBlogFirst() {
		CoverActivity cover = openCover();
		cover.getTabHost().setCurrentTab(2);
		WebView blog = cover.findViewById(R.id.blog_content);
		// the blog's pages run script, so they get no access to the app's files
		assertFalse(blog.getSettings().getAllowFileAccess());
		// Returning true means the client handles the link itself, and the next check shows it
		// loads the link into the same view.
		assertTrue(shadowOf(blog).getWebViewClient().shouldOverrideUrlLoading(blog, "http://localhost:8080/post"));
		assertEquals("http://localhost:8080/post", shadowOf(blog).getLastLoadedUrl());
		
		// The shadow fakes blog history, so back steps back once in the blog and leaves the cover
		// open.
		shadowOf(blog).setCanGoBack(true);
		cover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(blog).getGoBackInvocations());
		assertFalse(cover.isFinishing());
		
		// With no history left, back finishes the cover.
		shadowOf(blog).setCanGoBack(false);
		cover.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cover.isFinishing());
	}
}
