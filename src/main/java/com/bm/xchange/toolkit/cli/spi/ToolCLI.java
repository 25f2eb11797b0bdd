package com.bm.xchange.toolkit.cli.spi;

import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.cli.util.ReturnCode;

import java.io.PrintWriter;
import java.util.Set;

/**
 * A command-line tool of the toolkit.
 */
public interface ToolCLI {

	/**
	 * @return the names the tool is called by
	 */
	Set<String> getAliases();

	/**
	 * @return the option and switch names, with their dashes, that the tool accepts
	 */
	Set<String> getValidOptionNames();

	/**
	 * Prints the usage of the tool, each line starting with the prefix.
	 */
	void printUsage(PrintWriter pw, String prefix);

	/**
	 * Runs the tool on the given command line.
	 *
	 * @return the outcome, whose code is the exit code of the process
	 */
	ReturnCode run(SystemConsole console, ProgramInput input);
}
