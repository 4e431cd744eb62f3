package com.jalverel.io.filter;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.filefilter.NameFileFilter;

/**
 * Accepts a file whose base name equals one of the names exactly; keeps its own copy of the names
 * so both accept methods can match without going through the parent class.
 */
public class FileNameFilter extends NameFileFilter implements BaseIOFileFilter {
	private static final long serialVersionUID = -2860532741937416590L;
	private final List<String> names;

	public FileNameFilter(final String... names) {
		super(names);
		this.names = Arrays.asList(names.clone());
	}

	/* (non-Javadoc)
	 * @see com.jalverel.io.filter.BaseIOFileFilter#accept(com.jalverel.io.IFileNameObject, java.lang.String)
	 */
	@Override
	public boolean accept(final IFileNameObject dir, final String name) throws BaseFileException {
		// Only the name is tested; the directory argument is ignored.
		return names.contains(name);
	}

	/* (non-Javadoc)
	 * @see com.jalverel.io.filter.BaseIOFileFilter#accept(com.jalverel.io.IFileNameObject)
	 */
	@Override
	public boolean accept(final IFileNameObject file) throws BaseFileException {
		return names.contains(file.getBaseName());
	}
}
