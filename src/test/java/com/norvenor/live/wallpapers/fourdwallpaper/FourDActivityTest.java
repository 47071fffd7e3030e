/*
 * Drives the home activity under Robolectric and checks what it shows: the launcher entry, the tab
 * list with an optional game tab, paging with the home icon and back, the add button, the one-time
 * sensor report on devices without a gyroscope, and the rating prompt. Helpers turn tabs into
 * title:drawable text and a page into its index, title and icon visibilities, so each check is one
 * list comparison. The base class resets the static switches after each test.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norvenor.live.wallpapers.AppTest;
import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.dialog.RatingDialog;
import com.norvenor.live.wallpapers.fragment.CameraFragment;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.util.PreferenceHelper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

public class FourDActivityTest extends AppTest {

  /**
   * Reads each tab's custom view back as "title:resource-name", so one list equality checks
   * labels, icons and their order.
   */
  private static List<String> tabs(FourDActivity home) {
    List<String> tabs = new ArrayList<>();
    for (int index = 0; index < home.tabLayout.getTabCount(); index++) {
      View view = home.tabLayout.getTabAt(index).getCustomView();
      ImageView icon = view.findViewById(R.id.tab_icon);
      // Robolectric's drawable shadow remembers the resource id it was made from; the entry name
      // turns that id into text such as tab_featured.
      tabs.add(((TextView) view.findViewById(R.id.tab_title)).getText() + ":"
              + home.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
    }
    return tabs;
  }

  private void addGyroscope() {
    // The shadow SensorManager starts without sensors, so tests that skip this call run as a
    // device without a gyroscope.
    shadowOf((SensorManager) app.getSystemService(SensorManager.class))
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
  }

  // The README's start: the launcher's activity from the manifest, created and shown.
  @Test
  public void launcherOpensHomeScreen() throws Exception {
    // Resolves the launcher activity from the manifest instead of naming the class, so the check
    // follows whatever the manifest declares.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
    FourDActivity home = (FourDActivity) controller.get();
    System.out.println("Started " + launch.getComponent().getShortClassName() + ": title \""
            + home.title_text.getText() + "\", tabs " + tabs(home));
    // Fresh start: a fixed title, four tabs without Game, a hidden ad container, and the running
    // flag raised.
    assertEquals("4D Wallpaper", home.title_text.getText().toString());
    assertEquals(Arrays.asList("Featured:tab_featured", "Category:tab_category", "News:tab_news", "About:tab_about"),
            tabs(home));
    assertEquals(View.GONE, home.adContainer.getVisibility());
    assertTrue(MyApp.isFourDActivityRunning);

    // With the game switch on, a new instance must put Game between News and About, giving five
    // tabs.
    GrayStatus.game_tab = true;
    // launch only starts an intent; Robolectric records it, and the second activity is built from
    // that recorded intent.
    FourDActivity.launch(home);
    FourDActivity game = Robolectric.buildActivity(FourDActivity.class, shadowOf(home).getNextStartedActivity())
            .setup().get();
    assertEquals(Arrays.asList("Featured:tab_featured", "Category:tab_category", "News:tab_news", "Game:tab_game",
            "About:tab_about"), tabs(game));
    // Destroying the first activity must clear the running flag even while the second instance
    // still exists.
    controller.destroy();
    assertFalse(MyApp.isFourDActivityRunning);
  }

  private static List<Object> page(FourDActivity home) {
    return Arrays.asList(home.viewPager.getCurrentItem(), home.title_text.getText().toString(),
            home.home_icon.getVisibility(), home.back_icon.getVisibility());
  }

  @Test
  public void homeIconAndBackMoveBetweenPages() {
    FourDActivity home = Robolectric.setupActivity(FourDActivity.class);
    // The home icon moves to page 1, titled 4D List, hiding the home icon and showing the back
    // icon.
    home.home_icon.performClick();
    assertEquals(Arrays.asList(1, "4D List", View.GONE, View.VISIBLE), page(home));
    // The first back returns to page 0; a second back on page 0 must start the home screen rather
    // than finish the activity.
    home.onBackPressed();
    assertEquals(Arrays.asList(0, "4D Wallpaper", View.VISIBLE, View.GONE), page(home));
    home.onBackPressed();
    Intent launcher = shadowOf(home).getNextStartedActivity();
    assertTrue(launcher.getAction().equals(Intent.ACTION_MAIN) && launcher.hasCategory(Intent.CATEGORY_HOME));
    assertFalse(home.isFinishing());
  }

  @Test
  public void addButtonOpensCameraFragment() {
    FourDActivity home = Robolectric.setupActivity(FourDActivity.class);
    // The add button goes through CameraMainActivity; its recorded intent must rebuild a
    // CameraFragment in the content frame.
    home.add_button.performClick();
    Intent intent = shadowOf(home).getNextStartedActivity();
    CameraMainActivity camera = Robolectric.buildActivity(CameraMainActivity.class, intent).setup().get();
    assertTrue(camera.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CameraFragment);
  }

  @Test
  public void sensorReportIsPostedOnceWithoutGyroscope() throws Exception {
    // Exactly one answer is queued; any later request would get 404 but still be recorded, which
    // the final null check catches.
    server.enqueue(new MockResponse());
    // No gyroscope was added, so creating the activity must post the sensor report.
    Robolectric.setupActivity(FourDActivity.class);
    RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals("POST /feedback HTTP/1.1", request.getRequestLine());
    // Decoding first lets the pattern match plain text: did must be 32 lowercase hex digits, email
    // carries the report subject, and memory appears in megabytes.
    String form = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
    assertTrue(form, form.matches("pkgname=com.norvenor.live.wallpapers&version=1.0&vercode=1&did=[0-9a-f]{32}"
            + "&deviceModel=.+&os=.+&language=.*&country=.*&channelId=.+&cpu=.+&email=Phone Sensor Error"
            + "&message=country:.*, brand:.+, model:.+, version:.+, total_memory:\\d+M"));
    SharedPreferences preferences = PreferenceHelper.getInstance().preferences;
    // Retrofit delivers its callback through the main looper, which waitFor idles until the flag
    // appears.
    waitFor(() -> preferences.getBoolean("has_push_sensor_error", false));

    // With the flag stored, this second activity must not post again.
    Robolectric.setupActivity(FourDActivity.class);
    // Clearing the flag and adding a gyroscope shows the gyroscope alone also stops the report.
    preferences.edit().clear().apply();
    addGyroscope();
    Robolectric.setupActivity(FourDActivity.class);
    // Both silent launches are checked at once: no request may arrive within a second.
    assertNull(server.takeRequest(1, TimeUnit.SECONDS));
  }

  @Test
  public void ratingPromptShowsAtSecondResultUntilRated() {
    GrayStatus.rate_us_page_show_control = true;
    // A gyroscope is added so no sensor report runs during the rating checks.
    addGyroscope();
    FourDActivity home = Robolectric.setupActivity(FourDActivity.class);
    RatingDialog dialog = home.ratingDialog;
    // Result code 101 counts toward the prompt and RESULT_OK does not, so the dialog stays hidden
    // after the first 101 and appears on the second.
    home.onActivityResult(0, 101, null);
    home.onActivityResult(0, Activity.RESULT_OK, null);
    assertFalse(dialog.isShowing());
    home.onActivityResult(0, 101, null);
    assertTrue(dialog.isShowing());

    // Setting a rating in code fires the dialog's listener, which stores the rated flag and
    // dismisses it.
    dialog.ratingBar.setRating(4);
    assertFalse(dialog.isShowing());
    // Three more 101 results must not reopen the dialog, and RATING_KEY staying at 2 shows
    // counting stops once the user has rated.
    for (int result = 0; result < 3; result++) {
      home.onActivityResult(0, 101, null);
    }
    assertFalse(dialog.isShowing());
    assertEquals(2, PreferenceHelper.getInstance().preferences.getInt("RATING_KEY", 0));

    // Calling showRatingDialog with true must still open the dialog after rating, with the bar
    // back at zero stars.
    home.showRatingDialog(true);
    assertTrue(dialog.isShowing());
    assertEquals(0f, dialog.ratingBar.getRating(), 0f);
  }
}
