/*
 * Google Maps stand-in (com.google.android.gms.maps): the real map is a renderer hosted by Play
 * services, which cannot run here. GoogleMap only keeps what is added to it and its camera.
 */
package com.google.android.gms.maps.model;

/**
 * Holds no tilt or bearing, unlike the Maps class.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
