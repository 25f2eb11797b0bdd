/*
 * Drives the package commands of a command-line tool against a remote REST service: listing
 * packages, creating one from a JSON or YAML definition file, exporting one to a local zip file,
 * and deleting one. Every remote call goes through sendRemoteRequest. It picks the HTTP method and
 * the single success status from the command word, and prints the server's error body when a 400
 * or 500 comes back instead. The caller passes in reusable HttpClient and HttpRequest builders
 * already aimed at the command's URL, and the download and delete paths re-aim them through
 * AuthParamManager before each new URL. For download, getMigrationURL reads --identifier, which
 * validateArguments has checked beforehand.
 */
package com.bm.xchange.toolkit.pkg;

import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.remote.http.auth.AuthParamManager;
import com.bm.xchange.toolkit.cli.util.FatalCommandException;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.cli.util.ReturnCode;
import com.bm.xchange.toolkit.io.file.FileSystem;
import com.bm.xchange.toolkit.json.parse.YMLJsonParser;
import com.bm.xchange.toolkit.net.http.HttpStatus;
import com.bm.xchange.toolkit.net.http.client.HttpConnector;
import com.bm.xchange.toolkit.net.http.client.UnexpectedResponseException;
import com.bm.xchange.toolkit.net.http.client.auth.AuthException;
import com.bm.xchange.toolkit.net.http.client.conf.RemoteConf;
import com.bm.xchange.toolkit.net.http.client.flow.HttpFlowFactory;
import com.bm.xchange.toolkit.workspace.Workspace;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Implements PkgClient by holding the collaborators below and reusing one ObjectMapper to parse
 * every JSON response body.
 */
public class PkgClientImpl implements PkgClient {

	private final HttpConnector httpConnector;
	private final HttpFlowFactory httpFlowFactory;
	private final AuthParamManager authParamManager;
	private final FileSystem fileSystem;
	private final YMLJsonParser ymlJsonParser;

	public static final String DOWNLOAD_ACCEPT_TYPE = "application/octet-stream";
	public static final String DOWNLOAD_FILE_TYPE = ".zip";
	public static final String DOWNLOAD_FILE_FORMAT = "ddMMyyyyHHmmssSSS";
	public static final String DETAIL_STATUS = "detailStatus";
	public static final String FILES = "files";

	/**
	 * Extensions accepted for a create definition file, compared case-sensitively against the text
	 * after the last dot of the path.
	 */
	public static final List<String> SUPPORTED_FILE_EXT = Arrays.asList(new String[] { "json", "yml", "yaml" });

	/**
	 * Parses every server response here: list payloads, task status, created identifiers and error
	 * bodies.
	 */
	private final ObjectMapper mapper;

	/**
	 * Option names each command accepts on top of the authentication options reported by
	 * AuthParamManager; any other option makes validateOptionalArguments throw.
	 */
	public static final List<String> SUPP_ARG_CREATE_PKG = Arrays.asList("--site", "--definition-file", "--name");
	public static final List<String> SUPP_ARG_DOWNLOAD_PKG = Arrays.asList("--site", "--identifier");
	public static final List<String> SUPP_ARG_LIST_PKG = Arrays.asList("--site");

	/**
	 * Constructs pkg client
	 */
	protected PkgClientImpl(final HttpConnector httpConnector, final HttpFlowFactory httpFlowFactory,
			AuthParamManager authParamManager, final FileSystem fileSystem, YMLJsonParser ymlJsonParser) {
		// Every collaborator is required, so a missing one fails at construction with a
		// NullPointerException rather than later in a command.
		this.httpConnector = Objects.requireNonNull(httpConnector);
		this.httpFlowFactory = Objects.requireNonNull(httpFlowFactory);
		this.authParamManager = Objects.requireNonNull(authParamManager);
		this.fileSystem = Objects.requireNonNull(fileSystem);
		this.ymlJsonParser = Objects.requireNonNull(ymlJsonParser);
		mapper = new ObjectMapper();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bm.xchange.toolkit.pkg.PkgClient#sendRemoteRequest(java.net.http.
	 * HttpClient.Builder, java.net.http.HttpRequest.Builder, java.lang.String,
	 * java.lang.String, com.bm.xchange.toolkit.cli.SystemConsole,
	 * java.util.logging.Logger)
	 */
	@Override
	public String sendRemoteRequest(HttpClient.Builder client, HttpRequest.Builder req, String command, String payload,
			SystemConsole console, Logger logger)
			throws UnexpectedResponseException, IOException, InterruptedException {

		// JSON is always requested; a delete empties the accepted content types below because a
		// 204 reply has no body to check.
		String acceptType = "application/json";
		req.setHeader("Accept", acceptType);

		// The expected status defaults to 200, which is what list, get and any unrecognised
		// command are checked against.
		HttpStatus status = HttpStatus.OK;
		Set<String> acceptHeaders = Collections.singleton(acceptType);
		if ("list".equals(command) || "get".equals(command)) {
			req.GET();
		} else if ("download".equals(command)) {
			// The export is started with an empty POST, and the server answers 202 Accepted with a
			// task to poll rather than the file itself.
			req.POST(HttpRequest.BodyPublishers.ofString("", StandardCharsets.UTF_8));
			status = HttpStatus.ACCEPTED;
		} else if ("create".equals(command)) {
			req.setHeader("Content-Type", acceptType);
			req.POST(HttpRequest.BodyPublishers.ofString(payload, StandardCharsets.UTF_8));
			status = HttpStatus.CREATED;
		} else if ("delete".equals(command)) {
			req.DELETE();
			// Collections.EMPTY_SET is the raw-typed constant, assigned here to the typed
			// Set<String>.
			acceptHeaders = Collections.EMPTY_SET;
			status = HttpStatus.NO_CONTENT;
		}

		// HTTP/1.1 is forced on the shared client builder, so every later request built from it
		// uses that version too.
		client.version(HttpClient.Version.HTTP_1_1);
		final HttpResponse<String> resp = httpConnector.send(client, req, httpFlowFactory.responseOfString());
		// Besides the success status, 400 and 500 are let through verification so their JSON error
		// bodies can be printed below instead of being rejected generically.
		httpConnector.verifyResponseBasic(resp,
				EnumSet.of(status, HttpStatus.BAD_REQUEST, HttpStatus.INTERNAL_SERVER_ERROR), acceptHeaders);

		// Reached with a 400 or 500 that passed verification; the details are printed first, then
		// the numeric code alone becomes the exception message, e.g. "400".
		if (status.statusCode() != resp.statusCode()) {
			printRestResponseErrorDetails(console, logger, resp.body());
			throw new UnexpectedResponseException(String.valueOf(resp.statusCode()));
		}

		return resp.body();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bm.xchange.toolkit.pkg.PkgClient#printRestResponseErrorDetails(com.
	 * bm.xchange.toolkit.cli.SystemConsole, java.util.logging.Logger,
	 * java.lang.String)
	 */
	@Override
	public void printRestResponseErrorDetails(SystemConsole console, Logger logger, String errorDetailStr) {
		// The body is parsed as an ErrorDetail: its title goes to the error stream, then one line
		// per nested error.
		ErrorDetail errorDetails = null;
		try {
			errorDetails = mapper.readValue(errorDetailStr, ErrorDetail.class);

			console.error("%s%n", errorDetails.getTitle());
			errorDetails.getErrorDetails().stream().forEach(error -> {
				// Non-blank parts are joined with "@@" and blank or null parts are dropped, e.g.
				// instance "pkg1", blank title and path "items[0]" print "pkg1@@items[0]".
				String errMsg = Stream.of(error.getInstance(), error.getTitle(), error.getErrorPath())
						.filter(str -> null != str && !str.isBlank()).collect(Collectors.joining("@@"));
				console.printf("%s%n", errMsg);
			});

		} catch (IOException e) {
			console.printf("%s%n", errorDetailStr);
			logger.log(Level.SEVERE, errorDetailStr);
		}
	}

	/**
	 * Fetches the package file and returns its content as a stream.
	 */
	public InputStream downloadPackage(HttpClient.Builder client, HttpRequest.Builder req)
			throws UnexpectedResponseException, IOException, InterruptedException {

		// Overrides the JSON Accept header left by earlier polling, since the task file endpoint
		// returns the package bytes.
		req.setHeader("Accept", DOWNLOAD_ACCEPT_TYPE);
		req.GET();

		client.version(HttpClient.Version.HTTP_1_1);
		final HttpResponse<InputStream> resp = httpConnector.send(client, req, httpFlowFactory.responseOfInputStream());
		// Only 200 with an octet-stream content type is accepted; a refused body is closed here.
		try {
			httpConnector.verifyResponseBasic(resp, Collections.singleton(HttpStatus.OK), Collections.singleton(DOWNLOAD_ACCEPT_TYPE));
		} catch (UnexpectedResponseException e) {
			// Without this close, the unread response stream would stay open; on success the
			// caller owns the stream and must close it, as saveToDirectory does.
			resp.body().close();
			throw e;
		}

		return resp.body();
	}

	/**
	 * Processes the list of packages and prints the statement data in console
	 * 
	 * @param response
	 * @param console
	 * @param workspace
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private void getListPackages(final String response, final SystemConsole console, final Workspace workspace)
			throws JsonParseException, JsonMappingException, IOException {

		// The body must be a JSON object whose "items" array holds one object per package.
		final Map<String, Object> map = (Map<String, Object>) mapper.readValue(response, new TypeReference<Object>() {
		});

		List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("items");
		Map<String, Integer> maxLength = getMaxLength(data);
		// The map from getMaxLength always holds both keys, so unboxing here cannot meet a null.
		int maxLengthName = maxLength.get("Name");
		int maxLengthIdentifier = maxLength.get("Identifier");
		// The table rule spans both dynamic columns plus 28 characters for the fixed date column
		// and separators; e.g. widths 10 and 12 give a 50-character rule.
		int consoleLineLength = maxLengthName + maxLengthIdentifier + 28;

		printConsoleLine(consoleLineLength, console);
		// Each column is left-aligned and padded to its width, e.g. "%-10s|%-12s|%-24s", so rows
		// line up under the header.
		console.printf("\n%-" + maxLengthName + "s|%-" + maxLengthIdentifier + "s|%-24s", "Name", "Identifier",
				"Date Added", "Version");
		printConsoleLine(consoleLineLength, console);

		for (final Map<String, Object> packageInfo : data) {
			// A missing dateAdded prints as an empty cell instead of "null".
			final String dateAdded = packageInfo.get("dateAdded") != null ? packageInfo.get("dateAdded").toString() : "";
			console.printf("\n%-" + maxLengthName + "s|%-" + maxLengthIdentifier + "s|%-24s",
					packageInfo.get("name"), packageInfo.get("identifier"), dateAdded);
		}

		printConsoleLine(consoleLineLength, console);
		console.printf("\nPackage command success.");

		workspace.getLogger().log(Level.INFO, "Package command success.");
		workspace.getLogger().log(Level.INFO, "********  End  ********");
	}

	/**
	 * Formats the console line according to length of the data string to display.
	 * 
	 * @param consoleLineLength
	 * @param console
	 */
	private void printConsoleLine(int consoleLineLength, SystemConsole console) {
		// A newline starts the rule, so rows and rules each begin on a fresh line and output does
		// not end with a newline before the success message.
		console.printf("\n");
		for (int i = 0; i < consoleLineLength; i++) {
			console.printf("-");
		}
	}

	/**
	 * Gives the max lengths of the package names and identifiers
	 * 
	 * @param data
	 * @return
	 */
	private Map<String, Integer> getMaxLength(final List<Map<String, Object>> data) {
		final Map<String, Integer> maxLen = new HashMap<>();

		// The widths start at the header widths, so an empty list still prints its table.
		Integer maxLenName = PkgConstants.NAME.length();
		Integer maxLenIden = PkgConstants.IDENTIFIER.length();
		for (final Map<String, Object> packageInfo : data) {
			// Every item must carry both name and identifier, since toString is called on each
			// value to measure it.
			final Integer nameLength = packageInfo.get("name").toString().length();
			if (nameLength > maxLenName) {
				maxLenName = nameLength;
			}

			final Integer identifierLength = packageInfo.get("identifier").toString().length();
			if (identifierLength > maxLenIden) {
				maxLenIden = identifierLength;
			}
		}

		maxLen.put("Name", maxLenName);
		maxLen.put("Identifier", maxLenIden);

		return maxLen;
	}

	/**
	 * Starts the package export task and waits for it to finish the download.
	 */
	@Override
	public ReturnCode downloadPackage(final HttpClient.Builder httpClient, final HttpRequest.Builder httpRequest,
			final SystemConsole console, final Workspace workspace, final RemoteConf remoteConf, final Path targetDir,
			ProgramInput input, Path logFileFolder, String identifier) {

		// Runs in three steps: start the export task, re-aim the builders at the task URL, then
		// poll it until the file can be fetched.
		try {
			// trigger the download task
			final String response = sendRemoteRequest(httpClient, httpRequest, "download", "", console,
					workspace.getLogger());
			workspace.getLogger().log(Level.INFO, "Requesting for download.");
			console.printf("Requesting for download.%n");

			// Get the task id and check the URI status
			final String taskId = getFieldValue(response, "taskId");
			console.printf("Download initiated with task id: %s.%n", taskId);
			workspace.getLogger().log(Level.INFO, "Download initiated with task id: {0}", taskId);

			final String taskUrl = "/rest/v16/tasks/" + taskId;
			// The same builders that carried the export POST are re-aimed here, so every later
			// poll and the final file fetch reuse them.
			authParamManager.prepareRequest(remoteConf, taskUrl, httpClient, httpRequest);

			console.printf("Downloading package......");

			return getDownloadStatus(httpClient, httpRequest, console, taskUrl, remoteConf, targetDir, workspace, input,
					logFileFolder, identifier);

		} catch (final AuthException e) {
			console.error("CPQ authorization failed: %s%n", e.getMessage());
			return ReturnCode.USER_ERROR;
		} catch (final InterruptedException e) {
			console.error("Package command cancelled.%n");
			// Restores the interrupt flag that was cleared when the exception was thrown, so code
			// further up the call chain can still see the cancellation.
			Thread.currentThread().interrupt();
			return ReturnCode.RESOURCE_ERROR;

		} catch (final UnexpectedResponseException | IOException e) {
			workspace.getLogger().log(Level.SEVERE, "Package command failed.", e);
			console.error("Package command failed. Detail: (%s: %s)%n", e.getClass().getSimpleName(), e.getMessage());
			return ReturnCode.RESOURCE_ERROR;
		}
	}

	/**
	 * Fetches the list of packages and prints it in console.
	 */
	@Override
	public ReturnCode getPackages(final HttpClient.Builder httpClient, final HttpRequest.Builder httpRequest,
			final SystemConsole console, final Workspace workspace, final RemoteConf remoteConf, ProgramInput input,
			Path logFileFolder) {

		try {
			final String response = sendRemoteRequest(httpClient, httpRequest, "get", "", console,
					workspace.getLogger());

			// Only a list that prints fully counts as success; a malformed body raises an
			// IOException that is caught below.
			getListPackages(response, console, workspace);
		} catch (final AuthException e) {
			console.error("CPQ authorization failed: %s%n", e.getMessage());
			return ReturnCode.USER_ERROR;
		} catch (final InterruptedException e) {
			console.error("Package command cancelled.%n");
			Thread.currentThread().interrupt();
			return ReturnCode.RESOURCE_ERROR;

		} catch (final UnexpectedResponseException | IOException e) {
			workspace.getLogger().log(Level.SEVERE, "Package command failed.", e);
			console.error("Package command failed. Detail: (%s: %s)%n", e.getClass().getSimpleName(), e.getMessage());
			return ReturnCode.RESOURCE_ERROR;
		}

		return ReturnCode.NO_ERROR;
	}

	/**
	 * Reads the given top level field of a JSON response as a string.
	 */
	@SuppressWarnings("unchecked")
	private String getFieldValue(final String response, String fieldName)
			throws JsonParseException, JsonMappingException, IOException {

		final Map<String, Object> map = (Map<String, Object>) mapper.readValue(response, new TypeReference<Object>() {
		});
		// The field must be present, since toString on a missing value throws a
		// NullPointerException; numbers and other values come back as their string form.
		return map.get(fieldName).toString();
	}

	/**
	 * Polls the download task until it completes or fails and saves the package
	 * file once it is completed.
	 */
	private ReturnCode getDownloadStatus(final HttpClient.Builder httpClient, final HttpRequest.Builder httpRequest,
			final SystemConsole console, final String taskUrl, final RemoteConf remoteConf, final Path targetDir,
			final Workspace workspace, ProgramInput input, Path logFileFolder, String identifier)
			throws UnexpectedResponseException, IOException, InterruptedException {

		// Get the task status URI and process it
		String response = sendRemoteRequest(httpClient, httpRequest, "get", "", console, workspace.getLogger());

		// "Completed" and the end states "Failed" and "Cancelled" are matched exactly; any other
		// status counts as still running.
		final String status = getFieldValue(response, "status");
		if ("Completed".equals(status)) {

			final String fileName = getFieldValue(response, "result");
			// Without an explicit target directory the package is saved next to the log files.
			Path finalDir = targetDir == null ? logFileFolder : targetDir;
			final Path downloadFilePath = getTargetDirectory(targetDir, finalDir, fileName, input);
			final Path baseDir = finalDir.toAbsolutePath().normalize();
			final Path normalizedFilePath = downloadFilePath.toAbsolutePath().normalize();
			// The server-supplied result name must resolve strictly inside the base directory;
			// e.g. "../pkg" becomes "<base>/../pkg.zip", which normalises outside it and is
			// rejected.
			if (!normalizedFilePath.startsWith(baseDir) || normalizedFilePath.equals(baseDir)) {
				throw new IOException("Invalid package file name: " + fileName);
			}
			final String downloadLocation = finalDir.toAbsolutePath().toString();
			// The file is fetched from the same task resource, e.g. task "42" and result "pkg_1"
			// give "/rest/v16/tasks/42/files/pkg_1".
			final String downloadUrl = taskUrl + "/files/" + fileName;
			// Re-aims the shared builders at the file URL before downloadPackage adds its own
			// Accept header and method.
			authParamManager.prepareRequest(remoteConf, downloadUrl, httpClient, httpRequest);

			// Saves the file to download location
			saveToDirectory(httpClient, httpRequest, downloadFilePath);
			console.printf("\n");
			workspace.getLogger().log(Level.INFO, "Download of package {0} to location {1} complete.",
					new Object[] { identifier, downloadLocation });
			console.printf("Download of package %s to location %s complete.%n", identifier, downloadLocation);
		} else {
			if ("Failed".equals(status) || "Cancelled".equals(status)) {
				workspace.getLogger().log(Level.SEVERE, "Package download failed {0}",
						getFieldValue(response, DETAIL_STATUS));
				// The failure reason is read from the task's detailStatus field, which must exist
				// in a failed or cancelled response.
				console.error("\nPackage download failed %s", getFieldValue(response, DETAIL_STATUS));
				return ReturnCode.RESOURCE_ERROR;
			} else {
				// Each in-progress poll prints two dots to show progress on the same console line.
				console.printf("..");
			}
			// Wait for 1 seconds
			Thread.sleep(1000);

			// Recursive call to again get the download status
			return getDownloadStatus(httpClient, httpRequest, console, taskUrl, remoteConf, targetDir, workspace,
					input, logFileFolder, identifier);
		}

		return ReturnCode.NO_ERROR;
	}

	/**
	 * Returns the local system target path to download the package.
	 * 
	 * @param targetDir
	 * @param finalDir
	 * @param fileName
	 * @param input
	 * @return
	 */
	private Path getTargetDirectory(final Path targetDir, final Path finalDir, final String fileName,
			final ProgramInput input) {

		final SimpleDateFormat sdf = new SimpleDateFormat(DOWNLOAD_FILE_FORMAT);
		sdf.format(new Date());
		// The local name is the server's result name with ".zip" appended, e.g. "pkg_1" becomes
		// "pkg_1.zip".
		final String downloadFileName = fileName + DOWNLOAD_FILE_TYPE;

		// Joined as text with "/" under the absolute directory; getDownloadStatus then checks that
		// the outcome still lies inside that directory.
		return Paths.get(finalDir.toAbsolutePath().toString() + "/" + downloadFileName);
	}

	/**
	 * Downloads the package and writes it to the given path, replacing an
	 * existing file.
	 */
	public void saveToDirectory(final HttpClient.Builder client, final HttpRequest.Builder req, final Path extractTo)
			throws UnexpectedResponseException, IOException, InterruptedException {
		// try-with-resources closes the response stream whether or not the copy succeeds.
		try (final var output = downloadPackage(client, req);) {
			// REPLACE_EXISTING means a file left by an earlier download of the same result name is
			// overwritten.
			fileSystem.copy(output, extractTo, false, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bm.xchange.toolkit.pkg.PkgClient#validateArguments(java.lang.String,
	 * com.bm.xchange.toolkit.cli.util.ProgramInput,
	 * com.bm.xchange.toolkit.workspace.Workspace,
	 * com.bm.xchange.toolkit.cli.SystemConsole, java.util.List)
	 */
	@Override
	public ReturnCode validateArguments(String command, ProgramInput input, Workspace workspace, SystemConsole console,
			List<String> cmdArguments) throws FatalCommandException {

		// Each command has a fixed argument count (list and create exactly one, download at most
		// two) before its options are checked.
		if ("list".equals(command) && input.getNumArguments() == 1) {
			// Throws FatalCommandException for any option that neither this command nor
			// authentication accepts, so no code below runs.
			validateOptionalArguments(input, workspace, console, SUPP_ARG_LIST_PKG);
		} else if ("download".equals(command) && input.getNumArguments() <= 2) {
			validateOptionalArguments(input, workspace, console, SUPP_ARG_DOWNLOAD_PKG);
			if (!input.isOptionEnabled("--identifier")) {
				workspace.getLogger().log(Level.SEVERE, "option argument {0} is missing.", "--identifier");
				console.error("option argument %s is missing.", "--identifier");
				return ReturnCode.USER_ERROR;
			} else {
				// Only an identifier made of whitespace is rejected; any other text is later
				// placed directly into the export URL.
				final String identifier = input.getOptionValue("--identifier").get();
				if (identifier.isBlank()) {
					workspace.getLogger().log(Level.SEVERE, "Invalid Identifier value {0}.", identifier);
					console.error("Invalid Identifier value %s.%n", identifier);
					return ReturnCode.USER_ERROR;
				}
			}
		} else if ("create".equals(command) && input.getNumArguments() == 1) {
			// The name is read before option checks so that "--name" given with no usable value
			// can be reported below.
			final String pkgName = input.getOptionValue("--name").isPresent() ? input.getOptionValue("--name").get() : null;
			validateOptionalArguments(input, workspace, console, SUPP_ARG_CREATE_PKG);
			if (!input.isOptionEnabled("--definition-file")) {
				workspace.getLogger().log(Level.SEVERE, "option argument {0} is missing.", "--definition-file");
				console.error("option argument %s is missing.", "--definition-file");
				return ReturnCode.USER_ERROR;
			} else {
				final String inputFile = input.getOptionValue("--definition-file").get();
				Path createFilePath = null;
				try {
					// An unusable path is reported with both the exception message and the path as
					// typed.
					createFilePath = fileSystem.getValidFile(Paths.get(inputFile));
				} catch (IOException e) {
					workspace.getLogger().log(Level.SEVERE, "Invalid file path {0}", inputFile);
					workspace.getLogger().log(Level.SEVERE, e.getClass().getSimpleName(), e.getMessage());
					console.error("Invalid file path %s. %n", e.getMessage());
					console.error("Invalid file path %s. %n", inputFile);
					return ReturnCode.USER_ERROR;
				}

				final String fileType = getFileExtension(createFilePath);
				// Only the extension is checked here; the contents are parsed later by
				// processCreatePackageAndGet.
				if (!SUPPORTED_FILE_EXT.contains(fileType)) {
					workspace.getLogger().log(Level.SEVERE, "Invalid input file, only json/yaml files are supported.%n");
					console.error("Invalid input file, only json/yaml files are supported.%n");
					return ReturnCode.USER_ERROR;
				}

				// Validate if name is provided in parameter but no value is passed.
				if (input.isOptionEnabled("--name") && (null == pkgName || pkgName.isBlank())) {
					workspace.getLogger().log(Level.SEVERE, "option argument {0} is missing.", "--name");
					console.error("option argument %s is missing.", "--name");
					return ReturnCode.USER_ERROR;
				}
			}
		} else if (!(input.getNumArguments() > 1 && (command.equals("list") || command.equals("create")))
				&& !(input.getNumArguments() > 2 && command.equals("download"))) {
			workspace.getLogger().log(Level.SEVERE, "{0} is not a known command.", cmdArguments);
			console.error("%s is not a known command.%n", cmdArguments);
			return ReturnCode.USER_ERROR;
		} else {
			workspace.getLogger().log(Level.SEVERE, "{0} is not a valid option argument.", command);
			console.error("%s is not a valid option argument.", command);
			return ReturnCode.USER_ERROR;
		}

		return ReturnCode.NO_ERROR;
	}

	/**
	 * Validates the optional arguments passed other than valid arguments.
	 * 
	 * @param input
	 * @param workspace
	 * @param console
	 * @param validOptionals
	 * @throws FatalCommandException 
	 */
	private void validateOptionalArguments(final ProgramInput input, final Workspace workspace,
			final SystemConsole console, final List<String> validOptionals) throws FatalCommandException {

		// Collects every supplied option that is neither in the command's list nor an
		// authentication option, so all bad options are reported together.
		final List<String> additionalArguments = new ArrayList<>();
		final Set<String> optionalValues = input.getOptions().keySet();
		final Set<String> defaultOptions = authParamManager.getValidOptionNames();
		for (final String optionalValue : optionalValues) {
			if (!validOptionals.contains(optionalValue) && !defaultOptions.contains(optionalValue)) {
				additionalArguments.add(optionalValue);
			}
		}

		if ( additionalArguments.size() > 0 ) {
			workspace.getLogger().log(Level.SEVERE, "{0} is not a valid option argument.", additionalArguments);
			console.error("%s is not a valid option argument.", additionalArguments);
			
			// The exception carries USER_ERROR and a callback that logs and prints the same
			// message again when it is invoked.
			throw new FatalCommandException(ReturnCode.USER_ERROR, log -> {
				workspace.getLogger().log(Level.SEVERE, "{0} is not a valid option argument.", additionalArguments);
				console.error("%s is not a valid option argument.", additionalArguments);
			});
		}
			
	}

	/**
	 * Gives the file extension
	 * 
	 * @param createFilePath
	 * @return
	 */
	private String getFileExtension(final Path createFilePath) {
		// Takes the text after the last dot of the whole absolute path, e.g. "/data/pkg.yml" gives
		// "yml", and "/a.b/file" gives "b/file", which no supported extension matches.
		final String fileName = createFilePath.toAbsolutePath().toString();
		return (fileName.contains(".")) ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bm.xchange.toolkit.pkg.PkgClient#createPackage(java.net.http.
	 * HttpClient.Builder, java.net.http.HttpRequest.Builder,
	 * com.bm.xchange.toolkit.cli.SystemConsole,
	 * com.bm.xchange.toolkit.workspace.Workspace,
	 * com.bm.xchange.toolkit.net.http.client.conf.RemoteConf,
	 * com.bm.xchange.toolkit.cli.util.ProgramInput, java.nio.file.Path)
	 */
	@Override
	public ReturnCode createPackage(final HttpClient.Builder httpClient, final HttpRequest.Builder httpRequest,
			final SystemConsole console, final Workspace workspace, final RemoteConf remoteConf,
			final ProgramInput input, final Path inputFilePath) {

		// An empty name tells processCreatePackageAndGet to take the name from the definition file
		// instead.
		final String pkgName = input.isOptionEnabled("--name") ? input.getOptionValue("--name").get() : "";
		workspace.getLogger().log(Level.INFO, "Creating package..%n");
		console.printf("Creating package..%n");

		try {
			// create payload from given arguments and send request to remote to create pkg
			processCreatePackageAndGet(httpClient, httpRequest, console, workspace, remoteConf, pkgName, inputFilePath);
		} catch(FatalCommandException e ) {
			return ReturnCode.USER_ERROR;
		}
		
		return ReturnCode.NO_ERROR;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bm.xchange.toolkit.pkg.PkgClient#processCreatePackageAndGet(java.net.
	 * http.HttpClient.Builder, java.net.http.HttpRequest.Builder,
	 * com.bm.xchange.toolkit.cli.SystemConsole,
	 * com.bm.xchange.toolkit.workspace.Workspace,
	 * com.bm.xchange.toolkit.net.http.client.conf.RemoteConf, java.lang.String,
	 * java.nio.file.Path)
	 */
	@Override
	public String processCreatePackageAndGet(final HttpClient.Builder httpClient, final HttpRequest.Builder httpRequest,
			final SystemConsole console, final Workspace workspace, final RemoteConf remoteConf, final String pkgName,
			final Path inputFilePath) throws FatalCommandException {

		Map<String, Object> jsonMap = null;
		String identifier = null;

		try {
			// The definition file is read into a mutable key/value map that becomes the request
			// body after the name is set.
			jsonMap = ymlJsonParser.getKeyValueMapFromFile(inputFilePath, pkgName);
			// Check package name is present in cli parameter else default with name from
			// input file
			final String name = (pkgName.isBlank()) ? (String) jsonMap.get(PkgConstants.NAME.toLowerCase())
					: pkgName;
			if (null == name || name.isBlank()) {
				workspace.getLogger().log(Level.SEVERE, "Package name missing in payload.%n");
				console.error("Package name missing in payload.%n");
				// This exception is itself caught by the catch just below, so the caller receives
				// the generic invalid-data exception after both messages print.
				throw new FatalCommandException(ReturnCode.USER_ERROR,"Package name missing in payload.%n");
			}
			// Writes the chosen name back under the same key, so the payload carries the
			// command-line name when one was given.
			jsonMap.put(PkgConstants.NAME.toLowerCase(), name);
		} catch (Exception e) {
			workspace.getLogger().log(Level.SEVERE, "Invalid input file data {0}", e);
			console.error("Invalid input file data %s.%n", e.getMessage());
			throw new FatalCommandException(ReturnCode.USER_ERROR, "Invalid input file data {0}");
		}

		// trigger the create package task
		try {
			String reqBody = ymlJsonParser.convertMapToJsonString(jsonMap);
			// The create request is a POST with a JSON content type and must return 201 with the
			// new package's identifier in the body.
			final String response = sendRemoteRequest(httpClient, httpRequest, "create", reqBody, console, workspace.getLogger());

			identifier = getFieldValue(response, "identifier");
			workspace.getLogger().log(Level.INFO, "Package created successfully with identifier : {0}", identifier);
			console.printf("Package created successfully with identifier : %s.%n", identifier);

		} catch (final UnexpectedResponseException | IOException | InterruptedException e) {
			workspace.getLogger().log(Level.SEVERE, "Package command failed.", e);
			console.error("Package command failed. Detail: (%s: %s)%n", e.getClass().getSimpleName(), e.getMessage());
			throw new FatalCommandException(ReturnCode.USER_ERROR, "Package command failed. Detail: (%s: %s)%n", e.getClass().getSimpleName(), e.getMessage());
		}
		return identifier;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bm.xchange.toolkit.pkg.PkgClient#getMigrationURL(java.lang.String,
	 * com.bm.xchange.toolkit.cli.util.ProgramInput, java.lang.String)
	 */
	@Override
	public String getMigrationURL(String command, ProgramInput input, String urlPath) {
		if ("download".equals(command)) {
			// For download the identifier and the export action are appended, e.g. "base" and "p1"
			// give "base/p1/actions/export"; other commands use the path unchanged.
			return urlPath + "/" + input.getOptionValue("--identifier").get() + "/actions/export";
		} else {
			return urlPath;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bm.xchange.toolkit.pkg.PkgClient#getCommandArgument(java.util.List)
	 */
	@Override
	public String getCommandArgument(List<String> cmdArguments) {
		// The first match in the order list, download, create wins, e.g. ["create", "list"] gives
		// "list"; any other word gives an empty string.
		if (cmdArguments.contains("list")) {
			return "list";
		} else if (cmdArguments.contains("download")) {
			return "download";
		} else if (cmdArguments.contains("create")) {
			return "create";
		}
		return "";
	}

	/**
	 * Delete package
	 * 
	 * @param httpClient
	 * @param httpRequest
	 * @param console
	 * @param workspace
	 * @param remoteConf
	 * @param identifier
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 * @throws FatalCommandException
	 */
	@Override
	public void deletePackage(final HttpClient.Builder httpClient, final HttpRequest.Builder httpRequest,
			final SystemConsole console, final Workspace workspace, final RemoteConf remoteConf,
			final String identifier)
			throws FatalCommandException, UnexpectedResponseException, IOException, InterruptedException {
		
		workspace.getLogger().log(Level.INFO, "Requesting for deleting package..... %n");
		console.printf("Requesting for deleting package..... %n");

		final String delPkgUrl = "/rest/v16/migrationPackages/" + identifier;
		// Re-aims the shared builders at the package's own URL before the DELETE is sent.
		authParamManager.prepareRequest(remoteConf, delPkgUrl, httpClient, httpRequest);
		// The DELETE must return 204; a 400 or 500 prints the server's error details and throws,
		// so the success message below is not shown.
		sendRemoteRequest(httpClient, httpRequest, "delete", "", console, workspace.getLogger());
		
		workspace.getLogger().log(Level.INFO, String.format("Deleted %s successfully.%n", identifier));
		console.printf("Deleted %s successfully.%n", identifier);
	}

}
