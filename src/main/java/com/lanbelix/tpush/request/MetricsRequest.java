/*
 * Metric request sent with command "metric" under the method name "metrics". It holds a metric
 * name, an app-push item, a unix timestamp and an index. The JSON constructor copies these from
 * the keys "b", "c", "t" and "ix", and toString writes them back under the same keys.
 */
package com.lanbelix.tpush.request;

import android.content.Context;

import com.lanbelix.tpush.Utils;
import com.lanbelix.tpush.util.parameters;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsRequest extends parameters {
    private String metric;
    private String appPushItem;
    private String timestamp;
    private String index;

    /**
     * The empty-string defaults are overwritten at once, so a null argument still leaves that
     * field null.
     */
    public MetricsRequest(String metric, String appPushItem, String idx) {
        this.metric = "";
        this.appPushItem = "";
        this.timestamp = "";
        this.index = "";
        this.metric = metric;
        this.appPushItem = appPushItem;
        this.timestamp = Utils.getCurrentUnixTime();
        this.index = idx;
    }

    /**
     * Fields start as "", so a null object or absent keys give empty strings. A getString failure
     * partway keeps the fields already read and leaves "" in the rest.
     */
    public MetricsRequest(JSONObject p) {
        this.metric = "";
        this.appPushItem = "";
        this.timestamp = "";
        this.index = "";

        if (p == null) return;

        try {
            if (p.has("b"))
                this.metric = p.getString("b");
            else this.metric = "";

            if (p.has("c"))
                this.appPushItem = p.getString("c");
            else this.appPushItem = "";

            if (p.has("t"))
                this.timestamp = p.getString("t");
            else this.timestamp = "";

            if (p.has("ix"))
                this.index = p.getString("ix");
            else this.index = "";
        } catch (JSONException e) { }
    }

    @Override
    protected void buildParams(Context con, Map<String, Object> args) {

        // Only metric is always sent; the other three go in only when non-empty. For example, new
        // MetricsRequest("open", "", "2") yields command, metric, timestamp and index, with no
        // appPushItem.
        args.put("command", "metric");
        if (!(this.appPushItem.equals("")))
            args.put("appPushItem", this.appPushItem);
        args.put("metric", this.metric);
        if (this.timestamp.compareTo("") != 0)
            args.put("timestamp", this.timestamp);
        if (!this.index.equals(""))
            args.put("index", this.index);
    }

    @Override
    public String toString() {
        return toJson("b", metric, "c", appPushItem, "t", timestamp, "ix", index);
    }

    @Override
    public String getMethod() {
        return "metrics";
    }
}
