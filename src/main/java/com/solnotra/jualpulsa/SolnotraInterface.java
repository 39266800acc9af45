/*
 * Declares the Retrofit 1 endpoints the app calls; a RestAdapter built on a base address turns
 * each method into an HTTP request. Methods whose last parameter is a Callback return void and run
 * asynchronously, delivering success or failure on the Android main thread. Methods returning
 * Response block the calling thread, so they must run off the main thread. The first group talks
 * to the app's own server with JSON bodies; the second runs a token session with sign-on, send,
 * long-poll receive and sign-off.
 */
package com.solnotra.jualpulsa;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface SolnotraInterface {
    @GET("/app/get.php")
    void getPlace(
            @Query("lat") double lat,
            @Query("lng") double lng,
            @Query("radius") int radius,
            @Query("email") String email,
            @Query("nickname") String nickname,
            @Query("mode") int mode,
            Callback<ArrayList<Place>> callback
    );

    @POST("/app/post.php")
    void postPlace(
            @Query("mode") int mode,
            @Query("email") String email,
            @Query("nickname") String nickname,
            @Query("src_id") int id,
            @Body() Place place,
            Callback<PlaceResponse> callback);

    @GET("/app/register_as_downline.php")
    void registerAsDownline(
            @Query("email") String email,
            @Query("nickname") String nickname,
            @Query("server_id") int server_id,
            @Query("menu_id") int menu_id,
            @Query("msg") String msg,
            Callback<JsonObject> cb
    );

    @GET("/app/set_downline_server.php")
    void setDownlineServer(
            @Query("email") String email,
            @Query("nickname") String nickname,
            @Query("server_id") int server_id,
            Callback<JsonObject> cb
    );

    /**
     * Called by RegChooseServerFragment; the reply is parsed as a JSON array.
     */
    @GET("/app/get_servers.php")
    void getServers(Callback<JsonArray> cb);

    /**
     * Called by RegActivity, whose success handler reads server_id, server_name and menu_id from
     * this reply.
     */
    @GET("/app/get_reg_server.php")
    void getRegServer(Callback<JsonObject> cb);

    @GET("/app/get_menu.php")
    void getServerMenu(
            @Query("server_id") int server_id,
            Callback<JsonObject> cb
    );

    /**
     * The fixed query parameters written in the path are kept, and the annotated ones are appended
     * after them.
     */
    @GET("/oauth/v2/get_token?oauth_consumer_key=YOUR_CONSUMER_KEY&oauth_signature_method=PLAINTEXT&oauth_version=1.0")
    Response fetchAccessToken(
            @Query("oauth_nonce") String nonce,
            @Query("oauth_signature") String password,
            @Query("oauth_timestamp") String time,
            @Query("oauth_token") String request_token
    );

    @POST("/v1/message/yahoo/{USER}?oauth_consumer_key=YOUR_CONSUMER_KEY&oauth_signature_method=PLAINTEXT&oauth_version=1.0")
    Response ymSendMsg(
            @Path("USER") String user,
            @Query("oauth_nonce") String nonce,
            @Query("oauth_signature") String signature,
            @Query("oauth_timestamp") String time,
            @Query("oauth_token") String access_token,
            @Query("sid") String session_id,
            @Body() YMMsg msg
    );

    @GET("/v1/session?oauth_consumer_key=YOUR_CONSUMER_KEY")
    Response fetchRequestToken(
            @Query("login") String login,
            @Query("passwd") String password);

    @POST("/v1/session?oauth_consumer_key=YOUR_CONSUMER_KEY&oauth_signature_method=PLAINTEXT&oauth_version=1.0&notifyServerToken=2")
    Response ymSignon(
            @Query("oauth_nonce") String nonce,
            @Query("oauth_signature") String password,
            @Query("oauth_timestamp") String time,
            @Query("oauth_token") String request_token,
            @Body() YMEmpty ymEmpty
    );

    /**
     * The keep-alive header and the idle parameter set up a long poll, so this call can block for
     * a long time before the server replies.
     */
    @GET("/v1/pushchannel/{USER}?oauth_consumer_key=YOUR_CONSUMER_KEY&oauth_signature_method=PLAINTEXT&oauth_version=1.0&format=json&count=100&idle=120")
    @Headers(
            {
                    "Connection: keep-alive"
            }
    )
    Response ymRecvMsg(
            @Path("USER") String user,
            @Query("oauth_nonce") String nonce,
            @Query("oauth_signature") String signature,
            @Query("oauth_timestamp") String time,
            @Query("oauth_token") String access_token,
            @Query("sid") String session_id,
            @Query("seq") String seq,
            @Query("rand") String rand,
            @Query("imtoken") String imtoken
    );

    /**
     * Sign-off is the only session call that runs asynchronously; it reports through the YMEmpty
     * callback instead of returning a Response.
     */
    @DELETE("/v1/session?oauth_consumer_key=YOUR_CONSUMER_KEY&oauth_signature_method=PLAINTEXT&oauth_version=1.0")
    void ymSignOff(
            @Query("oauth_nonce") String nonce,
            @Query("oauth_signature") String signature,
            @Query("oauth_timestamp") String time,
            @Query("oauth_token") String access_token,
            @Query("sid") String session_id,
            Callback<YMEmpty> emptyCallback
    );
}
