/*
 * Holds one process-wide back-press counter in static state, shared by every screen.
 */
package com.norvenor.live.wallpapers.ads;

public class AdsConfig {
  public static int backPressCount;
}
