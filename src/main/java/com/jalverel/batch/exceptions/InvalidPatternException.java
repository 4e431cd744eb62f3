package com.jalverel.batch.exceptions;

/**
 * A pattern that cannot be registered.
 */
public class InvalidPatternException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidPatternException(String message, Throwable e) {
		super(message, e);
	}
}
