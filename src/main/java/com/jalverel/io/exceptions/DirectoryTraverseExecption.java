/*
 * Signals failures while walking a directory tree as an ExecuteException with an optional cause;
 * its serialVersionUID matches BaseFileException's.
 */
package com.jalverel.io.exceptions;

import com.jalverel.batch.exceptions.ExecuteException;

public class DirectoryTraverseExecption extends ExecuteException {
	private static final long serialVersionUID = 2468170932457595569L;

	public DirectoryTraverseExecption(String message) {
		super(message, null);
	}

	public DirectoryTraverseExecption(String message, Throwable e) {
		super(message, e);
	}
}
