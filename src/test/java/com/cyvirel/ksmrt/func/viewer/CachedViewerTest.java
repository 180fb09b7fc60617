/*
 * Exercises ImageViewActivity_cache as the research page opens it, against a local HTTP server
 * that returns the bundled loading.png for every path. The first open must download and store the
 * image, and later opens must use the stored copy even offline. When offline with only an old
 * stored copy, nothing must be fetched. Subsampling mode must show the zoom scale in the title and
 * be able to lock zoom and pan, and map 2 must open the live map. The viewer is set up through
 * static fields, so each test sets the ones it relies on.
 */
package com.cyvirel.ksmrt.func.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.cyvirel.ksmrt.AppConfig;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.Tests;
import com.cyvirel.ksmrt.map_real.MapsActivity;
import com.cyvirel.ksmrt.welcome.WelcomeActivity;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CachedViewerTest {
    /**
     * The request paths and queries the server received, in order, with one entry per download.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private WelcomeActivity home;

    @Before
    public void setUp() throws Exception {
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/loading.png"));
        server = Tests.serve(200, "image/png", image, requests);
        // Every image URL the app builds now points at this server on its free port.
        AppConfig.IMG_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Tests.startPicasso();
        ImageViewActivity_cache.useSubsampling = false; // as in a new process: t1..t5 leave it as it is
        home = Robolectric.setupActivity(WelcomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_research);
        // Idles after switching to the research page, so its views exist before openT3 clicks
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Clicks item t3 on the research page and opens the viewer it starts. */
    private ImageViewActivity_cache openT3() {
        home.findViewById(R.id.tv_t3).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Clicking t3 must start the cached viewer; its intent is then built into a running
        // activity.
        assertEquals(ImageViewActivity_cache.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageViewActivity_cache.class, intent).setup().get();
    }

    private static String title(ImageViewActivity_cache viewer) {
        // The title shows the load state: the plain item name after a download, or the name
        // prefixed with (Cache) when the image comes from storage.
        return String.valueOf(viewer.getSupportActionBar().getTitle());
    }

    @Test
    public void downloadsShowsAndCachesThenReusesTheCache() throws Exception {
        String t3 = home.getString(R.string.item_t3);
        ImageViewActivity_cache viewer = openT3();
        // Item t3 points at MSC/O-B0030-002.jpg under AppConfig.IMG_URL.
        assertEquals(AppConfig.IMG_URL + "MSC/O-B0030-002.jpg", ImageViewActivity_cache.imageUrl);
        // Waits until the title becomes the plain item name, which marks a finished download.
        Tests.waitUntil(() -> t3.equals(title(viewer)));
        assertEquals(List.of("/MSC/O-B0030-002.jpg"), requests);
        assertTrue(((ImageView) viewer.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);
        // The progress dialog has been closed by the time the image shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The download has been stored where BitmapCache finds it.
        assertNotNull(BitmapCache.loadCachedBitmap(viewer, AppConfig.IMG_URL + "MSC/O-B0030-002.jpg", true));
        shadowOf(viewer).clickMenuItem(R.id.action_exit);

        // The second open is served from storage, and it still is once the network is off.
        assertEquals("(Cache)" + t3, title(openT3()));
        Tests.goOffline();
        assertEquals("(Cache)" + t3, title(openT3()));
        // Only the first open reached the server.
        assertEquals(1, requests.size());
    }

    @Test
    public void offlineWithoutAFreshEntryLoadsNothing() throws Exception {
        // Offline with nothing stored, the viewer only shows the no-connection toast.
        Tests.goOffline();
        openT3();
        assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        // Stores a copy under the file name, then writes its saved time 11 minutes back, in the
        // yyyy.MM.dd.HH.mm.ss form, under dateKeyFor, so the copy counts as not fresh.
        BitmapCache.saveBitmap(home, "O-B0030-002.jpg",
                BitmapFactory.decodeResource(home.getResources(), R.drawable.loading), true);
        String old = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date(System.currentTimeMillis() - 11 * 60_000L));
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString(BitmapCache.dateKeyFor("O-B0030-002.jpg"), old).commit();
        // Clears the first toast, so the next check sees a new one.
        ShadowToast.reset();
        ImageViewActivity_cache viewer = openT3();
        assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The old copy is not shown, since the title lacks (Cache).
        assertFalse(title(viewer).startsWith("(Cache)"));
        // Gives any download time to reach the server before checking that none did.
        Thread.sleep(200);
        assertTrue(requests.isEmpty());
    }

    @Test
    public void subsamplingModeShowsTheZoomAndLocks() throws Exception {
        // The statics are set directly, the same way BitmapFragment sets them, so the activity
        // starts without any extras in its intent.
        ImageViewActivity_cache.imageUrl = AppConfig.IMG_URL + "maps/large.png";
        ImageViewActivity_cache.title = "Map";
        ImageViewActivity_cache.useSubsampling = true;
        ImageViewActivity_cache viewer = Robolectric.setupActivity(ImageViewActivity_cache.class);
        // In subsampling mode the title becomes the given title, an asterisk and the scale in
        // parentheses, for example Map*(0.5X).
        Tests.waitUntil(() -> title(viewer).matches("Map\\*\\([0-9.]+X\\)"));
        SubsamplingScaleImageView large = viewer.findViewById(R.id.iv_large);
        assertEquals(View.VISIBLE, large.getVisibility());
        // The plain ImageView is hidden while the large view is in use.
        assertEquals(View.GONE, viewer.findViewById(R.id.iv).getVisibility());

        shadowOf(viewer).clickMenuItem(R.id.action_lock);
        // The lock action turns off both zoom and pan.
        assertFalse(large.isZoomEnabled() || large.isPanEnabled());
        // A PopupMenu supplies an empty Menu, on which the activity's create and prepare callbacks
        // are run so the visibility of its items can be read.
        Menu menu = new PopupMenu(viewer, large).getMenu();
        viewer.onCreateOptionsMenu(menu);
        viewer.onPrepareOptionsMenu(menu);
        // While the view is locked, only unlock is offered.
        assertTrue(menu.findItem(R.id.action_unlock).isVisible() && !menu.findItem(R.id.action_lock).isVisible());
        shadowOf(viewer).clickMenuItem(R.id.action_unlock);
        assertTrue(large.isZoomEnabled() && large.isPanEnabled());
    }

    @Test
    public void map2OpensTheLiveMap() {
        // The second map on the research page opens MapsActivity rather than a viewer.
        home.findViewById(R.id.iv_map2).performClick();
        assertEquals(MapsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
