/*
 * Stand-in for Play services' pending result (the services are not rebuilt here): the stand-ins
 * compute their result at once, so the callback gets it as soon as it is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
