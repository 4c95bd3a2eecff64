/*
 * Shows a tabbed cover screen with a cover image tab plus author, blog and contact tabs, each of
 * the last three added only when its CoverConfig flag is set. onCreate builds the tab host,
 * inflates the layout and adds the tabs. onResume refills the views each time the screen returns,
 * so the cover bitmap, author list, blog page and email are reloaded on every resume. The start
 * button's label depends on whether MagazineConfig records the cover as already shown, and the
 * button is visible only on the cover tab. The start button and back presses end the activity
 * through finish.
 */
package com.cyrinix.magazine.main;

import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.CoverConfig;
import com.cyrinix.magazine.util.MagazineConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName:     CoverActivity.java
 * @Description:   display the information about the app when user first run the app
 *                 and also this activity display  every time user click the cover button
 *                 
 */
public class CoverActivity extends TabActivity {
	
	TabHost          __tabHost    = null;
	TabWidget        __tabWidget  = null;
	
	/**
	 * Each tag is the same localized string as its indicator label, and onKeyDown and the tab
	 * listener match tabs by comparing against those strings, so tag and label text must stay
	 * identical.
	 */
	TabHost.TabSpec  __coverTab   = null;
	TabHost.TabSpec  __authorTab  = null;
	TabHost.TabSpec  __blogTab    = null;
	TabHost.TabSpec  __contactTab = null;
	
	ImageView        __coverImage   = null;
	ListView         __authorContent= null;
	WebView          __webContent   = null;
	TextView         __contactEmail = null;
	TextView         __startButton  = null;
	/**
	 * These layouts are assigned only when their tab is switched off; otherwise they stay null.
	 */
	LinearLayout     __authorLayout = null;
	LinearLayout     __blogLayout = null;
	LinearLayout     __contactLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.setFullScreen(this);
		
		__tabHost = getTabHost();
		__tabHost.setup();
		// The listener is registered before any tab exists, and adding the first tab can fire it
		// while __startButton is still null, which is why the listener checks for null.
		__tabHost.setOnTabChangedListener(__onTabChanged);
		// The layout must be inflated into the tab content view before initTabControl, because
		// setContent and findViewById there look up the tab ids inside it.
		LayoutInflater.from(this).inflate(
				R.layout.cover, __tabHost.getTabContentView(), true);
		
		initTabControl();
		
		__startButton = findViewById(R.id.start_button);
		// On the first display the button reads as start and the flag is stored, so every later
		// opening shows the return label instead.
		if(!MagazineConfig.getCoverShown()) {
			__startButton.setText(CoverConfig.Instance().getValueOfString(R.string.button_start));
			MagazineConfig.setCoverShown(true);
		} else {
			__startButton.setText(CoverConfig.Instance().getValueOfString(R.string.button_return));
		}
		__startButton.setOnClickListener(__startListener);
		
		// Selects the cover tab, which is always added first at index 0.
		setDefaultTab(0);
	}
	
	/**
	 * init tab control with the configuration with CoverConfig
	 */
	private void initTabControl() {
		
		this.getTabWidget().setBackgroundColor(Color.GRAY);
		
		String sCover = CoverConfig.Instance().getValueOfString(R.string.button_cover);
		String sAuthor = CoverConfig.Instance().getValueOfString(R.string.button_author);
		String sBlog = CoverConfig.Instance().getValueOfString(R.string.button_blog);
		String sContact = CoverConfig.Instance().getValueOfString(R.string.button_contact);
		Resources resource = getResources();		
		
		__coverTab = __tabHost.newTabSpec(sCover);
		__coverTab.setContent(R.id.tab_cover); 
		__coverTab.setIndicator(sCover,resource.getDrawable(R.drawable.tab_index));
		__tabHost.addTab(__coverTab);
		
		if(CoverConfig.Instance().isShowAuthor()) {
			__authorTab = __tabHost.newTabSpec(sAuthor);
			__authorTab.setContent(R.id.tab_author);
			__authorTab.setIndicator(sAuthor,resource.getDrawable(R.drawable.tab_author));
			__tabHost.addTab(__authorTab);
		} else {
			// A disabled section is not attached to any tab, so nothing else would hide it inside
			// the shared content frame.
			__authorLayout = findViewById(R.id.tab_author);
			__authorLayout.setVisibility(View.GONE);
		}
		
		if(CoverConfig.Instance().isShowBlog()) {
			__blogTab = __tabHost.newTabSpec(sBlog);
			__blogTab.setContent(R.id.tab_blog);
			__blogTab.setIndicator(sBlog,resource.getDrawable(R.drawable.tab_blog));
			__tabHost.addTab(__blogTab);
		} else {
			__blogLayout = findViewById(R.id.tab_blog);
			__blogLayout.setVisibility(View.GONE);
		}
		
		if(CoverConfig.Instance().isShowContact()) {
			__contactTab = __tabHost.newTabSpec(sContact);
			__contactTab.setContent(R.id.tab_contact);
			__contactTab.setIndicator(sContact,resource.getDrawable(R.drawable.tab_contact));
			__tabHost.addTab(__contactTab);
		} else {
			__contactLayout = findViewById(R.id.tab_contact);
			__contactLayout.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	/**
	 * init all the components in tab control: cover image, author list,
	 * blog web view and contact email
	 */
	private void initData() {
		
		// Runs on every resume, so views are looked up again and all content is reloaded each
		// time.
		__coverImage = findViewById(R.id.cove_image);
		__coverImage.setScaleType(ImageView.ScaleType.FIT_XY);

		Bitmap cover = CoverConfig.Instance().getCoverBitmap();
		// With a null bitmap the image from the layout stays in place.
		if(cover != null)
			__coverImage.setImageBitmap(cover);
				
		initAuthorInformation();
		
		__webContent = findViewById(R.id.blog_content);
		__webContent.requestFocus();
		
		__webContent.setWebViewClient(__webClient);
		__webContent.setDownloadListener(__downloadListener);
		
		WebSettings webSet = __webContent.getSettings();
		// JavaScript is enabled for whatever blog URL the configuration supplies, so file access is off.
		webSet.setAllowFileAccess(false);
		// Pages may open windows from script, and pinch zoom is available for the blog.
		webSet.setJavaScriptCanOpenWindowsAutomatically(true);
		webSet.setJavaScriptEnabled(true);
		webSet.setBuiltInZoomControls(true);
		
		// Only loads when the blog tab exists. Reloading on each resume starts the page history
		// over.
		if(CoverConfig.Instance().isShowBlog()) {
			String sBlogUrl = CoverConfig.Instance().getBlog_url();
			__webContent.loadUrl(sBlogUrl);
		}
		
		__contactEmail = findViewById(R.id.contact_user_email);
		String sContactEmail = CoverConfig.Instance().getContact_email();
		__contactEmail.setText(sContactEmail);
		
	}
	
	/**
	 * used for the goback action for web view
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Every key code makes this return true, so no key reaches default handling, and only back
		// does anything.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			String sBlogTag = 
				CoverConfig.Instance().getValueOfString(R.string.button_blog);
			
			// If the blog tab is disabled, no current tag matches the blog label, so back always
			// finishes.
			if(__tabHost.getCurrentTabTag().equalsIgnoreCase(sBlogTag)) {
				// Back walks the web history first and closes the screen only when there is no
				// earlier page.
				if(__webContent.canGoBack()) {
					__webContent.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
		
		return true;
	}
	
	/**
	 * init author information of current Magazine
	 */
	private void initAuthorInformation() {
		
		// Each row maps the keys author_title and author_content to the two text views of
		// author_item.
		__authorContent = findViewById(R.id.author_content);
		
		ArrayList<HashMap> informations = getAuthorInfo();
		SimpleAdapter listAdapter = 
				new SimpleAdapter(this, (ArrayList) informations,R.layout.author_item,
				new String[]{"author_title", "author_content"},
				new int[]{R.id.author_info_title, R.id.author_info_content});
		
		__authorContent.setAdapter(listAdapter);
	}
	
	/**
	 * get author information of current Magazine
	 * @return ArrayList<HashMap>
	 */
	private ArrayList<HashMap> getAuthorInfo(){
		
		// Three fixed rows come first, followed by any custom rows, so two custom entries yield
		// five rows in all.
		ArrayList<HashMap> informations = new ArrayList<HashMap>();
		
		HashMap map = new HashMap();
		map.put("author_title", CoverConfig.Instance().getValueOfString(R.string.button_author));
		// A null author shows as the text "null". The trailing newline adds a blank line below
		// each entry.
		map.put("author_content", 
				CoverConfig.Instance().getAuthor() + "\n");
		informations.add(map);
		
		HashMap map1 = new HashMap();
		map1.put("author_title", 
				CoverConfig.Instance().getValueOfString(R.string.title_website));
		map1.put("author_content", 
				CoverConfig.Instance().getWebsite() + "\n");
		informations.add(map1);
		
		HashMap map2 = new HashMap();
		map2.put("author_title", 
				CoverConfig.Instance().getValueOfString(R.string.title_desc));
		map2.put("author_content", 
				CoverConfig.Instance().getDescription() + "\n");
		informations.add(map2);
		
		ArrayList<HashMap<String, String>> customMaps = CoverConfig.Instance().getCustomConfig();
		// getCustomConfig must not return null here. Custom maps need the same two keys, or their
		// rows show empty text.
		for (int i = 0; i < customMaps.size(); i++) {
			HashMap<String, String> customMap = customMaps.get(i);
			informations.add(customMap);
		}
		
		
		return informations;
	}
	
	/**
	 * init business response to OnTabChanged event
	 */
	private TabHost.OnTabChangeListener __onTabChanged = 
		new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {
			
			String sCover = CoverConfig.Instance().getValueOfString(R.string.button_cover);
			
			if(__startButton != null) {
				// Tab ids are the label strings, so the cover tab is recognised by its cover
				// label.
				if(tabId.equals(sCover)){
					__startButton.setVisibility(View.VISIBLE);
					__startButton.bringToFront();
				} else {
					__startButton.setVisibility(View.GONE);
				}
				
				String sStart = CoverConfig.Instance().getValueOfString(R.string.button_start);
				
				// This finishes only if a tab's tag equals the start label text.
				if(tabId.equals(sStart)){
					finish();
				}
			}
		}
	};
	
	/**
	 * start event handler, closes the cover
	 */
	private View.OnClickListener __startListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closing the cover returns to whatever screen opened it.
			CoverActivity.this.finish();
		}
	};
	
	/**
	 * keep links of the blog inside the web view
	 */
	private WebViewClient __webClient = new WebViewClient() {
		// Loading the URL here and returning true keeps link navigation inside this WebView, which
		// builds the history that onKeyDown walks back through.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};
	
	/**
	 * The WebView does not download files itself; the URL is handed to another app instead.
	 */
	private DownloadListener __downloadListener = new DownloadListener(){

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// If no app can handle the URL, the exception is swallowed and the download does
			// nothing.
			try {
				CoverActivity.this.startActivity(intent);
			} catch (ActivityNotFoundException e) {}
			
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
