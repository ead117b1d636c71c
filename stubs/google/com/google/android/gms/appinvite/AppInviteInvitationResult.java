// Stand-in for Play services' AppInviteInvitationResult (play-services-appinvite); no registry here serves it.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {
    Intent getInvitationIntent();
}
