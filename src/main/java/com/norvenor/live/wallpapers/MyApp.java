/*
 * Publishes the running application as a static handle and sets up the shared preferences store
 * before any screen can read them.
 */
package com.norvenor.live.wallpapers;

import android.app.Application;

import com.norvenor.live.wallpapers.util.PreferenceHelper;

public class MyApp extends Application {

  public static boolean isFourDActivityRunning;
  public static MyApp instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    PreferenceHelper.init(this);
  }
}
