/*
 * Robolectric tests of MapsActivity against a GoogleMap that only records the polylines, circles,
 * markers, camera and map type handed to it, so the tests can read the drawing back. open() must
 * run first, because it sets the shared controller and map fields. It grants or withholds fine
 * location, starts the activity, takes the map from the fragment's getMapAsync and waits for the
 * first camera move. Tests then push simulated fixes and provider changes through the shadow
 * LocationManager, click menu items, drop the network or pause the activity, and check the
 * recorded map and the saved preferences.
 */
package com.cyvirel.ksmrt.map_real;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;

import com.cyvirel.ksmrt.AppUtils;
import com.cyvirel.ksmrt.MapHelper;
import com.cyvirel.ksmrt.PreferencesFromXml;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.Tests;
import com.cyvirel.ksmrt.map_real.overlay.StationLoadTask;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * Gzipped station assets; index i is checked against layerColors[i] and polylines.get(i), so
     * the order must match the order in which the activity adds one polyline per file.
     */
    private static final String[] FILES = {"DMS0", "DMS0a", "DMS1", "DMS2", "DMS2a", "DMS3", "DMS3a", "DMS4", "DMS5"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's LocationManager; simulateLocation and setProviderEnabled reach whatever
     * listener the activity registered with it.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private ActivityController<MapsActivity> controller;
    /**
     * Set by the getMapAsync callback on the main looper, so it is null until that posted callback
     * has run.
     */
    private GoogleMap map;

    /** Opens the live map and waits until its layers are drawn and the camera has moved. */
    private MapsActivity open(boolean locationGranted) throws Exception {
        if (locationGranted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() drives create, start and resume before returning, so the activity has asked for
        // its map by now.
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity activity = controller.get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> map = m);
        // cameraTarget stays null until the activity calls moveCamera or animateCamera, so this
        // waits for both the posted callback and the first camera move.
        Tests.waitUntil(() -> map != null && map.cameraTarget != null);
        return activity;
    }

    /**
     * The fix is stamped with the current elapsed realtime, so it carries no age against the
     * clock.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the label texts, so labels can be told apart
    public void drawsTheStationLayersAndGoesToTaipei() throws Exception {
        MapsActivity activity = open(true);
        assertEquals(FILES.length, map.polylines.size());
        List<String> names = new ArrayList<>(); // DMS5 starts with a header line that is no station
        for (int i = 0; i < FILES.length; i++) {
            int lines = 0;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(activity.getAssets().open(FILES[i]))))) {
                for (String line; (line = r.readLine()) != null; ) {
                    // Skipped lines add nothing; every other line is one station, giving one
                    // polyline point, one circle and one marker, with the station name in column
                    // 1.
                    if (line.startsWith("#") || line.startsWith("id,")) continue;
                    names.add(line.split(",")[1]);
                    lines++;
                }
            }
            assertEquals(MapsActivity.layerColors[i], map.polylines.get(i).color);
            assertEquals(lines, map.polylines.get(i).points.size());
        }
        // circles and markers hold every station of all files, in file order, so marker k must
        // carry the label of names.get(k).
        assertEquals(names.size(), map.circles.size());
        assertEquals(names.size(), map.markers.size());
        // This task only renders the expected label bitmaps here; sameAs compares pixels.
        StationLoadTask labels = new StationLoadTask(activity, map, true);
        for (int k = 0; k < names.size(); k++) {
            assertTrue(names.get(k), labels.labelBitmap(names.get(k)).sameAs(map.markers.get(k).icon.bitmap));
        }
        // A 0.05-degree tolerance around the expected Taipei point.
        assertEquals(25.05, map.cameraTarget.latitude, 0.05);
        assertEquals(121.52, map.cameraTarget.longitude, 0.05);
    }

    @Test
    public void theFirstThreeFixesMoveTheCameraAtTheSavedZoom() throws Exception {
        // The saved zoom must be used for every camera move below, not a built-in default.
        AppUtils.savePreference(app, "map_zoom_level", 16);
        open(true);
        // Trace: fixes at 23, 24 and 25 each move the camera there; the fourth fix at 26 leaves it
        // at 25 (22 + min(4, 3)), and the zoom stays 16 throughout.
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the listener's interval
            locations.simulateLocation(fix(22.0 + i, 120.0));
            // Delivers the simulated fix to the listener before the camera is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(22.0 + Math.min(i, 3), map.cameraTarget.latitude, 1e-9);
            assertEquals(16f, map.cameraZoom, 0f);
        }
    }

    @Test
    public void withoutPermissionItIsAskedForAndTheAnswerReloadsTheLayers() throws Exception {
        // Without the grant the activity must request the permission itself and raise the static
        // gpsPermissionDenied flag.
        MapsActivity activity = open(false);
        assertEquals(MapHelper.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(MapHelper.gpsPermissionDenied);

        shadowOf(activity).clickMenuItem(R.id.action_setting);
        assertEquals(PreferencesFromXml.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not launch the started intent, so the settings screen is built here;
        // setting map_type to "2" stores the preference that the reload must read.
        PreferencesFromXml settings = Robolectric.setupActivity(PreferencesFromXml.class);
        ((ListPreference) settings.findPreference("map_type")).setValue("2");

        // A granted answer redraws the layers; the recording map is never cleared, so the count
        // reaches 2 × FILES.length, and mapType 2 shows the new preference was read.
        activity.onRequestPermissionsResult(2457, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Tests.waitUntil(() -> map.polylines.size() == 2 * FILES.length);
        assertEquals(2, map.mapType);
    }

    @Test
    public void disabledProviderAndNoNetworkAreReported() throws Exception {
        MapsActivity activity = open(true);
        // Turning GPS off while the map is open must bring up the not-enabled alert.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.gps_not_enable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Connectivity is checked again on resume, so pause then resume after going offline must
        // show the no-connection alert.
        Tests.goOffline();
        controller.pause().resume();
        assertEquals(activity.getString(R.string.no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void exitStopsLocationUpdatesAndPauseSavesTheMapsZoom() throws Exception {
        MapsActivity activity = open(true);
        // Exactly one location listener is registered while the map is open, and exiting must
        // remove it.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        // Pause reads the zoom back from the map and stores it as an int, so 17f is saved as 17.
        map.cameraZoom = 17f; // the user zoomed in
        controller.pause();
        assertEquals(17, AppUtils.getIntPref(activity, "map_zoom_level", 0));
    }
}
