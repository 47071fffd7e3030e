package com.norvenor.live.wallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * The app's own helpers for the sensor and the stored 4K wallpapers.
 */
public class WallpaperUtils {

  /**
   * Whether the device has the gyroscope that the 4D wallpapers move with.
   */
  public static boolean hasGyroscope() {
    SensorManager sensorManager = (SensorManager) MyApp.instance.getSystemService(Context.SENSOR_SERVICE);
    return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
  }

  /**
   * The paths of the wallpaper's stored image: the preview's file, named after its URL.
   */
  public static List<String> getWallpaperFilePaths(Context context, FourKWallpaperItem.DataBeanX.DataBean wallpaper) {
    File dir = context.getExternalFilesDir("wallpaper_4k");
    if (dir == null) {
      dir = new File(Environment.getExternalStorageDirectory(), "wallpaper_4k");
    }
    String url = wallpaper.getPreview();
    return Collections.singletonList(new File(dir, url.substring(url.lastIndexOf('/') + 1)).getPath());
  }

  /**
   * Whether every one of the files is stored already.
   */
  public static boolean allFilesExist(List<String> paths) {
    for (String path : paths) {
      if (!new File(path).exists()) {
        return false;
      }
    }
    return true;
  }

  /**
   * The file decoded as a Bitmap, or null when it does not decode.
   */
  public static Bitmap decodeBitmap(Context context, File file) {
    try (InputStream in = new FileInputStream(file)) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }
}
