/*
 * Stores bitmaps in the default SharedPreferences as Base64 strings of JPEG data, keyed by the
 * part of the given key after its last '/', with an optional timestamp stored under a key derived
 * by dateKeyFor. saveBitmap encodes the bitmap and writes the image, and optionally the current
 * timestamp, in one commit. loadCachedBitmap can check that timestamp first and returns null once
 * the entry is ten minutes old, otherwise it decodes the stored string. The one static formatter
 * both writes and parses the timestamps, so they always share one pattern.
 */
package com.cyvirel.ksmrt.func.viewer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapCache {

  /**
   * The pattern resolves to whole seconds, so cache age is measured to the second.
   */
  private  static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");

  private static String encodeBitmap(Bitmap bmp) {
    if (bmp == null || bmp.isRecycled()) {
      return null;
    }
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    // JPEG has no alpha channel, so transparent pixels are not kept in the cached copy.
    bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    byte[] b = byteArrayOutputStream.toByteArray();
    if (b == null) {
      return null;
    }
    return Base64.encodeToString(b, Base64.DEFAULT);
  }

  private static Bitmap decodeBitmap(String encodedImage) {
    if (encodedImage == null || encodedImage.trim().isEmpty()) {
      return null;
    }
    byte[] imageAsBytes = Base64.decode(encodedImage, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
  }

  public static Bitmap loadCachedBitmap(Activity activity, String key, boolean keepCacheIfExist) {
    // Keeps only the text after the last '/', e.g. "img/a/b.png" becomes "b.png"; with no '/',
    // lastIndexOf gives -1 and the whole key stays. saveBitmap trims the same way, so both use the
    // same preference key.
    key = key.substring(key.lastIndexOf('/') + 1, key.length());
    if (keepCacheIfExist) {
      String dateKey = dateKeyFor(key);
      if (dateKey.trim().isEmpty()) {
        return null;
      }
      String dateNew = getPreference(activity, dateKey);
      if (dateNew.trim().isEmpty()) {
        return null;
      }
      try {
        Date dateCurrent = new Date();
        Date dateOld = dateFormat.parse(dateNew);

        long time1 = dateCurrent.getTime();
        long time2 = dateOld.getTime();
        // Example: saved at 10:00:00 and read at 10:09:59 gives 599000 ms, below 600000, so the
        // cached bitmap is returned; at 10:10:00 the interval is exactly 600000 and null is
        // returned.
        long interval = time1 - time2;
        // cached entries expire after ten minutes
        if (interval >= 1000L * 60L * 10L) {
          return null;
        }

      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      }
    }
    // Reached with no age check when keepCacheIfExist is false; a missing key yields "", which
    // decodeBitmap turns into null.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    String s = prefs.getString(key, "");
    return decodeBitmap(s);
  }

  public static String dateKeyFor(String key) {
    if (key == null || key.trim().isEmpty()) {
      return null;
    }
    return "date_key_" + key;
  }

  public static String currentTimestamp() {
    return dateFormat.format(new Date());
  }

  public static String getPreference(Activity activity, String key) {
    if (activity == null) {
      return null;
    }
    if (key == null || key.trim().isEmpty()) {
      return null;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    return prefs.getString(key, "");
  }

  public static void saveBitmap(Activity activity, String key, Bitmap bitmap,
      boolean updateDateIfExist) {
    if (activity == null) {
      return;
    }
    if (key == null || key.trim().isEmpty()) {
      return;
    }
    if (bitmap == null || bitmap.isRecycled()) {
      return;
    }
    key = key.substring(key.lastIndexOf('/') + 1, key.length());
    String s = encodeBitmap(bitmap);
    if (s == null || s.trim().isEmpty()) {
      return;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor editor = prefs.edit();
    // Without this flag any earlier timestamp stays, so a later age check measures from that
    // earlier save, or returns null if none was ever written.
    if (updateDateIfExist) {
      String dateKey = dateKeyFor(key);
      String dt = currentTimestamp();
      editor.putString(dateKey, dt);
    }
    editor.putString(key, s);
    // commit writes synchronously, so a load right after this call sees the new entry.
    editor.commit();
  }
}
