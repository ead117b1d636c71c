// Stand-in for Play services' AppInvite (play-services-appinvite); no registry here serves it.
// There is never an invitation: the callback gets, at once, a result whose status is not success.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppInvite.API");

    public static final AppInviteApi AppInviteApi = new AppInviteApi() {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            return new PendingResult<AppInviteInvitationResult>() {
                @Override
                public void setResultCallback(ResultCallback<? super AppInviteInvitationResult> callback) {
                    callback.onResult(new AppInviteInvitationResult() {
                        @Override
                        public Status getStatus() {
                            return new Status(13); // 13 = ERROR: no invitation
                        }

                        @Override
                        public Intent getInvitationIntent() {
                            return null;
                        }
                    });
                }
            };
        }
    };
}
