package com.jalverel.batch.jobs;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.filter.BaseIOFileFilter;

import java.util.Collection;

import org.apache.commons.vfs2.FileSystemException;

/**
 * A caller's source of files, reloaded by FileStabilizer until enough files are found.
 */
public interface ISourceFileLocation {
	/**
	 * The files found so far; FileStabilizer clears and counts this collection.
	 */
	Collection<IFileNameObject> getFoundSourceFiles();

	/**
	 * Fills the found files of source with the files that the filter accepts.
	 */
	void setFilteredSources(ISourceFileLocation source, BaseIOFileFilter filter) throws FileSystemException;
}
