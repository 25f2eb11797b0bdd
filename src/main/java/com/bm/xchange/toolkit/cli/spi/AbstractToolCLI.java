package com.bm.xchange.toolkit.cli.spi;

import com.bm.xchange.toolkit.bootstrap.BootstrapConf;
import com.bm.xchange.toolkit.bootstrap.BootstrapConfLoader;
import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.cli.util.ReturnCode;
import com.bm.xchange.toolkit.io.file.FileSystem;
import com.bm.xchange.toolkit.workspace.Workspace;
import com.bm.xchange.toolkit.workspace.WorkspaceLoader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * The common run of a tool: help, the check of the options given, the bootstrap configuration and the
 * workspace, then the tool's own {@link #runInternal}.
 */
public abstract class AbstractToolCLI implements ToolCLI {

	private final BootstrapConfLoader bootstrapConfLoader;

	protected final WorkspaceLoader workspaceLoader;

	protected final FileSystem fileSystem;

	protected AbstractToolCLI(BootstrapConfLoader bootstrapConfLoader, WorkspaceLoader workspaceLoader,
			FileSystem fileSystem) {
		this.bootstrapConfLoader = Objects.requireNonNull(bootstrapConfLoader);
		this.workspaceLoader = Objects.requireNonNull(workspaceLoader);
		this.fileSystem = Objects.requireNonNull(fileSystem);
	}

	/**
	 * @return the options that every tool accepts: --help and -h
	 */
	@Override
	public Set<String> getValidOptionNames() {
		return Set.of("--help", "-h");
	}

	@Override
	public ReturnCode run(SystemConsole console, ProgramInput input) {
		if (input.isOptionEnabled("--help", "-h")) {
			console.printf("%s", usage());
			return ReturnCode.NO_ERROR;
		}
		Set<String> validOptionNames = getValidOptionNames();
		for (String name : input.getOptionNames()) {
			if (!validOptionNames.contains(name)) {
				console.error("Unknown option %s.%n", name);
				return printUsageForError(console);
			}
		}
		BootstrapConf bootstrapConf = bootstrapConfLoader.load();
		Workspace workspace;
		try {
			workspace = workspaceLoader.load(bootstrapConf);
		} catch (IOException e) {
			console.error("Cannot load workspace. Detail: (%s: %s)%n", e.getClass().getSimpleName(), e.getMessage());
			return ReturnCode.RESOURCE_ERROR;
		}
		return runInternal(console, input, bootstrapConf, Optional.of(workspace));
	}

	/**
	 * Runs the tool itself, once the options are checked and the workspace is loaded.
	 */
	public abstract ReturnCode runInternal(SystemConsole console, ProgramInput input, BootstrapConf bootstrapConf,
			Optional<Workspace> ws);

	/**
	 * @return the folder, inside a run's history directory, that holds the run's output and logs
	 */
	protected abstract Path getOutputLogsPath(Path historyDir);

	/**
	 * Prints how to ask for the help of the tool.
	 */
	protected void printHelpSyntax(PrintWriter pw, String prefix, String alias) {
		pw.printf("%s%s --help%n", prefix, alias);
		pw.printf("%s        Print this usage.%n", prefix);
	}

	/**
	 * Prints the description of the help option.
	 */
	protected void printHelpOption(PrintWriter pw, String prefix) {
		pw.printf("%s--help, -h%n", prefix);
		pw.printf("%s    Print this usage and exit.%n", prefix);
	}

	/**
	 * Echoes the arguments and the options given.
	 */
	protected void outputValues(SystemConsole console, ProgramInput input) {
		console.printf("Arguments: %s%n", input.getArguments());
		console.printf("Options: %s%n", input.getOptions());
	}

	/**
	 * Prints the usage to the error stream.
	 *
	 * @return {@link ReturnCode#USER_ERROR}
	 */
	protected ReturnCode printUsageForError(SystemConsole console) {
		console.error("%s", usage());
		return ReturnCode.USER_ERROR;
	}

	/**
	 * @return the path of an existing folder given as an absolute path, else empty
	 */
	protected Optional<Path> resolveDirectoryFromUserInput(SystemConsole console, String userInput) {
		try {
			Path path = Paths.get(userInput);
			return path.isAbsolute() && Files.isDirectory(path) ? Optional.of(path) : Optional.empty();
		} catch (InvalidPathException e) {
			console.error("%s%n", e.getMessage());
			return Optional.empty();
		}
	}

	private String usage() {
		StringWriter usage = new StringWriter();
		printUsage(new PrintWriter(usage), "");
		return usage.toString();
	}
}
