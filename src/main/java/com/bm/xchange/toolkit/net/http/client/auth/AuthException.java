package com.bm.xchange.toolkit.net.http.client.auth;

import com.bm.xchange.toolkit.net.http.client.UnexpectedResponseException;

/**
 * A site refused the credentials or the token of a request.
 */
public class AuthException extends UnexpectedResponseException {

	private static final long serialVersionUID = 1L;

	public AuthException(String message) {
		super(message);
	}
}
