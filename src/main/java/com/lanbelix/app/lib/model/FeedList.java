/*
 * Loads a generic feed from any endpoint path with parameters supplied by the caller. Each element
 * of data becomes a FeedItem whose payload class comes from that element's own type field. One
 * overload returns a new list and the other appends to a list the caller owns. Errors are logged,
 * not rethrown.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedList {
	
	/**
	 * Returns an empty list when code is not 0, code is missing, or the request or parsing fails.
	 * A single data object becomes a one-item list.
	 */
	public static List<FeedItem> load(Context ctx,String what,HashMap<String,String> params) {
		
	
		TerraLApplication app = (TerraLApplication)ctx;
		try {
			
			String feedJson = app.getCache().post(what, CacheManager.CacheType.NETWORK_FIRST,params);
			JSONObject data = new JSONObject(feedJson);
			
			int code = data.getInt("code");
			
			if(code == 0){
				JSONArray items = data.optJSONArray("data");
				String resource_url = data.has("provider") ? data.getString("provider") : "";
				
				if(items == null){
					items = new JSONArray();
					items.put(data.getJSONObject("data"));
				}
				
				ArrayList<FeedItem> ret = new ArrayList<FeedItem>(items.length());
				for (int i = 0; i < items.length(); i++) {
					ret.add(new FeedItem(items.getJSONObject(i),resource_url));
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
	 * Appends to ret instead of returning a list, so ret must be non-null and modifiable. If one
	 * element fails to parse, the items added before it stay in ret and the rest are skipped.
	 */
	public static  void load(Context ctx,String what, HashMap<String,String> params, List<FeedItem> ret) {
		
		
		TerraLApplication app = (TerraLApplication)ctx;
		try {
			
			String feedJson = app.getCache().post(what, CacheManager.CacheType.NETWORK_FIRST,params);
			JSONObject data = new JSONObject(feedJson);
			
			int code = data.getInt("code");
			
			if(code == 0){
				JSONArray items = data.optJSONArray("data");
				String resource_url = data.has("provider") ? data.getString("provider") : "";
				
				if(items == null){
					items = new JSONArray();
					items.put(data.getJSONObject("data"));
				}
				
				for (int i = 0; i < items.length(); i++) {
					ret.add(new FeedItem(items.getJSONObject(i),resource_url));
				}
				
				
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
	
	}
}
