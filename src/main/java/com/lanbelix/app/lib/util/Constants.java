/*
 * Gathers compile-time constants for the application: debug switches, layout keys, intent action
 * and extra names, server paths and hosts, content type and template codes, cache directories and
 * push service name formats. Because Constants is an interface, its fields are implicitly public
 * static final and can be read as Constants.NAME or inherited by implementing classes. Several
 * groups reuse a value under different names, so a value has meaning only within its own group.
 */
package com.lanbelix.app.lib.util;

/**
 * Interface de Constantes para la aplicación.
 */
public interface Constants {
	
	//TODO LOGDEBUG
	public static final boolean DEBUG_LOG = false;
	
	//TODO IMAGE DEBUG
	public static final boolean DEBUG_IMAGE = false;
	
	//TODO TPUSH DEBUG
	public static final boolean DEBUG_TPN = false;
	
	//TODO AppMode
	public static final boolean APP_MODE_EXPIRATION = false;
	
	//TODO DEBUG
	public static final boolean DEBUG = DEBUG_IMAGE || DEBUG_LOG || DEBUG_TPN || APP_MODE_EXPIRATION;
	
	//TODO Valida nueva Plantilla
	public static final String LAYOUT_NEWS_BASIC = "1";
	/**
	 * The detail layout codes reuse the strings "1" and "2" that LAYOUT_NEWS_BASIC,
	 * LAYOUT_NEWS_ONEPARGRAPH and LAYOUT_DOWNLOAD_DETAIL_MIXTO also hold, so a code must be
	 * compared against its own group.
	 */
	public static final String LAYOUT_NEWS_DETAIL_BASIC = "1";
	public static final String LAYOUT_NEWS_DETAIL_TITLEINPHOTO = "2";
	public static final String LAYOUT_NEWS_ONEPARGRAPH = "2";
	/**
	 * These named layouts are matched by string value rather than by a number.
	 */
	public static final String LAYOUT_DOWNLOAD_ENTRETENIMIENTO = "entretenimiento";
	public static final String LAYOUT_DESIGN_VDEO = "vdeo";	
	public static final String LAYOUT_WALLET_MOVISTAR = "movistar";
	public static final String LAYOUT_DOWNLOAD_DETAIL_MIXTO = "2";
	
	//TODO Constants
	public static final String APP_DATE_EXPIRATIO = "2016-02-28 07:59:52 UTC";
	public static final String TAG = "com.lanbelix.app.base";
	public static final String APP_DEFINITION = "app_def.json";
	public static final String APP_UPDATE_DEFINITION = "com.lanbelix.base.APP_UPDATE_DEFINITION";
	
	/**
	 * NO_CONNECTION and SUCCESS are both 0, so a code equal to 0 cannot tell them apart.
	 */
	public static final int NO_CONNECTION = 0;
	public static final int SUCCESS = 0;
	
	public static final int TYPE_UPDATE_ONLY_MENU = 1;
	public final static int RESPONSE_ACIVITY_OK 		= 1;
	public final static int ACIVITY_SPLASH 				= 10;
	public final static int ALERT_ACTIVITY 				= 10001;
	public static final float HOURS_DEFINITION_UPDATE 	= 1;
		
	public static final String IS_FIRST_TIME_ON_APP = "com.lanbelix.base.IS_FIRST_TIME_ON_APP";
	public static final String SECTION_SELECTED = "com.lanbelix.base.SECTION_SELECTED";
	
	/**
	 * Action values don't always repeat their names; BROADCAST_UPDATE_FRAGMENTS,
	 * BROADCAST_ON_CLICK_MENU, BROADCAST_SHOW_ERROR and BROADCAST_LOAD_SECTION carry strings in an
	 * UPDATE style. Senders and receivers must therefore use these constants to match.
	 */
	public static final String BROADCAST_UPDATE_FRAGMENTS = "com.lanbelix.base.UPDATE_FRAGMENTS";
	public static final String BROADCAST_UPDATE_TITLE = "com.lanbelix.base.BROADCAST_UPDATE_TITLE";
	public static final String BROADCAST_UPDATE_MENU = "com.lanbelix.base.BROADCAST_UPDATE_MENU";
	public static final String BROADCAST_ON_CLICK_MENU = "com.lanbelix.base.UPDATE_ON_CLICK_MENU";
	public static final String BROADCAST_SHOW_ERROR = "com.lanbelix.base.UPDATE_ON_SHOW_ERROR";
	public static final String BROADCAST_LOAD_SECTION = "com.lanbelix.base.UPDATE_ON_LOAD_SECTION";
	
	
	public static final String BROADCAST_IMAGE_STATIC_FRAGMENTS = "com.lanbelix.base.BROADCAST_SET_STATIC_IMAGE";
	
	public static final String TPUSH_ACTION = "com.lanbelix.tpush.NOTIFICATION_DATA";
	public static final String TPUSH_DATA = "notification_data";
	
	
	public static final String FEED_ITEM = "com.lanbelix.base.FEED_ITEM";
	
	/**
	 * The production, _DEV and _TESTER variants repeat values within their groups. For example,
	 * the three production service paths are equal, and so are the three _DEV paths.
	 */
	public static final String SERVICE_NAME = "/sc-app/app/";
	public static final String SERVICE_NAME_DOWNLOAD = "/sc-app/app/";
	public static final String HTTP_X_MSISDN = "";
	
	public static final String SERVICE_NAME_VALIDACTION = "/sc-app/app/";
	public static final String SERVICE_NAME_DEV = "/CMSGenerator/app/";
	public static final String SERVICE_NAME_DOWNLOAD_DEV = "/CMSGenerator/app/";
	public static final String SERVICE_NAME_VALIDACTION_DEV = "/CMSGenerator/app/";
	public static final String SERVICE_NAME_TESTER = "/cmssitecreator/app/";
	public static final String SERVER_TPN = "push.server.example";
	public static final String SERVER_TPN_DEV = "push-dev.server.example";
	public static final String SERVICE_BASE_URL = "mobile.service.example";
	public static final String SERVICE_BASE_URL_DEV = "lab.service.example";
	public static final String SERVICE_BASE_URL_TESTER = "lab.service.example";
	public static final String SERVICE_IMAGE_PREVIEW = "http://img.preview.example/framework2/ImgPreview.aspx";

	/**
	 * Content types run from 1 to 8, and TYPE_MAX_COUNT is one past TYPE_MUSIC. An array of that
	 * length can be indexed directly by any type, with index 0 left unused.
	 */
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_GALLERY = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_FOTOS = 4;
	public static final int TYPE_MSISDN = 5;
	public static final int TYPE_WALLET = 6;
	public static final int TYPE_DOWNLOAD = 7;
	public static final int TYPE_MUSIC = 8;
	public static final int TYPE_MAX_COUNT = 9;

	
	public static final String CACHE_IMAGE_PATH = "/tempa/";//Ruta de imagenes para cache
	public static final String CACHE_IMAGE_FIJAS_PATH = "/tempb/";//Ruta de imagenes para cache
	public static final String CACHE_FEED_PATH = "/tempc/";
	public static final double ICON_MENU_PERCENT = 8.75;//Ancho de iconos de menu
	public static final String IMAGE_CACHE_DIR = "imagesKeno";//Directorio de cache para la libreria de imagenes(imagenes descargadas de internet)
	/**
	 * Template codes 1 to 12 don't follow the name order: small, four and big are 1, 2 and 3,
	 * while their subscription forms are 4, 6 and 5.
	 */
	public static final int TEMPLATE_CARD_BIG = 3;
	public static final int TEMPLATE_CARD_FOUR = 2;
	public static final int TEMPLATE_CARD_SMALL = 1;
	public static final int TEMPLATE_CARD_BIG_SUBSCRIPTION = 5;
	public static final int TEMPLATE_CARD_FOUR_SUBSCRIPTION = 6;
	public static final int TEMPLATE_CARD_SMALL_SUBSCRIPTION = 4;
	public static final int TEMPLATE_CARD_SMALL_MUSIC= 8;
	public static final int TEMPLATE_CARD_DEFAULT_SUBSCRIPTION = 7;
	public static final int TEMPLATE_CARD_SMALL_MUSIC_SINGLE= 9;
	public static final int TEMPLATE_CARD_SMALL_ENTRETENIMIENTO= 10;
	public static final int TEMPLATE_CARD_SMALL_ENTRETENIMIENTO_GRID= 11;
	public static final int TEMPLATE_CARD_WALLET_MUSIC= 12;
	
	/**
	 * 4 * 1024 gives chunks of 4096 bytes.
	 */
	public static final int IO_BUFFER_SIZE = 4 * 1024;//Tamaño de buffer para obtencion de bytes, archivos

	/**
	 * Each format string takes one positional %1$s argument. For example,
	 * String.format(TPN_SERVICE_SIGNED, "42") puts 42 between APPC- and -SIGNED.
	 */
	public static final String TPN_SERVICE_APP = "APPCREATOR-%1$s";
	public static final String TPN_SERVICE_SIGNED = "APPCREATOR:APPC-%1$s-SIGNED";
	public static final String TPN_SERVICE_UNSIGNED = "APPCREATOR:APPC-%1$s-UNSIGNED";
	public static final String TPN_SERVICE_BROADCAST = "APPCREATOR:APPC-%1$s-BROADCAST";
	public static final String TPN_SERVICE_TEST = "APPCREATOR:APPC-%1$s-TESTANDROID";
	
	/**
	 * Request code for the external storage write request, which a callback compares against to
	 * recognize this request.
	 */
	public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 49;
	public static final String TPUSH_URL_FROM_PUSH_CAMPAIGN = "TPUSH_URL_FROM_PUSH_CAMPAIGN";
	public static final String TPUSH_URL_FROM_PUSH_CAMPAIGN_FIRST = "1";
	/**
	 * Extra keys for passing an article's id and its provider together.
	 */
	public static final String FEED_ARTICLE_ID = "com.lanbelix.base.FEED_ARTICLE_ID";
	public static final String FEED_ARTICLE_PROVIDER = "com.lanbelix.base.FEED_ARTICLE_PROVIDER";
	
}
