package com.jalverel.io.utils;

import com.jalverel.io.FileNameObject;
import com.jalverel.io.IFileNameObject;
import com.jalverel.io.OnResolveFileSystemManager;
import com.jalverel.io.exceptions.BaseFileException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.VFS;
import org.apache.log4j.Logger;

/**
 * <p>Helper class for managing key file processing</p>
 */
public abstract class BaseFileUtil {
	protected final static Logger logger = Logger.getLogger(BaseFileUtil.class);
	private static boolean usetempfilenames = true;
	private BaseFileUtil (){}
	/**
	 * <p>Creates a file object resolved from the given file name.</p>
	 * @param fileName String filename for the file.
	 * @param isdir Boolean whether the file is to be dealt with as a directory object
	 * @param options FileSystemOptions
	 * @return IFileNameObject base file object.
	 * @throws BaseFileException
	 */
	public static IFileNameObject buildFileObject(final String fileName,final Boolean isdir, final FileSystemOptions options  ) throws BaseFileException {
		if (logger.isDebugEnabled())  logger.debug("Building base file from [" + fileName + "]");
		IFileNameObject outputFile; 
		try {
			outputFile = new FileNameObject(OnResolveFileSystemManager.getManager(false).resolveFile(fileName,options),isdir,options);
		} catch (FileSystemException e) {
			throw new BaseFileException("Error in buildFileObject",e );
		}
		if (logger.isDebugEnabled()) logger.debug("Built base file returning [" + outputFile + "]");
		return outputFile;
	}
	/**
	 * <p>Copies each source IFileNameObject to its IFileNameObject destinations.</p>
	 * @param filesToProcess Map of source files to their destination files.
	 * @param deleteaftercompleted boolean; delete the sources after copy is completed.
	 * @throws BaseFileException
	 * @throws FileSystemException
	 */
	public static void copyFiles(Map<IFileNameObject,List<IFileNameObject>> filesToProcess,boolean deleteaftercompleted) throws BaseFileException, FileSystemException{
		// Every copy finishes before any source is deleted, so a failed copy leaves all sources in
		// place.
		for (IFileNameObject source : filesToProcess.keySet()){
			if (logger.isInfoEnabled()) logger.info("Processing Source[" + source + "]");
			for (IFileNameObject destination : filesToProcess.get(source)){
					// A destination that cannot be created stops the whole run with an exception;
					// earlier copies stay done.
					if (destination.canCreate()) {
					copyFile(source,destination);
					if (logger.isInfoEnabled()) logger.info("File Copied to Destination[" + destination + "]");
				}
				else{
					throw new BaseFileException("File System Does not support Creating Files",null);
				}
			}
		}
		if (deleteaftercompleted){
			for (IFileNameObject file : filesToProcess.keySet()){
				// Deletion stops with an exception at the first source that cannot be deleted;
				// sources deleted before that stay gone.
				if (file.canDelete()){
					if (logger.isInfoEnabled()) logger.info("Deleting Source File[" + file + "]");
					file.delete();	
				}
				else{
					throw new BaseFileException("File System does not support deleting.",null);
				}
			}
		}
	}
	/**
	 * (Simple) Utility method for creating directories structures based upon remote destinations.
	 * @param filesToProcess
	 * @param forcemake boolean will create the file if needed.
	 * @throws BaseFileException
	 */
	public static void forceMakeDirectories(Map<IFileNameObject, List<IFileNameObject>> filesToProcess,boolean forcemake) throws BaseFileException, FileSystemException {
		for (IFileNameObject sourcefile : filesToProcess.keySet()) {
			for (IFileNameObject destination : filesToProcess.get(sourcefile)) {
				IFileNameObject tempDir = null;
				// A file destination gets its parent folder made instead of the destination
				// itself.
				if (destination.isDirectory()) {
					tempDir = destination;
				} else {
					tempDir = new FileNameObject(destination.getParent(),true,destination.getOptions());
				}
				forceMkdir(tempDir,forcemake);
			}
		}
	}
	/**
	 * Makes the directory if it does not exist and forcemake is set, throws an exception if it is not set.
	 * @param directory IFileNameObject
	 * @param forcemake boolean will create the file if needed.
	 * @throws BaseFileException
	 * @throws FileSystemException 
	 */
	public static void forceMkdir(IFileNameObject directory,boolean forcemake) throws BaseFileException, FileSystemException{
		if (directory.exists()){
			if (logger.isDebugEnabled()){
				logger.debug("Directory Exists[" + directory + "]");
			}
			// Best Attempt.
			if (!directory.isDirectory()){
				final String message = "File " + directory + " exists and is not a directory. Unable to create directory.";
				if (logger.isDebugEnabled()) logger.debug(message);
				
			}
		}	
		else {
			// Without forcemake a missing directory is an error rather than being made.
			if (!forcemake) throw new BaseFileException("Directory DOES Not Exists[" + directory.getName() + "]");
			if (logger.isDebugEnabled()){
				logger.debug("Making Directory[" + directory + "]");
			}
			directory.getFile().createFolder();
		}
	}
	/**
	 * Method handleDestinationExists.
	 * @param source IFileNameObject
	 * @param destination IFileNameObject
	 * @param failifexists boolean
	 * @param skip Boolean
	 * @param replace Boolean
	 * @return boolean
	 * @throws BaseFileException
	 * @throws FileSystemException
	 */
	public static boolean handleDestinationExists(IFileNameObject source, IFileNameObject destination, boolean failifexists,Boolean skip, Boolean replace) throws BaseFileException, FileSystemException{
		if (logger.isDebugEnabled()) logger.debug("handleDestinationExists [" + destination + "]");
		if (destination.exists()){
			// With failifexists set an existing destination always throws, so skip and replace are
			// not reached.
			if (failifexists) BaseFileUtil.throwExceptionIfExists(destination,"Destination File Exists[" + destination + "]");
			if (skip != null && skip){
				if (logger.isInfoEnabled()) logger.info("Destination File Exists, skipping File[" + destination + "]");
				return false;
			}
			if (replace != null && replace){
				// Compare file modifed 
				if (source.getLastModifiedTime() <= destination.getLastModifiedTime()){
					if (logger.isInfoEnabled()) logger.info("Destination File is NOT older than source, Skipping File[" + destination + "]");
					return false;
				}
				if (logger.isInfoEnabled()) logger.info("Destination File is older than source, Deleteing File[" + destination + "]");
				destination.delete();
			}
			// The non-short-circuit & still works here since both sides are plain booleans. Only
			// when both are null does an existing destination get deleted by default.
			if (skip == null & replace == null){
				if (logger.isDebugEnabled()) logger.debug("Skip or Replace not defined, defaulting to delete destination File[" + destination + "]");
				destination.delete();
			}
		}
		return true;
	}
	private static void throwExceptionIfExists(IFileNameObject destination,String errormessage) throws BaseFileException, FileSystemException {
		if (logger.isDebugEnabled()) logger.debug("Throw error if destination file exists[" + destination + "]");
		if (destination.exists()) throw new BaseFileException("File Exists" + errormessage +  " [" + destination + "]");
	}	
	/**
	 * Copies the source to the destination. When temporary file names are enabled the copy
	 *    goes to a temporary file first, which is then renamed to the destination.
	 * @param source IFileNameObject the base File Object
	 * @param destination IFileNameObject the destination File Object.
	 * @throws BaseFileException 
	 * @throws FileSystemException 
	 */
    public static void copyFile (IFileNameObject source,IFileNameObject destination) throws BaseFileException, FileSystemException {
    	// The temp name is built even when temp names are off; the rename branch then does not use
    	// it.
    	IFileNameObject tempFile = getBaseTempFile(destination);
    		if (usetempfilenames){
    			if (destination.exists()){
    				if (logger.isDebugEnabled()) logger.debug("Destination File Exists, Deleting[" + destination + "]");
    				// The destination is removed before the copy, so while the temp copy runs the
    				// destination is absent.
    				destination.delete();
    			}
    		if (logger.isDebugEnabled())  logger.debug("Starting Temp File Stream Copy To[" + tempFile + "]");
    		// The copy goes to the temp file first and is renamed after, so a partial copy never
    		// has the final name.
    		tempFile.getFile().copyFrom(source.getFile(),Selectors.SELECT_ALL);
    		if (logger.isDebugEnabled())  logger.debug("Renaming Temp File To[" + destination + "]");
    		tempFile.getFile().moveTo(destination.getFile());
			}
		else {
			if (logger.isDebugEnabled())  logger.debug("File System Does Not Support Renaming, or tempfile processing disabled, plain copy with stream to File[" + destination + "]");
			destination.getFile().copyFrom(source.getFile(), Selectors.SELECT_ALL);
		}
    }
	/**
	 * @see com.jalverel.io.FileNameObject
	 * @param file IFileNameObject
	 * @return IFileNameObject
	 * @throws BaseFileException
	 * @throws FileSystemException
	 */
	protected static IFileNameObject getBaseTempFile(IFileNameObject file) throws BaseFileException, FileSystemException{
		// The temp file sits in the destination's own folder, so the rename stays in that folder;
		// e.g. "data.csv" becomes "tmp.data.csv.tmp".
		IFileNameObject newFile = new FileNameObject(VFS.getManager().resolveFile(file.getParent().getName().getURI() + "/" + getTempFileName(file.getBaseName()),file.getOptions()),file.getOptions());
    	if (logger.isDebugEnabled()) logger.debug("Returning TempFile Name[" + newFile + "]");
		return newFile;		
	}
	/**
	 * Sorts the collection in place.
	 * @param filelist Collection(IFileNameObject)
	 */
	public synchronized static void sortFileList(Collection<IFileNameObject> filelist){
		Object[] files = filelist.toArray();
		Arrays.sort(files);
		filelist.clear();
		for (int i = 0; i < files.length; i++){
			filelist.add((IFileNameObject)files[i]);
		}
	}
	private static String getTempFileName(String filename) {
		// With temp names off the original name comes back unchanged.
		if (usetempfilenames){
		return ((PREFIXES.PREFIX + filename + PREFIXES.SUFIX));}
		if (logger.isDebugEnabled()) logger.debug("TempFile Name disabled returning original file name[" + filename + "]");
		return filename;
	}
	/**
	 * Method isUsetempfilenames.
	 * @return boolean
	 */
	public static boolean isUsetempfilenames() {
		return usetempfilenames;
	}
	/**
	 * Method setUsetempfilenames.
	 * @param usetempfilenames boolean
	 */
	public static void setUsetempfilenames(boolean usetempfilenames) {
		// This is a static flag, so changing it affects every caller in the JVM.
		BaseFileUtil.usetempfilenames = usetempfilenames;
	}
	/**
	 * Constants for PREFIX & SUFFIX of temporary file.
	 */
	public interface PREFIXES {
		public final static String PREFIX = "tmp.";
		public final static String SUFIX = ".tmp";
	}
	

}
