// Stand-in for Play services' PendingResult (play-services-base); no registry here serves it.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
