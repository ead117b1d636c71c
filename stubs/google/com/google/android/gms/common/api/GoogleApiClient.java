// Stand-in for Play services' GoogleApiClient (play-services-base); no registry here serves it.
// It connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * Ignores the activity and listener: unlike Play services, nothing connects automatically
         * and onConnectionFailed is never called.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
            };
        }
    }
}
