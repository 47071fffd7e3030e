package com.norvenor.live.wallpapers.network.entity;

/**
 * The server's switches. Nothing here fetches them, so they keep these values.
 */
public class GrayStatus {
  public static boolean game_tab;
  public static boolean rate_us_page_show_control;
  public static boolean wallpaper_4k_detail_back;
  public static boolean wallpaper_4k_list_return_ads;
}
