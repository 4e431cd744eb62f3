package com.jalverel.batch.exceptions;

/**
 * A registered pattern is not satisfied, such as a required option that is missing.
 */
public class PatternException extends Exception {
	private static final long serialVersionUID = 1L;

	public PatternException(String message, Throwable e) {
		super(message, e);
	}
}
