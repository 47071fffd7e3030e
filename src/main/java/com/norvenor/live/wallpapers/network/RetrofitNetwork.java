/*
 * Lazily builds one Retrofit client for the feedback server, whose base URL comes from a string
 * resource, exposing a form-encoded POST to the feedback path.
 */
package com.norvenor.live.wallpapers.network;

import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.R;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public enum RetrofitNetwork {
  INSTANCE;

  public interface Request {
    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseBody> postFeedBack(@FieldMap Map<String, String> params);
  }

  private Request request;

  public synchronized Request getRequest() {
    // Synchronized so concurrent first calls build one client; it reads MyApp.instance, so it
    // needs the application created.
    if (request == null) {
      request = new Retrofit.Builder().baseUrl(MyApp.instance.getString(R.string.feedback_base_url)).build()
              .create(Request.class);
    }
    return request;
  }
}
