// Stand-in for Play services' Task (play-services-tasks); no registry here serves it.
// It is always complete: a listener is called at once, in the caller's thread, with the result.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
