/*
 * Matches file names against one or more wildcard patterns and accepts when any pattern matches.
 * The patterns and a case mode are stored again in this class. Both accept methods run
 * FilenameUtils.wildcardMatch over those stored patterns in order and return at the first hit.
 */
package com.jalverel.io.filter;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.WildcardFileFilter;

public class WildCardFileNameFilter extends WildcardFileFilter implements BaseIOFileFilter{
	private static final long serialVersionUID = 8607190145014435067L;
	private final String[] wildcards;
	private final IOCase caseSensitivity;
	/**
	 * Constructor for WildCardFileNameFilter.
	 * @param wildcard String
	 * @param caseSensitivity boolean
	 */
	public WildCardFileNameFilter (final String wildcard, boolean caseSensitivity ) {
		// True selects case-sensitive matching and false case-insensitive; the same mode goes to
		// the parent and to this class's field.
		super(wildcard, (caseSensitivity)?IOCase.SENSITIVE:IOCase.INSENSITIVE);
	    wildcards = new String[]{wildcard};
	    this.caseSensitivity = (caseSensitivity)?IOCase.SENSITIVE:IOCase.INSENSITIVE;
	}

	public WildCardFileNameFilter (final String[] wildcard) {
		this(wildcard,null);

	}
	/**
	 * Constructor for WildCardFileNameFilter.
	 * @param wildcard String[]
	 * @param caseSensitivity IOCase
	 */
	public WildCardFileNameFilter (final String[] wildcard, IOCase caseSensitivity ) {
		super(wildcard,caseSensitivity);
		wildcards = new String[wildcard.length]; 
		// The array is copied so later changes to the caller's array do not alter matching.
		System.arraycopy(wildcard, 0, wildcards, 0, wildcard.length);
		// A null mode, as passed by the single-array constructor, defaults to case-sensitive for
		// this class's own matching.
		this.caseSensitivity = (caseSensitivity != null)?caseSensitivity:IOCase.SENSITIVE;
	}
	
	public WildCardFileNameFilter(final List<String> names){
		this(names, null);
	}
	
	public WildCardFileNameFilter (final List<String> wildcard, IOCase caseSensitivity) {
		super(wildcard,caseSensitivity);
		// Takes a snapshot of the list at construction; later list changes are not seen.
		this.wildcards  = wildcard.toArray(new String[wildcard.size()]);
		this.caseSensitivity = (caseSensitivity != null)?caseSensitivity:IOCase.SENSITIVE;
	}
	/* (non-Javadoc)
	 * @see com.jalverel.io.filter.BaseIOFileFilter#accept(com.jalverel.io.IFileNameObject, java.lang.String)
	 */
	@Override
    public boolean accept(final IFileNameObject dir, final String name) throws BaseFileException {
		// Only the name is matched and dir is not consulted. With pattern "*.txt" in insensitive
		// mode, "REPORT.TXT" matches, since '*' stands for any run of characters and '?' for
		// exactly one. An empty pattern set yields false.
		for (String wildcard : wildcards){
			if (FilenameUtils.wildcardMatch(name,wildcard,this.caseSensitivity)){
				return true;
			}
		}
		return false;
	}
	/* (non-Javadoc)
	 * @see com.jalverel.io.filter.BaseIOFileFilter#accept(com.jalverel.io.IFileNameObject)
	 */
	@Override
    public boolean accept(final IFileNameObject file) throws BaseFileException {
		// Same loop as the two-argument form, applied to the base name reported by the file
		// object.
		String name = file.getBaseName();
		for (String wildcard : wildcards){
			if (FilenameUtils.wildcardMatch(name,wildcard,this.caseSensitivity)){
				return true;
			}
		}
		return false;
	}
}
