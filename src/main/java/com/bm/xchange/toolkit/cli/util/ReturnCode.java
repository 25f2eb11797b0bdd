package com.bm.xchange.toolkit.cli.util;

/**
 * The outcome of a command, with the exit code of the process for it.
 */
public enum ReturnCode {

	NO_ERROR(0),

	USER_ERROR(1),

	RESOURCE_ERROR(2);

	private final int exitCode;

	ReturnCode(int exitCode) {
		this.exitCode = exitCode;
	}

	public int getExitCode() {
		return exitCode;
	}
}
