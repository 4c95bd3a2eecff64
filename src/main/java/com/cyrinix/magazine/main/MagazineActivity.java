/*
 * Runs the magazine reader screen: a page widget, a thumbnail gallery, back and next buttons, a
 * page index label and an optional banner ad. onCreate stores this activity and the app context in
 * Application statics, initialises ImageResource, binds views and listeners, and may open the
 * cover screen on top. onResume rebuilds the thumbnails and restores the saved toolbar state, then
 * posts the toolbar layout to the page view's queue. The public methods isBusy, setImageProgress,
 * showOrHideToolbar and startUrl are the entry points for other code. When the text direction is
 * 1, indices are mirrored between page order and gallery positions.
 */
package com.cyrinix.magazine.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.CoverConfig;
import com.cyrinix.magazine.util.MagazineConfig;
import com.cyrinix.magazine.view.ImagePageWidget;
import com.cyrinix.magazine.view.ImageResource;
import com.cyrinix.magazine.view.PaintContext;
import com.cyrinix.magazine.view.ThumbnailAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MagazineActivity extends Activity {
	
    private final boolean REGISTER_FLAG = true;    
    
    private ImagePageWidget pageView;
    
    ImageView backButton = null;
    
    ImageView nextButton = null;
    
    ImageView testCover = null;
    
    TextView indexView = null;    
    
    /**
     * Current toolbar visibility; loaded from MagazineConfig in onResume and flipped by the public
     * showOrHideToolbar().
     */
    private boolean showFlag = true;
    
    private Gallery thumbView = null;

    //Admob
    private AdView adView = null;
    private AdRequest adRequest = null;

    /**
     * Gallery positions are in screen order, so with direction 1 the current page index is
     * mirrored before comparing. For example, with 10 pages and index 2 the current position is 7.
     * Tapping the current item does nothing. Validity is checked on the raw gallery position, and
     * the target is mirrored back before flipping.
     */
    private AdapterView.OnItemClickListener thumbListener= new AdapterView.OnItemClickListener()
    {
        
    	public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        
    		int iCurrent = MagazineConfig.getImageIndex();
    		if(Application.getTextDirection() == 1)
    			iCurrent = pageView.ImageCount()-1 - iCurrent;
    		if(position == iCurrent)
    			return;
    		
    		if(ImageResource.Instance().isEffective(position))
    		{
    			if(Application.getTextDirection() == 0)
    				pageView.autoFlipTo(position);
    			else
    				pageView.autoFlipTo(pageView.ImageCount()-1 - position);
    		}
        }
    
    };
    
	/**
	 * Set through isBusy(); while true, taps on the back, next and index controls are ignored.
	 * Thumbnail taps do not check it.
	 */
	private boolean busy;
    
    /**
     * With direction 0 this button flips one page back; with direction 1 it flips one page
     * forward, so the button keeps its on-screen meaning.
     */
    private View.OnClickListener backClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (busy)
				return;
			
			if(Application.getTextDirection() == 0)
				pageView.autoFlipBy(-1);
			else
				pageView.autoFlipBy(1);
		}
	};
	
	/**
	 * Mirror of backClick: forward with direction 0, back with direction 1.
	 */
	private View.OnClickListener nextClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			if (busy)
				return;			
			
			if(Application.getTextDirection() == 0)
				pageView.autoFlipBy(1);
			else		
				pageView.autoFlipBy(-1);
		}
	};
	
	/**
	 * Opens a dialog prefilled with the 1-based current page, using the activity stored in
	 * Application.mainActivity by onCreate.
	 */
	private View.OnClickListener indexListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			if (busy)
				return;
			
			final Activity activity = Application.mainActivity;
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			final EditText input = new EditText(activity);
			String sPageText = Integer.toString(MagazineConfig.getImageIndex() + 1);
			input.setText(sPageText);
			alert.setTitle(CoverConfig.Instance().getValueOfString(R.string.input_page));
			alert.setView(input);
			
			alert.setPositiveButton(CoverConfig.Instance().getValueOfString(R.string.button_ok),
					new DialogInterface.OnClickListener() {  
			    public void onClick(DialogInterface dialog, int whichButton) {  
			      // Non-numeric input makes parseInt throw; the empty catch means the dialog just
			      // closes without flipping.
			      String value = input.getText().toString().trim();
			      
			      try {
			    	  int index = Integer.parseInt(value);
			    	  // Converts the typed page to a 0-based index, so typing 5 flips to index 4.
			    	  // Out-of-range values fail isEffective and are ignored.
			    	  index--;
			    	  if(ImageResource.Instance().isEffective(index))
			    	  {
			    		  pageView.autoFlipTo(index);
			    	  }	    	  
			    	  
			      } catch (Exception e) {}
			    }  
			});
			
			alert.setNegativeButton(CoverConfig.Instance().getValueOfString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {  
			    public void onClick(DialogInterface dialog, int whichButton) {  
			    // Canceled.  
			    	dialog.cancel();
			    }  
			});  
			alert.show();			
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The statics are set before anything else, so the index dialog and other code reading
        // Application find this activity.
        Application.context = getApplicationContext();
        Application.mainActivity = this;
        ImageResource.Instance().init();
        
        Application.setFullScreen(this);
        
        setContentView(R.layout.main);
        pageView = findViewById(R.id.main_view);
        
        thumbView = findViewById(R.id.thumb_view);
        thumbView.setOnItemClickListener(thumbListener);
        
        backButton  = findViewById(R.id.btn_back); 
        nextButton = findViewById(R.id.btn_next); 
        indexView = findViewById(R.id.text_index);
        
        backButton.setOnClickListener(backClick);
        nextButton.setOnClickListener(nextClick);
        
        // The cover screen is started on top, so it shows before the reader when the configuration
        // asks for it.
        if (CoverConfig.Instance().isAddCover())
        	startActivity(new Intent(this, CoverActivity.class));
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The adapter is rebuilt on every resume, so the thumbnail count follows the current image
    	// count.
    	initThumbnails();
    	showFlag = MagazineConfig.getShowToolbar();
    	// Posting delays onShow to a later pass of the UI loop, after the views are attached. The
    	// index click listener is only attached there.
    	pageView.post(new Runnable() {
			
			@Override
			public void run() {
				onShow();
			}
		});
    }
    
    private void onShow()
    {    	
    	showOrHideToolbar(showFlag);
		pageView.refresh();	
		indexView.setOnClickListener(indexListener);
    }
    
    @Override
    protected void onStop() {
    	// Page bitmaps are released whenever the screen is hidden; onShow calls refresh on the way
    	// back.
    	pageView.freeBitmaps();
    	super.onStop();
    }
    
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
    	super.setRequestedOrientation(requestedOrientation);
    }
    
    @Override
    public int getRequestedOrientation() {
    	return super.getRequestedOrientation();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);    	
    }
    
    /**
     * Applies the inverted flag, stores it, then updates the field. The first two calls read the
     * old value, so the field must change last.
     */
    public void showOrHideToolbar()
    {
    	showOrHideToolbar(!showFlag);
    	MagazineConfig.setShowToolbar(!showFlag);
    	showFlag = !showFlag;
    }
    
    /**
     * Hiding sets all four controls to GONE. Showing brings them in front of the page view.
     * Without thumbnails, the buttons and label are re-anchored to the bottom left, center and
     * right, replacing their layout params.
     */
    private void showOrHideToolbar(boolean show)
    {
    	if (!show) {
			thumbView.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			indexView.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		} else {
			
			backButton.setVisibility(View.VISIBLE);
			backButton.bringToFront();
			indexView.setVisibility(View.VISIBLE);
			indexView.bringToFront();
			nextButton.setVisibility(View.VISIBLE);
			nextButton.bringToFront();
			if(Application.getShowThumbnail())
			{
				thumbView.setVisibility(View.VISIBLE);
				thumbView.bringToFront();
			}
			else
			{
				thumbView.setVisibility(View.GONE);
				bringToBottom(backButton);
				bringToBottomCenter(indexView);
				bringToBottomRight(nextButton);
			}
			
			resetToolbarPosition();
		}
    }
    
    private void resetToolbarPosition()
    {
    	String sProgress = indexView.getText().toString();
    	PaintContext context = new PaintContext(null,0,0,0);        	
    	context.initTypeface((int)indexView.getTextSize(),0);
    	// The label width is the measured text width at the label's text size plus 20 pixels, so
    	// the progress background fits the text.
    	int iProgressWidth = context.getStringWidth(sProgress) + 20;
    	ViewGroup.LayoutParams lp = indexView.getLayoutParams();
    	lp.width = iProgressWidth;
    	indexView.setLayoutParams(lp);
    	indexView.setBackgroundResource(R.drawable.progress_bg);
    }
    
	public void setImageProgress(int currentIndex) {

		int iTotalCount = pageView.ImageCount();

    	// The label is 1-based: index 4 of 12 shows "5 / 12".
    	String sProgress = String.format( "%d / %d",currentIndex + 1, iTotalCount);
    
        indexView.setText(sProgress);    
        
        int sectionIndex = currentIndex;
    	// With direction 1 the gallery position is mirrored: index 4 of 12 selects 12 - 4 - 1 = 7.
    	if(Application.getTextDirection() == 1)
    		sectionIndex = iTotalCount - currentIndex - 1;
    	
    	thumbView.setSelection(sectionIndex);
    	// The selection is cleared on the next UI pass, after the gallery has scrolled to the
    	// page.
    	thumbView.post(new Runnable() {
			
			public void run() {
				thumbView.setSelection(-1);
			}
		});
    	
    	resetToolbarPosition();
        
        enableButtons(currentIndex, iTotalCount);
        
        // A new ad is loaded on every page change.
        requestAdmob();
	}
    
    
    private void initThumbnails()
    {
    	int iImageCount = ImageResource.Instance().imageCount();
    	ThumbnailAdapter adapter = new ThumbnailAdapter(iImageCount);
    	
    	thumbView.setAdapter (adapter);
    }
    
    /**
     * Shows the demo message; OK only dismisses the dialog.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.demo_message);
        builder.setTitle(R.string.demo_title);
        builder.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    
    /**
     * Looks up the localized text for the string id, then shows it with the String overload.
     */
    private void showError(int errorDescription) {
    	String sMsg = CoverConfig.Instance().getValueOfString(errorDescription);
    	showError(sMsg);   	
    }
    
    private void showError(String errorDescription) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorDescription);
        builder.setTitle(CoverConfig.Instance().getValueOfString(R.string.error_title));
        builder.setPositiveButton(
                CoverConfig.Instance().getValueOfString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    // Confirming an error also finishes the activity.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
        
    }
     
    /**
     * With direction 0, back is disabled on the first page and next on the last; with direction 1
     * the roles swap. With one page, or zero pages (0 >= -1), both buttons are disabled.
     */
    private void enableButtons(int index, int count) {
    	if(Application.getTextDirection() == 0)
    	{
	        if(index <= 0)
	        {
	        	backButton.setEnabled(false);
	        	backButton.setImageResource(R.drawable.back_disable);
	        }
	        else
	        {
	            backButton.setEnabled(true); 
	            backButton.setImageResource(R.drawable.back);
	        }
	
	        if(index >= count - 1)
	        {
	        	nextButton.setEnabled(false);         	
	        	nextButton.setImageResource(R.drawable.next_disable);
	        }	        
	        else
	        {
	            nextButton.setEnabled(true); 
	            nextButton.setImageResource(R.drawable.next);
	        }
    	}    	
    	else
    	{
    		if(index <= 0)
	        {
    			nextButton.setEnabled(false);
	            nextButton.setImageResource(R.drawable.next_disable);
	        }
	        else
	        {
	        	nextButton.setEnabled(true); 
	        	nextButton.setImageResource(R.drawable.next);
	        }
	
	        if(index >= count - 1)
	        {
	        	backButton.setEnabled(false);         	
	        	backButton.setImageResource(R.drawable.back_disable);
	        }	        
	        else
	        {
	        	backButton.setEnabled(true); 
	        	backButton.setImageResource(R.drawable.back);
	        }
    	}
    }
    
    public void isBusy(boolean busy)
    {
    	this.busy = busy;
    }
    
    public void startUrl(String url)
    {
    	if(url.trim().equals(""))
    		return;
    	
    	// extract the quoted http: link from the surrounding text
    	if(!url.startsWith("http:"))
    	{
    		int iPos = url.indexOf("http:");
    		if(iPos < 0)
    			return;
    		// The character just before "http:" is used as the closing delimiter. In go "http:x/a"
    		// now the delimiter is the double quote and the result is http:x/a. iPos is at least 1
    		// here, because a string starting with "http:" skipped this block.
    		String sQuot = url.substring(iPos - 1, iPos);
    		String sSub = url.substring(iPos);
    		int iNextQuot = sSub.indexOf(sQuot);
    		if(iNextQuot < 0)
    			return;
    		url = sSub.substring(0,iNextQuot);
    	}
    	
        //定义uri
        try
        {
        	// Parse or launch failures, such as no app handling the link, are swallowed.
        	Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Replaces the view's layout params with fresh wrap_content params, so rules and margins from
     * the layout file are dropped.
     */
    private void bringToBottom(View view)
    {
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    	
    	view.setLayoutParams(lay);
    }
    
    /**
     * Same replacement as bringToBottom, also aligned to the parent's right edge.
     */
    private void bringToBottomRight(View view)
    {
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	view.setLayoutParams(lay);
    }
    
    /**
     * Same replacement as bringToBottom, also centered horizontally.
     */
    private void bringToBottomCenter(View view)
    {
    	RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
    			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	lay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	lay.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	view.setLayoutParams(lay);
    }
    
    
    public void requestAdmob()	{
		  // The AdView is created once, and only if a publisher id is configured; otherwise no ad
		  // is shown. It is inserted at index 0 of top_layout, ahead of the other children.
		  if(adView == null) {
			  	String sPublishId = Application.getPublishId();
			  	if(sPublishId == null || "".equals(sPublishId)) {
			  		return;
			  	}
			  	Log.i(null,sPublishId);
			  	adView = new AdView(this, AdSize.BANNER, sPublishId);
	            LinearLayout topLayout = findViewById(R.id.top_layout);
	            topLayout.addView(adView,0);
		  }
		  // One AdRequest is kept and reused for every later load.
		  if(adRequest == null){
			  adRequest = new AdRequest();
		  }
		  adView.loadAd(adRequest);
	}
}
