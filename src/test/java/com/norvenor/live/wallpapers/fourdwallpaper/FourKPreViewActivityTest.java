/*
 * Exercises the 4K preview screen against the mock server: first download then reuse of the stored
 * file, failure with retry, a dead server and no network, the fallback to shared storage behind a
 * permission request, setting the wallpaper with its one-time error report, back handling under
 * the server switches, and result codes. Each preview is opened from a FeaturedFragment inside
 * CameraMainActivity, as a list page would do. Waits idle the main looper because downloads finish
 * on OkHttp threads.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.norvenor.live.wallpapers.AppTest;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.ads.AdsConfig;
import com.norvenor.live.wallpapers.fragment.FeaturedFragment;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.util.PreferenceHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FourKPreViewActivityTest extends AppTest {

  /**
   * Bytes served as the image body; the stored file is compared against them byte for byte.
   */
  private static final byte[] IMAGE = new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

  private static MockResponse image() {
    return new MockResponse().setBody(new Buffer().write(IMAGE));
  }

  // Opens the preview the way a wallpaper list does, from a fragment.
  private ActivityController<FourKPreViewActivity> open(String name, int position) {
    // The host must show a fragment so launch can start the preview from that fragment.
    Intent host = new Intent().putExtra("fragment", FeaturedFragment.class.getName());
    CameraMainActivity list = Robolectric.buildActivity(CameraMainActivity.class, host).setup().get();
    Fragment fragment = list.getSupportFragmentManager().findFragmentById(android.R.id.content);
    // The preview URL points at the mock server under /4k/, and its last path part names the
    // stored file.
    FourKPreViewActivity.launch(fragment, 7, position,
            new FourKWallpaperItem.DataBeanX.DataBean("Sky", server.url("/4k/" + name).toString()));
    // The preview is built from the intent the host recorded, then taken through setup.
    return Robolectric.buildActivity(FourKPreViewActivity.class, shadowOf(list).getNextStartedActivity()).setup();
  }

  private ActivityController<FourKPreViewActivity> openDownloaded(String name) throws InterruptedException {
    server.enqueue(image());
    ActivityController<FourKPreViewActivity> controller = open(name, 3);
    // The download button appears once the image is loaded, so it marks a finished download.
    waitFor(() -> controller.get().downloadButton.getVisibility() == View.VISIBLE);
    return controller;
  }

  private static boolean logged(String message) {
    // EventLogger writes each event as a log message, so searching the log checks which events
    // fired.
    return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
  }

  @Test
  public void downloadsOnceThenShowsImageAndSetButton() throws Exception {
    FourKPreViewActivity preview = openDownloaded("sky.png").get();
    assertEquals("/4k/sky.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    assertTrue(logged("wallpaper_4k_thumbnail_show_Sky"));
    // Progress reaches 100 because the mock response sends a content length the downloader can
    // divide by.
    assertEquals(100, preview.progressBar.getProgress());
    assertEquals(View.GONE, preview.downloadingLayout.getVisibility());
    assertEquals(View.GONE, preview.errorLayout.getVisibility());
    // The stored file holds exactly the served bytes.
    assertArrayEquals(IMAGE, Files.readAllBytes(new File(preview.filePaths.get(0)).toPath()));

    // Clears the log so the reopen below is checked on its own events.
    ShadowLog.clear();
    // Reopening the same file name must use the stored file: the button shows at once, no second
    // request goes out, and no thumbnail event is logged.
    preview = open("sky.png", 101).get();
    assertEquals(View.VISIBLE, preview.downloadButton.getVisibility());
    assertEquals(1, server.getRequestCount());
    assertFalse(logged("wallpaper_4k_thumbnail_show_Sky"));
  }

  @Test
  public void failedDownloadShowsErrorAndRetries() throws Exception {
    // Nothing is queued, so the fail-fast dispatcher answers 404, which the downloader turns into
    // a failure.
    FourKPreViewActivity preview = open("missing.png", 3).get();
    waitFor(() -> preview.errorLayout.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, preview.downloadingLayout.getVisibility());
    // The failed download leaves no file at the expected path.
    assertFalse(new File(preview.filePaths.get(0)).exists());

    server.enqueue(image());
    // Retry must download again, this time getting the newly queued image.
    preview.findViewById(R.id.retry_game).performClick();
    waitFor(() -> preview.downloadButton.getVisibility() == View.VISIBLE);

    // With the server down the connection itself fails, which reaches onFailure instead of the
    // HTTP-status path.
    server.shutdown();
    FourKPreViewActivity noServer = open("other.png", 3).get();
    waitFor(() -> noServer.errorLayout.getVisibility() == View.VISIBLE);

    // No active network: the preview must toast the no-network hint and show the error view
    // straight away.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    FourKPreViewActivity offline = open("offline.png", 3).get();
    assertEquals(app.getString(R.string.hint_no_network_wallpaper), ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, offline.errorLayout.getVisibility());
    assertEquals(View.GONE, offline.downloadingLayout.getVisibility());
  }

  @Test
  public void withoutAppStorageAsksPermissionsThenDownloads() throws Exception {
    // An unknown storage state makes getExternalFilesDir answer null, so the path falls back to
    // wallpaper_4k under shared storage.
    ShadowEnvironment.setExternalStorageState("unknown");
    FourKPreViewActivity preview = open("sky.png", 3).get();
    // The fallback path must trigger a permission request with request code 8.
    assertEquals(8, shadowOf(preview).getLastRequestedPermission().requestCode);
    assertTrue(preview.filePaths.get(0).startsWith(Environment.getExternalStorageDirectory() + "/wallpaper_4k/"));

    server.enqueue(image());
    // Grant results of 0 equal PERMISSION_GRANTED, which must let the download start.
    preview.onRequestPermissionsResult(8, shadowOf(preview).getLastRequestedPermission().requestedPermissions,
            new int[] {0, 0});
    waitFor(() -> preview.downloadButton.getVisibility() == View.VISIBLE);
  }

  @Test
  public void setButtonSetsWallpaperAndReportsFailureOnce() throws Exception {
    ActivityController<FourKPreViewActivity> controller = openDownloaded("sky.png");
    FourKPreViewActivity preview = controller.get();
    // Takes the image request off the queue so the report below is the next request taken.
    server.takeRequest(5, TimeUnit.SECONDS);
    // A click with the stored file must set the system wallpaper, toast success and log the
    // download event.
    preview.downloadButton.performClick();
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
    assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
    assertEquals("Desktop wallpaper is set successfully", ShadowToast.getTextOfLatestToast());
    assertTrue(logged("wallpaper_4k_detail_download_Sky"));

    File file = new File(preview.filePaths.get(0));
    // With the file gone, a click must log the missing-file message instead of setting anything.
    file.delete();
    preview.downloadButton.performClick();
    assertTrue(logged("getWallpaperFile: files == null"));

    // A directory at the file's path exists but opening it as a file fails, so decoding gives null
    // and the wallpaper error report is posted.
    file.mkdir();
    server.enqueue(new MockResponse());
    preview.downloadButton.performClick();
    String form = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
    // The form is checked still encoded, so the subject's spaces appear as %20.
    assertTrue(form, form.contains("&email=Open%20Wallpaper%20Service%20Error&"));
    waitFor(() -> PreferenceHelper.getInstance().preferences.getBoolean("has_push_wallpaper_error", false));
    // Once the wallpaper flag is stored, another failed click must post nothing.
    preview.downloadButton.performClick();
    assertNull(server.takeRequest(1, TimeUnit.SECONDS));

    assertFalse(preview.isFinishing());
    // Pausing and resuming after these clicks is expected to finish the preview.
    controller.pause().resume();
    assertTrue(preview.isFinishing());
  }

  @Test
  public void backFinishesAndCountsWhenDetailBackIsOn() {
    // With the detail-back switch off, back finishes without counting.
    FourKPreViewActivity preview = open("back.png", 3).get();
    preview.onBackPressed();
    assertTrue(preview.isFinishing());
    assertEquals(0, AdsConfig.backPressCount);

    GrayStatus.wallpaper_4k_detail_back = true;
    // With it on, each back counts whatever the return-ads switch says, so three previews bring
    // the count to 3.
    for (boolean returnAds : new boolean[] {true, true, false}) {
      GrayStatus.wallpaper_4k_list_return_ads = returnAds;
      preview = open("back.png", 3).get();
      preview.onBackPressed();
      assertTrue(preview.isFinishing());
    }
    assertEquals(3, AdsConfig.backPressCount);
  }

  @Test
  public void activityResultFinishesAndStoresPreviewOnRequest9() {
    FourKPreViewActivity preview = open("result.png", 3).get();
    // Request code 3 finishes but stores nothing; request code 9 also finishes and stores the
    // preview URL.
    preview.onActivityResult(3, Activity.RESULT_OK, null);
    assertTrue(preview.isFinishing());
    // The default preferences are a different file from the app_preferences file held by
    // PreferenceHelper.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("wallpaper"));

    preview = open("result.png", 3).get();
    preview.onActivityResult(9, Activity.RESULT_OK, null);
    assertTrue(preview.isFinishing());
    assertEquals(server.url("/4k/result.png").toString(),
            PreferenceManager.getDefaultSharedPreferences(app).getString("wallpaper", null));
  }
}
