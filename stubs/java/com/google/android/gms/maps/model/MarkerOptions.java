/*
 * Stand-in for Play services' marker options (the map renderer is not rebuilt here).
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    boolean draggable = false;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
