package com.cyrinix.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.main.CoverActivity;
import com.cyrinix.magazine.main.MagazineActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the reader in Robolectric as the system would: the launcher activity, then the cover it
 * opens, then the magazine again once the cover is closed. Each window is drawn to a PNG under
 * target/ and what it shows is printed. Run it with: mvn test -Dtest=MagazineStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineStart {
	@Test
	public void start() throws Exception {
		ActivityController<MagazineActivity> magazine = Robolectric.buildActivity(MagazineActivity.class).setup();
		Intent coverIntent = shadowOf(magazine.get()).getNextStartedActivity();
		// Null when the magazine starts no cover; then only the magazine is drawn.
		if (coverIntent != null) {
			// Paused and stopped as the system does when another activity covers it.
			magazine.pause().stop();
			ActivityController<CoverActivity> cover = Robolectric.buildActivity(CoverActivity.class, coverIntent).setup();
			TabWidget tabs = cover.get().getTabHost().getTabWidget();
			StringBuilder labels = new StringBuilder();
			for (int i = 0; i < tabs.getTabCount(); i++)
				labels.append(i == 0 ? "" : ", ").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
			TextView startButton = cover.get().findViewById(R.id.start_button);
			System.out.println("cover tabs: " + labels + "; button: " + startButton.getText());
			draw(cover.get(), "target/cover.png");
			startButton.performClick();
			System.out.println("cover closed: " + cover.get().isFinishing());
			cover.pause().stop().destroy();
			// Returns to the magazine as the system does once the cover closes.
			magazine.restart().start().resume();
		}
		// Lets posted work and layout finish before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		draw(magazine.get(), "target/magazine.png");
		// the page label is set while the page is drawn: draw again to show it
		draw(magazine.get(), "target/magazine.png");
		TextView label = magazine.get().findViewById(R.id.text_index);
		System.out.println("magazine page: " + label.getText());
	}
	
	private static void draw(Activity activity, String file) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// The window's laid-out size; a zero size makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Closes the file even on failure; target/ must already exist.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("drew " + file);
	}
}
