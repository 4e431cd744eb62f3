/*
 * Combines a list of BaseIOFileFilter instances with logical OR: a file object passes when at
 * least one held filter accepts it, and an empty list rejects everything. Filters are kept in
 * insertion order and asked one at a time, stopping at the first acceptance. The two-argument
 * accept turns a directory plus a name into a file object through the shared file system manager,
 * then hands it to the one-argument accept.
 */
package com.jalverel.io.filter;

import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.io.FileNameObject;
import com.jalverel.io.IFileNameObject;
import com.jalverel.io.OnResolveFileSystemManager;
import com.jalverel.io.exceptions.BaseFileException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.vfs2.FileSystemException;

public class OrFileObjectFilter extends OrFileFilter implements	BaseIOFileFilter {
	private static final long serialVersionUID = -354225098575200692L;
	private final List<BaseIOFileFilter> baseIOFilters;
	public OrFileObjectFilter(){
		this(null);
	}
	public OrFileObjectFilter(List<BaseIOFileFilter> filters) {
		super();
		// A null list gives an empty filter set; otherwise the list is copied, so later changes to
		// the caller's list do not reach this filter.
		if (filters == null){
			this.baseIOFilters = new ArrayList<BaseIOFileFilter>();
		}
		else{
			this.baseIOFilters = new ArrayList<BaseIOFileFilter>(filters);
		}
	}

	/**
	 * Method addFileFilter.
	 * @param ioFileFilter BaseIOFileFilter
	 */
	public void addFileFilter(BaseIOFileFilter ioFileFilter){
		// Null filters are dropped, so the OR loop never receives one.
		if (ioFileFilter == null) return;
		this.baseIOFilters.add(ioFileFilter);
	}
	/**
	 * Method getBaseFileFilters.
	 * @return List of BaseIOFileFilter
	 */
	public List<BaseIOFileFilter> getBaseFileFilters(){
		// Returns the internal list itself, so filters added through it take part in accept.
		return this.baseIOFilters;
	}
	/* (non-Javadoc)
	 * @see com.jalverel.io.filter.BaseIOFileFilter#accept(com.jalverel.io.IFileNameObject, java.lang.String)
	 */
	@Override
    public boolean accept(IFileNameObject file, final String name) throws BaseFileException  {
		try {
		// The first argument must denote a directory; a plain file is refused before any
		// resolution.
		if (file.isFile()) throw new ExecuteException("Directory[" + file + "]  is a file and must be a directory",null);
			// The name is appended directly to the directory URI with no separator inserted, so
			// any needed slash must already be on one side.
			return accept(new FileNameObject(OnResolveFileSystemManager.getManager(false).resolveFile(file.getURI() + name,file.getOptions()),file.getOptions())
			);
		} 
		catch (FileSystemException e) {
			throw new ExecuteException("Unable to build file object using directory[" + file + "] and filename[" + name + "]", e);
		}
	}
	/* (non-Javadoc)
	 * @see com.jalverel.io.filter.BaseIOFileFilter#accept(com.jalverel.io.IFileNameObject)
	 */
	@Override
    public boolean accept(IFileNameObject file) throws BaseFileException {
		if (this.baseIOFilters.size() ==  0) return false;
		for (BaseIOFileFilter fileFilter : this.baseIOFilters){
			// Example: with filters [A rejects, B accepts, C], the loop returns true at B and C is
			// never asked.
			if (fileFilter.accept(file)) return true;
		}
		return false;
	}
	/**
	 * Method toString.
	 * @return String
	 */
	public String toString() {
		// Produces text such as "(f1,f2)", or "()" when there are no filters.
		StringBuilder buffer = new StringBuilder();
		buffer.append("(");
		if (this.baseIOFilters != null) {
			for (int i = 0; i < this.baseIOFilters.size(); i++) {
				if (i > 0) {
					buffer.append(",");
				}
				final Object filter = this.baseIOFilters.get(i);
				buffer.append(filter == null ? "null" : filter.toString());
			}
		}
		buffer.append(")");
		return buffer.toString();
	}

}
