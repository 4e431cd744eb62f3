/*
 * Signals file-access failures as an ExecuteException with an optional cause; the one-argument
 * constructor passes a null cause.
 */
package com.jalverel.io.exceptions;

import com.jalverel.batch.exceptions.ExecuteException;

public class BaseFileException extends ExecuteException {
	private static final long serialVersionUID = 2468170932457595569L;

	public BaseFileException(String message) {
		super(message, null);
	}

	public BaseFileException(String message, Throwable e) {
		super(message, e);
	}
}
