/*
 * Loads one article by posting the given params to the given path through the application's cache,
 * network-first. When the reply's "code" is 0 it builds an ArticleDetail from "data". Other codes
 * and logged network or JSON failures fall through to an empty ArticleDetail, so callers get an
 * object instead of null.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.CacheManager;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedArticle {
	public static ArticleDetail get(Context context, String path, HashMap<String,String> params) {
	    String response = "";

	    // This cast needs the TerraLApplication instance itself as the context.
	    TerraLApplication application = (TerraLApplication)context;
	    
	    try{
	        // create the cache request
	        response = application.getCache()
					.post(path, CacheManager.CacheType.NETWORK_FIRST, params);
	        
	        JSONObject json = new JSONObject(response);
	        
	        switch(json.getInt("code"))	{
		        case 0:
		        	JSONObject obj = json.getJSONObject ("data");

                    return new ArticleDetail(obj);
		        	
		        // Non-zero codes leave the switch and reach the empty ArticleDetail returned at
		        // the end.
		        default:
	        }
	    }
	    catch (ClientProtocolException e) {
	    	TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
	    }
	    catch (IOException e) {
	    	TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
	    }
	    catch (JSONException e) {
	    	TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
	    }

	    return new ArticleDetail();
	}
}
