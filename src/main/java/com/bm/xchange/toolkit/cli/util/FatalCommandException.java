package com.bm.xchange.toolkit.cli.util;

import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * A failure that ends a command, with the {@link ReturnCode} that the command ends with.
 */
public class FatalCommandException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ReturnCode returnCode;

	private final transient Consumer<Logger> reporter;

	/**
	 * @param reporter reports the failure to a logger
	 */
	public FatalCommandException(ReturnCode returnCode, Consumer<Logger> reporter) {
		super(returnCode.name());
		this.returnCode = returnCode;
		this.reporter = reporter;
	}

	/**
	 * @param format a {@link String#format} message, with its arguments
	 */
	public FatalCommandException(ReturnCode returnCode, String format, Object... args) {
		super(String.format(format, args));
		this.returnCode = returnCode;
		this.reporter = logger -> logger.severe(getMessage());
	}
}
