/*
 * Retrofit service with one GET of a fixed relative path, returning the raw response body.
 */
package com.weltarix.shopmanager.network.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BaiduApi {
    @GET("s?wd=sample")
    Call<ResponseBody> ping();
}
