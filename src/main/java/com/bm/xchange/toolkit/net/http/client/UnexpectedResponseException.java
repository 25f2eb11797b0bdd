package com.bm.xchange.toolkit.net.http.client;

/**
 * A site answered with a status or content that the request does not accept.
 */
public class UnexpectedResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnexpectedResponseException(String message) {
		super(message);
	}
}
