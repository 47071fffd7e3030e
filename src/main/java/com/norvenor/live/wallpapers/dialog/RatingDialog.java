/*
 * Builds a plain dialog whose only content is a five-star bar in whole-star steps, storing a rated
 * flag in the app preferences when a nonzero rating arrives.
 */
package com.norvenor.live.wallpapers.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.norvenor.live.wallpapers.util.PreferenceHelper;

/**
 * Asks for a star rating. Once the user rates, "RATING_VALUE" is stored and the dialog closes.
 */
public class RatingDialog extends Dialog {

  public final RatingBar ratingBar;

  public RatingDialog(Context context) {
    super(context);
    setTitle("Rate us");
    ratingBar = new RatingBar(context);
    ratingBar.setNumStars(5);
    // A step of 1 rounds ratings to whole stars, so the listener sees 0 through 5.
    ratingBar.setStepSize(1f);
    ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
      // The listener ignores fromUser, so a rating set in code also records and dismisses; going
      // back to zero fires it too but does neither.
      if (rating > 0) {
        PreferenceHelper.getInstance().preferences.edit().putBoolean("RATING_VALUE", true).apply();
        dismiss();
      }
    });
    setContentView(ratingBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void setRating(float rating) {
    ratingBar.setRating(rating);
  }
}
