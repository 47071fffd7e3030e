/*
 * Reads locale, memory, package version, installer and the Android id from the platform on each
 * call, caching nothing, and adds small display and connectivity helpers.
 */
package com.norvenor.live.wallpapers.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Device facts for the feedback form. None of them answers null.
 */
public class DeviceUtils {

  public static String getCountry() {
    // The default locale's region code, which is empty when that locale has no region.
    return Locale.getDefault().getCountry();
  }

  public static String getLanguage() {
    return Locale.getDefault().getLanguage();
  }

  public static long getTotalMemory(Context context) {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
    // Total RAM in bytes, not megabytes; a caller that shows megabytes must scale it.
    return memoryInfo.totalMem;
  }

  private static PackageInfo getPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // An empty PackageInfo keeps callers off null; its versionName is null and its versionCode
      // 0.
      return new PackageInfo();
    }
  }

  public static String getVersionName(Context context) {
    // String.valueOf turns a null versionName into the text "null" instead of answering null.
    return String.valueOf(getPackageInfo(context).versionName);
  }

  public static String getVersionCode(Context context) {
    return String.valueOf(getPackageInfo(context).versionCode);
  }

  public static String getAndroidId(Context context) {
    // The same String.valueOf guard: a missing id becomes the text "null".
    return String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
  }

  /**
   * The id as an MD5 hex digest, so the raw device id never leaves the device.
   */
  public static String encodeDeviceId(String id) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
      // Signum 1 reads the digest as a positive number, and %032x restores leading zeros that
      // plain toString would drop, so the answer always has 32 hex digits.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide MD5, so this branch is not expected to run.
      throw new IllegalStateException(e);
    }
  }

  /**
   * The store that installed the app, or "unknown".
   */
  public static String getChannelId(Context context) {
    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    return installer == null ? "unknown" : installer;
  }

  public static boolean hasNavigationBar(Context context) {
    Resources resources = context.getResources();
    // Looks up the framework's own boolean resource by name; getIdentifier answers 0 when there is
    // none.
    int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
    // Checking the id first avoids a NotFoundException for id 0, which then counts as no
    // navigation bar.
    return id != 0 && resources.getBoolean(id);
  }

  public static int dpToPx(Context context, float dp) {
    // Example: 16dp at density 2.75 is 44px; rounding rather than truncating keeps 43.99 from
    // becoming 43.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
            .getActiveNetworkInfo();
    // No active network gives null, which counts as unavailable.
    return info != null && info.isConnected();
  }
}
