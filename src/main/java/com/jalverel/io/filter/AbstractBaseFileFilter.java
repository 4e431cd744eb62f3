/*
 * Base for filters that reject everything by default. All four accept overloads return false, so a
 * subclass overrides only the checks it needs, and toString gives the simple class name for log
 * messages.
 */
package com.jalverel.io.filter;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import java.io.File;

import org.apache.commons.io.filefilter.AbstractFileFilter;

public abstract class AbstractBaseFileFilter extends AbstractFileFilter implements BaseIOFileFilter {
	@Override
	public boolean accept(IFileNameObject dir, String name) throws BaseFileException {
		return false;
	}

	@Override
	public boolean accept(IFileNameObject file) throws BaseFileException {
		return false;
	}
	
	@Override
	public boolean accept(File dir, String name) throws BaseFileException {
		return false;
	}

	@Override
	public boolean accept(File file) {
		return false;
	}

	
	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
