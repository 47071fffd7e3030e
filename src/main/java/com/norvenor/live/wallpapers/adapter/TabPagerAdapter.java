/*
 * Serves a caller-supplied list of fragments as pager pages, one page per list entry, in list
 * order.
 */
package com.norvenor.live.wallpapers.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

  private final List<Fragment> fragments;

  public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
    // With this behaviour only the page on screen reaches the resumed state; the pages beside it
    // stop at started.
    super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.fragments = fragments;
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }
}
