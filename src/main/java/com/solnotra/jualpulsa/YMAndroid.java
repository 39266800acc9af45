/*
 * Wraps a messenger web service: a username and password login yields a request token, which is
 * exchanged for OAuth access credentials, which then open a session used to send, poll and end
 * chats. The calls need this order: fetchRequestToken, fetchAccessToken (or refreshAccessToken
 * later), signOn, then sendMessage and recvMessage, and finally signOff. Each step stores in
 * fields the tokens, session id, notify server and cookie that the next step reads. Every call
 * builds a fresh Retrofit RestAdapter and YMInterface proxy, and only signOff uses an asynchronous
 * callback. Methods report success as a boolean or int and leave failure text in _error.
 */
package com.solnotra.jualpulsa;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class YMAndroid {
	
	/**
	 * Each of the three base URLs has its own default, but setting the ym.server system property
	 * replaces all three with the same server.
	 */
	private final String URL_OAUTH_DIRECT = System.getProperty("ym.server", "https://login.yahoo.com");
	private final String URL_OAUTH_ACCESS_TOKEN = System.getProperty("ym.server", "https://api.login.yahoo.com");
	private final String URL_YM_SESSION = System.getProperty("ym.server", "https://developer.messenger.yahooapis.com");
	private final String URL_YM_PRESENCE = URL_YM_SESSION + "/v1/presence";   
	private final String URL_YM_CONTACT = URL_YM_SESSION + "/v1/contacts";  
	private final String URL_YM_MESSAGE = URL_YM_SESSION ;  
	private final String URL_YM_NOTIFICATION = URL_YM_SESSION + "/v1/notifications";  
	private final String URL_YM_NOTIFICATION_LONG = "http://{{NOTIFICATION_SERVER}}/v1/pushchannel/{{USER}}";  
	private final String URL_YM_BUDDYREQUEST = URL_YM_SESSION + "/v1/buddyrequest/yahoo/{{USER}}";   
	private final String URL_YM_GROUP = URL_YM_SESSION + "/v1/group/{{GROUP}}/contact/yahoo/{{USER}}";  
	
	/**
	 * Credentials from the constructor, keyed consumer_key, secret_key, username and password, and
	 * read again by every request.
	 */
	Map<String, String> _config = new HashMap<String, String>();
	ArrayList<String> _ym = new ArrayList<String>();
	
	/**
	 * Text of the latest failure; successful calls never clear it, and fetchRequestToken may
	 * append several error lines before the retrofit message.
	 */
	String _error = "";
	private String m_strSid;
	private String m_strToken;
	private String m_strNotifyServer;
	private String m_strPrimaryLoginId;
	/**
	 * Holds the raw response body until fetchRequestToken strips the RequestToken= prefix;
	 * fetchAccessToken sends whatever it holds.
	 */
	public String m_strRequestToken = "";
	private String m_strOauthToken;
	private String m_strOauthTokenSecret;
	private String m_strOauthSessionHandle;
	private String m_strOauthExpiresIn;
	private String m_strOauthAutorizationExpiresIn;
	/**
	 * Wall-clock milliseconds when the last access-token reply arrived, set even when that reply
	 * turns out to hold no token.
	 */
	public Long tsStart;
	
	private RandomString rndString = null;
	/**
	 * Set true by signOn and back to false only by the signOff success callback.
	 */
	public boolean statusSignon = false;
	
	/**
	 * Stores the credentials only; no network call happens until fetchRequestToken.
	 */
	public YMAndroid(String consumerKey, String secretKey, String userName, String password)
	{
		_config.put("consumer_key", consumerKey);
        _config.put("secret_key", secretKey);
        _config.put("username", userName);
        _config.put("password", password);
        
		rndString = new RandomString(10);
	}
	
	/**
	 * Sends the username, password and consumer key, and returns true only when the body contains
	 * RequestToken=. Body lines are joined with no separator, so a body RequestToken=abc leaves
	 * m_strRequestToken as abc.
	 */
	public boolean fetchRequestToken() {
		boolean status = false;
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(URL_OAUTH_DIRECT).build();
		restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
		YMInterface ymInt = restAdapter.create(YMInterface.class);
		try
		{
			Response resp = ymInt.fetchRequestToken(_config.get("username"), _config.get("password"), _config.get("consumer_key"));		
			try{
		   	BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getBody().in()));
		   	StringBuilder buf=new StringBuilder();
		   	String line;
		   	while ((line=reader.readLine()) !=null) 
		   	{
		   		buf.append(line);
		   	}
		
		   	m_strRequestToken = buf.toString();
		   	
		   	if (m_strRequestToken.contains("RequestToken="))
		   	{
		   		m_strRequestToken = m_strRequestToken.replace("RequestToken=", "");
		   		status = true;
		   	}
	   } catch (IOException e) {
	      e.printStackTrace();
	   }
		} catch (RetrofitError error_rtf) {
			Response r = error_rtf.getResponse();

			BufferedReader reader;

			// An HTTP error with a body keeps only its Error= and ErrorDescription= lines, each
			// ending in a newline, then appends the retrofit message; without a response only that
			// message is stored.
			if (r!=null) {
				try {
					// collect the error lines from the response body
					reader = new BufferedReader(new InputStreamReader(r.getBody()
							.in()));
					_error = "";
					String line;

					while ((line = reader.readLine()) != null) {
						if (line.contains("Error=")) {
							_error += line+"\n";
						} else
						if (line.contains("ErrorDescription=")) {
							_error += line+"\n";
						}
					}
					_error += error_rtf.getMessage()==null?"fetchRequestToken: Err retrofit":"fetchRequestToken: "+error_rtf.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				_error = error_rtf.getMessage()==null?"fetchRequestToken: Err retrofit":"fetchRequestToken: "+error_rtf.getMessage();
			}
		}
		return status;
	}

	
	/**
	 * Exchanges the request token for access credentials. The timestamp is Unix seconds, and the
	 * signing argument is the secret key plus a trailing '&' because no token secret exists yet.
	 * Returns true when the reply holds oauth_token=.
	 */
	public boolean fetchAccessToken() {
		
		boolean status = false;
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(URL_OAUTH_ACCESS_TOKEN).build();
		YMInterface ymInt = restAdapter.create(YMInterface.class);
		
		try
		{
			Response resp = ymInt.fetchAccessToken(rndString.nextString(),_config.get("secret_key")+"&", ts, m_strRequestToken, _config.get("consumer_key"));						
			tsStart = System.currentTimeMillis();
			
			try{
			   	BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getBody().in()));
			   	StringBuilder buf=new StringBuilder();
			   	String line;
			   	while ((line=reader.readLine()) !=null) 
			   	{
			   		buf.append(line);
			   	}
			
			   	String strAccessToken = buf.toString();
			   	if (strAccessToken.contains("oauth_token="))
			   	{
			   		// The reply is form-encoded, e.g. oauth_token=t&oauth_token_secret=s; each
			   		// &-separated pair is matched by name and its text after the first '=' is
			   		// kept, so the token stays encoded and later calls URL-decode it before use.
			   		String astrAccessToken[] = strAccessToken.split("&");
			   		
			   		for(String item : astrAccessToken)
			   		{
			   			if (item.contains("oauth_token="))
			   				m_strOauthToken = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_token_secret="))
			   				m_strOauthTokenSecret = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_session_handle="))
			   				m_strOauthSessionHandle = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_expires_in="))
			   				m_strOauthExpiresIn = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_authorization_expires_in="))
			   				m_strOauthAutorizationExpiresIn = item.split("=")[1];			   			
			   		}
			   		
			   		status = true;
			   	}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (RetrofitError error_rtf) {
			_error = error_rtf.getMessage()==null?"fetchAccessToken: Err Retrofit":"fetchAccessToken: "+error_rtf.getMessage();
		}
		return status;
	}
	
	
	/**
	 * Renews the credentials with the current token, its secret and the session handle, and parses
	 * the reply as fetchAccessToken does, overwriting only the fields the reply names. Needs a
	 * prior successful fetchAccessToken.
	 */
	public boolean refreshAccessToken() {
		
		boolean status = false;
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(URL_OAUTH_ACCESS_TOKEN).build();
		YMInterface ymInt = restAdapter.create(YMInterface.class);
		
		try
		{
			Response resp = ymInt.refreshAccessToken(rndString.nextString(),_config.get("secret_key")+"&"+m_strOauthTokenSecret, ts, m_strOauthToken, m_strOauthSessionHandle, _config.get("consumer_key"));						
			tsStart = System.currentTimeMillis();
			
			try{
			   	BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getBody().in()));
			   	StringBuilder buf=new StringBuilder();
			   	String line;
			   	while ((line=reader.readLine()) !=null) 
			   	{
			   		buf.append(line);
			   	}
			
			   	String strAccessToken = buf.toString();
			   	if (strAccessToken.contains("oauth_token="))
			   	{
			   		String astrAccessToken[] = strAccessToken.split("&");
			   		
			   		for(String item : astrAccessToken)
			   		{
			   			if (item.contains("oauth_token="))
			   				m_strOauthToken = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_token_secret="))
			   				m_strOauthTokenSecret = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_session_handle="))
			   				m_strOauthSessionHandle = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_expires_in="))
			   				m_strOauthExpiresIn = item.split("=")[1];
			   			else
			   			if (item.contains("oauth_authorization_expires_in="))
			   				m_strOauthAutorizationExpiresIn = item.split("=")[1];			   			
			   		}
			   		
			   		status = true;
			   	}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (RetrofitError error_rtf) {
			_error = error_rtf.getMessage()==null?"fetchAccessToken: Err Retrofit":"fetchAccessToken: "+error_rtf.getMessage();
		}
		return status;
	}
	
	
	/**
	 * Opens a session with the access token, so fetchAccessToken or refreshAccessToken must have
	 * succeeded first. On success it stores the IM cookie plus the session id, notify server and
	 * primary login id from the JSON body, which the later calls read.
	 */
	public boolean signOn() {
		
		boolean booStatus = false;
		
	   	RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(URL_YM_SESSION).build();
	   	
		YMInterface ymLog = restAdapter.create(YMInterface.class);

		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();

		try {	   	
	   		// The signing argument joins the secret key and the token secret with '&', the same
	   		// form every later session call sends.
	   		Response resp = ymLog.ymSignon(rndString.nextString(), _config.get("secret_key")+"&"+m_strOauthTokenSecret, ts, URLDecoder.decode(m_strOauthToken,"UTF-8"), 
	   										_config.get("consumer_key"), new YMEmpty());
	   		
	   		// the IM cookie is kept as token for the notification channel
	   		List<Header> head = resp.getHeaders();
	   		for (int i=0;i<head.size();i++) {
	   			String tmp = head.get(i).getName();
	   			if (tmp != null) 
	   			{
	   				// A header value IM=abc; path=/ becomes token abc: split keeps the text before
	   				// the first ';' and the prefix is removed. If several IM cookies arrive, the
	   				// last one wins.
	   				if (tmp.equalsIgnoreCase("set-cookie") && head.get(i).getValue().startsWith("IM=")) {
	   					m_strToken = head.get(i).getValue().split(";")[0];
	   					m_strToken = m_strToken.replace("IM=", "");
	   					Log.d(getClass().getSimpleName(), "set-cookie received");
	   				}
	   			}
	   		}
	   		
	   		Gson gson = new Gson();
	   		
	   		BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getBody().in()));
		 	
	   		// Gson maps the JSON body onto YMLogin; only its sessionId, notifyServer and
	   		// primaryLoginId are kept.
	   		YMLogin loginData = gson.fromJson(reader, YMLogin.class);
	   		m_strSid = loginData.sessionId ;
	   		m_strNotifyServer = loginData.notifyServer ;
	   		m_strPrimaryLoginId = loginData.primaryLoginId ;
	   		
	   		statusSignon = true;
			booStatus = true;
	   	}
	   	catch(UnsupportedEncodingException eue) {
			eue.printStackTrace();
			_error = eue.getMessage()==null?"signOn: Err UnsupportedEncodingException":"signOn: "+eue.getMessage();
		}
	   	catch(RetrofitError error_rtf) {
	   		_error = error_rtf.getMessage()==null?"signOn: Err retrofit":"signOn: "+error_rtf.getMessage();
		}
	   	catch(IOException e) {
			e.printStackTrace();
	   		_error = e.getMessage()==null?"signOn: Err IOException":"signOn: "+e.getMessage();
		}
	   	
	   	return booStatus;
	   	
	}
	
	
	/**
	 * Posts strMsg to strUser in the current session, which needs signOn first for the session id.
	 * Only on success is ymStatusMsg filled as an outgoing record, with the own primary login id
	 * as sender and recv false.
	 */
	public boolean sendMessage(String strUser, String strMsg, YMStatusMsg ymStatusMsg) {
		
		boolean booStatus = false;
		
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(URL_YM_SESSION).build();
		
		YMInterface ymSend = restAdapter.create(YMInterface.class);
		
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		
		YMMsg ymMsg = new YMMsg();
		ymMsg.message = strMsg;
		
		try {
			ymSend.ymSendMsg(strUser, rndString.nextString(), _config.get("secret_key")+"&"+m_strOauthTokenSecret, 
					ts, URLDecoder.decode(m_strOauthToken,"UTF-8"), m_strSid, _config.get("consumer_key"), ymMsg);
			
			ymStatusMsg.setFrom(m_strPrimaryLoginId);
			ymStatusMsg.setMsgContent(strMsg);
			
			// tsLong is in seconds, so it is multiplied by 1000 for Timestamp; the text uses the
			// device's default locale and time zone.
			Timestamp timeStamp = new Timestamp(tsLong*1000);
			ymStatusMsg.setTimeRecv(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(timeStamp));
			
			ymStatusMsg.setRecv(false);
			
			booStatus = true;
		}  
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
			_error = e.getMessage()==null?"sendMessage: Err UnsupportedEncodingException":"sendMessage: "+e.getMessage();
		}
		catch( RetrofitError error_rtf) {
			_error = error_rtf.getMessage()==null?"sendMessage: Err retrofit":"sendMessage: "+error_rtf.getMessage();
		}		
		
		return booStatus;
	}
	
	
	/**
	 * Polls the notify server with strSeq, the session id and the IM cookie, and appends every
	 * message found to alYMStatusMsg. Returns the sequence of the last response that carried one,
	 * 0 when none did or on a timeout or message-less error, and -1 on other failures. Needs
	 * signOn first.
	 */
	public int recvMessage(String strSeq, ArrayList<YMStatusMsg> alYMStatusMsg) {
		
		// The notify server is reached with the session server's scheme.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(URL_YM_SESSION.substring(0, URL_YM_SESSION.indexOf("//") + 2) + m_strNotifyServer).build();
	   	restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
		YMInterface ymRecv = restAdapter.create(YMInterface.class);
	   
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		
		int retValue = 0;
		
		JsonObject joResp;
		try {			
			joResp = ymRecv.ymRecvMsg(m_strPrimaryLoginId, rndString.nextString(), _config.get("secret_key")+"&"+m_strOauthTokenSecret, 
					ts, URLDecoder.decode(m_strOauthToken,"UTF-8"), m_strSid, strSeq, rndString.nextString(), m_strToken,
					_config.get("consumer_key"));
	   		
	   		// Each entry is checked for an offlineMessage first and only otherwise for a single
	   		// message; entries with neither add nothing and leave retValue unchanged.
	   		JsonArray recvList = joResp.get("responses").getAsJsonArray();
	   		
	   		int intSizeResponse = recvList.size();
	   		
	   		for (int i=0;i<intSizeResponse;i++)  			
			{
	   			YMStatusMsg ymStatusMsg = new YMStatusMsg();
	   			
	   			if (recvList.get(i).getAsJsonObject().get("offlineMessage") != null)
	   			{
	   				if (recvList.get(i).getAsJsonObject().get("offlineMessage").getAsJsonObject().get("messages")!=null)
	   				{
			   			// A batch's sequence comes from the offlineMessage itself, not from its
			   			// messages, and a later entry in the list overwrites it.
			   			retValue = recvList.get(i).getAsJsonObject().get("offlineMessage").getAsJsonObject().get("sequence").getAsInt();
			   			JsonArray jaOfflineMessages = recvList.get(i).getAsJsonObject().get("offlineMessage").getAsJsonObject().get("messages").getAsJsonArray();
			   			for (int j=0;j<jaOfflineMessages.size();j++)
			   			{		
			   				ymStatusMsg = new YMStatusMsg();
			   				
			   				JsonObject joMessage = jaOfflineMessages.get(j).getAsJsonObject().get("message").getAsJsonObject();
			   				
			   				ymStatusMsg.setFrom(joMessage.get("sender").getAsString());
			   				ymStatusMsg.setMsgContent(joMessage.get("msg").getAsString());
			   				
			   				// Received messages are marked recv true; their server timestamps are
			   				// seconds and are converted as in sendMessage.
			   				Timestamp timeStamp = new Timestamp(joMessage.get("timeStamp").getAsLong()*1000);
			   				ymStatusMsg.setTimeRecv(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(timeStamp));
			   				
			   				ymStatusMsg.setRecv(true);
			   				
			   				alYMStatusMsg.add(ymStatusMsg);
			   			}	   		   				
	   				}
		   		}
	   			else
	   			if ( recvList.get(i).getAsJsonObject().get("message") != null )
	   			{
	   				JsonObject joMessage = recvList.get(i).getAsJsonObject().get("message").getAsJsonObject();
		   			
	   				retValue = joMessage.get("sequence").getAsInt();
	   				
	   				ymStatusMsg.setFrom(joMessage.get("sender").getAsString());
	   				ymStatusMsg.setMsgContent(joMessage.get("msg").getAsString());
	   				
	   				Timestamp timeStamp = new Timestamp(joMessage.get("timeStamp").getAsLong()*1000);
	   				ymStatusMsg.setTimeRecv(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(timeStamp));
	   				
	   				ymStatusMsg.setRecv(true);
	   				
	   				alYMStatusMsg.add(ymStatusMsg);
	   			}	   			
			}
		}
		catch (UnsupportedEncodingException e) {
			retValue = -1;
			_error = e.getMessage()==null?"recvMessage: UnsupportedEncodingException":e.getMessage();
			e.printStackTrace();
		}
		catch( RetrofitError error_rtf) {
			Response r = error_rtf.getResponse();

			String rStatus = "";
			if (r != null) {
				Log.e(getClass().getSimpleName(), "recvMessage status:"+r.getStatus());
				Log.e(getClass().getSimpleName(), "recvMessage. reason" + r.getReason());
				rStatus = r.getStatus() + "\n" + r.getReason();
			} else {
				Log.e(getClass().getSimpleName(), "recvMessage. r==null");
			}
			
			// a timeout or an error without message is not treated as a failure
			if (error_rtf.getMessage() != null) {				
				if (error_rtf.getMessage().equalsIgnoreCase("java.net.SocketTimeoutException")) {
				 
					Log.e(getClass().getSimpleName(), "recvMessage: java.net.SocketTimeoutException");
					retValue = 0;
					
				} else {
					Log.e(getClass().getSimpleName(), "recvMessage: retrofitError.getMessage() == "+error_rtf.getMessage());
					// Other failures store the message plus the HTTP status and reason when a
					// response exists, e.g. 401 on one line and its reason on the next.
					_error = error_rtf.getMessage() + "\n"+ rStatus;
					retValue = -1;
				}
				
			} else {
				Log.e(getClass().getSimpleName(), "recvMessage: retrofitError.getMessage() == null");
				retValue = 0;
			}
		}
		
		return retValue;
	}
	
	/**
	 * Ends the session asynchronously: the call returns at once, and statusSignon is cleared only
	 * if the success callback runs. Without a token, its secret and a session id nothing is sent
	 * and only a log line is written.
	 */
	public void signOff() {
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(URL_YM_SESSION).build();
		restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
		YMInterface ymSignOff = restAdapter.create(YMInterface.class);
		
		Long tsLong = System.currentTimeMillis()/1000;
		String ts = tsLong.toString();
		
		if (
				(m_strOauthTokenSecret != null) && 
				(m_strOauthToken != null) && 
				(m_strSid != null)
		) { 
		
		try {
			ymSignOff.ymSignOff(rndString.nextString(), _config.get("secret_key")+"&"+m_strOauthTokenSecret, ts, 
								URLDecoder.decode(m_strOauthToken,"UTF-8"), m_strSid, 								
								_config.get("consumer_key"),
								new Callback<YMEmpty>(){

									@Override
									public void success(YMEmpty ymEmpty, Response response) {
										Log.e("JualPulsa", "sukses signoff");
										statusSignon = false;
									}

									@Override
									public void failure(RetrofitError error) {
										Log.e("JualPulsa", error.getMessage()==null?"err signoff failur retrofit":error.getMessage() );
									}		    							
		    	
							});
		} catch (IOException err) {
			Log.e("JualPulsa", err.getMessage()==null?"error io signoff":err.getMessage() );
		}
		
		} else {
			Log.e(getClass().getSimpleName(), "Sign Off failed");
		}
	}
	
}
