/*
 * Plain data holder with no methods: session strings, two ints and a nested token with its own
 * expiry.
 */
package com.solnotra.jualpulsa;

public class YMLogin {

	class NotifyServerToken {
		String token;
		String expires;
	}

	String	expires;
	String	crumb;
	String	server;
	String	sessionId;
	String	notifyServer;
	String	primaryLoginId;
	String	avatarPreference;
	int		presenceSubscriptionsMaxPerRequest;
	int		loggedIn;

	NotifyServerToken	notifyServerToken;

}
