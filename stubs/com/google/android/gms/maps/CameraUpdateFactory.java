/*
 * Google Maps stand-in (com.google.android.gms.maps): the real map is a renderer hosted by Play
 * services, which cannot run here. GoogleMap only keeps what is added to it and its camera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    /**
     * Works without map initialization, unlike the real factory.
     */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
