/*
 * Checks the map page end to end through WelcomeActivity. A drawer pick must change the shown
 * drawable, be saved, and be restored on the next start. A tap must open the right full-size
 * viewer with the static fields it needs already set.
 */
package com.cyvirel.ksmrt.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvirel.ksmrt.AppUtils;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.Tests;
import com.cyvirel.ksmrt.bmp.map.MapTypes;
import com.cyvirel.ksmrt.bmp.map.MapUrls;
import com.cyvirel.ksmrt.func.viewer.ImageViewActivity;
import com.cyvirel.ksmrt.func.viewer.ImageViewActivity_cache;
import com.cyvirel.ksmrt.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapFragmentTest {
    private static ImageView mapView(WelcomeActivity activity) {
        return (ImageView) Tests.page(activity).getView();
    }

    /**
     * Robolectric's shadow records which resource a drawable was created from, so the shown map is
     * compared by its resource id.
     */
    private static int shownResId(WelcomeActivity activity) {
        return shadowOf(mapView(activity).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void drawerPickShowsAndSavesTheMap() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        // A fresh start shows the first map's drawable.
        assertEquals(R.drawable.metrotaipeimap, shownResId(activity));
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // The drawer lists exactly the maps that MapTypes knows.
        assertEquals(MapTypes.getMapCount(), drawer.getCount());
        // Row 3 is a drawable map, so no download and no Picasso set-up are needed.
        drawer.performItemClick(null, 3, 3);
        assertEquals(R.drawable.taoyuan_mrt_route_map, shownResId(activity));
        assertEquals(3, AppUtils.getIntPref(activity, "MRT_TWmap_type", -1));

        // mapType is reset, so the next start can only show map 3 by reading the saved preference.
        BitmapFragment.mapType = 0;
        WelcomeActivity next = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(R.drawable.taoyuan_mrt_route_map, shownResId(next));

        // A saved index out of range, -4 here, must bring the next start back to map 0.
        AppUtils.savePreference(activity, "MRT_TWmap_type", -4);
        next = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(0, BitmapFragment.mapType);
        assertEquals(R.drawable.metrotaipeimap, shownResId(next));
    }

    @Test
    public void tapOnDrawableMapOpensTheZoomViewer() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        mapView(activity).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // The drawable path passes the decoded bitmap through ImageViewActivity.cachedBitmap.
        assertNotNull(ImageViewActivity.cachedBitmap);

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ImageView iv = viewer.findViewById(R.id.iv);
        // The viewer shows that very bitmap object.
        assertSame(ImageViewActivity.cachedBitmap, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        shadowOf(viewer).clickMenuItem(R.id.action_exit);
        assertTrue(viewer.isFinishing());
        // The exit action both finishes the viewer and clears the static bitmap.
        assertNull(ImageViewActivity.cachedBitmap);
    }

    @Test
    public void tapOnUrlMapOpensTheCachedViewer() {
        // Row 5 is loaded by URL through Picasso, so Picasso's provider must run first.
        Tests.startPicasso();
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 5, 5);
        mapView(activity).performClick();
        assertEquals(ImageViewActivity_cache.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The viewer gets the map's URL, its drawer title and its subsampling flag through its
        // static fields.
        assertEquals(MapUrls.kaohsiungMapUrl, ImageViewActivity_cache.imageUrl);
        assertEquals(activity.getResources().getStringArray(R.array.map_names)[5], ImageViewActivity_cache.title);
        assertEquals(MapTypes.getEnabledFlags().get(5), ImageViewActivity_cache.useSubsampling);
        assertTrue(ImageViewActivity_cache.useCache && ImageViewActivity_cache.saveToCache);
    }
}
