/*
 * Accepts existing files whose byte size compares to a fixed size under the chosen
 * LogicalOperators operator. ExistsFilter's check runs first, and directories return the
 * ignoreDirectory flag. The directory-and-name overload resolves the child through the shared
 * on-resolve manager before applying the same test.
 */
package com.jalverel.io.filter;

import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.io.FileNameObject;
import com.jalverel.io.IFileNameObject;
import com.jalverel.io.OnResolveFileSystemManager;
import com.jalverel.io.exceptions.BaseFileException;

import org.apache.commons.vfs2.FileSystemException;

public class FileSizeFilter extends ExistsFilter implements BaseIOFileFilter {
	private LogicalOperators operator;
	private long size;
	/**
	 * Returned as is for any existing directory, so true lets directories through this filter.
	 */
	boolean ignoreDirectory;

	public FileSizeFilter(LogicalOperators operator, long size, boolean ignoreDirectory) {
		super();
		this.operator = operator;
		this.size = size;
		this.ignoreDirectory = ignoreDirectory;
	}

	@Override
	public boolean accept(IFileNameObject dir, String name) throws BaseFileException {
		try {
			// A file passed as the directory gives no match rather than an exception.
			if (dir.isFile()) {
				return false;
			}
			else {
				return accept(new FileNameObject(OnResolveFileSystemManager.getManager(false)
							.resolveFile(dir.getURI() + name, dir.getOptions()), dir.getOptions()));
			}
		} catch (FileSystemException e) {
			throw new ExecuteException("Unable to build file object using directory["+ dir + "] and filename[" + name + "]", e);
		}
	}

	@Override
	public boolean accept(IFileNameObject file) throws BaseFileException {
		if (!super.accept(file))
			return false;
		
		if (file.isDirectory())
			return ignoreDirectory;
		else {
			boolean matched = false;
			
			// The file size is the left operand. With GT and 1024, a 2048-byte file matches and a
			// 1024-byte one doesn't.
			switch (operator) {
				case EQ:
					matched = file.getSize() == size;
					break;
				case NEQ:
					matched =  file.getSize() != size;					
					break;
				case LT:
					matched = file.getSize() < size;
					break;
				case LTE:
					matched = file.getSize() <= size;
					break;
				case GT:
					matched = file.getSize() > size;
					break;
				case GTE:
					matched = file.getSize() >= size;
					break;
			}
			
			return matched;
		}
	}

	@Override
	public String toString() {
		return super.toString() + "("+ this.operator + " " + this.size + " bytes)";
	}
}
