/*
 * Displays one map picture in an ImageView: either a bundled drawable, or an image that Picasso
 * fetches by URL while the activity's progress indicator runs. The map index lives in the static
 * mapType, which every instance shares. Drawer picks arrive through onValueChanged once onResume
 * has registered this page with WelcomeActivity. Opening a map full size hands the picture to a
 * viewer activity through that viewer's static fields, which are set before startActivity.
 */
package com.cyvirel.ksmrt.bmp;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.cyvirel.ksmrt.AppUtils;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.bmp.map.MapTypes;
import com.cyvirel.ksmrt.func.viewer.ImageViewActivity;
import com.cyvirel.ksmrt.func.viewer.ImageViewActivity_cache;
import com.cyvirel.ksmrt.welcome.WelcomeActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * The map page: shows map mapType of MapTypes; a drawer pick changes and saves it, a tap opens it
 * full size.
 */
public class BitmapFragment extends Fragment implements WelcomeActivity.OnValueChangedListener {
    /**
     * Index into the MapTypes lists. It keeps its value across page and activity re-creation for
     * as long as the process lives.
     */
    public static int mapType = 0;

    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> openFullSize());
        showMap();
        return imageView;
    }

    @Override
    public void onResume() {
        // Registering on each resume makes this page the one that WelcomeActivity hands drawer
        // picks to.
        super.onResume();
        ((WelcomeActivity) requireActivity()).setListener(this);
    }

    @Override
    public void onValueChanged(int oldValue, int newValue) {
        // Picks out of range, such as -1 or getMapCount(), are ignored, so later get(mapType)
        // calls stay in bounds.
        if (newValue < 0 || newValue >= MapTypes.getMapCount()) return;
        mapType = newValue;
        AppUtils.savePreference(requireContext(), "MRT_TWmap_type", mapType);
        showMap();
    }

    private void showMap() {
        imageView.setBackgroundColor(Color.parseColor(MapTypes.getColors().get(mapType)));
        // A value of -1 means the map has no drawable and is loaded from the URL that
        // MapTypes.getImageName returns.
        int resId = MapTypes.getResId(mapType);
        if (resId != -1) {
            imageView.setImageResource(resId);
            return;
        }
        final WelcomeActivity activity = (WelcomeActivity) requireActivity();
        activity.showProgress();
        // The placeholder shows until the download ends. Both callbacks hide the progress, so it
        // is taken down after a failure as well as after a success.
        Picasso.get().load(MapTypes.getImageName(mapType)).placeholder(R.drawable.loading).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                activity.hideProgress();
            }

            @Override
            public void onError(Exception e) {
                activity.hideProgress();
            }
        });
    }

    private void openFullSize() {
        int resId = MapTypes.getResId(mapType);
        Intent intent = new Intent();
        if (resId != -1) {
            // The bitmap is decoded here and passed to the viewer through a static field rather
            // than through the intent.
            ImageViewActivity.cachedBitmap = BitmapFactory.decodeResource(getResources(), resId);
            intent.setClass(requireContext(), ImageViewActivity.class);
        } else {
            ImageViewActivity_cache.cachedBitmap = null;
            ImageViewActivity_cache.imageUrl = MapTypes.getImageName(mapType);
            ImageViewActivity_cache.title = getResources().getStringArray(R.array.map_names)[mapType];
            ImageViewActivity_cache.useCache = true;
            ImageViewActivity_cache.saveToCache = true;
            // Whether the viewer uses its subsampling view comes from this map's enabled flag.
            ImageViewActivity_cache.useSubsampling = MapTypes.getEnabledFlags().get(mapType);
            intent.setClass(requireContext(), ImageViewActivity_cache.class);
        }
        startActivity(intent);
    }
}
