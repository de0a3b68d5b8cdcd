/*
 * Declares the Retrofit calls the app makes: sign-in, sign-up, password reset, update check, news,
 * server and favourite lists, adding a favourite, help posts and IP lookup. Every method returns
 * an unexecuted Call, so the caller chooses execute or enqueue. All paths but the help-posts one
 * resolve against the base URL of whichever Retrofit instance builds this interface.
 */
package com.telrevan.app.network;

import com.telrevan.app.model.FavouriteModel;
import com.telrevan.app.model.HelpAndSupportModel;
import com.telrevan.app.model.IpInfoModel;
import com.telrevan.app.model.NewsModel;
import com.telrevan.app.model.ServerListModel;
import com.telrevan.app.model.UserModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIInterface {

        /**
         * Form-encoded, so email and password travel in the request body rather than the URL.
         */
        @FormUrlEncoded
        @Headers("X-PLATFORM: android")
        @POST("authenticate?")
        Call<UserModel> signIn(@Field("email") String email,
                               @Field("password") String password);


        /**
         * The boolean terms field is sent as its string form, for example "true".
         */
        @FormUrlEncoded
        @Headers({"X-PLATFORM: android", "Accept: application/json"})
        @POST("signup?")
        Call<UserModel> signup(
                        @Field("user_type") String user_type,
                        @Field("email") String email,
                        @Field("password") String password,
                        @Field("confirm_password") String confirm_password,
                        @Field("terms") boolean termsCheck);


        /**
         * The three caller-supplied headers are merged with the static platform header, and the
         * reply body is read as a plain String.
         */
        @Headers("X-PLATFORM: android")
        @GET("update_available?")
        Call<String> isAppUpdated(
                @Header("Authorization") String authToken,
                @Header("Accept") String header,
                @Header("X-APP-VERSION-ANDROID") String appVersion);


    @FormUrlEncoded
    @Headers("X-PLATFORM: android")
    @POST("password/forgot-password?")
    Call<UserModel> forgetPass(
            @Field("email") String email);


        /**
         * The Authorization value is sent exactly as passed, so the caller must include any scheme
         * prefix.
         */
        @Headers("X-PLATFORM: android")
        @GET("news/device/android?")
        Call<NewsModel> getNewsList(
                @Header("Authorization") String authToken,
                @Header("Accept") String header);



        @Headers("X-PLATFORM: android")
        @GET("servers?")
        Call<ServerListModel> getServerList(
                @Query("orderby") String orderby,
                @Query("orderdir") String orderdir,
                @Header("Authorization") String authToken,
                @Header("Accept") String header);

        @GET("servers/favorites?")
        @Headers("X-PLATFORM: android")
        Call<ServerListModel> getFavServerList(
                @Query("orderby") String orderby,
                @Query("orderdir") String orderdir,
                @Header("Authorization") String authToken,
                @Header("Accept") String header);


        /**
         * server_id goes in the form body while the token and Accept value travel as headers.
         */
        @FormUrlEncoded
        @POST("servers/favorites")
        @Headers("X-PLATFORM: android")
        Call<FavouriteModel> postFavServer(
                @Field("server_id") String server_id,
                @Header("Authorization") String authToken,
                @Header("Accept") String header);

        /**
         * An absolute URL overrides the base URL, so this request goes to another host and carries
         * no auth or platform headers.
         */
        @GET("https://support.app.example/wp-json/wp/v2/posts/?categories=2")
        Call<List<HelpAndSupportModel>> getPostList();


        /**
         * The relative path "json" resolves against the base URL, so the host it reaches depends
         * on the Retrofit instance used.
         */
        @GET("json")
        Call<IpInfoModel> getIpInfo();

}
