/*
 * Event request sent with command "event". The string constructors stamp the current unix time.
 * The JSON constructor restores event, data and time from the keys "b", "c" and "t", and toString
 * writes the same keys back, so an instance survives a round trip through its JSON text.
 */
package com.lanbelix.tpush.request;

import android.content.Context;

import com.lanbelix.tpush.Utils;
import com.lanbelix.tpush.util.parameters;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends parameters {

    private String event;
    private String eventData;
    private String timestamp = "";

    public EventRequest(String event) {
        this.event = event;
        this.eventData = "";
        this.timestamp = Utils.getCurrentUnixTime();

    }

    public EventRequest(String event, String eventData) {
        this.event = event;
        this.eventData = eventData;
        this.timestamp = Utils.getCurrentUnixTime();
    }

    public EventRequest(JSONObject p) {
        // Absent keys keep the initial values: timestamp stays "", event and eventData stay null.
        if (p == null) return;

        try {
            if (p.has("b")) {
                this.event = p.getString("b");
            }
            if (p.has("c")) {
                this.eventData = p.getString("c");
            }
            if (p.has("t")) {
                this.timestamp = p.getString("t");
            }
        } catch (JSONException e) { }


    }

    @Override
    protected void buildParams(Context con, Map<String, Object> args) {
        args.put("command", "event");
        args.put("event",this.event);
        // An empty data or timestamp is left out of the arguments rather than sent as an empty
        // string.
        if (!eventData.equals(""))
            args.put("data",eventData);
        if (!timestamp.equals(""))
            args.put("timestamp",timestamp);
    }

    @Override
    public String toString() {
        return toJson("b", event, "c", eventData, "t", timestamp);
    }

    @Override
    public String getMethod() {
        return "event";
    }

}
