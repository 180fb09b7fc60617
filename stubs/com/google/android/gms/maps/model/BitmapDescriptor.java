/*
 * Google Maps stand-in (com.google.android.gms.maps): the real map is a renderer hosted by Play
 * services, which cannot run here. GoogleMap only keeps what is added to it and its camera.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /**
     * Exposes the bitmap, which the real descriptor hides.
     */
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
