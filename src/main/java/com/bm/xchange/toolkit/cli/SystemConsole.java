package com.bm.xchange.toolkit.cli;

import java.io.PrintStream;

/**
 * The sink of a tool's output: formatted messages to the output stream, errors to the error stream.
 */
public class SystemConsole {

	private final PrintStream out;

	private final PrintStream err;

	public SystemConsole(PrintStream out, PrintStream err) {
		this.out = out;
		this.err = err;
	}

	/**
	 * Prints a {@link String#format} message to the output stream.
	 */
	public void printf(String format, Object... args) {
		out.printf(format, args).flush();
	}

	/**
	 * Prints a {@link String#format} message to the error stream.
	 */
	public void error(String format, Object... args) {
		err.printf(format, args).flush();
	}
}
