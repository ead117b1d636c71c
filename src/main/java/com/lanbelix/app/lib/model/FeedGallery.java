/*
 * Fetches a photo gallery by provider and id from gallery.ashx through the application cache and
 * wraps its data object in a PhotosDetail.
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

public class FeedGallery {
	
	/**
	 * Returns an empty PhotosDetail rather than null when code is not 0, code or data is missing,
	 * or the request fails. The two ids are concatenated into the query string as given, without
	 * encoding.
	 */
	public static PhotosDetail get(Context ctx,String resourceID, String id){
		TerraLApplication app = (TerraLApplication)ctx;
		try {
			
			String url = "gallery.ashx?provider="+resourceID+"&id="+id;
			
			String feedJson = app.getCache().post(url, CacheManager.CacheType.NETWORK_FIRST);
			JSONObject data = new JSONObject(feedJson);
			int code = data.getInt("code");
			if(code == 0){
				
				return new PhotosDetail(data.getJSONObject("data"));
			}
		} catch (ClientProtocolException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		} catch (IOException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}  catch (JSONException e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(),e);
		}
		
		return new PhotosDetail();
	}
}
