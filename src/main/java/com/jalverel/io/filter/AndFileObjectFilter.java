/*
 * Combines BaseIOFileFilter checks with logical AND over IFileNameObject handles. The filters live
 * in this object's own list, filled from the constructor or addFileFilter. accept(file) runs them
 * in list order and stops at the first rejection. accept(dir, name) first resolves the named child
 * through the shared on-resolve VFS manager, then applies the same test.
 */
package com.jalverel.io.filter;

import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.io.FileNameObject;
import com.jalverel.io.IFileNameObject;
import com.jalverel.io.OnResolveFileSystemManager;
import com.jalverel.io.exceptions.BaseFileException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.vfs2.FileSystemException;

public class AndFileObjectFilter extends AndFileFilter implements BaseIOFileFilter {
	
	private static final long serialVersionUID = -354225098575200692L;
	private final List<BaseIOFileFilter> andFileFilters;

    public AndFileObjectFilter() {
    	this(null);
    }

	public AndFileObjectFilter(List<BaseIOFileFilter> filters) {
		
		if (filters == null) {
			andFileFilters = new ArrayList<BaseIOFileFilter>();
		}
		else {
			// Copies the given list, so later changes to the caller's list don't reach this
			// filter. getBaseFileFilters still returns the internal list itself.
			andFileFilters = new ArrayList<BaseIOFileFilter>(filters);
		}
	}
	
	public void addFileFilter(BaseIOFileFilter ioFileFilter) {
        // Null filters are dropped, so this method never adds a null entry.
        if (ioFileFilter == null) {
            return;
        }
        andFileFilters.add(ioFileFilter);
	}

	public List<BaseIOFileFilter> getBaseFileFilters() {
		return andFileFilters;
	}
	
    @Override
    public boolean accept(IFileNameObject dir, String name) throws BaseFileException{
    	try {
    		// A plain file passed as the directory is refused with an exception rather than a
    		// false result.
    		if (dir.isFile()) {
    			throw new ExecuteException("Directory["+ dir + "]  is a file and must be a directory", null);
    		}
    		
			// Joins the directory URI and the name directly, so "file:/data/" and "a.txt" resolve
			// to "file:/data/a.txt"; without a trailing separator the name runs into the last
			// segment.
			return accept(new FileNameObject(OnResolveFileSystemManager.getManager(false)
					.resolveFile(dir.getURI() + name, dir.getOptions()), dir.getOptions()));
		} catch (FileSystemException e) {
			throw new ExecuteException("Unable to build file object using directory[" + dir +"] and filename[" + name +"]", e);
		}
    }
    
    @Override
    public boolean accept(IFileNameObject file) throws BaseFileException {
    	// An empty filter list rejects every file rather than accepting all.
    	if (andFileFilters.size()==0)
    		return false;
    	
    	for (BaseIOFileFilter fileFilter: andFileFilters) {
            // Once one filter rejects, later filters are not consulted, so their costs and
            // exceptions never arise.
            if (!fileFilter.accept(file)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("(");
        if (andFileFilters != null) {
            for (int i = 0; i < andFileFilters.size(); i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                final Object filter = andFileFilters.get(i);
                buffer.append(filter == null ? "null" : filter.toString());
            }
        }
        buffer.append(")");
        return buffer.toString();
    }
}
