/*
 * Static helpers that call the download, subscription and wallet endpoints through
 * TerraLApplication.getCache().post and turn the JSON replies into FeedItem lists, single items,
 * result codes or raw JSON text. Each method builds a path under download/ or subscription/ with a
 * project id and reads a top-level code, where 0 means success. On success, data holds one object
 * or an array, and provider is handed to every FeedItem built from it. The scheduling, charging
 * and wallet calls first pass the token through Cipher.decryptString, keyed by the config duid
 * attribute, and then through Cipher.encryptStringByTimeToUrl with the custom user agent.
 * Protocol, I/O and JSON exceptions are logged and turned into an empty list, null, false or a
 * default code instead of being rethrown.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.PropertiesNotification;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedDownload{
	
	/**
	 * Fetches a page of download items. count is always sent, each other filter only when
	 * Utilities.hasValue accepts it, and isLegacy adds i=1. Returns an empty list when code is not
	 * 0, data is absent or its text is null, or the request or parsing throws.
	 */
	public static List<FeedItem> load(Context ctx,int count,String timestamp,String provider,String region,String area,String loadmore,String mod,String mode,boolean isLegacy, String idusrtype,String datepub) {
		
		String url = "download/"+ConfigManager.getProjectId()+"/list/";
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("count", String.valueOf(count));
		if(Utilities.hasValue(timestamp)) params.put("from", timestamp);
		if(Utilities.hasValue(region)) params.put("r", region);
		if(Utilities.hasValue(area)) params.put("a", area);
		if(Utilities.hasValue(loadmore)) params.put("x", loadmore);
		if(Utilities.hasValue(mod)) params.put("e", mod);
		if(Utilities.hasValue(mode)) params.put("m", mode);
		if(isLegacy) params.put("i","1");
		if(Utilities.hasValue(idusrtype))params.put("u", idusrtype);
		if(Utilities.hasValue(datepub))params.put("min", datepub);
		
		TerraLApplication app = (TerraLApplication)ctx;
		try {
			
			String result = app.getCache().post(url, CacheManager.CacheType.NETWORK_FIRST, params,"/sc-app/app/");
			JSONObject data = new JSONObject(result);
			
			// A reply without code counts as -1, so it ends in the empty list at the bottom
			// instead of throwing.
			int code = data.has("code") ? data.getInt("code") : -1;
			
			if(code == 0){
				// A missing data key is mapped to the text null, so both a missing key and a null
				// value return an empty list before optJSONArray is tried.
				String data_ =  data.has("data") ? data.getString("data") : "null";
				if(data_.equals("null")) return new ArrayList<FeedItem>();
				JSONArray items = data.optJSONArray("data");
				String resource_url = data.has("provider") ? data.getString("provider") : "";
				
				// a single object instead of an array is wrapped into one
				if(items == null){
					items = new JSONArray();
					items.put(data.getJSONObject("data"));
				}
				
				ArrayList<FeedItem> ret = new ArrayList<FeedItem>(items.length());
				for (int i = 0; i < items.length(); i++) {
					// Each element becomes a FeedItem of type download, which FeedItem upper-cases
					// and builds as a Download. If one element is not an object, JSONException
					// makes the whole call return an empty list, which drops the items already
					// parsed.
					ret.add(new FeedItem(items.getJSONObject(i),resource_url,"download"));
				}
				return ret;
				
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return new ArrayList<FeedItem>();
	}
	
	/**
	 * Same reply handling as load, but for the subscription list. hot_category is always sent as
	 * source, and String.valueOf turns a null value into the text null.
	 */
	public static List<FeedItem> loadSubscription(Context ctx,int count,String timestamp,String provider,String region,String hot_category,String loadmore, String subscriptionState) {
		
		String url = "subscription/"+ConfigManager.getProjectId()+"/list/";
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("source", String.valueOf(hot_category));
		// When a from timestamp is given, count is fixed at 5 and the count argument is ignored.
		// Otherwise the count argument is sent as given.
		if(Utilities.hasValue(timestamp)){
			params.put("from", timestamp); 
			params.put("count", "5");
		}else{
			params.put("count", String.valueOf(count));
		}
		if(Utilities.hasValue(region)) params.put("r", region);
		// Here loadmore goes out as e and subscriptionState as min.
		if(Utilities.hasValue(loadmore)) params.put("e", loadmore);
		if(Utilities.hasValue(subscriptionState))params.put("min", subscriptionState);
		
		TerraLApplication app = (TerraLApplication)ctx;
		try {
			
			String result = app.getCache().post(url, CacheManager.CacheType.NETWORK_FIRST, params,"/sc-app/app/");
			JSONObject data = new JSONObject(result);
			
			int code = data.has("code") ? data.getInt("code") : -1;
			
			if(code == 0){
				String data_ =  data.has("data") ? data.getString("data") : "null";
				if(data_.equals("null")) return new ArrayList<FeedItem>();
				JSONArray items = data.optJSONArray("data");
				String resource_url = data.has("provider") ? data.getString("provider") : "";
				
				if(items == null){
					items = new JSONArray();
					items.put(data.getJSONObject("data"));
				}
				
				ArrayList<FeedItem> ret = new ArrayList<FeedItem>(items.length());
				for (int i = 0; i < items.length(); i++) {
					// Subscription entries are still built with type download, so each payload is
					// a Download.
					ret.add(new FeedItem(items.getJSONObject(i),resource_url,"download"));
				}
				return ret;
				
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return new ArrayList<FeedItem>();
	}
	
	
	
	/**
	 * Fetches one download by id, sending loadmore as m when present, and returns the first
	 * element of data. Returns null when code is not 0, data is an empty array, or the request or
	 * parsing fails. Unlike load, a reply without code throws JSONException here and so also ends
	 * in null.
	 */
	public static FeedItem Detail(Context ctx, String artistid, String loadmore) {
		
		String url = "download/"+ConfigManager.getProjectId()+"/detail/"+artistid+"/";
		HashMap<String,String> params = new HashMap<String,String>();
		
		if(Utilities.hasValue(loadmore))params.put("m", loadmore);
		
		TerraLApplication app = (TerraLApplication)ctx;
		try {
			
			String result = app.getCache().post(url, CacheManager.CacheType.NETWORK_FIRST, params,"/sc-app/app/");
			JSONObject data = new JSONObject(result);
			
			int code = data.getInt("code");
			
			if(code == 0){
				JSONArray items = data.optJSONArray("data");
				String resource_url = data.has("provider") ? data.getString("provider") : "";
				
				if(items == null){
					items = new JSONArray();
					items.put(data.getJSONObject("data"));
				}
				
				ArrayList<FeedItem> ret = new ArrayList<FeedItem>(items.length());
				if(items.length() > 0) return new FeedItem(items.getJSONObject(0),resource_url,"download");
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return null;
	}
	
	
	
	
	/**
	 * Asks the server to schedule a purchase of productId, with the transformed token carried as
	 * the t query value. A reply code of 0, ok or ok_sched gives ok_sched. Any other code, or a
	 * failed request or parse, gives nok_sched, because result starts with that value.
	 */
	public static downloadResult compra_progamada(Context context, String productId, String token){
		
		downloadResult result = new downloadResult();
		result.code = "nok_sched";
		result.url  = "";
		try {
			// If decryption throws, the token passed in is kept and still goes on to the
			// encryption step. The same holds when encryption throws.
			token = Cipher.decryptString((String)ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"),token);
		} catch (Exception e1) {}

		try {
			token = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),token);
		} catch (Exception e1) {}

		// Newlines are stripped and the token URL-encoded because it is appended straight into the
		// path as a query value.
		token = token.replace("\n", "").trim();
		token = Utilities.EncodeURL(token);
		
		
		String url = "download/"+ConfigManager.getProjectId()+"/schedule/"+productId+"/?t="+token;
		
		TerraLApplication app = (TerraLApplication)context;
		try {
			String feedJson = app.getCache().post(url, CacheManager.CacheType.NETWORK_ONLY,"https://","/sc-app/app/");
			
			JSONObject data = new JSONObject(feedJson);
			
			result.code = data.getString("code");
			
			if (result.code.equals("0") || result.code.equals("ok") || result.code.equals("ok_sched"))
			{
				result.code = "ok_sched";
				return result;
			}
			else 
			{
				result.code = "nok_sched";
				return result;
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
	
		return result;
	}
	
	/**
	 * Convenience overload that passes idUsrType -1, so the idusrtype, s, o and p parameters are
	 * left out of the request.
	 */
	public static downloadResult discharge(Context context,
			String productId ,
			String token,			
			boolean conversionParam,
			PropertiesNotification notification ) 
	{
		return discharge( context,
				productId,
				token,			
				conversionParam,
				notification,
				"-1",
				"",
				"",
				""
				);
	};	
	/**
	 * Requests the download of a product.
	 * @param context 
	 * @param productId 				The product id to be downloaded
	 * @param token 					The identifier submitted to the server in order to make the charge
	 * @param conversionParam 			sends "cp" = "1" when true
	 * @param notification				optional SMS notification data
	 * @param idUsrType 				identifier of the user type, "-1" to omit it and the following values
	 * @param servicePack
	 * @param operator
	 * @param productType
	 * @return
	 */
	public static downloadResult discharge(Context context,
			String productId ,
			String token,			
			boolean conversionParam,
			PropertiesNotification notification,
			String idUsrType,
			String servicePack,
			String operator,
			String productType) 
	{
		// result starts as error with an empty url, and that is what the caller gets when the
		// request or parsing throws.
		downloadResult result = new downloadResult();
		result.code = "error";
		result.url  = "";

        try {
			token = Cipher.decryptString((String)ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"),token);
		} catch (Exception e1) {
		}
        
	
		try {
			token = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),token);
		} catch (Exception e1) {
		}
		
		token = token.replace("\n", "").trim();
		token = Utilities.EncodeURL(token);
		HashMap<String,String> params = new HashMap<String,String>();				
		String url = "download/"+ConfigManager.getProjectId()+"/discharge/"+productId;		
		
		// The token travels as the post parameter t here, not in the URL as in compra_progamada
		// and wallert.
		params.put("t", token);
		if (conversionParam)
		{
			params.put("cp", "1");
		} 
		
	
		
		// idUsrType must be non-null, since equals is called on it. Any value other than -1 sends
		// all four extra fields, including empty ones.
		if (!idUsrType.equals("-1"))
		{
			params.put("idusrtype", idUsrType);
			params.put("s", servicePack);
			params.put("o", operator);
			params.put("p", productType);
		}
		
		
		// SMS fields are added only when a notification exists with smsEnable true. The other SMS
		// fields are put in as they are.
		if (notification != null && notification.smsEnable)
		{
			if( Utilities.hasValue(notification.smsTextToSend) ) // Check mandatory values that the notification is correct parameterized, if not avoid
			{
				params.put("smstext",notification.smsTextToSend);
				params.put("smscarrier",notification.smsCarrier);
				params.put("smscargo",notification.smsCharging);
				params.put("smsnumcorto",notification.smsFrom);
				params.put("smsservice",notification.smsService);
				params.put("smslength",notification.smsLength);
				params.put("smsenable",String.valueOf(notification.smsEnable));
			}
		}
		
			
		
			
		TerraLApplication app = (TerraLApplication)context;

		try {
			String answer = app.getCache().post(url, CacheManager.CacheType.NETWORK_ONLY, params,"https://","/sc-app/app/","post");
			
			JSONObject data = new JSONObject(answer);
			
			// Reply codes are mapped as follows: 0 or ok becomes ok, with url taken from the reply
			// or left empty; ok_sched and nok_sched pass through; anything else becomes nok. For
			// example, code 5 gives nok with an empty url.
			result.code = data.getString("code");
			if (result.code.equals("0") || result.code.equals("ok"))
			{
				result.code = "ok";
				result.url  = (data.has("url") ? data.getString("url") : "");
				return result;
			}
			else
			{
				if (result.code.equals("ok_sched")) {
					result.code = "ok_sched";
					return result;
				} else {
					if (result.code.equals("nok_sched")) {
						result.code = "nok_sched";
						return result;
					} else
					{
						result.code = "nok";
						return result;
					}
				}				
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
	
		return result;
	}
	
	/**
	 * Sends a rating for productId as path segments and returns true only when the reply code is
	 * 0. Without an MSISDN from Utilities.getMSISDN no request is made and false is returned.
	 * Request or parse failures also give false.
	 */
	public static boolean setRating(Context context, String productId, String rating) {
		
		if (!Utilities.hasValue(Utilities.getMSISDN(context))) 
		{
			return false;
		}
		
		String url = "download/"+ConfigManager.getProjectId()+"/setrating/"+productId+"/"+rating;
		
		// Casts the application context rather than the argument, so any Context can be passed
		// here. The other methods need the TerraLApplication itself passed in.
		TerraLApplication app = (TerraLApplication)context.getApplicationContext();
		
		try {
			String feedJson = app.getCache().post(url, CacheManager.CacheType.NETWORK_FIRST,"/sc-app/app/");
			
			JSONObject data = new JSONObject(feedJson);
			
			if(data.getString("code").equals("0")){
				return true;
			}
			
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return false;
	}
	
	/**
	 * Fetches the wallet reply and returns it as raw JSON text, for later parsing by the
	 * wallert(String,int,int) overload or as pre in the paging overload. Returns empty text when
	 * token has no value, code is not 0, or the call fails. Returns null when code is 0 but data
	 * has no value.
	 */
	public static String wallert(Context context, String projectid, String token) {

		if(!Utilities.hasValue(token)){return "";}
        
        try {
			token = Cipher.decryptString((String)ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"),token);
		} catch (Exception e1) {
		}
        
	
		try {
			token = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),token);
		} catch (Exception e1) {
		}
		
		token = token.replace("\n", "").trim();
		token = Utilities.EncodeURL(token);
		// projectid comes from the caller here, not from ConfigManager.getProjectId().
		String url = "download/"+projectid+"/wallet/?t="+token;
		
		TerraLApplication app = (TerraLApplication)context;
		try {
			String feedJson = app.getCache().post(url, CacheManager.CacheType.NETWORK_FIRST,"https://","/sc-app/app/");
			
			JSONObject data = new JSONObject(feedJson);
			
			// A reply without code throws JSONException and so ends in empty text.
			int code = data.getInt("code");
			
			if(code == 0){
				String data_ =  data.has("data") ? data.getString("data") : "";
				if(!Utilities.hasValue(data_))  {
					return null;
				} else {
					return feedJson;
				}
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return "";
	}
	
	/**
	 * Parses wallet reply text already held in memory and returns the slice that starts at index
	 * pivot, with up to limit items, or to the end when limit is -1. With 10 items, pivot 4 and
	 * limit 3, dt is 7 and items 4, 5 and 6 are returned. With limit -1, items 4 to 9 are
	 * returned.
	 */
	public static List<FeedItem> wallert(String json,int pivot,int limit){
		
		if(!Utilities.hasValue(json)){return new ArrayList<FeedItem>();}
		try {
			JSONObject data = new JSONObject(json);

			int code = data.getInt("code");
			
			if(code == 0){
				String data_ =  data.has("data") ? data.getString("data") : "null";
				if(data_.equals("null")) return new ArrayList<FeedItem>();
				JSONArray items = data.optJSONArray("data");
				String resource_url = data.has("provider") ? data.getString("provider") : "";
				
				if(items == null){
					items = new JSONArray();
					items.put(data.getJSONObject("data"));
				}
				
				ArrayList<FeedItem> ret = new ArrayList<FeedItem>(items.length());
				int dt = limit == -1 ? items.length() : limit + pivot;
				// dt is clamped to the array length, so a limit past the end stops at the last
				// item, and a pivot at or past the end gives an empty list.
				if(items.length() < dt) dt = items.length();
				for (int i = pivot; i < dt; i++) {
					ret.add(new FeedItem(items.getJSONObject(i),resource_url,"WALLET"));
				}
				return ret;
			}
		} catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return new ArrayList<FeedItem>();
	}
	
	
	/**
	 * Same slicing as the text overload, but it fetches the wallet reply itself unless pre already
	 * holds one.
	 */
	public static List<FeedItem> wallert(Context context, String projectid, String token, int pivot,int limit, String pre) {
		
		
        try {
			// Both cipher steps share one try, so if decryption throws, the encryption is skipped
			// and the original token goes into the URL.
			token = Cipher.decryptString((String)ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid"),token);
			token = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),token);
		} catch (Exception e1) {
		}
		
		String url = "download/"+projectid+"/wallet/?t="+token;
		String feedJson = pre;
		
		TerraLApplication app = (TerraLApplication)context;
		try {
			
			// a previously fetched response is used instead of a new request
			if(!Utilities.hasValue(pre)){
				feedJson = app.getCache().post(url, CacheManager.CacheType.NETWORK_FIRST,"https://","/sc-app/app/");				
			} 
			
			JSONObject data = new JSONObject(feedJson);
			
			int code = data.getInt("code");
			
			if(code == 0){
				String data_ =  data.has("data") ? data.getString("data") : "null";
				if(data_.equals("null")) return new ArrayList<FeedItem>();
				
				JSONArray items = data.optJSONArray("data");
				String resource_url = data.has("provider") ? data.getString("provider") : "";								
				
				if(items == null){
					items = new JSONArray();
					items.put(data.getJSONObject("data"));					
				}
				
				ArrayList<FeedItem> ret = new ArrayList<FeedItem>(items.length());
				
				// Here pivot is added in both cases before clamping. With 10 items, pivot 4 and
				// limit -1, dt is 14 and is clamped to 10.
				int dt = (limit == -1 ? items.length() : limit) + pivot;
				if(items.length() < dt) dt = items.length();
				
				for (int i = pivot; i < dt; i++) {
					ret.add(new FeedItem(items.getJSONObject(i),resource_url,"WALLET"));
				}
				
				return ret;
				
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return new ArrayList<FeedItem>();
	}
}
