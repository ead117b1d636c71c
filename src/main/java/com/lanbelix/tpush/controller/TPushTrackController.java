/*
 * Tracks this device with the push backend by registering the Firebase token and device data, and
 * sends events, metrics and an unregister command through TPushHttp.asynchttp. Callers reach one
 * instance per process through with(), and that instance holds the push item and index that
 * setPushItem and setIndex store for the one-argument metric. event and both metric overloads call
 * register first, which only attaches a listener to the Firebase instance-ID task, so the token
 * check and any token request run later, when that task succeeds. A token is sent only when the
 * app id is set, notifications are enabled and the token or device data differ from the stored
 * copies.
 */
package com.lanbelix.tpush.controller;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lanbelix.tpush.TPushApi;
import com.lanbelix.tpush.TPushLog;
import com.lanbelix.tpush.Utils;
import com.lanbelix.tpush.model.TPushNotificationModel;
import com.lanbelix.tpush.request.CommandRequest;
import com.lanbelix.tpush.request.EventRequest;
import com.lanbelix.tpush.request.MetricsRequest;
import com.lanbelix.tpush.request.RegisterTokenRequest;
import com.lanbelix.tpush.util.DataManager;
import com.lanbelix.tpush.util.TPushHttp;

public class TPushTrackController {

    final Context context;
    static final String TAG = "TPushTrack";
    static volatile TPushTrackController instance = null;

    /**
     * Shared by every caller of the singleton: values set for one notification stay until the next
     * set call, and both start empty.
     */
    private String pushItem = "";
    private String index = "";

    public static TPushTrackController with(Context context) {
        if (instance == null) {
            synchronized (TPushTrackController.class) {
                if (instance == null) {
                    instance = new Builder(context).build();
                }
            }
        }
        return instance;
    }

    /**
     * Base TPush controller constructor
     *
     * @param context Application context
     */
    TPushTrackController(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can be chained, as in setPushItem(p).setIndex(i).metric("open").
     */
    public TPushTrackController setPushItem(String pushItem) {
        this.pushItem = pushItem;
        return this;
    }

    public TPushTrackController setIndex(String index) {
        this.index = index;
        return this;
    }

    /**
     * Sends the Firebase token to the server when it or the device data changed
     */
    public void register() throws Exception {

        TPushLog.i("register - Register Token");

        // Fails synchronously, before any Firebase work, when no context was stored.
        if (context == null) {
            TPushLog.i("register - Context not found");
            throw new Exception("Context not found");
        }

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
                new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {

                        TPushLog.i("register - Enter OnSuccess");

                        String token = instanceIdResult.getToken();
                        String last_token = DataManager.getToken(context);

                        String appid = Utils.getAppId(context);
                        // Without an app id nothing is sent or stored, so the next register tries
                        // again.
                        if (appid.equals("")) {
                            TPushLog.i("register - no appid");
                            return;
                        }

                        // When notifications are disabled the stored token and device data are
                        // left untouched.
                        if (!TPushApi.isEnabledNotification(context)) {
                            TPushLog.i("register - isEnabledNotification");
                            return;
                        }

                        if (token != null && token.length() > 0) {
                            String osVersion = Utils.getOsVersion();
                            String appVersion = Utils.getAppVersion(context);
                            String deviceModel = Utils.getBuildModel();
                            // Example: the same token and OS version with a new app version fails
                            // this check, so all four values are stored again and the token is
                            // sent again.
                            if (last_token.equals(token)
                                    && DataManager.getOsVersion(context).equals(osVersion)
                                    && DataManager.getAppVersion(context).equals(appVersion)
                                    && DataManager.getDeviceModel(context).equals(deviceModel)) {
                                TPushLog.i("register - no Send Token");
                                return;
                            }

                            // The token and device data are saved before the request is queued. A
                            // later register with identical data therefore sends nothing, whatever
                            // became of this request.
                            DataManager.setToken(context, token);
                            DataManager.setOsVersion(context, osVersion);
                            DataManager.setAppVersion(context, appVersion);
                            DataManager.setDeviceModel(context, deviceModel);


                            TPushLog.i("register - Send Token");
                            // The request is only queued, so a failure is not seen here.
                            TPushHttp.asynchttp(context, new RegisterTokenRequest(token));
                            TPushLog.i("register - End Send Token");

                        } else {
                            TPushLog.i("register - no Token");
                        }
                    }
                });

    }

    /**
     * Send a user defined event
     *
     * @param eventName - User defined event name
     */
    public void event(String eventName) throws Exception {
        if (context == null) {
            throw new Exception("Context not found");
        }

        // register only starts the Firebase lookup, so the event request below is queued without
        // waiting for any token request.
        register();
        TPushHttp.asynchttp(context, new EventRequest(eventName));
    }

    /**
     * Send a metric for the current push item and index
     *
     * @param eventName - Metric name
     */
    public void metric(String eventName) throws Exception {
        if (context == null) {
            throw new Exception("Context not found");
        }

        register();
        // Uses the stored pushItem and index, which may be empty or left over from an earlier
        // setPushItem or setIndex call.
        TPushHttp.asynchttp(context, new MetricsRequest(eventName, pushItem, index));
    }

    /**
     * Send a metric for the given push item and index
     *
     * @param eventName - Metric name
     */
    public void metric(String eventName, String pushItem, String index) throws Exception {
        if (context == null) {
            throw new Exception("Context not found");
        }

        register();
        // These parameters shadow the fields and leave the stored pushItem and index unchanged.
        TPushHttp.asynchttp(context, new MetricsRequest(eventName, pushItem, index));
    }

    /**
     * Unregister the device
     */
    public void unRegister() throws Exception {

        if (context == null) {
            throw new Exception("Context not found");
        }

        // Sends only the command: the stored token and device data stay, so a later register with
        // unchanged data sends no token.
        TPushHttp.asynchttp(context, new CommandRequest("unregister"));
    }

    /**
     * Return the message
     *
     * @param jsonObject serialized message data
     * @return the notification model
     */
    public TPushNotificationModel data(String jsonObject) {
        // A null argument fails here with a NullPointerException, and each call builds a new model
        // with this controller's context.
        if (jsonObject.length() == 0) {
            throw new IllegalArgumentException("Resource ID must not be zero.");
        }
        return new TPushNotificationModel(context, jsonObject);
    }

    /**
     * Designates an Builder
     */
    public static class Builder {

        private final Context context;

        /**
         * @param context Application context.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Always store the Application Context
            this.context = context.getApplicationContext();
        }

        /**
         * Create the TPushTrackController instances.
         *
         * @return A new TPushTrackController with the configuration specified.
         */
        public TPushTrackController build() {
            return new TPushTrackController(this.context);
        }
    }
}
