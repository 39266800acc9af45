/*
 * Stand-in for Play services' fused location listener (the services are not rebuilt here).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
