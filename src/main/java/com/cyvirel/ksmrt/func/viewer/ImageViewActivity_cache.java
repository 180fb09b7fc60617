/*
 * Full-screen image viewer configured through static fields, adding a disk cache, an optional
 * large-image mode and a pan/zoom lock. onCreate uses the first source available: an in-memory
 * bitmap, then a bitmap read back through BitmapCache, then a Picasso download. Downloads always
 * land in the ImageView first. showLoadedImage then pulls the bitmap out of it, moves it to the
 * SubsamplingScaleImageView when useSubsampling is set, and writes it to BitmapCache when
 * saveToCache is set. reset clears every static on exit and turns all three flags off, so each
 * launch must set them again.
 */
package com.cyvirel.ksmrt.func.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyvirel.ksmrt.R;
import com.cyvirel.ksmrt.AppUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

import java.text.DecimalFormat;

public class ImageViewActivity_cache extends AppCompatActivity {
    // set these before starting this activity; they are reset on exit.

    public static boolean saveToCache = true;
    /**
     * When true, onCreate tries BitmapCache before the network; reset sets it to false, not back
     * to its initial true.
     */
    public static boolean useCache = true;
    public static boolean useSubsampling = false; // use SubsamplingScaleImageView for large images

    /**
     * Shown in the action bar; a null or blank title leaves the bar's title as it is.
     */
    public static String title = "";
    public static String imageUrl;
    /**
     * Read by onCreate and overwritten by showLoadedImage with the downloaded bitmap.
     */
    public static Bitmap cachedBitmap;
    public static String cachedBitmapPath = "";

    private ImageView imageView;
    private SubsamplingScaleImageView subsamplingView;

    private PhotoViewAttacher attacher;

    /**
     * Runs from both onBackPressed and onDestroy; the second call finds the fields cleared and
     * only resets the title and flags again. Dropping imageUrl from Picasso's memory cache means
     * the next view must load it again.
     */
    private synchronized void reset() {

        if (attacher != null) {
            attacher.cleanup();
            attacher = null;
        }

        if (cachedBitmap != null) {
            cachedBitmap = null;
        }

        if (cachedBitmapPath != null) {
            cachedBitmapPath = null;
        }

        if (imageUrl != null && imageUrl.trim().isEmpty() == false) {
            Picasso.get().invalidate(imageUrl);
            imageUrl = null;
        }

        title = "";

        useCache = false;
        saveToCache = false;
        useSubsampling = false;
    }

    /**
     * Called only from Picasso's success callback, when the ImageView already holds the downloaded
     * image.
     */
    private void showLoadedImage() {
        // The map_public backdrop goes on whichever view will display the bitmap.
        if (imageUrl != null && imageUrl.contains("map_public")) {
            if (useSubsampling == true) {
                subsamplingView.setBackgroundColor(Color.parseColor("#29aae3"));
            } else {
                imageView.setBackgroundColor(Color.parseColor("#29aae3"));
            }
        }

        if (imageView != null && imageView.getDrawable() != null) {
            // Picasso put the bitmap into imageView even in subsampling mode, so it is taken back
            // out here; the cast relies on the drawable being a BitmapDrawable.
            cachedBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }

        // Large-image mode: the bitmap moves to the subsampling view with zoom up to 12x. The
        // ImageView is reset to the loading drawable and hidden, so only one view shows the image.
        if (useSubsampling == true) {
            if (cachedBitmap != null) {
                subsamplingView.setMaxScale(12.0f);
                subsamplingView.setImage(ImageSource.bitmap(cachedBitmap));
            }
            imageView.setImageResource(R.drawable.loading);
            imageView.setVisibility(View.GONE);
        } else {
            if (cachedBitmap != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.requestLayout();
                imageView.invalidate();

                // Created after the image is visible, so the attacher wraps the loaded bitmap; the
                // zoom range is 1x to 12x.
                attacher = new PhotoViewAttacher(imageView);
                attacher.setMaximumScale(12.0f);
                attacher.setMinimumScale(1.0f);
                attacher.update();
            }
        }
        // Saved only after a successful download and only while saveToCache is set, keyed by
        // imageUrl, so a later launch with useCache can skip the network.
        if (saveToCache == true && cachedBitmap != null) {
            BitmapCache.saveBitmap(this, imageUrl, cachedBitmap, true);
        }

        updateTitle();
    }

    /**
     * In subsampling mode adds a * and the current zoom with at most one decimal: title Map at
     * scale 2.46 becomes Map*(2.5X), and at scale 3.0 it becomes Map*(3X). A blank title leaves
     * the action bar unchanged.
     */
    private void updateTitle() {
        if (title != null && title.trim().isEmpty() == false && getSupportActionBar() != null) {
            String newTitle = title;
            if (useSubsampling == true) {
                DecimalFormat df2 = new DecimalFormat("0.#");
                newTitle += "*";
                newTitle += "(" + df2.format(subsamplingView.getScale()) + "X)";
            }
            getSupportActionBar().setTitle(newTitle);
        }
    }

    @Override
    public void onBackPressed() {
        // release here
        reset();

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

        this.imageView = findViewById(R.id.iv);
        // If either view is missing from the layout, the activity stays empty.
        if (imageView == null) {
            return;
        }

        this.subsamplingView = findViewById(R.id.iv_large);
        if (subsamplingView == null) {
            return;
        }

        // Only one of the two views is visible at a time; subsampling mode also tints the top
        // container.
        if (useSubsampling == true) {
            this.imageView.setVisibility(View.GONE);
            this.subsamplingView.setVisibility(View.VISIBLE);

            RelativeLayout rel_top = findViewById(R.id.rel_top);
            rel_top.setBackgroundColor(Color.parseColor("#cceeff"));
        } else {
            this.imageView.setVisibility(View.VISIBLE);
            this.subsamplingView.setVisibility(View.GONE);
        }

        // An in-memory bitmap takes precedence over the URL and is shown without touching the
        // cache or the network.
        if (cachedBitmap != null && cachedBitmap.isRecycled() == false) {
            if (useSubsampling == true) {
                this.subsamplingView.setMaxScale(12.0f);
                this.subsamplingView.setImage(ImageSource.bitmap(cachedBitmap));
            } else {
                this.imageView.setImageBitmap(cachedBitmap);
                this.imageView.setVisibility(View.VISIBLE);
                this.imageView.requestLayout();

                attacher = new PhotoViewAttacher(this.imageView);
                attacher.setMaximumScale(12.0f);
                attacher.setMinimumScale(1.0f);
                attacher.update();
            }
        } else if (imageUrl != null && imageUrl.trim().isEmpty() == false) {
            // if cache not null and use cache is enabled, use it first
            Bitmap cachedBitmap = BitmapCache.loadCachedBitmap(this, imageUrl, useCache);
            if (cachedBitmap != null) {
                // mark the title as loaded from cache
                if (title != null && title.trim().isEmpty() == false && getSupportActionBar() != null) {
                    // The prefix marks images read from the cache; for example, title Map in
                    // subsampling mode becomes (Cache)Map*. No zoom value appears until
                    // updateTitle runs after a lock or unlock.
                    String newTitle = "(Cache)" + title;
                    if (useSubsampling == true) {
                        newTitle += "*";
                    }
                    getSupportActionBar().setTitle(newTitle);
                }

                if (imageView != null && subsamplingView != null) {
                    // set the loaded bitmap to imageView
                    if (useSubsampling == true) {
                        subsamplingView.setMaxScale(12.0f);
                        subsamplingView.setImage(ImageSource.bitmap(cachedBitmap));
                    } else {
                        imageView.setImageBitmap(cachedBitmap);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.requestLayout();
                        imageView.invalidate();

                        attacher = new PhotoViewAttacher(imageView);
                        attacher.setMaximumScale(12.0f);
                        attacher.setMinimumScale(1.0f);
                        attacher.update();
                    }
                }
                // A cache hit ends onCreate here, so no progress dialog opens and nothing is
                // downloaded.
                return;
            }

            // The dialog opens only when a connection exists; without one, the next check shows a
            // message and nothing is loaded.
            if (AppUtils.isNetworkAvailable(this) == true) {
                AppUtils.showProgressDialog(this, true, getString(R.string.please_wait));
            }

            if (AppUtils.isNetworkAvailable(this) == false) {
                AppUtils.showMessage(this, getString(R.string.no_internet_connection));
                return;
            }

            if (imageUrl != null && imageUrl.trim().isEmpty() == false) {
                // load the image from the url
                Picasso.get().load(imageUrl).placeholder(R.drawable.loading).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        AppUtils.showProgressDialog(ImageViewActivity_cache.this, false, null);
                        showLoadedImage();
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure the image view is hidden; in subsampling mode the subsampling
                        // view stays visible but has no image.
                        AppUtils.showProgressDialog(ImageViewActivity_cache.this, false, null);
                        if (attacher != null) {
                            attacher.cleanup();
                        }
                        imageView.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // No bitmap and no URL, so only the image view is hidden.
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

        reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_exit:
                onBackPressed();
                break;

            // Lock re-applies the current scale and center, then turns off pan and zoom so the
            // view stays where it is; the title then shows the frozen scale.
            case R.id.action_lock:
                if (this.subsamplingView != null) {
                    PointF point = subsamplingView.getCenter();
                    float scale = subsamplingView.getScale();
                    subsamplingView.setScaleAndCenter(scale, point);

                    subsamplingView.setPanEnabled(false);
                    subsamplingView.setZoomEnabled(false);
                }

                AppUtils.showToast(this, "Lock!");

                updateTitle();
                break;

            // Unlock turns pan and zoom back on, and the view keeps its current position.
            case R.id.action_unlock:
                if (this.subsamplingView != null) {
                    subsamplingView.setPanEnabled(true);
                    subsamplingView.setZoomEnabled(true);

                }

                AppUtils.showToast(this, "unlock.");

                updateTitle();
                break;
        }

        // Rebuilds the menu so onPrepareOptionsMenu can swap the lock and unlock items after each
        // choice.
        invalidateOptionsMenu();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // find menu item from R.menu.xxx.xml
        MenuItem item_lock = menu.findItem(R.id.action_lock);
        MenuItem item_unlock = menu.findItem(R.id.action_unlock);

        // Lock items appear only in subsampling mode: unlock shows while pan or zoom is off, and
        // lock shows while both are on.
        if (subsamplingView != null && useSubsampling == true) {
            if (subsamplingView.isZoomEnabled() == false || subsamplingView.isPanEnabled() == false) {
                item_lock.setVisible(false);
                item_unlock.setVisible(true);
            } else {
                item_lock.setVisible(true);
                item_unlock.setVisible(false);
            }
        } else {
            item_lock.setVisible(false);
            item_unlock.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
