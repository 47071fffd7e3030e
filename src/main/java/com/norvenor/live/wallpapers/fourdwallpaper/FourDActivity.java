/*
 * Builds the main screen as a tab bar bound to a ViewPager whose pages are Featured, Category,
 * News, an optional Game page, then About. The home icon and the back key move between page 1 and
 * page 0 and swap the title and icons to match. On devices without a gyroscope, onCreate posts a
 * feedback report while the stored "has_push_sensor_error" flag is not true. Activity results with
 * code 101 raise a counter kept in preferences, and certain counts open the rating dialog.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.TabPagerAdapter;
import com.norvenor.live.wallpapers.callback.SensorErrorFeedbackCallback;
import com.norvenor.live.wallpapers.dialog.RatingDialog;
import com.norvenor.live.wallpapers.fragment.AboutFragment;
import com.norvenor.live.wallpapers.fragment.CameraFragment;
import com.norvenor.live.wallpapers.fragment.CategoryFragment;
import com.norvenor.live.wallpapers.fragment.ExploreFragment;
import com.norvenor.live.wallpapers.fragment.FeaturedFragment;
import com.norvenor.live.wallpapers.fragment.GameFragment;
import com.norvenor.live.wallpapers.fragment.NewsFragment;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.util.DeviceUtils;
import com.norvenor.live.wallpapers.util.PreferenceHelper;
import com.norvenor.live.wallpapers.util.WallpaperUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FourDActivity extends BaseActivity {


  public TabLayout tabLayout;
  public ViewPager viewPager;
  public FrameLayout adContainer;
  /**
   * Created once in onCreate and opened only through showRatingDialog.
   */
  public RatingDialog ratingDialog;
  public TabPagerAdapter pagerAdapter;
  public TextView title_text;
  public ImageView home_icon;
  public ImageView back_icon;
  public FloatingActionButton add_button;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fd_main_view);
    // Set true here and false in onDestroy, so the flag is true from creation until destruction of
    // an instance.
    MyApp.isFourDActivityRunning = true;
    this.tabLayout = findViewById(R.id.tabs_layout);
    ratingDialog = new RatingDialog(FourDActivity.this);
    this.viewPager = findViewById(R.id.viewpager);
    this.adContainer = findViewById(R.id.banner_container);

    title_text = findViewById(R.id.title_text);
    title_text.setText(getString(R.string.fourd_wallpaper));
    home_icon = findViewById(R.id.home_icon);
    back_icon = findViewById(R.id.back_icon);
    add_button = findViewById(R.id.add_button);
    // The add button opens CameraMainActivity and passes it the CameraFragment class to show.
    add_button.setOnClickListener(view -> {
      CameraMainActivity.launch(FourDActivity.this, CameraFragment.class);
    });

    // Page 1 is the Category tab. onBackPressed undoes these view changes when it returns to page
    // 0.
    home_icon.setOnClickListener(v -> {
      title_text.setText(getString(R.string.fourd_list));
      home_icon.setVisibility(View.GONE);
      back_icon.setVisibility(View.VISIBLE);
      setCurrentPage(1);
    });
    String[] titles;
    int[] icons;
    // showGameTab picks the title and icon arrays and also decides whether GameFragment is added.
    // The arrays and the fragment list must stay the same length and order.
    boolean showGameTab = GrayStatus.game_tab && !"com.background.android.pictures".equals(getPackageName());
    if (showGameTab) {
      titles = getResources().getStringArray(R.array.home_tabs_titles_2);
      // getResourceId falls back to 0 for an entry that is not a resource reference. The
      // TypedArray is recycled once the ids are copied into the int array.
      TypedArray typedArray = this.getResources().obtainTypedArray(R.array.home_tabs_icons_2);
      icons = new int[typedArray.length()];
      for (int i = 0; i < typedArray.length(); i++) {
        icons[i] = typedArray.getResourceId(i, 0);
      }
      typedArray.recycle();
    } else {
      titles = getResources().getStringArray(R.array.home_tabs_titles);
      TypedArray typedArray = this.getResources().obtainTypedArray(R.array.home_tabs_icons);
      icons = new int[typedArray.length()];
      for (int i = 0; i < typedArray.length(); i++) {
        icons[i] = typedArray.getResourceId(i, 0);
      }
      typedArray.recycle();
    }

    List<Fragment> fragmentList = new ArrayList<>();
    Fragment explore_fragment = new ExploreFragment();
    Bundle exploreArgs = new Bundle();
    exploreArgs.putBoolean("is_vip_user", false);
    explore_fragment.setArguments(exploreArgs);
    fragmentList.add(explore_fragment);
    Fragment aboutFragment = new AboutFragment();
    Bundle aboutArgs = new Bundle();
    aboutArgs.putBoolean("is_vip_user", false);
    aboutFragment.setArguments(aboutArgs);
    fragmentList.add(aboutFragment);

    {
      // The list is rebuilt with the tabs actually shown.
      fragmentList.clear();
      Fragment featuredFragment = new FeaturedFragment();
      Bundle featuredArgs = new Bundle();
      featuredArgs.putBoolean("is_vip_user", false);
      featuredFragment.setArguments(featuredArgs);
      fragmentList.add(featuredFragment);


      Fragment categoryFragment = new CategoryFragment();
      Bundle categoryArgs = new Bundle();
      categoryArgs.putBoolean("is_vip_user", false);
      categoryFragment.setArguments(categoryArgs);
      fragmentList.add(categoryFragment);


      Fragment newsFragment = new NewsFragment();
      Bundle newsArgs = new Bundle();
      newsArgs.putBoolean("is_vip_user", false);
      newsFragment.setArguments(newsArgs);
      fragmentList.add(newsFragment);


      // The tab order is Featured, Category, News, then Game (only when showGameTab is true), then
      // About. The "_2" arrays must list one more entry than the plain arrays.
      if (showGameTab) {
        Fragment gameFragment = new GameFragment();
        Bundle gameArgs = new Bundle();
        // The Game page is the only one whose "is_vip_user" argument is true.
        gameArgs.putBoolean("is_vip_user", true);
        gameFragment.setArguments(gameArgs);
        fragmentList.add(gameFragment);
      }
      Fragment aboutTabFragment = new AboutFragment();
      Bundle aboutTabArgs = new Bundle();
      aboutTabArgs.putBoolean("is_vip_user", false);
      aboutTabFragment.setArguments(aboutTabArgs);
      fragmentList.add(aboutTabFragment);
    }


    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList);
    viewPager.setAdapter(pagerAdapter);
    // The limit equals the page count, so once a page is created the pager keeps it alive, with 5
    // pages the limit is 5.
    viewPager.setOffscreenPageLimit(fragmentList.size());

    // setupWithViewPager makes one tab per adapter page. The loop walks the title array, and the
    // null check skips any index that has no tab, so a title array longer than the page list does
    // not throw.
    tabLayout.setupWithViewPager(viewPager);
    for (int index = 0; index < titles.length; index++) {
      TabLayout.Tab tab = tabLayout.getTabAt(index);
      if (tab != null) {
        tab.setCustomView(createTabView(index, titles, icons));
      }
    }
    adContainer.setVisibility(View.GONE);
    if (!WallpaperUtils.hasGyroscope()) {
      if (!PreferenceHelper.getInstance().preferences.getBoolean("has_push_sensor_error", false)) {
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
        params_.put("email", "Phone Sensor Error");
        params_.put("message", messageBuilder.toString());
        // The request runs asynchronously, and SensorErrorFeedbackCallback receives this activity
        // to handle the reply.
        RetrofitNetwork.INSTANCE.getRequest().postFeedBack(params_).enqueue(new SensorErrorFeedbackCallback(this));
      }
    }
  }


  /**
   * Returns without action until onCreate has assigned viewPager.
   */
  public void setCurrentPage(int targetPage) {
    if (viewPager == null) {
      return;
    }
    viewPager.setCurrentItem(targetPage);
  }

  @Override
  public void onDestroy() {
    MyApp.isFourDActivityRunning = false;
    super.onDestroy();
  }

  /**
   * Inflates with a null parent and fills title and icon from index i. i must be valid in both
   * arrays, or the array access throws.
   */
  public View createTabView(int i, String[] tabsTitles, int[] tabsIcons) {
    View view = LayoutInflater.from(this).inflate(R.layout.tab_item_layout, null);
    TextView tabTitle = view.findViewById(R.id.tab_title);
    tabTitle.setText(tabsTitles[i]);
    ImageView tabIcon = view.findViewById(R.id.tab_icon);
    tabIcon.setImageResource(tabsIcons[i]);
    return view;
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results with code 101 count. A stored RATING_VALUE of true, the rate-us flag in
    // GrayStatus being off, or a missing gyroscope each stop the count.
    if (resultCode != 101) {
      return;
    }
    if (PreferenceHelper.getInstance().preferences.getBoolean("RATING_VALUE", false)) {
      return;
    }
    if (!GrayStatus.rate_us_page_show_control || !WallpaperUtils.hasGyroscope()) {
      return;
    }

    // apply() updates the in-memory preferences at once, so the read on the next line already sees
    // the new count.
    incrementRatingCount();
    int ratingCount = PreferenceHelper.getInstance().preferences.getInt("RATING_KEY", 0);
    // The dialog appears only at counts 2, 5 and 8. Each result that passes the guards is counted
    // first, so it shows at the 2nd, 5th and 8th such result and never after.
    if (ratingCount == 2 || ratingCount == 5 || ratingCount == 8) {
      showRatingDialog(false);
    }
    Log.d("FourDActivity", "onActivityResult: " + ratingCount);
  }

  @Override
  public void onBackPressed() {
    // On any page other than 0, back returns to page 0 and restores the title and icons. On page 0
    // a HOME intent is started instead, so this activity is neither finished nor passed to
    // super.onBackPressed.
    if (viewPager.getCurrentItem() != 0) {
      home_icon.setVisibility(View.VISIBLE);
      title_text.setText(getString(R.string.fourd_wallpaper));
      back_icon.setVisibility(View.GONE);
      setCurrentPage(0);
      return;
    }
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * The dialog opens only when it is not already showing. A true argument resets its rating to 0
   * after it opens.
   */
  public void showRatingDialog(boolean isMenuOpen_) {
    if (!ratingDialog.isShowing() && ratingDialog != null) {
      ratingDialog.show();
      if (isMenuOpen_) {
        ratingDialog.setRating(0f);
      }
    }
  }

  /**
   * Increments the stored rating counter.
   */
  public void incrementRatingCount() {
    int ratingCount = PreferenceHelper.getInstance().preferences.getInt("RATING_KEY", 0);
    ratingCount++;
    PreferenceHelper.getInstance().preferences.edit().putInt("RATING_KEY", ratingCount).apply();
  }

   /**
    * Starts this activity from any Context with no extras.
    */
   public static void launch(Context context) {
    Intent intent = new Intent(context, FourDActivity.class);
    context.startActivity(intent);
  }

}
