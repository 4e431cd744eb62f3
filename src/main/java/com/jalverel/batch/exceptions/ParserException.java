package com.jalverel.batch.exceptions;

/**
 * The parser data cannot be read, such as a property file or an encrypted value.
 */
public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParserException(String message, Throwable e) {
		super(message, e);
	}
}
