/*
 * Downloads a URL into a file through one shared OkHttp client on its background threads,
 * reporting progress as a percentage and then either the finished file or the exception. All three
 * listener calls arrive on OkHttp's threads, so a listener that touches views must post to the UI
 * thread itself.
 */
package com.norvenor.live.wallpapers.network.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadUtil {

  private static final DownloadUtil INSTANCE = new DownloadUtil();
  /**
   * One client for every download, so connections and threads are pooled across calls.
   */
  private final OkHttpClient client = new OkHttpClient();

  public interface OnDownloadListener {
    void onDownloading(int progress);

    void onDownloadSuccess(File file);

    void onDownloadFailed(Exception e);
  }

  public static DownloadUtil getInstance() {
    return INSTANCE;
  }

  /**
   * Downloads url into path on OkHttp's thread. A failed download leaves no file behind.
   */
  public void downloadFile(String url, String path, OnDownloadListener listener) {
    client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A connection-level failure never opens the file, so there is nothing to delete here.
        listener.onDownloadFailed(e);
      }

      @Override
      public void onResponse(Call call, Response response) {
        File file = new File(path);
        try (ResponseBody body = response.body()) {
          // A non-2xx status is thrown into the same catch as an I/O error, so the listener sees
          // one failure path.
          if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
          }
          // Creates missing parent directories first; the path must name a file inside a
          // directory.
          file.getParentFile().mkdirs();
          // contentLength is -1 when the server sends no length, and then no progress is reported
          // at all.
          long total = body.contentLength();
          long done = 0;
          try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
              out.write(buffer, 0, n);
              done += n;
              if (total > 0) {
                // Example: 4096 of 8192 bytes gives 4096 * 100 / 8192 = 50; multiplying first, in
                // long, keeps whole percentages.
                listener.onDownloading((int) (done * 100 / total));
              }
            }
          }
          // Called only after both streams have closed, so the file is complete when the listener
          // sees it.
          listener.onDownloadSuccess(file);
        } catch (IOException e) {
          // Removes a partly written file when reading fails mid-stream.
          file.delete();
          listener.onDownloadFailed(e);
        }
      }
    });
  }
}
