/*
 * Receives a broadcast carrying notification JSON, turns the campaign fields under "cp" into a
 * query string of utm parameters, and saves it through DataManager. Tracking for "notification"
 * runs on every broadcast, even when the extra is missing or fails to parse.
 */
package com.lanbelix.app.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
        ArrayList<String> list = new ArrayList<String>();
        
        if (null != intent.getStringExtra("notification_data")) 
        {
        	try
        	{
        		// A malformed string throws JSONException, which skips the campaign step but not
        		// the tracking below.
        		JSONObject json = new JSONObject(intent.getStringExtra("notification_data"));
        		if ( json.has("cp") )
        		{
        			JSONObject jsonCP = json.getJSONObject("cp");
        			// Each short key maps to one utm name and is added only when present with a
        			// value, in a fixed order. For example, n "spring" and s "push" give
        			// utm_campaign=spring&utm_source=push.
        			if ( jsonCP.has("n") && Utilities.hasValue( jsonCP.getString("n") ) )
        				list.add( String.format("utm_campaign=%s", jsonCP.getString("n")));
        			
        			if ( jsonCP.has("na") && Utilities.hasValue( jsonCP.getString("na") ) )
        				list.add( String.format("utm_name=%s", jsonCP.getString("na")));
        			
        			if ( jsonCP.has("s") && Utilities.hasValue( jsonCP.getString("s") ) )
        				list.add( String.format("utm_source=%s", jsonCP.getString("s")));
        				        			
        			if ( jsonCP.has("m") && Utilities.hasValue( jsonCP.getString("m") ) )
        				list.add( String.format("utm_medium=%s", jsonCP.getString("m")));
        			
        			if ( jsonCP.has("k") && Utilities.hasValue( jsonCP.getString("k") ) )
        				list.add( String.format("utm_keyword=%s", jsonCP.getString("k")));
        			
        			if ( jsonCP.has("c") && Utilities.hasValue( jsonCP.getString("c") ) )
        				list.add( String.format("utm_content=%s", jsonCP.getString("c")));
        	
        			if ( jsonCP.has("id") && Utilities.hasValue( jsonCP.getString("id") ) )
        				list.add( String.format("utm_id=%s", jsonCP.getString("id")));
        			
        			if ( jsonCP.has("t") && Utilities.hasValue( jsonCP.getString("t") ) )
        				list.add( String.format("utm_term=%s", jsonCP.getString("t")));
        			
        			// When no campaign field has a value, nothing is saved, and this receiver
        			// leaves any stored value untouched.
        			if ( list.size() > 0 )
        			{
        				DataManager.Save(context, "TPUSH_URL_FROM_PUSH_CAMPAIGN", TextUtils.join("&", list)); 
        				DataManager.Save(context, "1", "0");
        			}
 			
        		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // The application context is cast to TerraLApplication, so this receiver depends on that
        // Application class being in use.
        TerraLApplication app = (TerraLApplication)context.getApplicationContext();
        TrackingTask tracking = new TrackingTask(app);
        tracking.execute("notification");
    }
}
