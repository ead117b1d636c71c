/*
 * Carries a command and a topic, sent as "command" and "topic" under the method name "topic". Its
 * JSON uses the keys "b" and "t".
 */
package com.lanbelix.tpush.request;

import android.content.Context;

import com.lanbelix.tpush.util.parameters;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicRequest extends parameters {
    private String command;
    private String topic = "";

    public TopicRequest(String command, String topic) {
        this.command = command;
        this.topic = topic;
    }

    public TopicRequest(JSONObject p) {
        // Each key is read in its own try, so a failure on "b" does not stop "t". An absent topic
        // stays "" and an absent command stays null.
        if (p == null) return;
        if (p.has("b")) {
            try {
                this.command = p.getString("b");
            } catch (JSONException e) {
            }
        }

        if (p.has("t")) {
            try {
                this.topic = p.getString("t");
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void buildParams(Context con, Map<String, Object> args) {
        // Both are sent every time, even when topic is empty.
        args.put("command", command);
        args.put("topic", topic);
    }

    @Override
    public String toString() {
        return toJson("b", command, "t", topic);
    }

    @Override
    public String getMethod() {
        return "topic";
    }
}
