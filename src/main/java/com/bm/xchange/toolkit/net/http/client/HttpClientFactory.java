package com.bm.xchange.toolkit.net.http.client;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;

/**
 * Makes the builders of HTTP clients and requests.
 */
public class HttpClientFactory {

	public HttpClient.Builder newClientBuilder() {
		return HttpClient.newBuilder();
	}

	public HttpRequest.Builder newRequestBuilder() {
		return HttpRequest.newBuilder();
	}
}
