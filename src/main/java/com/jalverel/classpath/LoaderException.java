package com.jalverel.classpath;

/**
 * A library folder or jar that cannot be loaded.
 */
public class LoaderException extends Exception {
	private static final long serialVersionUID = 1L;

	public LoaderException(String message, Throwable e) {
		super(message, e);
	}
}
