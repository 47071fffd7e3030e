/*
 * Handles the feedback server's answer to a posted error report by setting a boolean preference
 * under its key, which callers read to skip posting again; other outcomes only log.
 */
package com.norvenor.live.wallpapers.callback;

import android.content.Context;
import android.util.Log;

import com.norvenor.live.wallpapers.util.PreferenceHelper;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Marks the sensor report as sent once the feedback server accepts it, so it is posted only once.
 */
public class SensorErrorFeedbackCallback implements Callback<ResponseBody> {

  /**
   * Preference key set to true on an accepted report; each subclass passes its own key.
   */
  private final String sentKey;

  public SensorErrorFeedbackCallback(Context context) {
    this("has_push_sensor_error");
  }

  /**
   * Protected so subclasses record under a different key, as the wallpaper error callback does
   * with has_push_wallpaper_error.
   */
  protected SensorErrorFeedbackCallback(String sentKey) {
    this.sentKey = sentKey;
  }

  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    // Only a 2xx answer sets the flag; any other status or a transport failure leaves it unset.
    if (response.isSuccessful()) {
      // apply updates the in-memory preferences at once and writes to disk in the background.
      PreferenceHelper.getInstance().preferences.edit().putBoolean(sentKey, true).apply();
    } else {
      Log.w("FeedbackCallback", sentKey + ": HTTP " + response.code());
    }
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    Log.w("FeedbackCallback", sentKey + ": " + t);
  }
}
