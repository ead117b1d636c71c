// Stand-in for Play services' OnSuccessListener (play-services-tasks); no registry here serves it.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
