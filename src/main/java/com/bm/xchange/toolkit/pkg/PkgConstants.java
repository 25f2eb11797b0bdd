/*
 * Holds the shared string constants for the package tool: command aliases, URL paths, HTTP method
 * names, status and field labels, option names, and message templates. Console messages are
 * printf-style formats using %s and %n, while the WORKSPACE_ log messages are java.util.logging
 * patterns using {0} and {1}. PkgCLI reads the aliases, option names and command words; the rest
 * serve the PkgClient implementation.
 */
package com.bm.xchange.toolkit.pkg;

/**
 * A number of public static constants shared around the package project
 */
public final class PkgConstants {
    /**
     * Together with SECONDARY_ALIAS this makes up the set returned by PkgCLI.getAliases, but only
     * this alias appears in the usage lines that printUsage writes.
     */
    public static final String PRIMARY_ALIAS = "cpq-package-tool";

    public static final String SECONDARY_ALIAS = "package";

    /**
     * The name of the file used to print the logs for this tool
     */
    public static final String PACKAGE_LOG_FILE_NAME = "package.log";

    /**
     * The path after site URL
     */
    public static final String PACKAGE_LIST_URL_PATH = "/rest/v16/migrationPackages";

    /**
     * The task id path
     */
    public static final String TASK_STATUS_URL_PATH = "/rest/v16/tasks";

    /**
     * URL path suffix for the package export action
     */
    public static final String PACKAGE_LIST_EXPORT = "actions/export";

    /**
     * request method definition.
     */
    public static final String GET_REQUEST = "get";

    /**
     * Lowercase method names passed as requestType to PkgClient.sendRemoteRequest, which documents
     * get, post and delete as its accepted values.
     */
    public static final String POST_REQUEST = "post";
    
    public static final String DELETE_REQUEST = "delete";
    
    public static final String COMPLETED = "Completed";

    public static final String RUNNING = "Running";

    public static final String LOADED = "Loaded";

    public static final String FAILED = "Failed";
    
    public static final String CANCELLED = "Cancelled";
    
    public static final String NAME =  "Name";
    
    public static final String IDENTIFIER = "Identifier";
    
    public static final String VERSION = "Version";
    
    public static final String DESCRIPTION = "Description";
    
    public static final String RELEASE_DATE = "Release Date";
    
    public static final String DATE_ADDED = "Date Added";
    
    public static final String DATE_MODIFIED = "Date Modified";
    
    /**
     * Plain separator string; nothing here says where it is joined.
     */
    public static final String UNDER_SCORE = "_";

    /**
     * Different options.
     */
    public static final String PACKAGE_LIST = "list";

    /**
     * PkgCLI matches these command words with String.equals, so matching is case-sensitive, and a
     * word matching none of the three dispatched commands ends in NO_ERROR with no request sent.
     */
    public static final String PACKAGE_DOWNLOAD = "download";
    
    public static final String PACKAGE_CREATE = "create";
    
    public static final String PACKAGE_DELETE = "delete";
    
    /**
     * The leading dashes are part of each key: PkgCLI looks up input.getOptions().get("--site")
     * and adds these strings verbatim to getValidOptionNames.
     */
    public static final String PACKAGE_SITE = "--site";

    public static final String PACKAGE_IDENTIFIER = "--identifier";

    public static final String DEFINITION_FILE = "--definition-file";

    public static final String PACKAGE_NAME = "--name";
    
  
    /**
     * Console messages for commands.
     */
    public static final String PACKAGE_COMMAND = "Package {0} command started.";
    
    /**
     * Format strings from here on go to console.printf or console.error, where %n becomes the
     * platform line separator and each %s takes one argument in order.
     */
    public static final String PACKAGE_COMMAND_END = "********  End  ********";
    
    public static final String PACKAGES_CANCELLED = "Package command cancelled.%n";
    
    /**
     * The two %s slots follow the convention PkgCLI uses for remote-connection errors: the
     * exception's simple class name, then its message.
     */
    public static final String PACKAGES_FAILED_DETAIL = "Package command failed. Detail: (%s: %s)%n";
    
    public static final String PACKAGES_FAILED = "Package command failed.";
    
    public static final String PACKAGES_SUCCESS = "Package command success.";
    
    public static final String INPUT_OPTIONALARGUMENTS = "input optional arguments %s%n.";
    
    /**
     * The first %s takes the package identifier and the second the target location.
     */
    public static final String DOWNLOAD_COMPLETED = "Download of package %s to location %s complete.%n";
    
    /**
     * runInternal prints this with logFileFolder, after it has created the output folder under the
     * history directory and set the workspace logger.
     */
    public static final String LOGS_WILL_BE_SAVED = "Logs for this package command will be saved to %s.%n";
    
    public static final String INVALID_IDENTIFIER = "Invalid Identifier value %s.%n";
    
    public static final String DOWNLOAD_REQUEST = "Requesting for download.%n";
    
    public static final String DOWNLOADTASK_ACCEPTED = "Download initiated with task id: %s.%n";
    
    public static final String PACKAGE_LOG_PATH =  "Logs for this package were saved to %s.%n";

    public static final String INVALID_FILE_FORMAT = "Invalid input file, only json/yaml files are supported.%n";
    
    public static final String INVALID_FILE_PATH = "Invalid file path %s. %n";
    
    public static final String CREATE_PACKAGE = "Creating package..%n";
    
    public static final String INVALID_PACKAGE_NAME = "Package name missing in payload.%n";
    
    public static final String INVALID_FILE_DATA = "Invalid input file data %s.%n";
    
    public static final String PACKAGE_SUCCESS = "Package created successfully with identifier : %s.%n";
    
    public static final String DELETE_PKG_REQ = "Requesting for deleting package..... %n";
    
    public static final String DELETE_PKG_SUCCESS = "Deleted %s successfully.%n"; 
    
    /**
     * Log messages for commands.
     */
    public static final String WORKSPACE_DOWNLOADCOMPLETED = "Download of package {0} to location {1} complete.";
    
    /**
     * Log patterns from here on are passed to Logger.log with parameters, so they use {0}-style
     * MessageFormat slots; a %s here would be printed as literal text.
     */
    public static final String WORKSPACE_INVALIDIDENTIFIER = "Invalid Identifier value {0}.";
    
    public static final String WORKSPACE_MISSED_OPTION = "option argument {0} is missing.";
    
    public static final String WORKSPACE_UNKNOWNCOMMAND = "{0} is not a known command.";
    
    public static final String WORKSPACE_INVALID_OPTION = "{0} is not a valid option argument.";
    
    public static final String WORKSPACE_INPUTARGUMENTS = "input arguments {0} and input optional arguments {1}.";
    
    public static final String WORKSPACE_DOWNLOADREQUEST = "Requesting for download.";
    
    public static final String WORKSPACE_DOWNLOADTASKACCEPTED = "Download initiated with task id: {0}";
    
    public static final String WORKSPACE_INVALID_FILE ="Invalid file path {0}";
    
    public static final String WORKSPACE_INVALID_FILE_DATA = "Invalid input file data {0}";
    
    public static final String WORKSPACE_PACKAGE_SUCCESS = "Package created successfully with identifier : {0}";

    /**
     * runInternal logs this with a String array of the exception's simple class name and message,
     * so an IOException with message "timeout" yields "Detail: (IOException: timeout)".
     */
    public static final String WORKSPACE_CANNOT_PREPARE_REMOTE_CONNECTION = "Cannot prepare remote connection. Detail: ({0}: {1})";

    
    /**
     * Cannot instantiate this constant-only class
     */
    private PkgConstants() {
    }
}
