/*
 * Sends the push token with command "register" under the method name "registerToken". Its JSON
 * holds the token under "b".
 */
package com.lanbelix.tpush.request;

import android.content.Context;

import com.lanbelix.tpush.util.parameters;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTokenRequest extends parameters {

    private String token;

    public RegisterTokenRequest(String token) {
        this.token = token;
    }

    public RegisterTokenRequest(JSONObject p) {
        // A null object or a missing "b" leaves token null.
        if (p == null) return;
        try {
            if (p.has("b")) {
                this.token = p.getString("b");
            }
        } catch (JSONException e) { }
    }

    @Override
    protected void buildParams(Context con, Map<String, Object> args) {

        args.put("command","register");
        args.put("token",token);
    }

    @Override
    public String toString() {
        // Writes the "b" shape the JSON constructor reads, with the token put in as-is.
        return String.format("{\"b\":\"%s\"}", token);
    }

    @Override
    public String getMethod() {
        return "registerToken";
    }


}
