/*
 * Declares a file handle over a Commons VFS FileObject, covering type checks, child listing,
 * deletion, reading, size and time metadata, refresh and file-system options. All methods but
 * getFile and getURI may fail with BaseFileException.
 */
package com.jalverel.io;

import com.jalverel.io.exceptions.BaseFileException;

import java.io.InputStream;

import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Being Comparable, handles can be sorted. The order itself comes from each implementation's
 * compareTo.
 */
public interface IFileNameObject extends Comparable<IFileNameObject> {
	FileObject getFile();
	IFileNameObject[] getChildren() throws BaseFileException;

	boolean canListChildren() throws BaseFileException;

	boolean isFile() throws BaseFileException;

	boolean isDirectory() throws BaseFileException;

	String getURI();

	boolean delete() throws BaseFileException;

	InputStream getInputStream() throws BaseFileException;

	boolean exists() throws BaseFileException;

	FileName getName() throws BaseFileException;

	String getBaseName() throws BaseFileException;

	boolean canDelete() throws BaseFileException;

	boolean canCreate() throws BaseFileException;

	FileObject getParent() throws BaseFileException;

	long getLastModifiedTime() throws BaseFileException;

	long getSize() throws BaseFileException;

	void refresh() throws BaseFileException;

	FileSystemOptions getOptions() throws BaseFileException;
}
