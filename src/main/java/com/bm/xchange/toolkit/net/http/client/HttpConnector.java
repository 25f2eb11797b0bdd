package com.bm.xchange.toolkit.net.http.client;

import com.bm.xchange.toolkit.net.http.HttpStatus;
import com.bm.xchange.toolkit.net.http.client.auth.AuthException;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandler;
import java.util.Set;

/**
 * Sends HTTP requests and checks their responses.
 */
public class HttpConnector {

	/**
	 * Builds the client and the request, and sends the request.
	 */
	public <T> HttpResponse<T> send(HttpClient.Builder client, HttpRequest.Builder request, BodyHandler<T> handler)
			throws IOException, InterruptedException {
		return client.build().send(request.build(), handler);
	}

	/**
	 * Checks the status and the content type of a response.
	 *
	 * @param statuses     the statuses accepted
	 * @param contentTypes the content types accepted, parameters after ';' left out; an empty set
	 *                     accepts any
	 * @throws AuthException               on 401 or 403
	 * @throws UnexpectedResponseException on any other status outside the set, with the code as
	 *                                     message, or on a content type outside the set
	 */
	public void verifyResponseBasic(HttpResponse<?> response, Set<HttpStatus> statuses, Set<String> contentTypes)
			throws UnexpectedResponseException {
		int code = response.statusCode();
		if (code == 401 || code == 403) {
			throw new AuthException("the site refused the access (" + code + ")");
		}
		if (statuses.stream().noneMatch(status -> status.statusCode() == code)) {
			throw new UnexpectedResponseException(String.valueOf(code));
		}
		String contentType = response.headers().firstValue("Content-Type").orElse("").split(";")[0].trim();
		if (!contentTypes.isEmpty() && !contentTypes.contains(contentType)) {
			throw new UnexpectedResponseException("unexpected content type '" + contentType + "'");
		}
	}
}
