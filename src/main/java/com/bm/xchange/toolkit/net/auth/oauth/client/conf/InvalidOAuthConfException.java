package com.bm.xchange.toolkit.net.auth.oauth.client.conf;

/**
 * A site's OAuth configuration file misses a key or holds a wrong value.
 */
public class InvalidOAuthConfException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidOAuthConfException(String message) {
		super(message);
	}
}
