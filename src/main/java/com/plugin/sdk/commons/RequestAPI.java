/*
 * Retrofit declarations of the plugin layer's server calls. Each returns a Call of the raw
 * ResponseBody, so the caller chooses synchronous or asynchronous execution and parses the body
 * itself. The two GET calls send their map as query parameters, and the POST calls are
 * form-encoded. Relative paths resolve against the base URL the Retrofit instance was built with.
 */
package com.plugin.sdk.commons;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The plugin layer's calls to the SDK server. Encrypted calls send the RSAUtil text as the form
 * field envkeydata; the user token travels in the "token" header, as HttpUtility sends it.
 */
public interface RequestAPI {

    @GET("packages/inited")
    Call<ResponseBody> getPrivacyUrl(@QueryMap HashMap<String, Object> params);

    @FormUrlEncoded
    @POST("users/cancel")
    Call<ResponseBody> getAccountCancellation(@Header("token") String token, @Field("envkeydata") String enc);

    @FormUrlEncoded
    @POST("users/bind")
    Call<ResponseBody> getChangePhone(@Header("token") String token, @Field("envkeydata") String enc);

    @FormUrlEncoded
    @POST("users/login")
    Call<ResponseBody> getPhoneNumberOperatorLogin(@Field("envkeydata") String enc);

    /**
     * {type} is replaced by the URL-encoded type argument, so each login type gets its own path;
     * orders/channelNotify works the same way.
     */
    @FormUrlEncoded
    @POST("users/channelLogin/{type}")
    Call<ResponseBody> getChannelLogin(@Path("type") String type, @Field("envkeydata") String enc);

    @FormUrlEncoded
    @POST("orders/channelCreate")
    Call<ResponseBody> getChannelCreateOrder(@Header("token") String token, @Field("envkeydata") String enc);

    @FormUrlEncoded
    @POST("orders/channelNotify/{type}")
    Call<ResponseBody> getChannelOrderNotify(@Header("token") String token, @Path("type") String type, @Field("envkeydata") String enc);

    @GET("comapi")
    Call<ResponseBody> getReport(@QueryMap HashMap<String, Object> params);
}
