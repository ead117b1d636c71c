// Stand-in for Play services' AppInviteReferral (play-services-appinvite); no registry here serves it.
// The deep link is the invitation intent's data URI.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    public static String getDeepLink(Intent intent) {
        return intent == null ? null : intent.getDataString();
    }
}
