/*
 * Sends HTTP requests for app push advice and events through one shared Volley queue and reports
 * each outcome to a callback the caller supplies. GetAppAdvise and DeleteAppAdvise send a JSON
 * body and pass the reply JSON back as text, while SetEvent sends a plain GET and passes back the
 * raw response string. Every request carries the same Basic Authorization header and a retry
 * policy with a 5-second timeout. The queue is created lazily in a static field from the
 * application context, so all instances share it once the first call has run.
 */
package com.lanbelix.tpush.controller;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppPushController {
    /**
     * Used only to reach the shared queue; any context works here because getQueue switches to the
     * application context.
     */
    private Context context = null;
    /**
     * Shared by every instance; created on the first getQueue call and kept from then on.
     */
    private static RequestQueue sharedQueue = null;

    /** One Volley queue for the whole app push library, on the application context. */
    public static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            // The application context keeps the queue from holding on to an Activity after it is
            // destroyed; a null context throws here.
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    public AppPushController(Context context){
        this.context = context;
    }

    /**
     * Returns at once; the result arrives later through the callback, on Volley's delivery thread,
     * which is the main thread for a queue built by Volley.newRequestQueue.
     */
    public void GetAppAdvise(final String url, final JSONObject jsonobj, final AppPushController.AppPushControllerInterface appPushControllerInterface)
    {
        RequestQueue queue =  getQueue(context);

        // This Volley constructor sends a POST when jsonobj is non-null and a GET when it is null;
        // a reply that is not a JSON object goes to the error listener.
        JsonObjectRequest jsonrequest = new JsonObjectRequest(url, jsonobj, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Exceptions thrown by the caller's callback are caught and printed, so they never
                // escape into Volley's delivery.
                try {
                    Log.d("appPush", "Volley advise json success");
                    appPushControllerInterface.onSuccess(response.toString());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("appPush", "Volley advise json failure " + error.getMessage());
                    // getMessage() can be null, for example on a timeout, so onFailure must accept
                    // a null text.
                    appPushControllerInterface.onFailure(error.getMessage());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built on each call, and Volley reads it when it sends the request.
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s","YOUR_USERNAME","YOUR_PASSWORD");
                // NO_WRAP leaves out the line break Base64 would otherwise append, which would
                // corrupt the header value; getBytes uses the platform charset, UTF-8 on Android.
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };


        int socketTimeout = 5000;// 5 seconds
        // Each attempt waits up to socketTimeout milliseconds; Volley's default retry count and
        // backoff multiplier decide how many more attempts follow and how the timeout grows
        // between them.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonrequest.setRetryPolicy(policy);


        // Only queues the request; the network work runs on Volley's worker threads.
        queue.add(jsonrequest);


    }



    /**
     * Same request, header and retry setup as GetAppAdvise, with only the log text differing, so
     * the HTTP method again depends on whether jsonobj is null.
     */
    public void DeleteAppAdvise(final String url, final JSONObject jsonobj, final AppPushController.AppPushControllerInterface appPushControllerInterface)
    {
        RequestQueue queue =  getQueue(context);

        JsonObjectRequest jsonrequest = new JsonObjectRequest(url, jsonobj, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("appPush", "Volley json success");
                    appPushControllerInterface.onSuccess(response.toString());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("appPush", "Volley json failure " + error.getMessage());
                    appPushControllerInterface.onFailure(error.getMessage());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s","YOUR_USERNAME","YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };


        int socketTimeout = 5000;// 5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonrequest.setRetryPolicy(policy);


        queue.add(jsonrequest);


    }

    public void SetEvent(final String url,final AppPushController.AppPushControllerInterface appPushControllerInterface)
    {
        RequestQueue queue =  getQueue(context);

        // Always a GET with no body, and the response text is passed on without parsing.
        StringRequest eventrequest = new StringRequest(Request.Method.GET, url,

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("appPush", "Volley success");
                            appPushControllerInterface.onSuccess(response);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                },new com.android.volley.Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.d("appPush", "Volley failure " + error.getMessage());
                    appPushControllerInterface.onFailure(error.getMessage());
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s","YOUR_USERNAME","YOUR_PASSWORD");
                String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                headers.put("Authorization", auth);
                return headers;
            }
        };

        int socketTimeout = 5000;// 5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        eventrequest.setRetryPolicy(policy);

        queue.add(eventrequest);


    }

    /**
     * Shared callback for all three requests: onSuccess receives the response text and onFailure
     * the Volley error message.
     */
    public interface AppPushControllerInterface {
        public void onSuccess(String response);
        public void onFailure(String response);

    }
}
