package com.bm.xchange.toolkit.net.http.client.conf;

import java.time.Duration;

/**
 * What a run needs to reach a site: its base URL, the OAuth client, the user's credentials and the
 * timeout.
 */
public class RemoteConf {

	private final String url;

	private final String clientId;

	private final String clientSecret;

	private final String user;

	private final String password;

	private final Duration timeout;

	public RemoteConf(String url, String clientId, String clientSecret, String user, String password,
			Duration timeout) {
		this.url = url;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.user = user;
		this.password = password;
		this.timeout = timeout;
	}

	/**
	 * @return the base URL of the site, without a trailing slash
	 */
	public String getUrl() {
		return url;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public Duration getTimeout() {
		return timeout;
	}
}
