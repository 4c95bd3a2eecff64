/*
 * Holds constants shared by the package: asset file names, a storage path prefix, numeric tuning
 * values, and the XML element and attribute names that CoverConfig compares against while reading
 * the cover configuration. Several constants share one string value, such as "author", "website"
 * and "description". CoverConfig tells these apart only by where the element sits: directly under
 * the root, or inside the international element.
 */
package com.cyrinix.magazine.util;

public class Constants {
	/**
	 * Pattern with one integer placeholder, so String.format with 3 gives images3.png.
	 */
	public static final String IMAGE_NAME_FORMAT = "images%d.png";
	public static final String IMAGE_RESOURCE = "images.xml";
	public static final String PATH_SD_CARD = "/sdcard/";
	public static final int CLEAR_FUZZY_SCALE = 6;
	public static final float PDF_PAGE_SCALE = 1.5f;
	public static final String ADMOB_PUBLISH_ID = "YOUR_ADMOB_PUBLISH_ID";
	public static final String APP_CONFIG_FILE = "appconfig.xml";
	/**
	 * Asset that CoverConfig.loadFromFile opens through Application.LoadAssetFile and parses into
	 * a DOM document.
	 */
	public static final String COVER_FILE_NAME = "cover.xml";
	
	public static final int PRELOAD_REDUCE = 4; //default preload reduce 4 times
	public static final Object INIT_FLAG = new Object();

	public static final String NODE_SHOW_THUMB = "showThumbnail";
	public static final String NODE_SHOW_CONTACT = "showContact";
	public static final String NODE_SHOW_AUTHOR = "showAuthor";
	public static final String NODE_SHOW_BLOG = "showBlog";
	public static final String NODE_CONTACT_URL = "contactemail";
	public static final String NODE_BLOG_URL = "blogurl";
	public static final int THUMBNAIL_PADDING = 10;

	public static final String NODE_NEED_AUDIO = "needAudio";
	public static final String NODE_LOCK_ORIENTATION = "lockOrientation";
	public static final String NODE_ORIENTATION_TYPE = "orientationType";
	public static final String NODE_IMAGE = "image";
	public static final String ATTR_THUMBNAIL = "thumbnail";
	
	//For cover config
	public static final String NODE_CONFIGS = "configs";
	public static final String NODE_ADD_COVER = "addCover";
	public static final String NODE_COVER_IMAGE = "coverImage";
	/**
	 * Attribute names read from each property element inside the custom element.
	 */
	public static final String ATTR_KEY = "key";
	public static final String ATTR_VALUE = "value";
	public static final String NODE_APP_NAME = "ApplicationName";
	public static final String NODE_PROPERTY = "property";
	public static final String NODE_IMAGES = "images";
	public static final String NODE_PUBLISHID = "publishId";
	
	/**
	 * These names are checked only among the children of the international element. Each supplies
	 * a text that CoverConfig.getValueOfString returns instead of the bundled string resource
	 * whenever the text is non-empty.
	 */
	public static final String NODE_IN_START = "start";
	public static final String NODE_IN_OK = "ok";
	public static final String NODE_IN_CANCEL = "cancel";
	public static final String NODE_IN_RETURN = "return";
	public static final String NODE_IN_COVER = "cover";
	public static final String NODE_IN_AUTHOR = "author";
	public static final String NODE_IN_BLOG = "blog";
	public static final String NODE_IN_CONTACT = "contact";
	public static final String NODE_IN_FIRSTPAGE = "firstpage";
	public static final String NODE_IN_LASTPAGE = "lastpage";
	public static final String NODE_IN_BITMAPOOM = "bitmapoom";
	public static final String NODE_IN_NEXTND = "nextnotready";
	public static final String NODE_IN_ERROR = "error";
	public static final String NODE_IN_INPUTNO = "inputnumber";
	public static final String NODE_IN_NOSD = "nosdcard";
	public static final String NODE_IN_NONO = "nonumber";
	
	public static final String NODE_INTERNATIONAL = "international";
	
	/**
	 * Same text as NODE_IN_AUTHOR, but matched against direct children of the root, so the
	 * element's nesting level decides which CoverConfig field receives the value.
	 */
	public static final String NODE_AUTHOR = "author";
	public static final String NODE_WEBSITE = "website";

	/**
	 * NODE_IN_DESC and NODE_DESCRIPTION are both "description". A top-level element fills the
	 * description text, while one under international fills the localized description title.
	 */
	public static final String NODE_IN_DESC = "description";
	public static final String NODE_DESCRIPTION = "description";
	public static final String NODE_CUSTOM = "custom";
	
	/**
	 * Upper bound handed to the sample-size calculation when decoding the cover and page images.
	 */
	public static final int MAX_BITMAP_BYTE = 8000000;
	
	public static final String NODE_IN_WEBSITE = "website";

	/**
	 * Keys of each custom property map: the title key holds the key attribute, and the content key
	 * holds the value attribute with a newline appended.
	 */
	public static final String AUTHOR_TITLE_KEY = "author_title";
	public static final String AUTHOR_CONTENT_KEY = "author_content";
	
}
