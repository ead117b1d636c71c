package com.lanbelix.tpush.util;

import android.content.Context;

import com.lanbelix.tpush.TPushApi;
import com.lanbelix.tpush.Utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the push server requests: getMethod() is the path, getParams() the form fields.
 */
public abstract class parameters {

    protected abstract void buildParams(Context con, Map<String, Object> args);

    public abstract String getMethod();

    /**
     * The fields that tell the server which app and device speak, then the request's own fields.
     */
    public Map<String, Object> getParams(Context con) {
        Map<String, Object> args = new LinkedHashMap<String, Object>();
        args.put("app_id", DataManager.getAppId(con));
        args.put("app_key", Utils.getApiKey(con));
        args.put("uid", Utils.getUID(con));
        args.put("os", "android");
        args.put("os_version", Utils.getOsVersion());
        args.put("app_version", Utils.getAppVersion(con));
        args.put("model", Utils.getBuildModel());
        args.put("lib_version", TPushApi.Version());
        buildParams(con, args);
        return args;
    }

    /**
     * The request as TPushDB queues it: one JSON object of the given keys and values, in pairs. A
     * null value leaves its key out.
     */
    protected static String toJson(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) { }
        return o.toString();
    }
}
