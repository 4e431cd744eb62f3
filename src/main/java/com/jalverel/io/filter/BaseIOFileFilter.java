/*
 * Extends the Commons IO file filter with accept overloads that test IFileNameObject handles and
 * may fail with BaseFileException.
 */
package com.jalverel.io.filter;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import org.apache.commons.io.filefilter.IOFileFilter;

public interface BaseIOFileFilter extends IOFileFilter {
	public boolean accept(IFileNameObject dir, String name) throws BaseFileException;
	public boolean accept(IFileNameObject file) throws BaseFileException;

}
