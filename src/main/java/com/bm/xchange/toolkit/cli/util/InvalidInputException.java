package com.bm.xchange.toolkit.cli.util;

/**
 * The command line misses a value that the command needs, or gives a wrong one.
 */
public class InvalidInputException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidInputException(String message) {
		super(message);
	}
}
