/*
 * Hands out JDK body handlers: one decodes the whole body into a String, and the other exposes it
 * as a stream for the caller to read and close.
 */
package com.bm.xchange.toolkit.net.http.client.flow;

import java.io.InputStream;
import java.net.http.HttpResponse.BodyHandler;
import java.net.http.HttpResponse.BodyHandlers;

/**
 * Gives the handlers that read response bodies.
 */
public class HttpFlowFactory {

	public BodyHandler<String> responseOfString() {
		return BodyHandlers.ofString();
	}

	public BodyHandler<InputStream> responseOfInputStream() {
		return BodyHandlers.ofInputStream();
	}
}
