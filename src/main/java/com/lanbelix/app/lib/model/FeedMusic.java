/*
 * Fetches music lists, wallet contents, search results and album tracks from a remote service
 * through the application's cache, and also requests preview URLs, posts ratings and starts
 * purchases. Every method builds a relative URL under music/<project id>/, posts it through
 * TerraLApplication.getCache() and reads the code field of the JSON reply. The list methods share
 * one parsing path. A code other than 0, or a missing or null data, yields an empty list. Data
 * given as a single object is wrapped into a one-element array before each entry becomes a
 * FeedItem. Calls that carry a user token first decrypt it with the duid attribute from
 * ConfigManager's config and then re-encrypt it with a time-based key. Client protocol, I/O and
 * JSON errors are logged and turned into empty or failing results rather than thrown.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.CacheManager.CacheType;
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

public class FeedMusic {

    /**
     * Used both as the first URL path segment and as the feed type handed to the FeedItems built
     * here.
     */
    private static final String TAG_MUSIC = "music";

    private static final String TAG_COUNT = "count";

    /**
     * Keys read from the JSON reply. code signals the outcome, data carries the payload, and
     * provider is passed on to the FeedItems built by the list methods.
     */
    private static final String TAG_CODE = "code";
    private static final String TAG_DATA = "data";
    private static final String TAG_PROVIDER = "provider";

    /**
     * Request parameter names. The short ones carry the page, dur, mode, e and re-encrypted token
     * arguments respectively.
     */
    private static final String TAG_LIST_ID = "list_id";
    private static final String TAG_PORTAL_ID = "portal_id";
    private static final String TAG_PAGE = "p";
    private static final String TAG_DURATION = "min";
    private static final String TAG_MODE = "m";
    private static final String TAG_E = "e";
    private static final String TAG_TOKEN = "t";

    /**
     * Fetches one page of a music list. count is always sent, while feedId, portalId, page, mode,
     * e and dur are sent only when Utilities.hasValue accepts them. The result is never null.
     */
    public static List<FeedItem> load(Context context, String feedId, String portalId, int count, String page, String q, String e, String mode,String dur) {
        String relativeURL = TAG_MUSIC + "/" + ConfigManager.getProjectId() + "/list/";
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(TAG_COUNT, String.valueOf(count));

        if (Utilities.hasValue(feedId)) {
            parameters.put(TAG_LIST_ID, feedId);
        }

        if (Utilities.hasValue(portalId)) {
            parameters.put(TAG_PORTAL_ID, portalId);
        }

        if (Utilities.hasValue(page)) {
            parameters.put(TAG_PAGE, page);
        }
        if(Utilities.hasValue(mode)) {
            parameters.put(TAG_MODE,mode);
        }
        if(Utilities.hasValue(e)) {
            parameters.put(TAG_E,e);
        }

        if(Utilities.hasValue(dur))
            parameters.put(TAG_DURATION, dur);



        // The passed context is cast directly, so callers must hand in the TerraLApplication
        // instance itself; any other Context throws ClassCastException here.
        TerraLApplication terraLApplication = ((TerraLApplication) context);
        try {
            String response = (terraLApplication.getCache().post(relativeURL, CacheType.NETWORK_FIRST, parameters, "/sc-app/app/"));
            JSONObject json = new JSONObject(response);
            // A reply without code becomes -1 and falls to the default branch, which ends in the
            // empty list at the bottom.
            int code = json.has(TAG_CODE) ? json.getInt(TAG_CODE) : -1;

            switch (code) {

                case 0:
                    // getString turns a JSON null into the text null, so a missing data key and an
                    // explicit null both take the empty-list path; for example
                    // {"code":0,"data":null} returns an empty list.
                    String nullData = json.has(TAG_DATA) ? json.getString(TAG_DATA) : "null";

                    if (nullData.equals("null")) {
                        return new ArrayList<FeedItem>();
                    } else {

                        String feedProvider = "";

                        // optJSONArray returns null when data is an object rather than an array,
                        // which triggers the wrapping below.
                        JSONArray jsonArray = json.optJSONArray(TAG_DATA);
                        feedProvider = json.has(TAG_PROVIDER) ? json.getString(TAG_PROVIDER) : "";

                        // A single entry may come as an object instead of an array
                        if (jsonArray == null) {

                            JSONObject entry = json.getJSONObject(TAG_DATA);
                            jsonArray = new JSONArray();
                            jsonArray.put(entry);
                        }

                        List<FeedItem> feedItems = new ArrayList<FeedItem>(jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every FeedItem gets the reply-wide provider, the type music and the
                            // requesting portalId.
                            FeedItem item = new FeedItem(jsonArray.getJSONObject(i), feedProvider, TAG_MUSIC, portalId);
                            feedItems.add(item);

                        }

                        return feedItems;
                    }

                default:
                    break;
            }

        } catch (ClientProtocolException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (IOException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (JSONException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }

        return new ArrayList<FeedItem>();
     }

    /**
     * Fetches a page from the wallet endpoint. Unlike load, it sends no list id or mode. It
     * requires a token and returns an empty list, without any request, when tk has no value.
     */
    public static List<FeedItem> loadWallet(Context context,String portalId, int count, String page, String tk, String e,String dur) {

        String relativeURL = TAG_MUSIC + "/" + ConfigManager.getProjectId() + "/wallet/";
        HashMap<String, String> parameters = new HashMap<String, String>();


        parameters.put(TAG_COUNT, String.valueOf(count));


        if (Utilities.hasValue(portalId)) {
            parameters.put(TAG_PORTAL_ID, portalId);
        }

        if (Utilities.hasValue(page)) {
            parameters.put(TAG_PAGE, page);
        }

        if(Utilities.hasValue(e)) {
            parameters.put(TAG_E,e);
        }

        if(Utilities.hasValue(dur))
            parameters.put(TAG_DURATION, dur);

        if(Utilities.hasValue(tk)) {

            // Decrypt the stored token, then re-encrypt it with a time-based key for the request
            try {
                String duid = (String) ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid");
                // If decryption throws, tk keeps its incoming value and is still re-encrypted
                // next. Likewise, a failed re-encryption leaves the previous value in place.
                tk =  com.lanbelix.app.lib.util.Cipher.decryptString(duid,tk);
            } catch(Exception e1) {

            }

            try {
                tk = com.lanbelix.app.lib.util.Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),tk);
            } catch(Exception e1) {

            }


            // Line breaks are removed and whitespace trimmed before URL encoding, so a value
            // wrapped over several lines becomes one token.
            parameters.put(TAG_TOKEN,Utilities.EncodeURL(tk.replace("\n", "").trim()));
        }else {
            return new ArrayList<FeedItem>();
        }

        TerraLApplication terraLApplication = ((TerraLApplication) context);
        try {
            String response = (terraLApplication.getCache().post(relativeURL, CacheType.NETWORK_FIRST, parameters, "/sc-app/app/"));
            JSONObject json = new JSONObject(response);
            int code = json.has(TAG_CODE) ? json.getInt(TAG_CODE) : -1;

            switch (code) {

                case 0:
                    String nullData = json.has(TAG_DATA) ? json.getString(TAG_DATA) : "null";

                    if (nullData.equals("null")) {
                        return new ArrayList<FeedItem>();
                    } else {

                        String feedProvider = "";

                        JSONArray jsonArray = json.optJSONArray(TAG_DATA);

                        if(json.has(TAG_PROVIDER))
                            feedProvider = json.getString(TAG_PROVIDER);

                        // A single entry may come as an object instead of an array
                        if (jsonArray == null) {

                            JSONObject entry = json.getJSONObject(TAG_DATA);
                            jsonArray = new JSONArray();
                            jsonArray.put(entry);
                        }

                        List<FeedItem> feedItems = new ArrayList<FeedItem>(jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            FeedItem item = new FeedItem(jsonArray.getJSONObject(i), feedProvider,TAG_MUSIC, portalId);
                            feedItems.add(item);

                        }

                        return feedItems;
                    }

                default:
                    break;
            }

        } catch (ClientProtocolException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (IOException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (JSONException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }

        return new ArrayList<FeedItem>();
    }

    /**
     * Searches music within a portal. portalId and mode form the last two path segments instead of
     * parameters, so a null value would appear as the text null in the path. count, page, e and
     * dur are sent as in load.
     */
    public static List<FeedItem> search(Context context, String portalId, int count, String page, String q, String e, String mode,String dur) {

        String relativeURL = TAG_MUSIC + "/" + ConfigManager.getProjectId() + "/search/" + portalId + "/" + mode;
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(TAG_COUNT, String.valueOf(count));

        if (Utilities.hasValue(page)) {
            parameters.put(TAG_PAGE, page);
        }

        if(Utilities.hasValue(e)) {
            parameters.put(TAG_E, e);
        }

        if(Utilities.hasValue(dur))
            parameters.put(TAG_DURATION, dur);


        TerraLApplication terraLApplication = ((TerraLApplication) context);
        try {
            String response = (terraLApplication.getCache().post(relativeURL, CacheType.NETWORK_FIRST, parameters, "/sc-app/app/"));
            JSONObject json = new JSONObject(response);
            int code = json.has(TAG_CODE) ? json.getInt(TAG_CODE) : -1;

            switch (code) {

                case 0:
                    String nullData = json.has(TAG_DATA) ? json.getString(TAG_DATA) : "null";

                    if (nullData.equals("null")) {
                        return new ArrayList<FeedItem>();
                    } else {

                        String feedProvider = "";

                        JSONArray jsonArray = json.optJSONArray(TAG_DATA);
                        feedProvider = json.has(TAG_PROVIDER) ? json.getString(TAG_PROVIDER) : "";
                        // A single entry may come as an object instead of an array
                        if (jsonArray == null) {

                            JSONObject entry = json.getJSONObject(TAG_DATA);
                            jsonArray = new JSONArray();
                            jsonArray.put(entry);
                        }

                        List<FeedItem> feedItems = new ArrayList<FeedItem>(jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            FeedItem item = new FeedItem(jsonArray.getJSONObject(i), feedProvider, TAG_MUSIC, portalId);
                            feedItems.add(item);

                        }

                        return feedItems;
                    }

                default:
                    break;
            }

        } catch (ClientProtocolException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (IOException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (JSONException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }

        return new ArrayList<FeedItem>();
    }

    /**
     * Lists the tracks of one album in a single request: count is fixed at 1000 and page at 1.
     * When mode is empty, a default comma-separated mode list is sent.
     */
    public static List<FeedItem> listAlbum(Context context, String artistId, String albumId,String mode) {
        String relativeURL = TAG_MUSIC + "/" + ConfigManager.getProjectId() + "/albums/" + artistId+"/"+albumId;

        HashMap<String, String> parameters = new HashMap<String, String>();

        parameters.put(TAG_COUNT, "1000");
        parameters.put(TAG_PAGE, "1");
        if(Utilities.hasValue(mode))
            parameters.put(TAG_MODE,mode);

        else
            parameters.put(TAG_MODE,"fulltracks,pc-fulltracks,polytones,truetones");


        TerraLApplication terraLApplication = ((TerraLApplication) context);
        try {
            String response = (terraLApplication.getCache().post(relativeURL, CacheType.NETWORK_FIRST, parameters, "/sc-app/app/"));
            JSONObject json = new JSONObject(response);
            int code = json.has(TAG_CODE) ? json.getInt(TAG_CODE) : -1;

            switch (code) {

                case 0:
                    String nullData = json.has(TAG_DATA) ? json.getString(TAG_DATA) : "null";

                    if (nullData.equals("null")) {
                        return new ArrayList<FeedItem>();
                    } else {

                        String feedProvider = "";

                        JSONArray jsonArray = json.optJSONArray(TAG_DATA);
                        feedProvider = json.has(TAG_PROVIDER) ? json.getString(TAG_PROVIDER) : "";

                        // A single entry may come as an object instead of an array
                        if (jsonArray == null) {

                            JSONObject entry = json.getJSONObject(TAG_DATA);
                            jsonArray = new JSONArray();
                            jsonArray.put(entry);
                        }

                        List<FeedItem> feedItems = new ArrayList<FeedItem>(jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Here artistId fills the slot that the other list methods fill with
                            // portalId.
                            FeedItem item = new FeedItem(jsonArray.getJSONObject(i), feedProvider, TAG_MUSIC, artistId);
                            feedItems.add(item);

                        }

                        return feedItems;
                    }

                default:
                    break;
            }

        } catch (ClientProtocolException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (IOException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (JSONException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }

        return new ArrayList<FeedItem>();
    }

    /**
     * Returns the url_player of the first data entry that has one. It returns an empty string when
     * no entry has it, when the code is not 0, or when the call fails. Uses LOCAL_FIRST with an
     * empty parameter map.
     */
    public static String preview(Context context, String contentType, String contentId) {

        String relativeURL = TAG_MUSIC + "/" + ConfigManager.getProjectId() + "/preview/" + contentType + "/" + contentId;
        HashMap<String, String> parameters = new HashMap<String, String>();

        TerraLApplication terraLApplication = ((TerraLApplication) context);
        try {

            String response = (terraLApplication.getCache().post(relativeURL, CacheType.LOCAL_FIRST, parameters, "/sc-app/app/"));
            JSONObject json = new JSONObject(response);
            int code = json.has(TAG_CODE) ? json.getInt(TAG_CODE) : -1;


            switch (code) {

                case 0:
                    String nullData = json.has(TAG_DATA) ? json.getString(TAG_DATA) : "null";

                    if (nullData.equals("null")) {
                        return "";
                    } else {
                        JSONArray jsonArray = json.optJSONArray(TAG_DATA);
                        // A single entry may come as an object instead of an array
                        if (jsonArray == null) {
                            JSONObject entry = json.getJSONObject(TAG_DATA);
                            jsonArray = new JSONArray();
                            jsonArray.put(entry);
                        }

                        List<FeedItem> feedItems = new ArrayList<FeedItem>(jsonArray.length());

                        // Return the first player URL found
                        for (int i = 0; i < jsonArray.length(); i++) {

                            if(jsonArray.getJSONObject(i).has("url_player")) {
                                return jsonArray.getJSONObject(i).getString("url_player");

                            }

                        }
                    }

                // Case 0 has no break, so when no entry carries url_player, control falls into
                // this branch and returns an empty string.
                default:
                    return "";
            }

        } catch (ClientProtocolException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (IOException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (JSONException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }

        return "";
    }

    /**
     * Posts a rating for one content item and returns true only when the reply's code reads as 0.
     * Without a stored MSISDN it returns false before any request.
     */
    public static boolean setRating(Context context, String contentType, String contentId,String rating) {

        String oMsisdn = Utilities.getMSISDN(context);
        if(!Utilities.hasValue(oMsisdn))
            return false;
        else {
            // Decrypt the stored MSISDN, then re-encrypt it with a time-based key for the request
            try {
                String duid = (String) ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid");
                oMsisdn =  com.lanbelix.app.lib.util.Cipher.decryptString(duid,oMsisdn);
            } catch(Exception e1) {

            }
            try {
                oMsisdn = com.lanbelix.app.lib.util.Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),oMsisdn);
            } catch(Exception e1){

            }
            // The result travels in the URL's query string as t, after the decrypt and re-encrypt
            // steps. Removing line breaks keeps it on one line.
            oMsisdn=oMsisdn.replace("\n","").trim();
        }

        String relativeURL = TAG_MUSIC + "/" + ConfigManager.getProjectId() + "/ratings/" + contentType+ "/" + contentId+"/"+rating+"?t="+oMsisdn;

        TerraLApplication terraLApplication = ((TerraLApplication) context);

        try {

            // This overload takes no parameter map, since everything needed is in the URL.
            String response = (terraLApplication.getCache().post(relativeURL, CacheType.NETWORK_FIRST, "/sc-app/app/"));
            JSONObject json = new JSONObject(response);
            // getString coerces a numeric code to text, so both 0 and "0" match. A reply without
            // code throws JSONException and ends in false.
            String code = json.getString(TAG_CODE);

            if(code.equals("0")) {
                return true;
            }

        } catch (ClientProtocolException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (IOException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (JSONException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }
        return false;

    }

    /**
     * Requests a purchase of contentId within section and reports the outcome as a downloadResult
     * whose code is ok, ok_sched, nok_sched, nok, or error when sending or parsing failed.
     * propertiesNotification must not be null, because its smsEnable flag is read unconditionally.
     */
    public static downloadResult discharge(Context context, String contentId, String tk, String section, PropertiesNotification propertiesNotification) {

        // The defaults describe failure, so an exception caught below returns code error with an
        // empty url and token.
        downloadResult downloadResult = new downloadResult();
        downloadResult.code = "error";
        downloadResult.url = "";
        downloadResult.token = "";

        // Decrypt the stored token, then re-encrypt it with a time-based key for the request
        try {
            String duid = (String) ConfigManager.getConfig(context.getApplicationContext()).getAttribute("duid");
            tk = com.lanbelix.app.lib.util.Cipher.decryptString(duid,tk);
        } catch(Exception e) {

        }

        try {
            tk = com.lanbelix.app.lib.util.Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),tk);
        } catch(Exception e) {

        }

        try {
            String oTk=com.lanbelix.app.lib.util.Utilities.EncodeURL(tk.replace("\n", "").trim());

            HashMap<String, String> parameters = new HashMap<String, String>();
            String relativeURL;
            relativeURL = TAG_MUSIC + "/" + ConfigManager.getProjectId() + "/purchase/" + section +"/"+contentId;
            parameters.put(TAG_TOKEN, oTk);

            // seccion comes from the application object's sectionDownload field, read through
            // getApplicationContext. The post below casts context directly, so context should be
            // the application itself.
            String seccion = ((TerraLApplication) context.getApplicationContext()).sectionDownload;

            parameters.put("seccion", seccion);

            // SMS details are sent only when SMS is enabled and there is text to send, so
            // smsenable is then always true.
            if(propertiesNotification.smsEnable && Utilities.hasValue(propertiesNotification.smsTextToSend)) {
                parameters.put("smstext",propertiesNotification.smsTextToSend);
                parameters.put("smscarrier",propertiesNotification.smsCarrier);
                parameters.put("smscargo",propertiesNotification.smsCharging);
                parameters.put("smsnumcorto",propertiesNotification.smsFrom);
                parameters.put("smsservice",propertiesNotification.smsService);
                parameters.put("smslength",propertiesNotification.smsLength);
                parameters.put("smsenable",String.valueOf(propertiesNotification.smsEnable));
            }

            TerraLApplication terraLApplication = ((TerraLApplication) context);

            String response = (terraLApplication.getCache().post(relativeURL, CacheType.NETWORK_ONLY, parameters, "https://", "/sc-app/app/", "post"));
            JSONObject json = new JSONObject(response);
            downloadResult.code = json.getString(TAG_CODE);
            // Both 0 and ok count as success and are normalised to ok, with data taken as the
            // download URL. Any other unknown code, for example 5, becomes nok.
            if(downloadResult.code.equals("0") || downloadResult.code.equals("ok")) {
                downloadResult.code = "ok";
                downloadResult.url = json.has(TAG_DATA) ? json.getString(TAG_DATA):"";
            } else if (downloadResult.code.equals("ok_sched")) {
                downloadResult.code = "ok_sched";
            } else if (downloadResult.code.equals("nok_sched")) {
                downloadResult.code = "nok_sched";
            } else {
                downloadResult.code = "nok";
            }
        } catch (ClientProtocolException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (IOException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        } catch (JSONException ex) {
            TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
        }

        return downloadResult;

    }

}
