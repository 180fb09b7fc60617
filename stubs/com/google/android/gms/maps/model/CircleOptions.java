/*
 * Google Maps stand-in (com.google.android.gms.maps): the real map is a renderer hosted by Play
 * services, which cannot run here. GoogleMap only keeps what is added to it and its camera.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public LatLng center;
    public double radius;
    /**
     * Stroke color and width default to 0 here, unlike the Maps class's black, 10-pixel stroke.
     */
    public int strokeColor;
    public int fillColor;
    public float strokeWidth;
    public float zIndex;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
