package com.norvenor.live.wallpapers.fourdwallpaper;

import android.util.Log;

/**
 * Stand-in for the ad networks, which are not rebuilt: it loads no ad and so has none to show.
 */
public class BaseAdsActivity extends BaseActivity {

  public void loadAds(String placement, int admobId, int facebookId) {
    Log.d("BaseAdsActivity", "no ad network for " + placement + ": " + getString(admobId) + ", " + getString(facebookId));
  }

  /**
   * Answers whether an interstitial ad was shown.
   */
  public boolean showInterstitialAd(boolean finishOnClose) {
    return false;
  }
}
