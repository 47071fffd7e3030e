/*
 * Relays the downloader's progress, success and failure to a preview screen: it moves the progress
 * bar, loads the preview, or swaps the downloading view for the error view.
 */
package com.norvenor.live.wallpapers.callback;

import android.util.Log;
import android.view.View;

import com.norvenor.live.wallpapers.fourdwallpaper.FourKPreViewActivity;
import com.norvenor.live.wallpapers.network.download.DownloadUtil;

import java.io.File;

public class DownloadCallback implements DownloadUtil.OnDownloadListener {

  private final FourKPreViewActivity activity;

  public DownloadCallback(FourKPreViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDownloading(int progress) {
    // Runs on the thread that reads the download, unlike the other two callbacks, which post their
    // work to the UI thread.
    FourKPreViewActivity.getProgressBar(activity).setProgress(progress);
  }

  @Override
  public void onDownloadSuccess(File file) {
    // Glide loads only from the UI thread.
    activity.runOnUiThread(() -> FourKPreViewActivity.loadPreviewFor(activity));
  }

  @Override
  public void onDownloadFailed(Exception e) {
    Log.w("DownloadCallback", "download failed", e);
    // Both visibility changes go in one posted task so the two views switch together.
    activity.runOnUiThread(() -> {
      FourKPreViewActivity.getDownloadingLayout(activity).setVisibility(View.GONE);
      FourKPreViewActivity.getErrorLayout(activity).setVisibility(View.VISIBLE);
    });
  }
}
