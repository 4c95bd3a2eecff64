/*
 * Reads the cover configuration asset into a lazily created single instance and exposes its values
 * to the rest of the app. Instance builds the object on first call, and the constructor runs
 * loadFromFile. That method parses the XML with DOM and copies each recognized root child, the
 * nested international texts and the custom property list into fields. getValueOfString maps a
 * string resource id to the configured text, falling back to the bundled resource when that text
 * is empty. getCoverBitmap decodes the configured cover asset at a reduced sample size. Any
 * element that is absent, or not reached because parsing threw, leaves its field at the initial
 * default, because every exception is swallowed.
 */
package com.cyrinix.magazine.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyrinix.image.main.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoverConfig {
	/**
	 * Set on the first Instance call and returned unchanged on every later call.
	 */
	private static CoverConfig __config = null;
	
	/**
	 * Defaults used when the matching element is absent: cover added, author, blog and contact
	 * shown, orientation unlocked with type 0, audio needed.
	 */
	private boolean __addCover = true;
	private boolean __showAuthor = true;
	private boolean __showBlog = true;
	private boolean __showContact = true;
	private String __coverPath = "";
	private Boolean __lockOrientation = false;
	private int __orientationType = 0;
	private Boolean __needAudio = true;
	
	/**
	 * Texts from the international element. An empty string makes getValueOfString fall back to
	 * the app's string resource for that id.
	 */
	private String __in_Start = "";
	private String __in_Ok = "";
	private String __in_Cancel = "";
	private String __in_Return = "";
	private String __in_Cover = "";
	private String __in_Author = "";
	private String __in_Blog = "";
	private String __in_Contact = "";
	private String __in_Website = "";
	private String __in_Description = "";
	private String __in_FirstPage = "";
	private String __in_LastPage = "";
	private String __in_BitmapOOM = "";
	private String __in_NextNotReady = "";
	private String __in_Error = "";
	private String __in_InputNumber = "";
	private String __in_NoSDCard = "";
	private String __in_NoNumber = "";	
	
	private String __author = "";
	private String __website = "";
	private String __description = "";
	
	private String __blog_url = "";
	private String __contact_email = "";
	
	/**
	 * Set before parsing starts, so loadFromFile parses the asset at most once per instance, and a
	 * parse that fails partway is not retried.
	 */
	private boolean __loaded = false;
	
	/**
	 * One map per property element of the custom element, in document order, keyed by
	 * AUTHOR_TITLE_KEY and AUTHOR_CONTENT_KEY.
	 */
	private ArrayList<HashMap<String,String>> __customConfig = new ArrayList<HashMap<String,String>> ();
	
	/**
	 * Private, so instances come only from Instance, and the asset is parsed as soon as the object
	 * is built.
	 */
	private CoverConfig()
	{
		loadFromFile();
	}
	public static CoverConfig Instance()
	{
		if(__config == null){
			__config = new CoverConfig();
		}
		return __config;
	}
	
	/*
	 * Load all config to variables
	 */
	public void loadFromFile()
	{
		// Later calls return at once, which also keeps values changed through the setters from
		// being overwritten by a re-read.
		if(!__loaded){
			__loaded = true;
			DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();			
		    try{
		    	DocumentBuilder dombuilder = domfac.newDocumentBuilder();
		    	InputStream is = Application.LoadAssetFile(Constants.COVER_FILE_NAME);
		    	Document doc = dombuilder.parse(is);
		    	is.close();
		    	Element root = doc.getDocumentElement();
		    	// Only direct children of the root are examined. Whitespace text nodes between
		    	// elements are named #text, match no constant, and pass through every check.
		    	NodeList configs = root.getChildNodes();
		    	if(configs != null){
			    	for(int i=0;i<configs.getLength();i++)
			    	{
				    	Node config = configs.item(i);
				    	// Independent ifs with case-insensitive names, so addCover and ADDCOVER
				    	// both match, and a repeated element overwrites the earlier value.
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_ADD_COVER)){
				    		String sAdd = getNodeValue(config);
				    		// parseBoolean gives true only for the text "true" in any case. Any
				    		// other text, including the empty string returned for an element with
				    		// no text, gives false.
				    		__addCover = Boolean.parseBoolean(sAdd);
				    	}
				    	
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_SHOW_AUTHOR)){
				    		String sShow = getNodeValue(config);
				    		__showAuthor = Boolean.parseBoolean(sShow);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_SHOW_BLOG)){
				    		String sShow = getNodeValue(config);
				    		__showBlog = Boolean.parseBoolean(sShow);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_SHOW_CONTACT)){
				    		String sShow = getNodeValue(config);
				    		__showContact = Boolean.parseBoolean(sShow);
				    	}
				    	
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_COVER_IMAGE)){
				    		__coverPath = getNodeValue(config);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_LOCK_ORIENTATION)){
				    		String sLock = getNodeValue(config);
				    		__lockOrientation = Boolean.parseBoolean(sLock);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_ORIENTATION_TYPE)){
				    		String sOriType = getNodeValue(config);
				    		// Non-numeric text makes parseInt throw. The catch below then ends the
				    		// whole loop, so every element after this one keeps its default.
				    		__orientationType = Integer.parseInt(sOriType);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_NEED_AUDIO)){
				    		String sNeed = getNodeValue(config);
				    		__needAudio = Boolean.parseBoolean(sNeed);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_INTERNATIONAL)){
				    		// Children are matched inside this branch only, so an author child
				    		// here fills __in_Author and never __author.
				    		NodeList internationals = config.getChildNodes();
				    		if(internationals != null){
				    			for(int j=0;j<internationals.getLength();j++){
					    			Node international = internationals.item(j);
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_START)){
					    				__in_Start = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_OK)){
					    				__in_Ok = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_CANCEL)){
					    				__in_Cancel = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_RETURN)){
					    				__in_Return = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_COVER)){
					    				__in_Cover = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_AUTHOR)){
					    				__in_Author = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_BLOG)){
					    				__in_Blog = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_CONTACT)){
					    				__in_Contact = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_WEBSITE)){
					    				__in_Website = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_DESC)){
					    				__in_Description = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_FIRSTPAGE)){
					    				__in_FirstPage = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_LASTPAGE)){
					    				__in_LastPage = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_BITMAPOOM)){
					    				__in_BitmapOOM = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_NEXTND)){
					    				__in_NextNotReady = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_ERROR)){
					    				__in_Error = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_INPUTNO)){
					    				__in_InputNumber = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_NOSD)){
					    				__in_NoSDCard = getNodeValue(international);
					    			}
					    			if(international.getNodeName().equalsIgnoreCase(Constants.NODE_IN_NONO)){
					    				__in_NoNumber = getNodeValue(international);
					    			}
					    		}
				    		}
				    	}
				    	
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_AUTHOR)){
				    		__author = getNodeValue(config);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_WEBSITE)){
				    		__website = getNodeValue(config);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_DESCRIPTION)){
				    		__description = getNodeValue(config);
				    		
				    		// Each literal <br> sequence in the text becomes a newline. The
				    		// pattern has no regex metacharacters, so replaceAll matches it
				    		// literally.
				    		__description = __description.replaceAll("<br>", "\n");
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_CUSTOM)){
				    		NodeList properties = config.getChildNodes();
				    		
				    		
				    		if(properties != null){
				    			
				    			// Clearing first means a second custom element replaces the
				    			// entries of the first instead of adding to them.
				    			__customConfig.clear();
				    			for(int j=0;j<properties.getLength();j++){
					    			Node property = properties.item(j);
					    			if(property.getNodeName().equalsIgnoreCase(Constants.NODE_PROPERTY)){
					    				String sKey = getAttrValue(property, Constants.ATTR_KEY);
					    				// A newline is appended to every value, so value="x" is
					    				// stored as "x\n".
					    				String sValue = getAttrValue(property, Constants.ATTR_VALUE)+"\n";
					    				
					    				HashMap<String,String> map = new HashMap<String,String>();
					    				map.put(Constants.AUTHOR_TITLE_KEY, sKey);
					    				map.put(Constants.AUTHOR_CONTENT_KEY, sValue);
					    				
					    				__customConfig.add(map);
					    			}
					    		}
				    		}
				    	}
				    	
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_COVER_IMAGE)){
				    		__coverPath = getNodeValue(config);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_COVER_IMAGE)){
				    		__coverPath = getNodeValue(config);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_COVER_IMAGE)){
				    		__coverPath = getNodeValue(config);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_BLOG_URL)){
				    		__blog_url = getNodeValue(config);
				    	}
				    	if(config.getNodeName().equalsIgnoreCase(Constants.NODE_CONTACT_URL)){
				    		__contact_email = getNodeValue(config);
				    	}
			    	} 
		    	}
		    }catch(Exception ex){	    	
		    }
		}
	}
	
	/*
	 * Get value of field by field id. If empty then return default value
	 */
	public String getValueOfString(int field_id)
	{
		// The resource default is fetched for every id, even one no case handles. Such an id
		// returns the empty string, not the resource text.
		String sDefault = getResourceValue(field_id);
		String rs = "";
		switch(field_id)
		{
		// Each case starts from the resource text and swaps in the configured text when it is
		// non-empty. For button_ok, an empty __in_Ok gives the resource text, while __in_Ok "Go"
		// gives "Go".
		case R.string.button_start:
			rs = sDefault;
			if(!__in_Start.equals("")) rs = __in_Start;
			break;
		case R.string.button_ok:
			rs = sDefault;
			if(!__in_Ok.equals("")) rs = __in_Ok;
			break;
		case R.string.button_cancel:
			rs = sDefault;
			if(!__in_Cancel.equals("")) rs = __in_Cancel;
			break;
		case R.string.button_return:
			rs = sDefault;
			if(!__in_Return.equals("")) rs = __in_Return;
			break;
		case R.string.button_cover:
			rs = sDefault;
			if(!__in_Cover.equals("")) rs = __in_Cover;
			break;
		case R.string.button_author:
			rs = sDefault;
			if(!__in_Author.equals("")) rs = __in_Author;
			break;
		case R.string.button_blog:
			rs = sDefault;
			if(!__in_Blog.equals("")) rs = __in_Blog;
			break;
		case R.string.button_contact:
			rs = sDefault;
			if(!__in_Contact.equals("")) rs = __in_Contact;
			break;
			
		case R.string.title_website:
			rs = sDefault;
			if(!__in_Website.equals("")) rs = __in_Website;
			break;
		case R.string.title_desc:
			rs = sDefault;
			if(!__in_Description.equals("")) rs = __in_Description;
			break;
		case R.string.first_page:
			rs = sDefault;
			if(!__in_FirstPage.equals("")) rs = __in_FirstPage;
			break;
		case R.string.last_page:
			rs = sDefault;
			if(!__in_LastPage.equals("")) rs = __in_LastPage;
			break;
		case R.string.bitmap_outoutmemory:
			rs = sDefault;
			if(!__in_BitmapOOM.equals("")) rs = __in_BitmapOOM;
			break;
		case R.string.page_not_ready:
			rs = sDefault;
			if(!__in_NextNotReady.equals("")) rs = __in_NextNotReady;
			break;
		case R.string.error_title:
			rs = sDefault;
			if(!__in_Error.equals("")) rs = __in_Error;
			break;
		case R.string.input_page:
			rs = sDefault;
			if(!__in_InputNumber.equals("")) rs = __in_InputNumber;
			break;
		// The error_need_sdcard id is served by the nosdcard element, and error_linkedpage below
		// by the nonumber element.
		case R.string.error_need_sdcard:
			rs = sDefault;
			if(!__in_NoSDCard.equals("")) rs = __in_NoSDCard;
			break;
		case R.string.error_linkedpage:
			rs = sDefault;
			if(!__in_NoNumber.equals("")) rs = __in_NoNumber;
			break;
		}
		return rs;
	}
	
	public Bitmap getCoverBitmap()
	{
		// Stays null when no cover path is set or when opening or decoding throws. A path of only
		// spaces counts as unset because of the trim.
		Bitmap bitmap = null;
		if(!__coverPath.trim().equals("")){
			try{
				InputStream stream = Application.LoadAssetFile(__coverPath);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first pass fills only the image dimensions into opt without allocating
				// pixels. The stream is then closed and reopened, because this decode consumed it.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(stream,null,opt);
				stream.close();
				// Math.max keeps the factor at 1 or more. With 2, BitmapFactory decodes every
				// second pixel in each direction, quartering the pixel count.
				int iSampleSize = Application.computeSampleSize(opt, -1, Constants.MAX_BITMAP_BYTE);
				opt.inSampleSize = Math.max(1, iSampleSize);
	            // Must be reset to false, or the second decode would again read only the bounds
	            // and return no bitmap.
	            opt.inJustDecodeBounds = false;
	            stream = Application.LoadAssetFile(__coverPath);
	            bitmap = BitmapFactory.decodeStream(stream,null,opt);
	            stream.close();
			}catch(Exception ex){
			}
		}
		return bitmap;
	}
	
	private String getResourceValue(int field_id)
	{
		return Application.getStringFromResource(field_id);
	}
	private String getNodeValue(Node node)
	{
    	// Returns the first child value that is not blank, untrimmed, or "" when there is none.
    	// Because the value is untrimmed, <addCover> true </addCover> parses as false. A child
    	// element has a null node value, so trim throws and loadFromFile stops parsing.
    	Node next = node.getFirstChild();
    	while(next != null){
    		String sValue = next.getNodeValue();
    		if(!sValue.trim().equals("")){
				return sValue;
			}
    		next = next.getNextSibling();
    	}
		return "";
	}
	/**
	 * If the attribute is absent, getNamedItem yields null and this call throws, ending
	 * loadFromFile's parse at that property.
	 */
	private String getAttrValue(Node node, String key){
		Node attr = node.getAttributes().getNamedItem(key);
		return attr.getNodeValue();
	}

	public boolean isAddCover() {
		return __addCover;
	}

	/**
	 * Setters change only this in-memory instance. The asset is not rewritten, and because
	 * __loaded stays true it is not re-read.
	 */
	public void setAddCover(boolean addCover) {
		this.__addCover = addCover;
	}

	public boolean isShowAuthor() {
		return __showAuthor;
	}

	public void setShowAuthor(boolean showAuthor) {
		this.__showAuthor = showAuthor;
	}

	public boolean isShowBlog() {
		return __showBlog;
	}

	public void setShowBlog(boolean showBlog) {
		this.__showBlog = showBlog;
	}

	public boolean isShowContact() {
		return __showContact;
	}

	public void setShowContact(boolean showContact) {
		this.__showContact = showContact;
	}

	public String getCoverPath() {
		return __coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.__coverPath = coverPath;
	}

	public Boolean getLockOrientation() {
		return __lockOrientation;
	}

	public void setLockOrientation(Boolean lockOrientation) {
		this.__lockOrientation = lockOrientation;
	}

	public int getOrientationType() {
		return __orientationType;
	}

	public void setOrientationType(int orientationType) {
		this.__orientationType = orientationType;
	}

	public Boolean getNeedAudio() {
		return __needAudio;
	}

	public void setNeedAudio(Boolean needAudio) {
		this.__needAudio = needAudio;
	}

	public String getIn_Start() {
		return __in_Start;
	}

	public void setIn_Start(String in_Start) {
		this.__in_Start = in_Start;
	}

	public String getIn_Ok() {
		return __in_Ok;
	}

	public void setIn_Ok(String in_Ok) {
		this.__in_Ok = in_Ok;
	}

	public String getIn_Cancel() {
		return __in_Cancel;
	}

	public void setIn_Cancel(String in_Cancel) {
		this.__in_Cancel = in_Cancel;
	}

	public String getIn_Return() {
		return __in_Return;
	}

	public void setIn_Return(String in_Return) {
		this.__in_Return = in_Return;
	}

	public String getIn_Cover() {
		return __in_Cover;
	}

	public void setIn_Cover(String in_Cover) {
		this.__in_Cover = in_Cover;
	}

	public String getIn_Author() {
		return __in_Author;
	}

	public void setIn_Author(String in_Author) {
		this.__in_Author = in_Author;
	}

	public String getIn_Blog() {
		return __in_Blog;
	}

	public void setIn_Blog(String in_Blog) {
		this.__in_Blog = in_Blog;
	}

	public String getIn_Contact() {
		return __in_Contact;
	}

	public void setIn_Contact(String in_Contact) {
		this.__in_Contact = in_Contact;
	}

	public String getIn_FirstPage() {
		return __in_FirstPage;
	}

	public void setIn_FirstPage(String in_FirstPage) {
		this.__in_FirstPage = in_FirstPage;
	}

	public String getIn_LastPage() {
		return __in_LastPage;
	}

	public void setIn_LastPage(String in_LastPage) {
		this.__in_LastPage = in_LastPage;
	}

	public String getIn_BitmapOOM() {
		return __in_BitmapOOM;
	}

	public void setIn_BitmapOOM(String in_BitmapOOM) {
		this.__in_BitmapOOM = in_BitmapOOM;
	}

	public String getIn_NextNotReady() {
		return __in_NextNotReady;
	}

	public void setIn_NextNotReady(String in_NextNotReady) {
		this.__in_NextNotReady = in_NextNotReady;
	}

	public String getIn_Error() {
		return __in_Error;
	}

	public void setIn_Error(String in_Error) {
		this.__in_Error = in_Error;
	}

	public String getIn_InputNumber() {
		return __in_InputNumber;
	}

	public void setIn_InputNumber(String in_InputNumber) {
		this.__in_InputNumber = in_InputNumber;
	}

	public String getIn_NoSDCard() {
		return __in_NoSDCard;
	}

	public void setIn_NoSDCard(String in_NoSDCard) {
		this.__in_NoSDCard = in_NoSDCard;
	}

	public String getIn_NoNumber() {
		return __in_NoNumber;
	}

	public void setIn_NoNumber(String in_NoNumber) {
		this.__in_NoNumber = in_NoNumber;
	}

	public String getAuthor() {
		return __author;
	}

	public void setAuthor(String author) {
		this.__author = author;
	}

	public String getWebsite() {
		return __website;
	}

	public void setWebsite(String website) {
		this.__website = website;
	}

	public String getDescription() {
		return __description;
	}
	public void setDescription(String description) {
		this.__description = description;
	}

	public String getBlog_url() {
		return __blog_url;
	}

	public void setBlog_url(String blog_url) {
		this.__blog_url = blog_url;
	}

	public String getContact_email() {
		return __contact_email;
	}

	public void setContact_email(String contact_email) {
		this.__contact_email = contact_email;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list are seen by every later
	 * caller.
	 */
	public ArrayList<HashMap<String,String>> getCustomConfig() {
		return __customConfig;
	}
	
	public String getIn_Website() {
		return __in_Website;
	}

	public void setIn_Website(String in_Website) {
		__in_Website = in_Website;
	}

	public String getIn_Description() {
		return __in_Description;
	}

	public void setIn_Description(String in_Description) {
		__in_Description = in_Description;
	}
	
	
}
