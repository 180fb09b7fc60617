/*
 * Maps a city name to fixed coordinates and moves a GoogleMap's camera there at zoom 12.
 */
package com.cyvirel.ksmrt;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/** Where the live map looks when it opens on a city. */
public class MapPrefs {
    private static final float CITY_ZOOM = 12f;

    /** Moves (or with animate, animates) the camera to a city by name; an unknown name does nothing. */
    public static void moveCameraToCity(GoogleMap map, String city, boolean animate) {
        LatLng position;
        // Matching ignores case, so "Taipei" and "TAIPEI" both hit the first case. A null city
        // throws NullPointerException.
        switch (city.toLowerCase()) {
            case "taipei": position = new LatLng(25.0478, 121.5170); break;
            case "taoyuan": position = new LatLng(24.9936, 121.3010); break;
            case "kaohsiung": position = new LatLng(22.6273, 120.3014); break;
            default: return;
        }
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, CITY_ZOOM);
        // animateCamera glides to the place, while moveCamera jumps there at once.
        if (animate) map.animateCamera(update);
        else map.moveCamera(update);
    }
}
