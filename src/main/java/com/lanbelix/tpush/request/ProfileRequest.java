/*
 * Request carrying a command, data and value, sent as arguments with those three names under the
 * method name "topic". Its JSON uses the keys "b", "d" and "v".
 */
package com.lanbelix.tpush.request;

import android.content.Context;

import com.lanbelix.tpush.util.parameters;

import java.util.Map;

import org.json.JSONObject;

public class ProfileRequest extends parameters {

    private String command;
    private String data = "";
    private String value = "";

    public ProfileRequest(String command, String data, String value) {
        this.command = command;
        this.data = data;
        this.value = value;
    }

    public ProfileRequest(JSONObject p) {
        if (p == null) return;
        // optString returns "" for an absent key, so nothing here throws. A null object leaves
        // command null while data and value keep "".
        this.command = p.optString("b", "");
        this.data = p.optString("d", "");
        this.value = p.optString("v", "");
    }

    @Override
    protected void buildParams(Context con, Map<String, Object> args) {

        // All three are sent every time, even when empty.
        args.put("command",command);
        args.put("data",data);
        args.put("value",value);

    }

    @Override
    public String toString() {
        return toJson("b", command, "d", data, "v", value);
    }

    @Override
    public String getMethod() {
        return "topic";
    }

}
