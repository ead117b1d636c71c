/*
 * Request with a single command string, sent as the "command" argument and also returned as the
 * method name. It is written to and read from a JSON object under the key "b".
 */
package com.lanbelix.tpush.request;

import android.content.Context;

import com.lanbelix.tpush.util.parameters;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequest extends parameters {
    
    private String command ;

    public CommandRequest(String command) {
        this.command = command;
    }

    public CommandRequest(JSONObject p) {
        // A null object or a missing or unreadable "b" leaves command null, and toString then
        // prints the text null.
        if (p == null) return;
        if (p.has("b")) {
            try {
                this.command = p.getString("b");
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void buildParams(Context con, Map<String, Object> args) {
        args.put("command", command);
    }

    @Override
    public String getMethod() {
        return command;
    }

    @Override
    public String toString() {

        // Writes the same "b" shape the JSON constructor reads, with the command put in as-is.
        return String.format("{\"b\":\"%s\"}", command);

    }
}
