package com.bm.xchange.toolkit.workspace;

/**
 * A setting of workspace.properties holds a value that it cannot take.
 */
public class InvalidSettingValueException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSettingValueException(String message) {
		super(message);
	}
}
