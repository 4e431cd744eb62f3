package com.jalverel.batch.exceptions;

/**
 * Unchecked failure of a batch job; it carries the exit code that Main ends the process with.
 */
public class ExecuteException extends RuntimeException {
	private static final long serialVersionUID = -3102950376155219164L;
	private final int exitcode;

	public ExecuteException(String message) {
		this(message, null);
	}

	/**
	 * The exit code is 1, or that of a cause that is itself an ExecuteException, so a code survives
	 * the wrappers on its way to Main.
	 */
	public ExecuteException(String message, Throwable e) {
		this((e instanceof ExecuteException) ? ((ExecuteException) e).getExitcode() : 1, message, e);
	}

	public ExecuteException(int exitcode, String message, Throwable e) {
		super(message, e);
		this.exitcode = exitcode;
	}

	public int getExitcode() {
		return exitcode;
	}
}
