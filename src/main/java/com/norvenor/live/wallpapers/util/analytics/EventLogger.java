package com.norvenor.live.wallpapers.util.analytics;

import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt: it only logs each event.
 */
public class EventLogger {

  private static final EventLogger INSTANCE = new EventLogger();

  public static EventLogger getInstance() {
    return INSTANCE;
  }

  public void logEvent(String event) {
    Log.i("EventLogger", event);
  }
}
