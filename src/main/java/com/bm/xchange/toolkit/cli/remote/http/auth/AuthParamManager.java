/*
 * Builds a run's RemoteConf from the --user and --password options, the optional remote.timeout
 * workspace setting, and the url, client.id and client.secret keys of the OAuth properties file
 * chosen in BootstrapConf. createRemoteConf runs first. prepareAuth takes its result, posts a
 * password-grant form with Basic client credentials to the base URL plus TOKEN_PATH, and sets the
 * returned access_token as a Bearer header on the caller's request builder. prepareRequest points
 * any request builder at a path of that base URL and applies the timeout.
 */
package com.bm.xchange.toolkit.cli.remote.http.auth;

import com.bm.xchange.toolkit.bootstrap.BootstrapConf;
import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.util.InvalidInputException;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.net.auth.oauth.client.conf.InvalidOAuthConfException;
import com.bm.xchange.toolkit.net.http.HttpStatus;
import com.bm.xchange.toolkit.net.http.client.HttpClientFactory;
import com.bm.xchange.toolkit.net.http.client.HttpConnector;
import com.bm.xchange.toolkit.net.http.client.UnexpectedResponseException;
import com.bm.xchange.toolkit.net.http.client.conf.RemoteConf;
import com.bm.xchange.toolkit.net.http.client.flow.HttpFlowFactory;
import com.bm.xchange.toolkit.workspace.InvalidSettingValueException;
import com.bm.xchange.toolkit.workspace.Workspace;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

/**
 * Signs a run in to a site: the user's options, the site's OAuth file and the timeout setting make the
 * {@link RemoteConf}; an OAuth password grant gives the bearer token of the requests.
 */
public class AuthParamManager {

	public static final String USER = "--user";

	public static final String PASSWORD = "--password";

	public static final String TIMEOUT_SETTING = "remote.timeout";

	/**
	 * Kept when there is no workspace or the setting is absent; it becomes Duration.ofSeconds(30)
	 * for both the request timeout and the connect timeout.
	 */
	public static final int DEFAULT_TIMEOUT_SECONDS = 30;

	/**
	 * The path of the site's token endpoint, after its base URL.
	 */
	public static final String TOKEN_PATH = "/oauth2/token";

	private final HttpConnector httpConnector;

	private final HttpFlowFactory httpFlowFactory;

	private final HttpClientFactory httpClientFactory;

	private final ObjectMapper mapper = new ObjectMapper();

	public AuthParamManager(HttpConnector httpConnector, HttpFlowFactory httpFlowFactory,
			HttpClientFactory httpClientFactory) {
		this.httpConnector = Objects.requireNonNull(httpConnector);
		this.httpFlowFactory = Objects.requireNonNull(httpFlowFactory);
		this.httpClientFactory = Objects.requireNonNull(httpClientFactory);
	}

	public Set<String> getValidOptionNames() {
		return Set.of(USER, PASSWORD);
	}

	public void printOptions(PrintWriter pw, String prefix) {
		pw.printf("%s%s=<user_name>%n", prefix, USER);
		pw.printf("%s    Name of the user who signs in to the site. This is a mandatory value.%n", prefix);
		pw.printf("%s%s=<password>%n", prefix, PASSWORD);
		pw.printf("%s    Password of that user. This is a mandatory value.%n", prefix);
	}

	public void printSettings(PrintWriter pw, String prefix) {
		pw.printf("%s%s%n", prefix, TIMEOUT_SETTING);
		pw.printf("%s    Seconds to wait for the site, a whole number. Default: %d.%n", prefix, DEFAULT_TIMEOUT_SECONDS);
	}

	/**
	 * Makes the remote configuration of the run.
	 *
	 * @throws InvalidInputException        when --user or --password is missing
	 * @throws InvalidSettingValueException when remote.timeout is not a whole number of seconds
	 * @throws IOException                  when the site's OAuth file cannot be read
	 * @throws InvalidOAuthConfException    when that file misses a key or holds a bad URL
	 */
	public RemoteConf createRemoteConf(SystemConsole console, ProgramInput input, Optional<Workspace> ws,
			BootstrapConf bootstrapConf)
			throws InvalidInputException, InvalidSettingValueException, InvalidOAuthConfException, IOException {
		String user = getRequiredOption(input, USER);
		String password = getRequiredOption(input, PASSWORD);
		int timeout = DEFAULT_TIMEOUT_SECONDS;
		// An empty workspace Optional or a missing key leaves timeoutValue null, which keeps the
		// default.
		String timeoutValue = ws.map(workspace -> workspace.getSettings().getProperty(TIMEOUT_SETTING)).orElse(null);
		if (timeoutValue != null) {
			try {
				timeout = Integer.parseInt(timeoutValue.trim());
			} catch (NumberFormatException e) {
				// A non-number is mapped to 0 so that it fails the same check as zero or a
				// negative value: ' 45 ' trims to 45, while 'abc' and '-5' both throw.
				timeout = 0;
			}
			if (timeout <= 0) {
				throw new InvalidSettingValueException(String.format(
						"%s must be a whole number of seconds above 0, not '%s'.", TIMEOUT_SETTING, timeoutValue));
			}
		}

		Properties oAuth = new Properties();
		// The file lives under conf/ of the home folder, and its name comes from setOAuth, so
		// setOAuth has to be called before this method.
		try (Reader reader = Files.newBufferedReader(bootstrapConf.getOAuthFile())) {
			oAuth.load(reader);
		}
		String url = getRequiredKey(oAuth, "url").replaceAll("/+$", "");
		try {
			URI uri = new URI(url);
			// The URI constructor accepts relative and schemeless strings, so the scheme and host
			// are checked here. A failure is thrown as URISyntaxException so that it shares the
			// catch below.
			if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || uri.getHost() == null) {
				throw new URISyntaxException(url, "not an http or https URL with a host");
			}
		} catch (URISyntaxException e) {
			throw new InvalidOAuthConfException("Invalid url in " + bootstrapConf.getOAuthFile() + ": " + e.getMessage());
		}
		return new RemoteConf(url, getRequiredKey(oAuth, "client.id"), getRequiredKey(oAuth, "client.secret"), user,
				password, Duration.ofSeconds(timeout));
	}

	/**
	 * Signs in with the OAuth password grant, and sets the bearer token on the request.
	 */
	public void prepareAuth(SystemConsole console, ProgramInput input, BootstrapConf bootstrapConf,
			Workspace workspace, RemoteConf remoteConf, HttpRequest.Builder httpRequest)
			throws UnexpectedResponseException, IOException, InterruptedException {
		// Both credentials are form-encoded in UTF-8, so a password such as 'a&b=c' arrives as one
		// value and does not split the form.
		String form = "grant_type=password&username=" + encode(remoteConf.getUser()) + "&password="
				+ encode(remoteConf.getPassword());
		// The client id and secret are joined with a colon and then Base64-encoded for the Basic
		// header.
		String client = remoteConf.getClientId() + ":" + remoteConf.getClientSecret();
		HttpRequest.Builder tokenRequest = httpClientFactory.newRequestBuilder()
				.header("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8)))
				.header("Content-Type", "application/x-www-form-urlencoded").header("Accept", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8));
		HttpClient.Builder httpClient = httpClientFactory.newClientBuilder();
		// The token call goes through prepareRequest, so it gets the same base URL and timeout as
		// the later requests.
		prepareRequest(remoteConf, TOKEN_PATH, httpClient, tokenRequest);

		HttpResponse<String> response = httpConnector.send(httpClient, tokenRequest, httpFlowFactory.responseOfString());
		// Only a 200 with an application/json content type passes; a 401 or 403 surfaces as
		// AuthException.
		httpConnector.verifyResponseBasic(response, Collections.singleton(HttpStatus.OK),
				Collections.singleton("application/json"));
		// When access_token is absent, path gives a missing node rather than null and asText gives
		// an empty string, which the blank check turns into an error.
		String token = mapper.readTree(response.body()).path("access_token").asText();
		if (token.isBlank()) {
			throw new UnexpectedResponseException("the site gave no access token");
		}
		workspace.getLogger().info("Signed in to " + remoteConf.getUrl() + " as " + remoteConf.getUser() + ".");
		httpRequest.setHeader("Authorization", "Bearer " + token);
	}

	/**
	 * Points the request at the path of the site, and sets the timeout on both builders.
	 */
	public void prepareRequest(RemoteConf remoteConf, String urlPath, HttpClient.Builder httpClient,
			HttpRequest.Builder httpRequest) {
		httpRequest.uri(URI.create(remoteConf.getUrl() + urlPath)).timeout(remoteConf.getTimeout());
		httpClient.connectTimeout(remoteConf.getTimeout());
	}

	private static String getRequiredOption(ProgramInput input, String name) throws InvalidInputException {
		// A blank value such as --user= counts as missing, and so does a bare --user switch, which
		// ProgramInput keeps without a value.
		Optional<String> value = input.getOptionValue(name).filter(v -> !v.isBlank());
		if (value.isEmpty()) {
			throw new InvalidInputException("option " + name + " is missing.");
		}
		return value.get();
	}

	private String getRequiredKey(Properties oAuth, String key) throws InvalidOAuthConfException {
		// A missing key defaults to empty so that absent and blank values fail alike.
		String value = oAuth.getProperty(key, "").trim();
		if (value.isEmpty()) {
			throw new InvalidOAuthConfException("key " + key + " is missing in the site's OAuth file.");
		}
		return value;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
