/*
 * Full-screen viewer that shows one image handed over through its static fields, using the first
 * source that is set: an in-memory bitmap, then an asset path, then a URL fetched with Picasso.
 * Bitmaps and URL images go into a plain ImageView with a PhotoViewAttacher for pinch zoom up to
 * 8x. Asset images go into a SubsamplingScaleImageView instead. The static fields must be set
 * before onCreate runs, and release clears them on back or destroy, so the next launch starts
 * empty.
 */
package com.cyvirel.ksmrt.func.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyvirel.ksmrt.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity extends AppCompatActivity {
    /**
     * Static so they can hold values before the activity exists; onCreate only reads them and
     * release clears them.
     */
    public static String cachedUrl;
    public static String cachedAssetPath = "";
    public static Bitmap cachedBitmap;

    private PhotoViewAttacher attacher;

    /**
     * Called from both onBackPressed and onDestroy, so it runs twice on a back press; after the
     * first run every field is null and the second run does nothing. The URL is also dropped from
     * Picasso's memory cache, so a later view fetches it again. cachedAssetPath ends as null
     * rather than its initial empty string, and onCreate treats both the same way.
     */
    private synchronized void release() {

        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
        }

        if (cachedBitmap != null) {
            cachedBitmap = null;
        }

        if (cachedAssetPath != null) {
            cachedAssetPath = null;
        }

        if (cachedUrl != null && cachedUrl.trim().isEmpty() == false) {
            Picasso.get().invalidate(cachedUrl);
            cachedUrl = null;
        }
    }

    @Override
    public void onBackPressed() {
        // release here
        release();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        final ImageView imageView = findViewById(R.id.iv);
        if (imageView == null) {
            return;
        }

        SubsamplingScaleImageView subImageView = findViewById(R.id.iv_large);
        // Hidden by default; only the asset branch shows it, and the other branches use the
        // ImageView.
        subImageView.setVisibility(View.GONE);

        // A recycled bitmap can no longer be drawn, so in that case the code falls through to the
        // asset or URL source.
        if (cachedBitmap != null && cachedBitmap.isRecycled() == false) {
            imageView.setImageBitmap(cachedBitmap);
            imageView.setVisibility(View.VISIBLE);
            imageView.requestLayout();

            // The attacher is created after the bitmap is set, so it wraps the image now in the
            // view; zoom is limited to 1x through 8x.
            attacher = new PhotoViewAttacher(imageView);
            attacher.setMaximumScale(8.0f);
            attacher.setMinimumScale(1.0f);
            attacher.update();
        } else if (cachedAssetPath != null && cachedAssetPath.trim().isEmpty() == false) {

            if (subImageView == null) {
                return;
            }

            // ImageSource.asset makes the view read the file from the app's assets, decoding it in
            // tiles instead of as one full bitmap.
            subImageView.setBackgroundColor(Color.parseColor("#cceeff"));
            subImageView.setMaxScale(8.0f);
            subImageView.setImage(ImageSource.asset(cachedAssetPath));
            subImageView.setVisibility(View.VISIBLE);
            subImageView.requestLayout();
        } else if (cachedUrl != null && cachedUrl.trim().isEmpty() == false) {

            // load the image from the url
            Picasso.get().load(cachedUrl).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (imageView == null) {
                        return;
                    }

                    // URLs containing map_public get a blue backdrop behind the image.
                    if (cachedUrl != null && cachedUrl.contains("map_public")) {
                        imageView.setBackgroundColor(Color.parseColor("#29aae3"));
                    }

                    imageView.setVisibility(View.VISIBLE);
                    imageView.requestLayout();
                    imageView.invalidate();

                    // Attached only after Picasso has set the drawable, because the attacher works
                    // on the image currently in the view.
                    attacher = new PhotoViewAttacher(imageView);
                    attacher.setMaximumScale(8.0f);
                    attacher.setMinimumScale(1.0f);
                    attacher.update();
                }

                @Override
                public void onError(Exception e) {
                    // On a failed download the view is hidden and any existing attacher is
                    // detached; no message is shown.
                    if (attacher != null) {
                        attacher.cleanup();
                    }
                    imageView.setVisibility(View.GONE);
                }
            });
        } else {
            // No source was set, so nothing is shown.
            if (attacher != null) {
                attacher.cleanup();
            }
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_imageviewer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        switch (item.getItemId()) {
            // Both the Up arrow and the exit item go through onBackPressed, so release runs before
            // finish.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_exit:
                onBackPressed();
                break;
        }

        invalidateOptionsMenu();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // find menu item from R.menu.xxx.xml
        MenuItem item_lock = menu.findItem(R.id.action_lock);
        MenuItem item_unlock = menu.findItem(R.id.action_unlock);

        // This viewer has no lock mode, so both lock items from the shared menu are always hidden.
        item_lock.setVisible(false);
        item_unlock.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
