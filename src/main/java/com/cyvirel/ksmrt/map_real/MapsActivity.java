/*
 * Shows a Google map with station layers drawn from nine bundled asset files and follows the
 * device location. onCreate restores the saved zoom, requests the map asynchronously and starts
 * location updates; onMapReady keeps the map and runs StationLoadTask, which also runs when the
 * location permission is granted. Location callbacks store each fix in MapHelper.lastLocation and
 * move the camera only for the first three fixes. onStop stops location updates and onRestart
 * requests them again, while onPause saves the current camera zoom for the next start.
 */
package com.cyvirel.ksmrt.map_real;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.cyvirel.ksmrt.AppUtils;
import com.cyvirel.ksmrt.MapHelper;
import com.cyvirel.ksmrt.PreferencesFromXml;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.map_real.overlay.StationLoadTask;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {

    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private ProgressBar progressBar;
    /**
     * Only the values 0, 1 and 2 let onLocationChanged move the camera; it keeps counting after
     * that.
     */
    private int locationUpdates = 0; // counter of location updates
    /**
     * Static, so every instance shares it. It is loaded from "map_zoom_level" in onCreate and
     * saved there, taken from the map's camera, in onPause.
     */
    private static int zoomLevel = -1;
    /**
     * Read through StationLoadTask with compressed set to true, so each asset must be gzip data. A
     * file's position here is its layer index into layerColors.
     */
    private static final String[] dataFiles = new String[]{"DMS0",
            "DMS0a",
            "DMS1",
            "DMS2",
            "DMS2a",
            "DMS3",
            "DMS3a",
            "DMS4",
            "DMS5"};

    /**
     * StationLoadTask colours the i-th loaded file with entry i, so this array needs one entry per
     * dataFiles entry in the same order. The 0xCC alpha byte makes those lines and circles about
     * 80% opaque.
     */
    public static final int[] layerColors = new int[]{
            Color.RED,
            Color.RED,
            0xCCA1662C,
            0xCC018A60,
            0xCCDAE11F,
            0xCCFCB134,
            0xCCFCB134,
            0xCC0079C2,
            0xCC8445AD};

    private void closeActivity() {
        finish();
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Location updates are stopped by onStop, which runs after the activity finishes.
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_real);
        progressBar = findViewById(R.id.progressBar1);
        // 15 is used when no zoom was saved yet.
        zoomLevel = AppUtils.getIntPref(this, "map_zoom_level", 15);
        initMap();
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mapmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (map == null) {
            return;
        }
        if (location == null) {
            return;
        }
        // The status line appears only while no fix has been stored, i.e. for the first fix since
        // MapHelper.lastLocation was cleared; the count shown is taken before the increment.
        if (MapHelper.lastLocation == null) {
            AppUtils.showStatus(this, false,
                    getString(R.string.onLocationChanged) + "(" + locationUpdates + ")");
        }
        MapHelper.lastLocation = location;
        // Three camera animations follow the first fixes; later fixes only update lastLocation, so
        // the user can pan freely.
        if(locationUpdates <= 2){
            LatLng position = new LatLng(MapHelper.lastLocation.getLatitude(), MapHelper.lastLocation.getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
        }
        locationUpdates++;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap == null) {
            Log.e("MRT_TW", "error! map==null.");
            AppUtils.showToast(this, "error! map==null.");
            return;
        }
        // The map must be stored first, because loadStationLayers returns at once while map is
        // null.
        map = googleMap;
        loadStationLayers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home || id == R.id.action_exit) {
            // Updates stop here as well, before finish, so no more location callbacks reach this
            // activity.
            MapHelper.stopLocationUpdates(this, true);
            finish();
        } else if (id == R.id.action_setting) {
            Intent launchPreferencesIntent = new Intent();
            launchPreferencesIntent.setClass(this, PreferencesFromXml.class);
            launchPreferencesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchPreferencesIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (map != null) {
            // The float zoom is truncated, e.g. 15.7 is saved as 15. When the map is not ready,
            // the previous value is saved again.
            zoomLevel = (int) map.getCameraPosition().zoom;
        }
        AppUtils.savePreference(this, "map_zoom_level", zoomLevel);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the items from piling up each time the menu is prepared.
        menu.clear();
        getMenuInflater().inflate(R.menu.mapmenu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onProviderDisabled(String provider) {
        AppUtils.showAlertDialog(this, true, true, getString(R.string.gps_not_enable));
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results of the location permission request are handled.
        if (requestCode != MapHelper.PERMISSION_REQUEST_CODE) {
            return;
        }
        // An empty result array means the request was cancelled, so nothing is loaded.
        if (grantResults.length <= 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // If the map is not ready yet, this returns at once and onMapReady loads the layers
            // later.
            loadStationLayers();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the location updates; ask for them again on the way back.
        MapHelper.requestLocationUpdates(this, this, null, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean hasNetwork = AppUtils.isNetworkAvailable(this);
        if (!hasNetwork) {
            // This only warns; the map and the asset layers still load.
            AppUtils.showAlertDialog(this, true, true, getString(R.string.no_internet_connection));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        MapHelper.stopLocationUpdates(this, true);
        hideProgress();
        System.gc();
    }

    /**
     * Request the map asynchronously and start listening for location updates.
     */
    private void initMap() {
        mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if(mapFragment == null){
            AppUtils.showToast(this, "error, map fragment is miss.");
            Log.e("MRT_TW", "error, map fragment is miss.");
            return;
        }
        // onMapReady is called later with the map; location updates start at the same time, and
        // onLocationChanged ignores fixes until the map is set.
        mapFragment.getMapAsync(this);
        MapHelper.requestLocationUpdates(this, this, null, 1);
    }

    private void loadStationLayers() {
        if(map == null){
            return;
        }
        MapHelper.configureMap(this, map, true, true, false, true);
        // load station data
        new StationLoadTask(this, map, true).execute(new String[][]{dataFiles});
    }

    private void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        if(bar == null){
            return;
        }
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps message codes to UI actions: showing or hiding the indeterminate progress bar, or
     * showing msg.obj as a toast or an alert dialog. Messages that arrive after the activity
     * started finishing are dropped.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                Log.e("MRT_TW", "bypass because this activity was finished.");
                return;
            }
            switch (msg.what) {
                case 9437237:
                    showProgress();
                    break;
                case 9437238:
                    hideProgress();
                    break;
                case -1862270958:
                    // msg.obj must be a String for both text codes; a null obj shows nothing.
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        AppUtils.showToast(MapsActivity.this, message);
                    }
                    break;
                case 152043537:
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        AppUtils.showAlertDialog(MapsActivity.this, true, false, message);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private UiHandler handler = new UiHandler();

}
