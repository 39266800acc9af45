/*
 * Stand-in for Play services' map-ready callback (the map renderer is not rebuilt here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
