package com.bm.xchange.toolkit.pkg.cli;

import com.bm.xchange.toolkit.bootstrap.BootstrapConf;
import com.bm.xchange.toolkit.bootstrap.BootstrapConfLoader;
import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.remote.http.auth.AuthParamManager;
import com.bm.xchange.toolkit.cli.spi.AbstractToolCLI;
import com.bm.xchange.toolkit.cli.util.FatalCommandException;
import com.bm.xchange.toolkit.cli.util.InvalidInputException;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.cli.util.ReturnCode;
import com.bm.xchange.toolkit.io.file.FileSystem;
import com.bm.xchange.toolkit.net.auth.oauth.client.conf.InvalidOAuthConfException;
import com.bm.xchange.toolkit.net.http.client.HttpClientFactory;
import com.bm.xchange.toolkit.net.http.client.UnexpectedResponseException;
import com.bm.xchange.toolkit.net.http.client.conf.RemoteConf;
import com.bm.xchange.toolkit.pkg.PkgClient;
import com.bm.xchange.toolkit.pkg.PkgConstants;
import com.bm.xchange.toolkit.workspace.InvalidSettingValueException;
import com.bm.xchange.toolkit.workspace.Workspace;
import com.bm.xchange.toolkit.workspace.WorkspaceLoader;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point for the package tool's list, download and create commands. It validates the
 * arguments, sets up logging and authentication, then delegates the work to PkgClient.
 */
public class PkgCLI extends AbstractToolCLI {

	/**
	 * Passed to createHistoryDirectory. Logs for each run go under that directory's "output"
	 * subfolder.
	 */
	static final String HISTORY_SUFFIX = "package";

	private final PkgClient pkgClient;

	private final HttpClientFactory httpClientFactory;

	private final AuthParamManager authParamManager;

	/**
	 * Constructor, with all the properties being injected from the outside.
	 * 
	 * @param bootstrapConfLoader a bootstrap configuration loader
	 * @param workspaceLoader     a workspace loader
	 * @param fileSystem          The file system
	 * @param pkgClient           the package client
	 * @param httpClientFactory   the factory for HTTP client and request builders
	 * @param authParamManager    the manager of authentication parameters
	 */
	public PkgCLI(BootstrapConfLoader bootstrapConfLoader, WorkspaceLoader workspaceLoader, FileSystem fileSystem,
			PkgClient pkgClient, HttpClientFactory httpClientFactory, AuthParamManager authParamManager) {
		super(bootstrapConfLoader, workspaceLoader, fileSystem);
		this.pkgClient = Objects.requireNonNull(pkgClient);
		this.httpClientFactory = Objects.requireNonNull(httpClientFactory);
		this.authParamManager = Objects.requireNonNull(authParamManager);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return The set of command aliases: cpq-package-tool and package.
	 */
	public Set<String> getAliases() {
		return new HashSet<>(Arrays.asList(PkgConstants.PRIMARY_ALIAS, PkgConstants.SECONDARY_ALIAS));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * In addition to the base list, this command supports the following options:
	 * <ul>
	 * <li><b>--site</b>: The name for the site whose package utility will be used</li>
	 * <li><b>--identifier</b>: The identifier of the package</li>
	 * <li><b>--verbose and -v</b>: verbose mode</li>
	 * <li>the options of the authentication parameter manager</li>
	 * <li><b>--definition-file</b>: The name of the file whose content has to be given as a request payload for creating 
	 * a package definition.</li>
	 * <li><b>--name</b>: The name of the package</li>
	 * </ul>
	 *
	 * @return A set containing all the option names supported by the package
	 */
	@Override
	public Set<String> getValidOptionNames() {
		Set<String> validOptionNames = new HashSet<>(super.getValidOptionNames());
		validOptionNames.add(PkgConstants.PACKAGE_SITE);
		validOptionNames.add(PkgConstants.PACKAGE_IDENTIFIER);
		validOptionNames.add("--verbose");
		validOptionNames.add("-v");
		validOptionNames.addAll(authParamManager.getValidOptionNames());
		validOptionNames.add(PkgConstants.DEFINITION_FILE);
		validOptionNames.add(PkgConstants.PACKAGE_NAME);

		// Returned unmodifiable so callers cannot add options to the tool's accepted set.
		return Collections.unmodifiableSet(validOptionNames);
	}

	/**
	 * {@inheritDoc}
	 *
	 * This implementation also includes site and authentication parameter options
	 * and settings information. Currently CLI supports package list, create and download commands.
	 */
	public void printUsage(PrintWriter pw, String prefix) {
		pw.printf("%sCPQ Package Tool%n", prefix);
		pw.printf("%s    Aliases: %s, %s%n", prefix, PkgConstants.PRIMARY_ALIAS, PkgConstants.SECONDARY_ALIAS);
		pw.printf("%s    Description: Executes the package commands with given resources.%n", prefix);
		pw.printf("%s    Usage:%n", prefix);
		pw.printf(
				"%s        %s [--name=<package_name> --definition-file=<request_payload_file> --site=<site_name>] create%n",
				prefix, PkgConstants.PRIMARY_ALIAS);
		pw.printf("%s                Create a package with the given name and payload definition on a given site.%n",
				prefix);
		pw.printf("%s        %s [--identifier=<package_identifier> --site=<site_name>] download%n", prefix,
				PkgConstants.PRIMARY_ALIAS);
		pw.printf("%s                Download the package with the given identifier as a zip file.%n", prefix);
		pw.printf("%s        %s [--site=<site_name>] list%n", prefix, PkgConstants.PRIMARY_ALIAS);
		pw.printf("%s                List all the packages on the given site.%n", prefix);
		printHelpSyntax(pw, prefix + "        ", PkgConstants.PRIMARY_ALIAS);
		pw.printf("%s    Arguments:%n", prefix);

		// Command arguments
		pw.printf("%s        create%n", prefix);
		pw.printf("%s            Create a package with given name.%n", prefix);
		pw.printf("%s        list%n", prefix);
		pw.printf("%s            List the all packages on site.%n", prefix);

		pw.printf("%s    Options:%n", prefix);

		// Inherited common options from AbstractToolCLI
		printHelpOption(pw, prefix + "        ");

		// Options from the injected AuthParamManager
		authParamManager.printOptions(pw, prefix + "        ");

		pw.printf("%s        %s%n", prefix, PkgConstants.PACKAGE_NAME);
		pw.printf("%s            Name of the package. This is a mandatory value.%n", prefix);
		pw.printf("%s        %s%n", prefix, PkgConstants.DEFINITION_FILE);
		pw.printf("%s            Definition file or Request payload file. A mandatory value for create command and file should be in json or yml or yaml format.%n",
				prefix);
		pw.printf("%s        %s%n", prefix, PkgConstants.PACKAGE_IDENTIFIER);
		pw.printf("%s            Package identifier. This is a mandatory value.%n", prefix);
		pw.printf("%s        %s%n", prefix, PkgConstants.PACKAGE_SITE);
		pw.printf("%s            Name of the site. Only if you wish to perform action on a specific site.%n", prefix);
		pw.printf("%s                If no site name is provided then it will take the default site.%n", prefix);
		pw.printf("%s    Settings (from <%s>%s%s%s%s):%n", prefix, "workspace_location", File.separator, "settings",
				File.separator, "workspace.properties");
		authParamManager.printSettings(pw, prefix + "        ");
	}

	@Override
	public ReturnCode runInternal(SystemConsole console, ProgramInput input, BootstrapConf bootstrapConf,
			Optional<Workspace> ws) {
		// The verbose echo runs before the command check, so it is printed even when no command is
		// given.
		if (input.isOptionEnabled("--verbose", "-v")) {
			outputValues(console, input);
		}

		// Requires the base class to supply a workspace. An empty Optional throws
		// NoSuchElementException here.
		Workspace workspace = ws.get();
		// With no positional argument there is no command. This is reported with usage text before
		// any history directory is created.
		if (input.getNumArguments() < 1) {
			console.error("Command missing.%n");
			return printUsageForError(console);
		}
		
		Path logFileFolder;
		try {
			// After this block, logging goes to package.log in the new output folder. If directory
			// creation fails, the error below is still written to the workspace's previous logger.
			Path historyDir = workspace.createHistoryDirectory(HISTORY_SUFFIX);
			Path outputLogsPath = getOutputLogsPath(historyDir);
			logFileFolder = fileSystem.getOrCreateDirectory(outputLogsPath);

			Logger logger = workspaceLoader.setLogger(logFileFolder, PkgConstants.PACKAGE_LOG_FILE_NAME, workspace.getSettings());
			workspace.setLogger(logger);

		} catch (IOException e) {
			workspace.getLogger().log(Level.SEVERE, "Failed to create history directory.", e);
			console.error("Cannot create history directory. Terminating...%n");
			return ReturnCode.RESOURCE_ERROR;
		}

		console.printf(PkgConstants.LOGS_WILL_BE_SAVED, logFileFolder);
		List<String> cmdArguments = input.getArguments();
		// PkgClient picks the command from the argument list, because download allows the target
		// directory to come before or after the command word.
		String command = pkgClient.getCommandArgument(cmdArguments);

		workspace.getLogger().log(Level.INFO, PkgConstants.PACKAGE_COMMAND, command);
		workspace.getLogger().log(Level.INFO, "input arguments {0} and input optional arguments {1}.",
				new Object[] { cmdArguments, input.getOptions() });
		workspace.getLogger().log(Level.INFO, PkgConstants.PACKAGE_COMMAND, command);
		workspace.getLogger().log(Level.INFO, "input arguments {0} and input optional arguments {1}.",
				new Object[] { cmdArguments, input.getOptions() });

	
		ReturnCode returnCode;
		try {
			// A FatalCommandException counts as a user error. Any result other than NO_ERROR stops
			// here, before any HTTP or authentication setup.
			returnCode = pkgClient.validateArguments(command, input, workspace, console, cmdArguments);
		} catch (FatalCommandException e) {
			returnCode = ReturnCode.USER_ERROR;
		}
		
		if (!ReturnCode.NO_ERROR.equals(returnCode)) {
			return returnCode;
		}

		// The URL path is computed first because prepareRequest needs it while the request builder
		// is being set up.
		String urlPath = pkgClient.getMigrationURL(command, input, PkgConstants.PACKAGE_LIST_URL_PATH);
		
		HttpClient.Builder httpClient = httpClientFactory.newClientBuilder();
		HttpRequest.Builder httpRequest= httpClientFactory.newRequestBuilder();
		RemoteConf remoteConf = null;

		// This is null when --site is absent, and that null is passed on to getConfigFileName.
		String siteOptVal = input.getOptions().get(PkgConstants.PACKAGE_SITE);
		try {
			// The OAuth config file for the chosen site is set on bootstrapConf before
			// bootstrapConf is passed to createRemoteConf and prepareAuth.
			String configFile = bootstrapConf.getConfigFileName("oauth", siteOptVal);
			bootstrapConf.setOAuth(configFile);
			remoteConf = authParamManager.createRemoteConf(console, input, ws, bootstrapConf);
			authParamManager.prepareAuth(console, input, bootstrapConf, workspace, remoteConf, httpRequest);
			authParamManager.prepareRequest(remoteConf, urlPath, httpClient, httpRequest);
		} catch (InvalidSettingValueException | InvalidOAuthConfException e) {
			workspace.getLogger().log(Level.SEVERE, "Failed to parse settings.", e);
			console.error("Cannot process settings: %s%n", e.getMessage());
			return ReturnCode.USER_ERROR;
		} catch (InvalidInputException e) {
			console.error("Cannot process input: %s%n", e.getMessage());
			return ReturnCode.USER_ERROR;
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interruption. No console
			// message is printed on this path.
			Thread.currentThread().interrupt();
			return ReturnCode.RESOURCE_ERROR;
		} catch (UnexpectedResponseException | IOException e) {
			workspace.getLogger().log(Level.SEVERE, "Site {0} not found.", siteOptVal);
			workspace.getLogger().log(Level.SEVERE, PkgConstants.WORKSPACE_CANNOT_PREPARE_REMOTE_CONNECTION,
					new String[] { e.getClass().getSimpleName(), e.getMessage() });
			workspace.getLogger().log(Level.SEVERE, "Failed to prepare remote connection.", e);
			console.printf("Site %s not found. %n", siteOptVal);
			console.error("Cannot prepare remote connection. Detail: (%s: %s)%n", e.getClass().getSimpleName(), e.getMessage());
			return ReturnCode.RESOURCE_ERROR;
		}

		return getOrDownloadPackage(command, httpClient, httpRequest, console, input, workspace, remoteConf, logFileFolder);

	}

	/**
	 * Command to list, download or create a package based on user input.
	 * 
	 * @param command    user provide argument as a command
	 * @param httpClient client of the http api
	 * @param console    The source of input and the sink of output
	 * @param input      A map of other user input and associated values
	 */
	private ReturnCode getOrDownloadPackage(String command, HttpClient.Builder httpClient, HttpRequest.Builder httpRequest, SystemConsole console,
			ProgramInput input, Workspace workspace, RemoteConf remoteConf,
			Path logFileFolder) {
		
		if (command.equals(PkgConstants.PACKAGE_LIST)) {
			return pkgClient.getPackages(httpClient, httpRequest, console, workspace, remoteConf, input,logFileFolder);
		} else if (command.equals(PkgConstants.PACKAGE_DOWNLOAD)) {
			// Assumes validateArguments has required --identifier for download. An absent option
			// throws NoSuchElementException here.
			String identifier = input.getOptionValue(PkgConstants.PACKAGE_IDENTIFIER).get();
			Path targetDir = null;
			// The target directory is the argument that is not "download". Both "download
			// /tmp/pkgs" and "/tmp/pkgs download" give /tmp/pkgs. Without a second argument,
			// targetDir stays null and that null is handed to the client.
			if (input.getNumArguments() > 1) {
				String targetDirStr = input.getArgument(0).equals(PkgConstants.PACKAGE_DOWNLOAD) ? input.getArgument(1) : input.getArgument(0);
				Optional<Path> possibleTargetDir = resolveDirectoryFromUserInput(console, targetDirStr);
				if (!possibleTargetDir.isPresent()) {
					workspace.getLogger().log(Level.SEVERE, "Please enter a valid absolute path: {0}", targetDirStr);
					console.error("Please enter a valid absolute path.%n", targetDirStr);
					return ReturnCode.USER_ERROR;
				} else {
					targetDir = possibleTargetDir.get();
				}
			}

			return pkgClient.downloadPackage(httpClient, httpRequest, console, workspace,
					 remoteConf, targetDir, input, logFileFolder, identifier);
		} else if (PkgConstants.PACKAGE_CREATE.equals(command)) {
			// Assumes validateArguments has required --definition-file for create. An absent
			// option throws NoSuchElementException here.
			String inputFile = input.getOptionValue(PkgConstants.DEFINITION_FILE).get();
			Path inputFilePath = Paths.get(inputFile);
			return pkgClient.createPackage(httpClient, httpRequest, console, workspace,  remoteConf,
					input, inputFilePath);
		}

		// if the command is not found, then return a successful return
		// code.
		return ReturnCode.NO_ERROR;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return The path to the output folder of a working directory for this tool.
	 */
	protected Path getOutputLogsPath(Path historyDir) {
		// For a history directory /ws/h, logs go to /ws/h/output.
		return historyDir.resolve("output");
	}
}
