package com.bm.xchange.toolkit.pkg;

import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.util.FatalCommandException;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.cli.util.ReturnCode;
import com.bm.xchange.toolkit.net.http.client.UnexpectedResponseException;
import com.bm.xchange.toolkit.net.http.client.conf.RemoteConf;
import com.bm.xchange.toolkit.workspace.Workspace;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

/**
 *A client that implements the details of package command.
 *
 */
public interface PkgClient {

	
	/**
	 * Command to list all the package.
	 * 
	 * @param httpClient         client of the http api
	 * @param httpRequest        The HTTP request
	 * @param console            The source of input and the sink of output
	 * @param workspace          contains program workspace, tmp files, logger and
	 *                           settings
	 * @param remoteConf         with all the details of authentication and site
	 *                           information
	 * @param input              A map of other user input and associated values
	 * @param logFileFolder      The folder where the logs of this command are stored
	 * 
	 * @return a return code of the command run
	 */
	public ReturnCode getPackages(HttpClient.Builder httpClient, HttpRequest.Builder httpRequest,
			SystemConsole console, Workspace workspace, RemoteConf remoteConf, ProgramInput input, Path logFileFolder);

	/**
	 * Validates the command and its arguments.
	 * 
	 * @param command   the package command
	 * @param input     A map of other user input and associated values
	 * @param workspace The CLI workspace
	 * @param console   The source of input and the sink of output
	 * @param arguments list of command arguments
	 * @return a {@link ReturnCode} of the validation
	 */
	public ReturnCode validateArguments(String command, ProgramInput input, Workspace workspace, SystemConsole console,
			List<String> arguments) throws FatalCommandException;

	/**
	 * Command to download the package.
	 * 
	 * @param httpClient         client of the http api
	 * @param httpRequest        The HTTP request
	 * @param console            The source of input and the sink of output
	 * @param workspace          contains program workspace, tmp files, logger and
	 *                           settings
	 * @param remoteConf         with all the details of authentication and site
	 *                           information
	 * @param targetDir          The directory to download into, may be null
	 * @param input              A map of other user input and associated values
	 * @param logFileFolder      The folder where the logs of this command are stored
	 * @param identifier         identifier of package which is going to be
	 *                           downloaded
	 * 
	 * @return a command {@link ReturnCode} of this run
	 */
	public ReturnCode downloadPackage(HttpClient.Builder httpClient, HttpRequest.Builder httpRequest,
			SystemConsole console, Workspace workspace, RemoteConf remoteConf, Path targetDir, ProgramInput input,
			Path logFileFolder, String identifier);

	/**
	 * Command to create the package.
	 * 
	 * @param httpClient         client of the http api
	 * @param httpRequest        The HTTP request
	 * @param console            The source of input and the sink of output
	 * @param workspace          contains program workspace, tmp files, logger and
	 *                           settings
	 * @param remoteConf         with all the details of authentication and site
	 *                           information
	 * @param input              A map of other user input and associated values
	 * @param inputFilePath      definition file path
	 * 
	 * @return a command {@link ReturnCode} of this run
	 */
	public ReturnCode createPackage(HttpClient.Builder httpClient, HttpRequest.Builder httpRequest,
			SystemConsole console, Workspace workspace, RemoteConf remoteConf, ProgramInput input, Path inputFilePath);

	/**
	 * To get package migration URL.
	 * 
	 * @param command      migration command (list, download or create)
	 * @param input        A map of other user input and associated values
	 * @param urlPath      rest site URL
	 * 
	 */
	public String getMigrationURL(String command, ProgramInput input, String urlPath);

	/**
	 * To get command argument.
	 * 
	 * @param cmdArguments  list of command arguments
	 * 
	 */
	public String getCommandArgument(List<String> cmdArguments);
	
	/**
	 * To process a create request for a package.
	 * 
	 * @param httpClient      The HTTP client builder
	 * @param httpRequest     The HTTP request
	 * @param console         The CLI console to produce output and read user input
	 * @param workspace       The CLI workspace
	 * @param remoteConf      The remote configuration
	 * @param definitionFile  The definition to use to build the package
	 * @param logFileFolder   The folder where to store a log for this request
	 * @return the result of the create request
	 * @throws FatalCommandException
	 */
	public String processCreatePackageAndGet(HttpClient.Builder httpClient, HttpRequest.Builder httpRequest,
			SystemConsole console, Workspace workspace, RemoteConf remoteConf, String definitionFile, Path logFileFolder)
			throws FatalCommandException;

	
	/**
	 * Delete a package on a site.
	 * 
	 * @param httpClient      The HTTP client builder
	 * @param httpRequest     The HTTP request
	 * @param console         The CLI console to produce output and read user input
	 * @param workspace       The CLI workspace
	 * @param remoteConf      The remote configuration
	 * @param packageIdentifier  identifier of package which is going to be
	 *                           deleted
	 *  
	 * @throws FatalCommandException
	 * @throws UnexpectedResponseException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void deletePackage(HttpClient.Builder httpClient, HttpRequest.Builder httpRequest, SystemConsole console,
			Workspace workspace, RemoteConf remoteConf, String packageIdentifier)
			throws FatalCommandException, UnexpectedResponseException, IOException, InterruptedException;

	/**
	 * Sending request to the remote site.
	 * 
	 * @param httpClient      The HTTP client builder
	 * @param httpRequest     The HTTP request
	 * @param migrationURL    The URL to send the request to
	 * @param requestType     The request method (get, post or delete)
	 * @param console         The CLI console to produce output and read user input
	 * @param logger          workspace logger	
	 * 
	 * @throws UnexpectedResponseException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public String sendRemoteRequest(HttpClient.Builder httpClient, HttpRequest.Builder httpRequest, String migrationURL,
			String requestType, SystemConsole console, Logger logger) throws UnexpectedResponseException, IOException, InterruptedException;
	
	/**
	 * Print the error message during response.
	 * 
	 * @param console         The CLI console to produce output and read user input
	 * @param logger          workspace logger
	 * @param responseDetail  response detail taken from rest site call
	 */
	public void printRestResponseErrorDetails(SystemConsole console, Logger logger, String responseDetail);
}
