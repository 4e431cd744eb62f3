/*
 * Static helpers build name, wildcard, negation, size and modified-time filters, and add some of
 * them to an AndFileObjectFilter so that each added condition must hold. addExcludeFileName sorts
 * exclusion entries into exact names and wildcard patterns and wraps each group in a
 * NotFileObjectFilter. Size and modified-time filters are built from a token string that
 * TokenedOperator parses into an operator and a number.
 */
package com.jalverel.io.filter.utils;

import com.jalverel.batch.TokenedOperator;
import com.jalverel.io.filter.AndFileObjectFilter;
import com.jalverel.io.filter.BaseIOFileFilter;
import com.jalverel.io.filter.FileModifiedFilter;
import com.jalverel.io.filter.FileNameFilter;
import com.jalverel.io.filter.FileSizeFilter;
import com.jalverel.io.filter.LogicalOperators;
import com.jalverel.io.filter.NotFileObjectFilter;
import com.jalverel.io.filter.WildCardFileNameFilter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FileFilterUtil {
	protected final static Logger logger = Logger.getLogger(FileFilterUtil.class);
	/**
	 * Private constructor keeps this a static-only helper.
	 */
	private FileFilterUtil(){}
	public static void addExcludeFileName(AndFileObjectFilter filter, String...sources){
		List<String> wildcarded = new ArrayList<String>();
		List<String> abs = new ArrayList<String>(); 
		// Null sources add nothing; otherwise both exclusion filters are added even when one group
		// is empty.
		if (sources != null){
			for (String source : sources){
				if (logger.isInfoEnabled()){
					logger.info("addExcludeFileName() Source[" + source + "]");
				}
				// Any '?' or '*' makes the entry a wildcard pattern. For example, "a.log" and
				// "*.tmp" give the exact list ["a.log"] and the wildcard list ["*.tmp"]. Entries
				// must be non-null because contains is called on each one.
				if (source.contains("?") || source.contains("*")){
					wildcarded.add(source);
				}
				else{
					abs.add(source);
				}
			}
			String[] abslist = new String[abs.size()];
			String[] wildlist = new String[wildcarded.size()];
			abs.toArray(abslist);
			wildcarded.toArray(wildlist);
			filter.addFileFilter(FileFilterUtil.getNotFileNameFilter(FileFilterUtil.getFileNameFilter(abslist)));
			filter.addFileFilter(FileFilterUtil.getNotFileNameFilter(FileFilterUtil.getWildCardFileNameFilter(wildlist)));
		}
	}
	/**
	 * Method addFileSizeFilter.
	 * @param filter AndFileObjectFilter
	 * @param tokenstring String
	 * @param ignoreDirectory boolean
	 */
	public static void addFileSizeFilter(AndFileObjectFilter filter, String tokenstring, boolean ignoreDirectory){
		// A null token string leaves the filter unchanged; the same holds for addModifiedFilter.
		if (tokenstring != null) filter.addFileFilter(FileFilterUtil.getSizeFilter(tokenstring, ignoreDirectory));	
	}
	/**
	 * Method addModifiedFilter.
	 * @param filter AndFileObjectFilter
	 * @param tokenstring String
	 */
	public static void addModifiedFilter(AndFileObjectFilter filter, String tokenstring, boolean ignoreDirectory){
		if (tokenstring != null) filter.addFileFilter(FileFilterUtil.getFileModifiedFilter(tokenstring, ignoreDirectory));	
	}	
	/**
	 * Method getFileNameFilter.
	 * @param names String[] 
	 * @return FileNameFilter
	 */
	public static FileNameFilter getFileNameFilter(final String... names){
		return new FileNameFilter(names);
	}
	/**
	 * Method getWildCardFileNameFilter.
	 * @param wildcards String[]
	 * @return WildCardFileNameFilter
	 */
	public static WildCardFileNameFilter getWildCardFileNameFilter(final String... wildcards){
		// Uses the array constructor with no case mode, so matching is case-sensitive.
		return new WildCardFileNameFilter(wildcards);
	}
	
	/**
	 * Method getNotFileNameFilter.
	 * @param namefilter BaseIOFileFilter
	 * @return NotFileObjectFilter
	 */
	public static NotFileObjectFilter getNotFileNameFilter(BaseIOFileFilter namefilter){
		return new NotFileObjectFilter(namefilter);
	}
	public static FileSizeFilter getSizeFilter(final String tokenizedstring, boolean ignoreDirectory){
		// The token string is parsed once, and its operator and number become the size comparison
		// together with the directory flag.
		TokenedOperator toper = new TokenedOperator(tokenizedstring);
		return new FileSizeFilter(toper.getOperator(),toper.getNumber(),ignoreDirectory);
	}
	public static FileModifiedFilter getFileModifiedFilter(final String tokenizedstring,boolean ignoreDirectory){
		TokenedOperator toper = new TokenedOperator(tokenizedstring);
		return new FileModifiedFilter(toper.getOperator(),toper.getNumber(),ignoreDirectory);
	}
	/**
	 * Method getFileSizeFilter.
	 * @param oper LogicalOperators
	 * @param size long
	 * @return FileSizeFilter
	 */
	public static FileSizeFilter getFileSizeFilter(LogicalOperators oper, long size, boolean ignoreDirectory ){
		return new FileSizeFilter(oper,size, ignoreDirectory);
	}
}
