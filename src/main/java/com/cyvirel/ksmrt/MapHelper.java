/*
 * Starts and stops location updates for one listener at a time and applies the saved map settings
 * to a GoogleMap. The listener is kept in a static field, so stopLocationUpdates can remove
 * whatever requestLocationUpdates last registered. lastLocation is shared state, and the only code
 * here that clears it is stopLocationUpdates. Without the fine-location permission, no updates
 * start and the my-location layer stays off.
 */
package com.cyvirel.ksmrt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.GoogleMap;

/** Location updates and map set-up for the live map. */
public class MapHelper {
    /**
     * Passed to requestPermissions; the user's answer comes back to the activity tagged with this
     * code.
     */
    public static final int PERMISSION_REQUEST_CODE = 2457;

    /** Set while the location permission is asked for; WelcomeActivity clears it on the answer. */
    public static boolean gpsPermissionDenied = false;
    public static Location lastLocation;
    private static LocationListener listener;

    private static boolean hasLocationPermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Listens for fixes from provider (GPS when null) every minSeconds; without the permission it
     * asks for it with request code 2457 instead.
     */
    public static void requestLocationUpdates(Activity activity, LocationListener locationListener,
                                              String provider, int minSeconds) {
        if (!hasLocationPermission(activity)) {
            // Nothing is registered on this path, so after a grant the caller has to call this
            // method again to start updates.
            gpsPermissionDenied = true;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return;
        // Removes any earlier listener first so that at most one stays registered. Calling twice
        // with different listeners keeps only the second.
        stopLocationUpdates(activity, false);
        listener = locationListener;
        // A minimum distance of 0 means only the time limit spaces the fixes. For example,
        // minSeconds 60 gives 60 * 1000L = 60000 ms, computed as a long so large values do not
        // overflow an int.
        lm.requestLocationUpdates(provider != null ? provider : LocationManager.GPS_PROVIDER,
                minSeconds * 1000L, 0f, listener);
    }

    /** Stops the listener; resetLocation also forgets the last fix. */
    public static void stopLocationUpdates(Activity activity, boolean resetLocation) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && listener != null) lm.removeUpdates(listener);
        listener = null;
        if (resetLocation) lastLocation = null;
    }

    /** Applies the map type chosen in the settings and the given controls. */
    public static void configureMap(Activity activity, GoogleMap map, boolean zoomControls, boolean compass,
                                    boolean traffic, boolean myLocation) {
        String type = PreferenceManager.getDefaultSharedPreferences(activity).getString("map_type", "1");
        // The setting is stored as a string, such as the default "1". A value that is not a number
        // makes parseInt throw NumberFormatException.
        map.setMapType(Integer.parseInt(type));
        map.getUiSettings().setZoomControlsEnabled(zoomControls);
        map.getUiSettings().setCompassEnabled(compass);
        map.setTrafficEnabled(traffic);
        // The permission is checked again here because turning on the my-location layer without it
        // throws SecurityException.
        map.setMyLocationEnabled(myLocation && hasLocationPermission(activity));
    }
}
