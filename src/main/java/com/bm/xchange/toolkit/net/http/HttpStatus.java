package com.bm.xchange.toolkit.net.http;

/**
 * The HTTP status codes that the toolkit expects of a site.
 */
public enum HttpStatus {

	OK(200),

	CREATED(201),

	ACCEPTED(202),

	NO_CONTENT(204),

	BAD_REQUEST(400),

	INTERNAL_SERVER_ERROR(500);

	private final int statusCode;

	HttpStatus(int statusCode) {
		this.statusCode = statusCode;
	}

	public int statusCode() {
		return statusCode;
	}
}
