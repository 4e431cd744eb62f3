/*
 * Inverts a wrapped BaseIOFileFilter for both IFileNameObject overloads. The wrapped filter also
 * goes to the Commons IO NotFileFilter parent, which inverts java.io.File checks. Exceptions from
 * the wrapped filter pass through, not inverted.
 */
package com.jalverel.io.filter;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import org.apache.commons.io.filefilter.NotFileFilter;

public class NotFileObjectFilter extends NotFileFilter implements BaseIOFileFilter {

	private static final long serialVersionUID = 6712011186779821995L;
    BaseIOFileFilter filter;

    public NotFileObjectFilter(BaseIOFileFilter filter) {
        super(filter);
        this.filter = filter;
    }

    @Override
    public boolean accept(IFileNameObject dir, String name) throws BaseFileException {
    	return !filter.accept(dir, name);
    }
    
    @Override
    public boolean accept(IFileNameObject file) throws BaseFileException{
        return !filter.accept(file);
    }
}
