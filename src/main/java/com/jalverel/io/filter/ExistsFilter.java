/*
 * Accepts a handle when its file exists; plain java.io.File arguments are always accepted. The
 * directory-and-name overload appends the name to the directory URI, resolves it through the
 * default VFS manager and wraps resolution failures in BaseFileException. The size and
 * modified-time filters call this accept first as an existence gate.
 */
package com.jalverel.io.filter;

import com.jalverel.io.FileNameObject;
import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import java.io.File;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.VFS;

public class ExistsFilter implements BaseIOFileFilter {
	public boolean accept(File file) {
		return true;
	}

	public boolean accept(File dir, String name) {
		return true;
	}

	@Override
	public boolean accept(IFileNameObject dir, String name) throws BaseFileException {
		try {
			return accept(new FileNameObject(VFS.getManager().resolveFile(dir.getURI() + name, dir.getOptions()), dir.getOptions()));
		} catch (FileSystemException e) {
			throw new BaseFileException("FileSystemException in Exists Filter", e);
		}
	}

	@Override
	public boolean accept(IFileNameObject file) throws BaseFileException {
		return file.exists();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
