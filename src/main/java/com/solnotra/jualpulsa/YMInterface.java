/*
 * Declares the HTTP calls for token login, sign-on and sign-off, sending messages and receiving
 * them as a Retrofit interface. Each parameter becomes a query value, a path segment or a JSON
 * body. Fixed values such as the PLAINTEXT signature method and OAuth version sit in the path
 * strings, so only the changing values are method parameters. The access-token call and its
 * refresh share one path and differ only by oauth_session_handle.
 */
package com.solnotra.jualpulsa;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Methods that return Response or JsonObject block their calling thread, so they belong off the UI
 * thread. ymSignOff takes a Callback, so Retrofit runs it in the background and reports through
 * that callback. ymRecvMsg sends count=100 and idle=120 with every request, plus the caller's seq
 * value.
 */
public interface YMInterface {

	// Fetch Request Token
	@GET("/WSLogin/V1/get_auth_token")
	Response fetchRequestToken(@Query("login") String login,
			@Query("passwd") String passwd,
			@Query("oauth_consumer_key") String oauth_consumer_key);

	// Fetch Access Token
	@GET("/oauth/v2/get_token?oauth_signature_method=PLAINTEXT&oauth_version=1.0")
	Response fetchAccessToken(@Query("oauth_nonce") String oauth_nonce,
			@Query("oauth_signature") String oauth_signature,
			@Query("oauth_timestamp") String oauth_timestamp,
			@Query("oauth_token") String oauth_token,
			@Query("oauth_consumer_key") String oauth_consumer_key);

	// Refresh Access Token
	@GET("/oauth/v2/get_token?oauth_signature_method=PLAINTEXT&oauth_version=1.0")
	Response refreshAccessToken(@Query("oauth_nonce") String oauth_nonce,
			@Query("oauth_signature") String oauth_signature,
			@Query("oauth_timestamp") String oauth_timestamp,
			@Query("oauth_token") String oauth_token,
			@Query("oauth_session_handle") String oauth_session_handle,
			@Query("oauth_consumer_key") String oauth_consumer_key);

	// Yahoo Signon
	@POST("/v1/session?oauth_signature_method=PLAINTEXT&oauth_version=1.0&notifyServerToken=1")
	Response ymSignon(@Query("oauth_nonce") String oauth_nonce,
			@Query("oauth_signature") String oauth_signature,
			@Query("oauth_timestamp") String oauth_timestamp,
			@Query("oauth_token") String oauth_token,
			@Query("oauth_consumer_key") String oauth_consumer_key,
			@Body YMEmpty ymEmpty);

	// Yahoo Signoff
	@DELETE("/v1/session?oauth_signature_method=PLAINTEXT&oauth_version=1.0")
	void ymSignOff(@Query("oauth_nonce") String oauth_nonce,
			@Query("oauth_signature") String oauth_signature,
			@Query("oauth_timestamp") String oauth_timestamp,
			@Query("oauth_token") String oauth_token,
			@Query("sid") String sid,
			@Query("oauth_consumer_key") String oauth_consumer_key,
			Callback<YMEmpty> clb);
	
	// Send Yahoo Message
	@POST("/v1/message/yahoo/{USER}?oauth_signature_method=PLAINTEXT&oauth_version=1.0")
	Response ymSendMsg(@Path("USER") String user,
			@Query("oauth_nonce") String oauth_nonce,
			@Query("oauth_signature") String oauth_signature,
			@Query("oauth_timestamp") String oauth_timestamp,
			@Query("oauth_token") String oauth_token,
			@Query("sid") String sid,
			@Query("oauth_consumer_key") String oauth_consumer_key,
			@Body YMMsg ymMsg);

	// Receive Yahoo Message
	@Headers("Connection: keep-alive")
	@GET("/v1/pushchannel/{USER}?oauth_signature_method=PLAINTEXT&"
		+ "oauth_version=1.0&format=json&count=100&idle=120")
	JsonObject ymRecvMsg(@Path("USER") String user, 
			@Query("oauth_nonce") String oauth_nonce,
			@Query("oauth_signature") String oauth_signature,
			@Query("oauth_timestamp") String oauth_timestamp,
			@Query("oauth_token") String oauth_token,
			@Query("sid") String sid,
			@Query("seq") String seq,
			@Query("rand") String rand,
			@Query("imtoken") String imToken,
			@Query("oauth_consumer_key") String oauth_consumer_key);

}
