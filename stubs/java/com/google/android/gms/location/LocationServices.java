/*
 * Stand-in for Play services' fused location and settings APIs (the services are not rebuilt
 * here): both hand on to the device's android.location.LocationManager. The settings check
 * succeeds when a provider is enabled; updates and the last location come from the enabled
 * providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The enabled providers that give a position of their own (the passive one only listens). */
    static List<String> enabledProviders(GoogleApiClient client) {
        List<String> providers = locationManager(client).getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return providers;
    }

    public static class SettingsApi {
        /**
         * The request is ignored in this stub, and the answer is SUCCESS or
         * SETTINGS_CHANGE_UNAVAILABLE, never RESOLUTION_REQUIRED, unlike Play services, which
         * returns RESOLUTION_REQUIRED when the user can switch the needed settings on.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            boolean enabled = !enabledProviders(client).isEmpty();
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(enabled
                    ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                    : new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No location provider enabled")));
        }
    }

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners =
                new HashMap<LocationListener, android.location.LocationListener>();

        public PendingResult<Status> requestLocationUpdates(final GoogleApiClient client, final LocationRequest request,
                                                            final LocationListener listener) {
            final LocationManager lm = locationManager(client);
            List<String> providers = enabledProviders(client);
            if (providers.isEmpty()) {
                return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "No location provider enabled"));
            }
            android.location.LocationListener deviceListener = new android.location.LocationListener() {
                int updates = 0;

                @Override
                public void onLocationChanged(Location location) {
                    if (++updates >= request.numUpdates) {
                        removeLocationUpdates(client, listener);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            listeners.put(listener, deviceListener);
            // Each enabled provider is registered on its own, so the listener gets every
            // provider's fixes and numUpdates counts them all together, unlike Play services,
            // which fuses the providers into one stream.
            for (String provider : providers) {
                lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, deviceListener, Looper.getMainLooper());
            }
            return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener deviceListener = listeners.remove(listener);
            if (deviceListener != null) {
                locationManager(client).removeUpdates(deviceListener);
            }
            return new PendingResult<Status>(new Status(LocationSettingsStatusCodes.SUCCESS, null));
        }

        /**
         * The first enabled provider with a known location wins, whatever its age.
         */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = locationManager(client);
            for (String provider : enabledProviders(client)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
            return null;
        }
    }
}
