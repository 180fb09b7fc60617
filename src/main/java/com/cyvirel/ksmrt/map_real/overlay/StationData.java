/*
 * Pairs station names with positions; index i in both lists is one station.
 */
package com.cyvirel.ksmrt.map_real.overlay;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class StationData {
    List<String> names;
    List<LatLng> positions;
}
