/*
 * Looks up the "mobile" player value for one item. It posts "player/<filename>/<id>" through the
 * application's cache using the network-first policy. It returns data.player.mobile only when the
 * reply's "code" is 0. Any other code, a missing key, or a network or JSON failure (logged) gives
 * an empty string.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.CacheManager;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed {
	public static String getPlayer(Context context, String id, String filename) {
	    String response = "";

	    // The context passed in must be the TerraLApplication instance itself; an activity context
	    // would fail this cast.
	    TerraLApplication application = (TerraLApplication)context;
	    // For example, filename "video" and id "42" give "player/video/42".
	    String serviceName = "player/" + filename + "/" + id;
	    
	    try{
	        // create the cache request
	        String result = application.getCache()
					.post(serviceName, CacheManager.CacheType.NETWORK_FIRST);
	        
	        JSONObject json = new JSONObject(result);
	        
	        // If "code" is missing, a JSONException is raised and caught below, so the method
	        // returns "".
	        switch(json.getInt("code"))	{
		        case 0:
		        	JSONObject _data = json.getJSONObject("data");

	        		// getJSONObject throws JSONException for a missing "data" or "player" key.
	        		// That exception is caught below, so the method still returns "".
	        		if (_data == null) return "";

	        		JSONObject _player = _data.getJSONObject("player");

	        		if (_player == null) return "";

	        		response = (_player.has("mobile") ? _player.getString("mobile") : "");
		        	break;
		        	
		        default:
		        	response = "";
		        	break;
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

	    return response;
	}
}
