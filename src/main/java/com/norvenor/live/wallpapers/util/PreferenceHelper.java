/*
 * Holds one process-wide handle to the app's private preferences file; MyApp calls init in
 * onCreate, and getInstance answers null before that.
 */
package com.norvenor.live.wallpapers.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

  private static PreferenceHelper instance;
  public final SharedPreferences preferences;

  private PreferenceHelper(Context context) {
    preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
  }

  public static void init(Context context) {
    // A second init replaces the handle, though both open the same named file.
    instance = new PreferenceHelper(context);
  }

  public static PreferenceHelper getInstance() {
    return instance;
  }
}
