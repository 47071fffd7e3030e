/*
 * Hosts a single fragment chosen at launch: launch writes the fragment's class name into the
 * intent, and onCreate builds it through the fragment factory into the content frame.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Shows one fragment, of the class named in the "fragment" extra.
 */
public class CameraMainActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On recreation the fragment manager restores the fragment itself; adding one here as well
    // would stack a duplicate.
    if (savedInstanceState == null) {
      Fragment fragment = getSupportFragmentManager().getFragmentFactory()
              .instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
  }

  public static void launch(Context context, Class<? extends Fragment> fragmentClass) {
    Intent intent = new Intent(context, CameraMainActivity.class);
    intent.putExtra("fragment", fragmentClass.getName());
    context.startActivity(intent);
  }
}
