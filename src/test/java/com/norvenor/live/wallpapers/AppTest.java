package com.norvenor.live.wallpapers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.norvenor.live.wallpapers.ads.AdsConfig;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a MockWebServer where the feedback base URL points, answering 404 to what a test did not
 * queue, and resets the static switches after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  protected final MockWebServer server = new MockWebServer();
  protected MyApp app;

  @Before
  public void startServer() throws IOException {
    app = (MyApp) RuntimeEnvironment.getApplication();
    QueueDispatcher dispatcher = new QueueDispatcher();
    dispatcher.setFailFast(true);
    server.setDispatcher(dispatcher);
    server.start(Uri.parse(app.getString(R.string.feedback_base_url)).getPort());
  }

  @After
  public void reset() throws IOException {
    server.shutdown();
    GrayStatus.game_tab = false;
    GrayStatus.rate_us_page_show_control = false;
    GrayStatus.wallpaper_4k_detail_back = false;
    GrayStatus.wallpaper_4k_list_return_ads = false;
    AdsConfig.backPressCount = 0;
  }

  /**
   * Runs the main looper until the condition holds: answers come back from OkHttp's threads.
   */
  protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(condition.getAsBoolean());
  }
}
