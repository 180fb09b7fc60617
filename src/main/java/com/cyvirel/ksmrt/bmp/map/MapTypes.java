/*
 * Defines the fixed list of transit and route maps the app can show, plus lookups by position into
 * that list. Each MapType entry holds either a drawable resource id or an image URL from MapUrls,
 * an optional background color and an enabled flag. The static helpers walk MapType.values() in
 * declaration order, so a list index, an ordinal and the idx argument of getResId and getImageName
 * all point to the same entry. The last constant, map_type_num_max, holds no map and marks the end
 * of the list.
 */
package com.cyvirel.ksmrt.bmp.map;

import com.cyvirel.ksmrt.R;

import java.util.ArrayList;

public class MapTypes {
    /**
     * Declaration order is the index order every helper below uses, so inserting or reordering
     * constants shifts the index of every later map.
     */
    public enum MapType {
        map_type_num_taipei_official(R.drawable.metrotaipeimap),
        map_type_num_taipei_tamhai_light_rapid(R.drawable.tamhai_light_rapid_transit, true),
        map_type_num_taipei(R.drawable.taipei_routemap201511big, true),
        map_type_num_taoyuan_mrt(R.drawable.taoyuan_mrt_route_map, true),


        map_type_num_Kaohsiung_mrt_official(R.drawable.krtc_route_map_chinese, true),
        map_type_num_Kaohsiung(null, MapUrls.kaohsiungMapUrl, null, true),

        map_type_num_twhsrmap(R.drawable.twhsrmap),

        map_type_num_taiwan_treasure_map(R.drawable.taiwan_treasure_map),


        map_type_num_taiwan_railway(R.drawable.taiwan_railway_2015a),

        map_type_num_taiwan_full_map(R.drawable.taiwanfullmap, "#c822B2", true),


        map_type_num_Freeway1(R.drawable.taiwanfreeway, null, false),
        map_type_num_Freeway2(null, MapUrls.freewayMapUrl, "#22C8B2", true),

        map_type_num_ankeng(R.drawable.ankeng_20180417, null, false),
        map_type_num_sanying(R.drawable.sanying_1070103, null, false),

        /**
         * Sentinel entry: its ordinal, 14, equals the number of real maps before it, and
         * getMapCount returns that. It uses the no-argument constructor, so it has no image and no
         * color and is disabled.
         */
        map_type_num_max;

        /**
         * Drawable resource id, or -1 for entries built from a URL and for the sentinel.
         */
        private final int resId;
        private final String imageUrl;
        private final String color;
        /**
         * Entries built with only a resource id get false here.
         */
        private final boolean enabled;

        MapType() {
            resId = -1;
            imageUrl = null;
            color = null;
            enabled = false;
        }

        MapType(int resId) {
            this.resId = resId;
            imageUrl = null;
            color = null;
            enabled = false;
        }

        MapType(int resId, String color, boolean enabled) {
            this.resId = resId;
            imageUrl = null;
            this.color = color;
            this.enabled = enabled;
        }

        MapType(int resId, boolean enabled) {
            this.resId = resId;
            imageUrl = null;
            color = null;
            this.enabled = enabled;
        }

        /**
         * URL-backed entries: the assetName argument is not kept, resId is -1 and getImageName
         * returns the URL.
         */
        MapType(String assetName, String imageUrl, String color, boolean enabled) {
            // file name part of the url; the result is not stored
            imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
            resId = -1;
            this.imageUrl = imageUrl;
            this.color = color;
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getColor() {
            return color;
        }

        public String getImageName() {
            return imageUrl;
        }

        public int getResId() {
            return resId;
        }
    }


    // get the background color of each map
    public static ArrayList<String> getColors() {
        // One color per constant, sentinel included, so the list is one entry longer than
        // getMapCount. A null color becomes white: map_type_num_taiwan_full_map keeps #c822B2,
        // while map_type_num_twhsrmap gets #ffffff.
        ArrayList<String> colors = new ArrayList<String>();
        for (int i = 0; i < MapType.values().length; ++i) {
            String str = MapType.values()[i].getColor();
            if (str == null) {
                // set default to white color
                str = "#ffffff";
            }
            colors.add(str);
        }
        return colors;
    }

    /**
     * One flag per constant, sentinel included, in declaration order; entries created without an
     * enabled argument report false.
     */
    public static ArrayList<Boolean> getEnabledFlags() {
        ArrayList<Boolean> flags = new ArrayList<Boolean>();
        for (int i = 0; i < MapType.values().length; ++i) {
            Boolean f = MapType.values()[i].isEnabled();
            if (f == null) {
                f = false;
            }
            flags.add(f);
        }
        return flags;
    }

    public static int getMapCount() {
        return MapType.map_type_num_max.ordinal();
    }

    /**
     * idx must be in 0..values().length-1, or values() throws ArrayIndexOutOfBoundsException;
     * URL-backed entries return -1.
     */
    public static int getResId(int idx) {
        return MapType.values()[idx].getResId();
    }

    /**
     * Returns the image URL for URL-backed entries and null for drawable-backed ones, with the
     * same index range as getResId.
     */
    public static String getImageName(int idx) {
        return MapType.values()[idx].getImageName();
    }

}
