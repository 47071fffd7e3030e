/*
 * Gives activities one switch that adds or clears the window's full-screen flag.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

  public void setFullScreen(boolean fullScreen) {
    if (fullScreen) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
}
