/*
 * Loads station lists from asset files on a background thread and draws them on a GoogleMap.
 * doInBackground opens each named asset, through gzip when compressed is set, parses it, and
 * collects one position list per file while storing the names, in the same order, in stationNames.
 * onPostExecute, on the UI thread, draws each list as a polyline in MapsActivity.layerColors[i],
 * adds a circle and a text label marker for each station, then moves the camera to a city.
 * stationNames is filled in the first phase and read in the second, which AsyncTask runs in that
 * order.
 */
package com.cyvirel.ksmrt.map_real.overlay;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyvirel.ksmrt.MapPrefs;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.map_real.MapsActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class StationLoadTask extends AsyncTask<String[], String, List<List<LatLng>>> {

    private Activity activity;
    private GoogleMap map;
    private List<List<String>> stationNames;
    /**
     * When true, every asset in the batch is read through GZIPInputStream; mixed plain and gzip
     * files are not supported.
     */
    boolean compressed = false;

    public StationLoadTask(Activity activity, GoogleMap map, boolean compressed) {
        this.activity = activity;
        this.map = map;
        this.compressed = compressed;
    }

    private void addLabelMarker(GoogleMap map, LatLng l, String name) {
        MarkerOptions options = new MarkerOptions().position(l).icon(
                BitmapDescriptorFactory.fromBitmap(labelBitmap(name))).anchor(.5f, 1.0f);
        map.addMarker(options);
    }

    private void addStationCircle(GoogleMap map, LatLng l, int color) {
        CircleOptions options = new CircleOptions();
        options.center(l);
        // The radius is in metres. The stroke is opaque white. zIndex 1 draws circles above the
        // polylines at 0.1.
        options.radius(50.0d);
        options.strokeColor(Color.WHITE);
        options.fillColor(color);
        options.strokeWidth(5.0f);
        options.zIndex(1.0f);

        map.addCircle(options);
    }

    /**
     * Read station lines of the form "id,name,latitude,longitude".
     *
     * @param isr reader of the station file
     * @return station names and positions
     * @throws IOException
     */
    private StationData parseStations(InputStreamReader isr) throws IOException {
        StationData sd = new StationData();
        List<String> names = new ArrayList<>();
        List<LatLng> stations = new ArrayList<>();
        String line = null;
        BufferedReader reader = new BufferedReader(isr);
        while ((line = reader.readLine()) != null) {
            // Splitting before the blank check is safe: "".split(",") still yields one element. A
            // line with fewer than four fields or bad coordinates throws before anything is added;
            // the catch then skips that line, so names and positions stay paired.
            String[] arrStr = line.split(",");
            // Lines starting with '#' are skipped. The first field is otherwise not used.
            if (line.trim().isEmpty() || arrStr[0].startsWith("#")) {
                continue;
            }
            try {
                // Example: "12,Central,25.04,121.51" adds name "Central" and LatLng(25.04,
                // 121.51).
                String name = arrStr[1];
                Double lat = Double.parseDouble(arrStr[2]);
                Double lon = Double.parseDouble(arrStr[3]);
                LatLng ll = new LatLng(lat, lon);
                stations.add(ll);
                names.add(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sd.names = names;
        sd.positions = stations;
        return sd;
    }

    @Override
    protected List<List<LatLng>> doInBackground(String[]... files) {
        List<List<LatLng>> stationCoords = new ArrayList<>();
        stationNames = new ArrayList<>();
        try {
            for (int i = 0; i < files.length; i++) {
                for (int j = 0; j < files[i].length; j++) {
                    // Names are opened exactly as given; no folder or extension is added.
                    InputStream istr = activity.getAssets().open(files[i][j]);
                    if (compressed) {
                        GZIPInputStream gzipStream = new GZIPInputStream(istr);
                        StationData data = parseStations(new InputStreamReader(gzipStream));
                        stationCoords.add(data.positions);
                        stationNames.add(data.names);
                        gzipStream.close();
                    } else {
                        StationData data = parseStations(new InputStreamReader(istr));
                        stationCoords.add(data.positions);
                        stationNames.add(data.names);
                    }
                    istr.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Could not retrieve data", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "IO Exception", Toast.LENGTH_SHORT).show();
                }
            });
        }
        return stationCoords;
    }

    /**
     * Draw a label onto a copy of a drawable resource.
     *
     * @param resourceId The drawable used as background
     * @param label      The string used to draw the text
     * @return A bitmap of label
     */
    public Bitmap createLabelBitmap(int resourceId, String label) {
        Resources resources = activity.getResources();
        // Text sizes below are scaled by density, e.g. 15 at density 2.0 gives 30 px.
        float scale = resources.getDisplayMetrics().density;

        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            // ARGB_4444 is the fallback when the decoded bitmap reports no config.
            bitmapConfig = Bitmap.Config.ARGB_4444;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paintRB = new Paint();
        paintRB.setColor(Color.WHITE);
        // A semi-transparent white band is drawn behind the text so it stays readable over the
        // background.
        paintRB.setAlpha(155);
        paintRB.setAntiAlias(true);

        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(Color.BLACK);

        // Labels under three characters get 15 bold text and a band inset by width/12 on each
        // side, e.g. for a 96 px wide bitmap it runs from x 8 to 88; longer labels get full-width
        // bands and smaller text.
        if (label.length() < 3) {
            paint.setTextSize((int) (15 * scale));
            paint.setFakeBoldText(true);
            // Integer division happens before the float conversion, so the offsets are whole
            // pixels.
            float rx = bitmap.getWidth() / 12;
            float ry = bitmap.getHeight() / 3;
            int rw = bitmap.getWidth() - (bitmap.getWidth() / 12);
            int rh = bitmap.getHeight() - (bitmap.getHeight() / 3);
            canvas.drawRect(rx, ry, rw, rh, paintRB);
        } else {
            // Only lengths of three or more reach here, so this branch means exactly three
            // characters; lengths 4 and 5 get 11 and 10, anything longer 8.
            if (label.length() <= 3) {
                paint.setTextSize((int) (13 * scale));
                paint.setFakeBoldText(false);
            } else if (label.length() <= 4) {
                paint.setTextSize((int) (11 * scale));
                paint.setFakeBoldText(false);
            } else if (label.length() <= 5) {
                paint.setTextSize((int) (10 * scale));
            } else {
                paint.setTextSize((int) (8 * scale));
            }

            float rx = 0;
            float ry = bitmap.getHeight() / 3;
            int rw = bitmap.getWidth();
            int rh = bitmap.getHeight() - (bitmap.getHeight() / 3);
            canvas.drawRect(rx, ry, rw, rh, paintRB);
        }

        Rect rect = new Rect();
        paint.getTextBounds(label, 0, label.length(), rect);
        // Centres the text box: for a 96x96 bitmap and text 40 px wide and 20 px tall, x = 28 and
        // the baseline y = 58.
        int x = (bitmap.getWidth() - rect.width()) / 2;
        int y = (bitmap.getHeight() + rect.height()) / 2;
        canvas.drawText(label, x, y, paint);
        return bitmap;
    }

    @Override
    protected void onPostExecute(List<List<LatLng>> lines) {
        try {
            // Each list index i picks layerColors[i], so at most nine lists can be coloured; an
            // index past the array end throws, and the catch below then stops drawing.
            for (int i = 0; i < lines.size(); i++) {
                LatLng[] result = lines.get(i).toArray(new LatLng[lines.get(i).size()]);
                // Polylines sit at zIndex 0.1, below the station circles at 1, and geodesic(false)
                // joins stations with straight segments.
                map.addPolyline(new PolylineOptions().add(result).width(15).color(
                        MapsActivity.layerColors[i]).geodesic(false).zIndex(.1f));
                for (int j = 0; j < result.length; j++) {
                    // add circle to station
                    addStationCircle(map, result[j], MapsActivity.layerColors[i]);
                    // add station name label
                    addLabelMarker(map, result[j], stationNames.get(i).get(j));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here also skips the camera move.
            return;
        }
        // Runs only after every layer was drawn without an exception.
        MapPrefs.moveCameraToCity(map, "taipei", false);
    }

    /**
     * Generate label bitmap which is a circle background with text.
     * @param text String of label need to printed
     * @return A bitmap of label
     */
    public Bitmap labelBitmap(String text) {
        // Trimming first means surrounding spaces do not change which text size createLabelBitmap
        // picks.
        return createLabelBitmap(R.drawable.circle3, text.trim());
    }
}
