package com.jalverel.io.filter;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import org.springframework.util.AntPathMatcher;

/**
 * Matches URIs against a Spring Ant pattern and derives the fixed root directory to walk from.
 */
public class FileAntPatterNameFilter extends AbstractBaseFileFilter implements BaseIOFileFilter {
	private final AntPathMatcher matcher = new AntPathMatcher();
	private String antpattern;
	private String rootpath;

	public FileAntPatterNameFilter(String antpattern) {
		this.antpattern = antpattern;

		// if the pattern ends in a / need to add * to avoid Path Matcher issue
		if (this.antpattern.endsWith("/"))
			this.antpattern = this.antpattern + "*";

		// if the pattern ends in a /** need to replace the trailing ** with * to
		// avoid Path Matcher issue
		else if (this.antpattern.endsWith("/**"))
			this.antpattern = this.antpattern.substring(0,
					this.antpattern.lastIndexOf("/") + 1) + "*";

		rootpath = determineRootDir(this.antpattern);
	}

	@Override
	public boolean accept(IFileNameObject dir, String filename) throws BaseFileException {
		// A directory is accepted if the pattern could still match below it, or if it lies on the
		// root path.
		if (matcher.matchStart(antpattern, dir.getURI())) {
			return true;
		}
		else if (rootpath.contains(dir.getURI())) 
			return true;

		return false;
	}

	@Override
	public boolean accept(IFileNameObject file) throws BaseFileException {
		// Files need a full match; non-files fall back to the prefix test for directories.
		if (file.isFile()) {
			if (matcher.match(antpattern, file.getURI()))
				return true;
			else
				return false;			
		}
		else 
			return accept(file,	null);
	}

	// returns the leading directory part of the location that holds no wildcards
	private String determineRootDir(String location) {
		
		if (location.contains("*") || location.contains("?")) {
			// The scan starts after the first colon so that the scheme is kept as a fixed prefix.
			int prefixEnd = location.indexOf(":") + 1;
			
			int rootDirEnd = location.length();
			
			while (rootDirEnd > prefixEnd
					&& matcher.isPattern(location.substring(prefixEnd,	rootDirEnd))) {
				rootDirEnd = location.lastIndexOf(
						"/", rootDirEnd - 2) + 1;
			}
			
			if (rootDirEnd == 0) {
				rootDirEnd = prefixEnd;
			}
			
			return location.substring(0, rootDirEnd);
		}
		
		// Without wildcards, the root is everything up to and including the last slash.
		return location.substring(0,location.lastIndexOf("/")+1);
	}
	
	public String getAntpattern() {
		return antpattern;
	}

	public String getRootpath() {
		return rootpath;
	}
}
