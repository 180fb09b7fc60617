/*
 * Holds the download URLs for the maps that MapTypes loads from the network instead of from
 * drawables.
 */
package com.cyvirel.ksmrt.bmp.map;

public class MapUrls {
    public static String kaohsiungMapUrl = "https://files.example/maps/kaohsiung.png?width=963&height=1200&cropmode=none";

    public static String freewayMapUrl = "https://files.example/maps/freeway.png?width=2996&height=6000&cropmode=none";
}
