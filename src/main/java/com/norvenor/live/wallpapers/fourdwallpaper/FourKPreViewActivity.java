/*
 * Shows one 4K wallpaper received as a parcelable extra, and downloads its preview to the first
 * path from WallpaperUtils.getWallpaperFilePaths when not all of those files exist, then shows
 * that file with Glide. Storage permissions are asked for only when getExternalFilesDir returns
 * null for "wallpaper_4k". The download button sets the device wallpaper from the file. After
 * success, wallpaperSet makes the next onResume leave through onBackPressed, which may show an
 * interstitial depending on GrayStatus flags and the shared AdsConfig.backPressCount. Static
 * helpers return this instance's views and run its preview load.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.ads.AdsConfig;
import com.norvenor.live.wallpapers.callback.DownloadCallback;
import com.norvenor.live.wallpapers.callback.WallpaperErrorFeedbackCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.download.DownloadUtil;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.util.DeviceUtils;
import com.norvenor.live.wallpapers.util.PreferenceHelper;
import com.norvenor.live.wallpapers.util.WallpaperUtils;
import com.norvenor.live.wallpapers.util.analytics.EventLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FourKPreViewActivity extends BaseAdsActivity {


  /**
   * Taken from the "position" extra with a default of 101. Analytics events are logged only when
   * it is at most 100.
   */
  public int position;
  public ImageView previewImage;
  public List<String> filePaths;
  /**
   * Set after the wallpaper is applied and cleared in onResume just before leaving.
   */
  public boolean wallpaperSet = false;
  public LinearLayout downloadingLayout;
  /**
   * Stays null when the intent lacks the "wallpaper" extra, and then onCreate loads nothing.
   */
  public FourKWallpaperItem.DataBeanX.DataBean wallpaper;
  public LinearLayout downloadButton;
  public LinearLayout errorLayout;
  public ProgressBar progressBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFullScreen(true);
    setContentView(R.layout.fk_view_pager_item_view);
    previewImage = findViewById(R.id.wallpaper_preview_image);
    downloadingLayout = findViewById(R.id.downloading_layout);
    errorLayout = findViewById(R.id.error_layout);
    downloadButton = findViewById(R.id.downloadButton);
    progressBar = findViewById(R.id.progress_bar);
    //返回键
    findViewById(R.id.back_view).setOnClickListener(this::onClick);
    //下载
    findViewById(R.id.retry_game).setOnClickListener(this::onClick);
    downloadButton.setOnClickListener(this::onClick);
    loadAds("1005", R.string.admob_wallpaper_4k_detail_ads_id, R.string.facebook_wallpaper_4k_detail_ads_id);
    Intent intent = getIntent();
    wallpaper = intent.getParcelableExtra("wallpaper");
    if (wallpaper != null) {
      position = intent.getIntExtra("position", 101);
      if (position <= 100) {
        EventLogger.getInstance().logEvent("wallpaper_4k_thumbnail_show_" + wallpaper.getTitle());
      }
      // If getWallpaperFilePaths returns an empty or null list, nothing after this runs and the
      // downloading layout stays visible.
      downloadingLayout.setVisibility(View.VISIBLE);
      filePaths = WallpaperUtils.getWallpaperFilePaths(this, wallpaper);
      if (!CollectionUtils.isEmpty(filePaths)) {
        if (WallpaperUtils.allFilesExist(filePaths)) {
          loadLocalPreview();

        } else {
          checkStoragePermission();
        }
      }
    }
    // With a navigation bar present, the download button gets an 80dp bottom margin.
    if (DeviceUtils.hasNavigationBar(this)) {
      FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) downloadButton.getLayoutParams();
      buttonParams.setMargins(0, 0, 0, DeviceUtils.dpToPx(this, 80F));
    }

  }

  /**
   * A non-null app directory means storage is usable without permission, so the download starts at
   * once. Otherwise both storage permissions are requested with code 8, and
   * onRequestPermissionsResult picks up the answer.
   */
  public final void checkStoragePermission() {
    boolean needsPermission = getExternalFilesDir("wallpaper_4k") == null;
    if (!needsPermission) {
      startDownload();
      return;
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    ) {
      ActivityCompat.requestPermissions(this,
              new String[]{
                      Manifest.permission.WRITE_EXTERNAL_STORAGE,
                      Manifest.permission.READ_EXTERNAL_STORAGE},
              8);
    } else {
      startDownload();
    }
  }

  /**
   * Started for a result, so the calling fragment's onActivityResult receives the outcome under
   * requestCode.
   */
  public static void launch(Fragment fragment, int requestCode, int position, FourKWallpaperItem.DataBeanX.DataBean dataBean) {
    Intent wallPaperPreviewIntent = new Intent(fragment.getContext(), FourKPreViewActivity.class);
    wallPaperPreviewIntent.putExtra("wallpaper", dataBean);
    wallPaperPreviewIntent.putExtra("position", position);
    fragment.startActivityForResult(wallPaperPreviewIntent, requestCode);
  }

  /**
   * Needs a non-empty filePaths. The preview source is saved to the first path, and
   * DownloadCallback is given this activity. Without a network the error layout appears, and its
   * retry button runs checkStoragePermission again.
   */
  public final void startDownload() {
    if (DeviceUtils.isNetworkAvailable(this)) {
      downloadingLayout.setVisibility(View.VISIBLE);
      errorLayout.setVisibility(View.GONE);
      DownloadUtil.getInstance()
              .downloadFile(wallpaper.getPreview(), filePaths.get(0), new DownloadCallback(FourKPreViewActivity.this));
    } else {
      Toast.makeText(this, R.string.hint_no_network_wallpaper, Toast.LENGTH_SHORT).show();
      downloadingLayout.setVisibility(View.GONE);
      errorLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Any other outcome, including a denial, leaves the layouts as they are.
    if (requestCode == 8) {
      // A grant of both permissions starts the download.
      if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        Log.d("FourKPreViewActivity", "permission granted");
        startDownload();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (wallpaperSet) {
      // The flag is cleared before leaving so a later resume does not trigger this again.
      wallpaperSet = false;
      onBackPressed();
    }
  }

  public final void loadLocalPreview() {
    // Guards get(0) against an empty list.
    if (filePaths.size() == 0) {
      return;
    }
    Glide.with(this).asDrawable().load(new File(filePaths.get(0))).into(previewImage);
    showDownloadButton();
  }

  public void showDownloadButton() {
    // This runs on the UI thread so download callbacks may call it from other threads. It hides
    // both the downloading and error layouts and shows the download button.
    runOnUiThread(() -> {
      downloadingLayout.setVisibility(View.GONE);
      errorLayout.setVisibility(View.GONE);
      downloadButton.setVisibility(View.VISIBLE);
    });
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 9 with RESULT_OK stores the preview source under "wallpaper" in the
    // default preferences. The activity finishes for every result.
    if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
      editor.putString("wallpaper", wallpaper.getPreview());
      editor.apply();
    }
    finish();
  }

  @Override
  public void onBackPressed() {
    // With both flags on, each back press raises the shared counter: 0 becomes 1, which is odd, so
    // an ad is tried, and 1 becomes 2, which is even, so it finishes at once. When
    // showInterstitialAd returns true the activity is not finished here.
    if (GrayStatus.wallpaper_4k_detail_back) {
      AdsConfig.backPressCount++;
      if (GrayStatus.wallpaper_4k_list_return_ads) {
        if (AdsConfig.backPressCount % 2 == 0) {
          finish();
        } else {
          if (!showInterstitialAd(true)) {
            finish();
          }
        }
      } else {
        if (!showInterstitialAd(true)) {
          finish();
        }
      }
    } else {
      finish();
    }

  }


  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.back_view: {
        onBackPressed();
        break;
      }
      case R.id.retry_game: {
        checkStoragePermission();
        break;
      }
      case R.id.downloadButton: {
        // Logs only for positions of 100 or less, so the default of 101 is silent.
        if (position <= 100) {
          EventLogger.getInstance().logEvent("wallpaper_4k_detail_download_" + wallpaper.getTitle());
        }
        File file = new File(filePaths.get(0));
        // Returns without changes when the file is missing.
        if (!file.exists()) {
          Log.w("FourKPreViewActivity", "getWallpaperFile: files == null");
          return;
        }
        Log.d("FourKPreViewActivity", "file " + file.getPath());
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
          Log.d("FourKPreViewActivity", "background set start");
          // When decoding gives no bitmap, the file's raw bytes go to setStream. Otherwise the
          // bitmap is re-encoded as JPEG at quality 100 into memory and streamed from there.
          final Bitmap bitmap = WallpaperUtils.decodeBitmap(this, file);
          if (bitmap == null) {
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
              // available() divided by 1024 logs the size in whole kilobytes.
              Log.d("FourKPreViewActivity", "toWallpaperPreview: " + fileInputStream.available() / 1024);
              wallpaperManager.setStream(fileInputStream);
            }
          } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            wallpaperManager.setStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
          }
          Toast.makeText(this, "Desktop wallpaper is set successfully", Toast.LENGTH_SHORT).show();
          // Makes the next onResume close this screen through onBackPressed.
          wallpaperSet = true;
          Log.d("FourKPreViewActivity", "background set end ");
        } catch (Exception e) {
          e.printStackTrace();
          // Any Exception from decoding or setStream posts a feedback report like the one in
          // FourDActivity, labelled "Open Wallpaper Service Error", while
          // "has_push_wallpaper_error" is not true.
          if (!PreferenceHelper.getInstance().preferences.getBoolean("has_push_wallpaper_error", false)) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("country:").append(DeviceUtils.getCountry()).append(", ")
                    .append("brand:").append(Build.BRAND).append(", ")
                    .append("model:").append(Build.MODEL).append(", ")
                    .append("version:").append(Build.VERSION.RELEASE).append(", ")
                    .append("total_memory:").append(DeviceUtils.getTotalMemory(this) / 1024 / 1024).append("M");
            Map<String, String> params_ = new LinkedHashMap<>();
            params_.put("pkgname", getPackageName());
            params_.put("version", DeviceUtils.getVersionName(this));
            params_.put("vercode", DeviceUtils.getVersionCode(this));
            params_.put("did", DeviceUtils.encodeDeviceId(DeviceUtils.getAndroidId(this)));
            params_.put("deviceModel", Build.MODEL);
            params_.put("os", Build.VERSION.RELEASE);
            params_.put("language", DeviceUtils.getLanguage());
            params_.put("country", DeviceUtils.getCountry());
            params_.put("channelId", DeviceUtils.getChannelId(this));
            params_.put("cpu", Build.BOARD);
            params_.put("email", "Open Wallpaper Service Error");
            params_.put("message", messageBuilder.toString());
            RetrofitNetwork.INSTANCE.getRequest().postFeedBack(params_).enqueue(new WallpaperErrorFeedbackCallback(this));
          }
        } catch (OutOfMemoryError e) {
          // On OutOfMemoryError the user is told, nothing is reported and wallpaperSet stays false.
          e.printStackTrace();
          Toast.makeText(this, "Desktop wallpaper could not be set", Toast.LENGTH_SHORT).show();
        }
        break;
      }
    }
  }

  /**
   * Runs loadLocalPreview on the given instance, whose result is to show the file and the download
   * button.
   */
  public static void loadPreviewFor(FourKPreViewActivity activity) {
    activity.loadLocalPreview();
  }

  /**
   * Returns the given instance's progress bar.
   */
  public static ProgressBar getProgressBar(FourKPreViewActivity activity) {
    return activity.progressBar;
  }

  /**
   * Returns the given instance's error layout.
   */
  public static LinearLayout getErrorLayout(FourKPreViewActivity activity) {
    return activity.errorLayout;
  }

  /**
   * Returns the given instance's downloading layout.
   */
  public static LinearLayout getDownloadingLayout(FourKPreViewActivity activity) {
    return activity.downloadingLayout;
  }
}
