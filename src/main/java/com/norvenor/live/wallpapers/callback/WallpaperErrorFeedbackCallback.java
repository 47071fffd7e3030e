package com.norvenor.live.wallpapers.callback;

import android.content.Context;

/**
 * Marks the wallpaper error report as sent once the feedback server accepts it.
 */
public class WallpaperErrorFeedbackCallback extends SensorErrorFeedbackCallback {

  public WallpaperErrorFeedbackCallback(Context context) {
    super("has_push_wallpaper_error");
  }
}
