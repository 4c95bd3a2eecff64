/*
 * Loads the page list from images.xml and app settings from appconfig.xml, then serves page
 * bitmaps and thumbnails by list index. A single shared instance is created on the first Instance
 * call. init must run before the index-based methods; until then the list is empty, so every index
 * check fails. Both XML readers walk only the direct children of the root element, match node
 * names ignoring case, and pull text through getNodeValue.
 */
package com.cyrinix.magazine.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.cyrinix.image.main.R;
import com.cyrinix.magazine.util.Application;
import com.cyrinix.magazine.util.Constants;
import com.cyrinix.magazine.util.CoverConfig;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageResource {
	private static ImageResource __resource;
	/**
	 * Pages in the document order of the image elements. Every index used by the getters and
	 * checks refers to this order.
	 */
	private ArrayList<ImageInfo> __images = new ArrayList<ImageInfo>();
	
	private ImageResource(){
	}
	
	public static ImageResource Instance(){
		if (__resource == null){
			__resource = new ImageResource();
		}
		return __resource;
	}
	
	/**
	 * loadImages builds a fresh list, so calling init again reloads the pages rather than
	 * appending to them.
	 */
	public void init(){
		loadImages();
		loadConfigs();
	}
	
	private void loadConfigs(){
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		// Any exception while opening or parsing is caught and ignored, so settings applied before
		// it stay and the rest are not set here.
		try {
	        DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			
	        InputStream is = Application.LoadAssetFile("appconfig.xml");
	        Document doc = dombuilder.parse(is);
	        is.close();
	        
	        Element root = doc.getDocumentElement();
	        NodeList configs = root.getChildNodes();
	        if (configs != null){
	        	for (int i = 0; i < configs.getLength();i++){
	        		Node config = configs.item(i);
	        		String sNodeName = config.getNodeName();
	        		// Each matching node sets its value again, so when names repeat the last one
	        		// wins.
	        		if (sNodeName.equalsIgnoreCase("ApplicationName")){
	        			String sAppName = getNodeValue(config);
	        			Application.setName(sAppName);
	        		}
	        		
	        		if (sNodeName.equalsIgnoreCase("publishId")){
	        			String sPublishId = getNodeValue(config);
	        			Application.setPublishId(sPublishId);
	        		}
	        		
	        		if (sNodeName.equalsIgnoreCase("showThumbnail")){
	        			String sShowThumbnail = getNodeValue(config);
	        			// parseBoolean gives true only for "true", ignoring case. Any other text,
	        			// including "", gives false.
	        			Application.setShowThumbnail(Boolean.parseBoolean(sShowThumbnail));
	        		}
	        	}
	        }

		} catch (Exception e){
			
		}		
		
	}
	
	private void loadImages(){
		// A fresh list is created before parsing, so a failure keeps only the pages read before
		// it, which may be none.
		__images = new ArrayList<ImageInfo>();
		
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
	        DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			
	        InputStream is = Application.LoadAssetFile("images.xml");
	        Document doc = dombuilder.parse(is);
	        is.close();
	        
	        Element root = doc.getDocumentElement();
	        NodeList images = root.getChildNodes();
	        if (images != null){
	        	for (int i = 0; i < images.getLength();i++){
	        		Node imageNode = images.item(i);
	        		// Only children named image count; whitespace text and other nodes are
	        		// skipped.
	        		if (imageNode.getNodeName().equalsIgnoreCase("image")){
	        			ImageInfo info = new ImageInfo();
	        			
	        			String sImageName = getNodeValue(imageNode);
	        			info.setImageFile(sImageName);
	        			
	        			String sThumbnail = getAttrValue(imageNode,"thumbnail");
	        			info.setThumbnailFile(sThumbnail);
	        			
	        			__images.add(info);
	        		}
	        	}
	        }

		} catch (Exception e){
			
		}
	}
	
	/**
	 * Returns the first child whose value is not blank, exactly as stored and without trimming, or
	 * "" when there is none.
	 */
	private String getNodeValue(Node node){
		String sValue = "";
		for (Node tempNode = node.getFirstChild(); tempNode != null; tempNode = tempNode.getNextSibling())
		{
			String sText = tempNode.getNodeValue();
			if (! sText.trim().equals("")){
				sValue = sText;
				break;
			}
		}
			
		return sValue;
	}

	/**
	 * Returns "" when the attribute is missing, so a page without it keeps its place in the list.
	 */
	private String getAttrValue(Node node,String attrName){
		String sValue = "";
		
		NamedNodeMap attrs = node.getAttributes();
		Node attrNode = attrs.getNamedItem(attrName);
		if (attrNode != null)
			sValue = attrNode.getNodeValue();
		
		return sValue;
	}
	
	/**
	 * Returns the first direct child whose name matches ignoring case, or null when none does.
	 */
	private Node getChildByName(Node node,String name){
		for (Node tempNode = node.getFirstChild(); tempNode != null; tempNode = tempNode.getNextSibling())
		{
			String sValue = tempNode.getNodeName();
			if (sValue.equalsIgnoreCase(name)){
				 return tempNode;
			}
		}
			
		return null;

	}
			
	/**
	 * An index out of range or a failed read throws inside the try. The catch shows a hint and
	 * returns a 1x1 bitmap instead of propagating the error.
	 */
	public Bitmap getImage(int index){
		Bitmap bmpScr;
		try {
			ImageInfo info = __images.get(index);
			String sImage = info.getImageFile();
			InputStream stream = Application.LoadAssetFile(sImage);
			
			// The first pass reads only the bounds, so inSampleSize can keep the decoded pixel
			// count near 8,000,000. The bounds pass uses up the stream, so the asset is opened
			// again for the second decode.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, opts);
			stream.close();
			int iSampleSize = Application.computeSampleSize(opts, -1, Constants.MAX_BITMAP_BYTE);
			Log.i(null,String.format("load bitmap, sample size:%d", iSampleSize));
			// A computed sample size below 1 is raised to 1, which decodes at full size.
			opts.inSampleSize = Math.max(1, iSampleSize);
			opts.inJustDecodeBounds = false;
			
			stream = Application.LoadAssetFile(sImage);
			bmpScr = BitmapFactory.decodeStream(stream, null,opts);
			stream.close();
		} catch (Exception | OutOfMemoryError e){
			Application.showHint(CoverConfig.Instance().getValueOfString(R.string.bitmap_outoutmemory));
			bmpScr = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		}
		
		return bmpScr;
	}
	
	/**
	 * The default thumbnail from Application supplies the output size. If the page names its own
	 * thumbnail, that file is stretched to exactly this size without keeping its aspect ratio. A
	 * blank name returns the default unchanged.
	 */
	public Bitmap getThumbnail(int index){
		Bitmap bmpScr = Application.loadThumbnailBitmap();
		try {
			int iThumbWidth = bmpScr.getWidth();
			int iThumbHeight = bmpScr.getHeight();
			ImageInfo info = __images.get(index);
			String sThumbnail= info.getThumbnailFile();
			if (!sThumbnail.trim().equals("")){
				InputStream stream = Application.LoadAssetFile(sThumbnail);
				bmpScr = BitmapFactory.decodeStream(stream);
				stream.close();
				Bitmap bmpTemp = Bitmap.createBitmap(iThumbWidth, iThumbHeight, Bitmap.Config.RGB_565);
				
				Canvas canvas = new Canvas(bmpTemp);
				// The white fill stays visible wherever the source thumbnail has transparent
				// pixels.
				canvas.drawColor(Color.WHITE);
				Paint pt = new Paint(Paint.FILTER_BITMAP_FLAG);
				Rect rSrc = new Rect(0,0,bmpScr.getWidth(),bmpScr.getHeight());
				Rect rDest = new Rect(0,0,iThumbWidth,iThumbHeight);
				canvas.drawBitmap(bmpScr, rSrc, rDest, pt);
				// The decoded file is freed once it has been drawn, because only the scaled copy
				// is returned.
				bmpScr.recycle();
				bmpScr = bmpTemp;
			}
		} catch (Exception e){
			// On any failure the default is loaded again, because bmpScr may already point to a
			// decoded or recycled bitmap.
			bmpScr = Application.loadThumbnailBitmap();
		}
		
		return bmpScr;
	}
	/**
	 * With 10 pages, current 9 and step 1 give 10, which is not below 10, so the flip is refused.
	 */
	public boolean canFlip(int current,int step){
		int iDest = current+step;
		return iDest >= 0 && iDest < __images.size();
	}
	
	public boolean canShow(int index){
		return index >=0 && index < __images.size();
	}
	
	/**
	 * Performs the same range check as canShow, reading the count through imageCount.
	 */
	public boolean isEffective(int index){
		return index >= 0 && index < imageCount();
	}
	
	public int imageCount(){
		return __images.size();
	}
}
