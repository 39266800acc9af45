/*
 * Stand-in for Play services' result callback (the services are not rebuilt here).
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
