/*
 * Nests a wallpaper entry, a title and a preview URL, that implements Parcelable so it can be
 * written to a Parcel and rebuilt from one.
 */
package com.norvenor.live.wallpapers.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FourKWallpaperItem {

  public static class DataBeanX {

    public static class DataBean implements Parcelable {

      private final String title;
      private final String preview;

      public DataBean(String title, String preview) {
        this.title = title;
        this.preview = preview;
      }

      public String getTitle() {
        return title;
      }

      public String getPreview() {
        return preview;
      }

      @Override
      public int describeContents() {
        // No file descriptors inside, so no content flags.
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        // Order matters: createFromParcel reads the strings back in this same order, title then
        // preview.
        dest.writeString(title);
        dest.writeString(preview);
      }

      public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
        @Override
        public DataBean createFromParcel(Parcel in) {
          // Java evaluates arguments left to right, so the first readString fills title and the
          // second preview.
          return new DataBean(in.readString(), in.readString());
        }

        @Override
        public DataBean[] newArray(int size) {
          return new DataBean[size];
        }
      };
    }
  }
}
