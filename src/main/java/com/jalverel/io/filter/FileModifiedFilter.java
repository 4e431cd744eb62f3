/*
 * Accepts existing files whose last-modified time compares to a cutoff of now minus a number of
 * seconds under a LogicalOperators operator. ExistsFilter's existence check runs first, and a
 * directory skips the time test and gets the ignoreDirectory flag. The directory-and-name overload
 * resolves the child through the shared on-resolve manager.
 */
package com.jalverel.io.filter;

import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.io.FileNameObject;
import com.jalverel.io.IFileNameObject;
import com.jalverel.io.OnResolveFileSystemManager;
import com.jalverel.io.exceptions.BaseFileException;

import java.util.Calendar;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.log4j.Logger;

public class FileModifiedFilter extends ExistsFilter implements BaseIOFileFilter {
	protected final static Logger logger = Logger.getLogger(FileModifiedFilter.class);
	private LogicalOperators operator;
	private long modifiedSeconds;
	/**
	 * Result returned for any existing directory, whatever its modification time.
	 */
	boolean ignoreDirectory;

	public FileModifiedFilter(LogicalOperators operator, long modifiedSeconds, boolean ignoreDirectory) {
		super();
		this.operator = operator;
		this.modifiedSeconds = modifiedSeconds;
		this.ignoreDirectory = ignoreDirectory;
	}

	@Override
	public boolean accept(IFileNameObject dir, String name) throws BaseFileException {
		try {
			// A file passed as the directory gives no match instead of an error.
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
			
			Calendar now = Calendar.getInstance();
			// The cutoff is the current time minus modifiedSeconds. With 3600 and LT, a file
			// modified two hours ago lies below the cutoff and matches, so LT means older than the
			// span and GT means newer.
			now.add(Calendar.SECOND, -(int) modifiedSeconds);
			
			long filetime = file.getLastModifiedTime();
			long nowtime=  now.getTimeInMillis();

			// The file time is the left operand, and both values are milliseconds since the epoch.
			switch (operator) {
				case EQ:
					matched =  filetime == nowtime;
					break;
				case NEQ:
					matched =  filetime != nowtime;					
					break;
				case LT:
					matched =  filetime < nowtime;
					break;
				case LTE:
					matched =  filetime <= nowtime;
					break;
				case GT:
					matched =  filetime > nowtime;
					break;
				case GTE:
					matched =  filetime >= nowtime;
					break;
			}
			
			// These calendars only give readable times for the debug log and don't change the
			// result.
			Calendar filecal = Calendar.getInstance();
			filecal.setTimeInMillis(filetime);
			
			Calendar nowcal = Calendar.getInstance();
			nowcal.setTimeInMillis(nowtime);
			
			if (logger.isDebugEnabled())
				logger.debug("File Modified[" + filecal.getTime().toString()
						+ "] Matched? " + matched + " => Exec Time of["
						+ nowcal.getTime().toString() + "]");

			return matched;
		}
	}

	@Override
	public String toString() {
		return super.toString() + "("+ this.operator + " " + this.modifiedSeconds + " seconds)";
	}
}
