/*
 * Empty fragment class; the preview tests use it as host.
 */
package com.norvenor.live.wallpapers.fragment;

import androidx.fragment.app.Fragment;

public class FeaturedFragment extends Fragment {
}
