package com.jalverel.io;

import com.jalverel.io.exceptions.BaseFileException;
import com.jalverel.io.exceptions.DirectoryTraverseExecption;

import java.io.IOException;
import java.util.Collection;

import org.springframework.util.Assert;

/**
 * Directory walk with start, end and per-directory hooks, plus cancellation checks through
 * handleIsCancelled. The start directory is depth 0.
 */
public abstract class FileSystemWalker<T extends IFileNameObject> {

    /**
     * Defines the depth limit.
     */
    private final int depthLimit;
    
    /**
     * A checked exception that unwinds the whole recursion. It records the entry and depth at
     * which cancellation was seen.
     */
    public static class CancelException extends IOException 
    {
        private static final long serialVersionUID = 1347339620135041008L;
        private final IFileNameObject file;
        private final int depth;

        /**
         * Construct an instance with the related file and depth.
         *
         * @param file the file being processed when the exception was thrown
         * @param depth the depth of processing when the exception was thrown
         */
        public CancelException(final IFileNameObject     file, final int    depth) 
        {
            this("Operation Cancelled", file, depth);
        }

        /**
         * Construct an instance with the related file, depth and message.
         *
         * @param message the exception message
         * @param file the file being processed when the exception was thrown
         * @param depth the depth of processing when the exception was thrown
         */
        public CancelException(final String message, final IFileNameObject file, final int depth) 
        {
            super(message);
            this.file = file;
            this.depth = depth;
        }

        /**
         * Return the file when the operation was cancelled.
         *
         * @return the file
         */
        public IFileNameObject getFile() 
        {
            return file;
        }

        /**
         * Return the file depth when the operation was cancelled; base is zero.
         *
         * @return the file depth
         */
        public int getDepth() 
        {
            return depth;
        }

    }
    
  
    /**
     * Constructs a walker with no limit on the recursion depth.
     */
    protected FileSystemWalker() {
        // Integer.MIN_VALUE is negative, and the depth check treats any negative limit as no
        // limit.
        this(Integer.MIN_VALUE);
    }

    /**
     * Constructs a walker with a maximum recursion depth.
     * @param depthLimit controls the depth of the directory scan.
     */
    protected FileSystemWalker(final int depthLimit) {
        this.depthLimit = depthLimit;
    }

    public abstract Collection<IFileNameObject> walk() throws DirectoryTraverseExecption;

    protected final void walk(final IFileNameObject startDirectory, final Collection<T> results)
                    throws DirectoryTraverseExecption, CancelException {
        // Spring's Assert.notNull throws IllegalArgumentException for a null start directory.
        Assert.notNull(startDirectory);
        try 
        {
            // The order is handleStart, the walk, then handleEnd. On cancellation handleEnd is
            // skipped and handleCancelled runs instead, which rethrows by default.
            handleStart(startDirectory, results);
            walk(startDirectory, 0, results);
            handleEnd(results);
        } 
        catch (final CancelException cancel) 
        {
            handleCancelled(startDirectory, results, cancel);
        }
    }


    /**
     * Main recursive method to examine the directory hierarchy.
     *
     * @param directory      the directory to examine
     * @param depth          the directory level (starting directory = 0)
     * @param results        the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     * @throws CancelException if the walk is cancelled
     */
    private void walk(final IFileNameObject directory, final int depth, final Collection<T> results)
                    throws DirectoryTraverseExecption, CancelException {
        // Cancellation is checked on entry, before listing children, before and after each file,
        // and on exit.
        checkIfCancelled(directory, depth, results);
        if (handleDirectory(directory, depth, results)) 
        {
            handleDirectoryStart(directory, depth, results);
            final int childDepth = depth + 1;
            // With a limit of 2, entries at depths 1 and 2 are handled. A limit of 0 lists no
            // children. A negative limit means no limit.
            if (depthLimit < 0 || childDepth <= depthLimit) 
            {
                checkIfCancelled(directory, depth, results);
                final IFileNameObject[] childFiles = filterDirectoryContents(directory, depth, directory.getChildren());
                // A null from filterDirectoryContents reports the directory as restricted, at the
                // child depth rather than the directory's own depth.
                if (childFiles == null) 
                {
                    handleRestricted(directory, childDepth, results);
                } 
                else 
                {
                    for (final IFileNameObject childFile : childFiles) 
                    {
                        if (childFile.isDirectory()) 
                        {
                            walk(childFile, childDepth, results);
                        } 
                        else 
                        {
                            checkIfCancelled(childFile, childDepth, results);
                            handleFile(childFile, childDepth, results);
                            checkIfCancelled(childFile, childDepth, results);
                        }
                    }
                }
            }
            // Runs whether or not children were listed, but only when handleDirectory returned
            // true.
            handleDirectoryEnd(directory, depth, results);
        }
        // Checked even when handleDirectory returned false and the directory was skipped.
        checkIfCancelled(directory, depth, results);
    }

    /**
     * Overridable callback method invoked to determine if the entire walk operation should be cancelled.
     * <p>
     * This implementation returns false.
     *
     * @param file the file or directory being processed
     * @param depth the current file level (starting directory = 0)
     * @param results the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the check fails
     */
   protected boolean handleIsCancelled(final IFileNameObject file, final int depth, final Collection<T> results)throws DirectoryTraverseExecption{
        return false;
    }

    /**
     * Overridable callback method invoked to examine all files in the
     * file structure.
     * <p>
     * This implementation calls {@link #handleIsCancelled} and if true, throws a {@link FileSystemWalker.CancelException}
     *
     * @param file the file or directory being processed
     * @param depth the current file level (starting directory = 0)
     * @param results the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the check fails
     */
    
    protected final void checkIfCancelled(final IFileNameObject childFile, final int depth, final Collection<T> results)
                    throws CancelException, DirectoryTraverseExecption {
        if (handleIsCancelled(childFile, depth, results)) {
            try {
                throw new FileSystemWalker.CancelException(childFile, depth);
            } catch (BaseFileException e) {
                throw new DirectoryTraverseExecption("BaseFileException checking cancel", e);
            }
        }
    }


    /**
     * Overridable callback method invoked with the time when an operation is cancelled.
     * <p>
     * <code>Will always throw {@link FileSystemWalker.CancelException}</code>
     *
     * @param startDirectory the directory used to start the processing
     * @param results the collection of result objects, may be updated
     * @param cancel the exception throw to cancel further processing parameter for context information
     * @throws CancelException thrown by default in all cases
     */

    protected void handleCancelled(final IFileNameObject startDirectory, final Collection<T> results, final FileSystemWalker.CancelException cancel)
            throws CancelException {
        // The default rethrows, so the public walk fails on cancellation. An override that returns
        // normally ends the walk with the results gathered so far.
        throw cancel;
    }

    /**
     * Overridable callback method invoked at the start of processing.
     * <p>
     * This implementation does nothing.
     *
     * @param startDirectory the directory to be walked
     * @param results the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     */

    protected void handleStart(final IFileNameObject startDirectory, final Collection<T> results) throws DirectoryTraverseExecption {
            // do nothing
        }

    /**
     * Overridable callback method invoked for each (non-filtered) directory
     * in the directory structure.
     * <p>
     * This implementation returns true.
     *
     * @param directory      the current directory being examined
     * @param depth          the depth at which the directory was found
     * @param results        the collection of result objects, may be updated
     * @return true to process this directory, false to avoid processing it
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     * Currently any RuntimeException is simply passed up the call stack.
     */

protected boolean handleDirectory(final IFileNameObject directory, final int depth, final Collection<T> results)throws DirectoryTraverseExecption {
    // Returning false skips the directory entirely: no start or end hooks, no listing, and no
    // children.
    return true;
}

    /**
     * Overridable callback method invoked for each (non-filtered) directory
     * in the directory structure before the contents of the directory have been examined.
     * <p>
     * This implementation does nothing.
     *
     * @param directory      the current directory being examined
     * @param depth          the depth at which the directory was found
     * @param results        the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     * Currently any RuntimeException is simply passed up the call stack.
     */
    protected void handleDirectoryStart(final IFileNameObject directory, final int depth, final Collection<T> results) throws DirectoryTraverseExecption {
            // do nothing - overridable by subclass
        }

    /**
     * Overridable callback method invoked with the contents of each
     * (non-filtered) directory in the directory structure.
     * <p>
     * This implementation returns all the passed contents.
     *
     * @param directory  the current directory being examined
     * @param depth      the depth at which the directory was found
     * @param childFiles the files and subdirectories just found;
     *        feel free to update this array in sub-classes
     * @return the filtered list of files and subdirectories. Return null if
     *         visiting subdirectories and files is not allowed.
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     * Currently any RuntimeException is simply passed up the call stack.
     */
protected IFileNameObject[] filterDirectoryContents(final IFileNameObject directory, final int depth,final IFileNameObject[] childFiles)
                    throws DirectoryTraverseExecption {
        // The returned array is iterated as is, so adding or removing entries changes what is
        // visited. Null triggers handleRestricted.
        return childFiles;
    }

    /**
     * Overridable callback method invoked for each (non-filtered) file
     * in the directory structure.
     * <p>
     * This implementation does nothing.
     *
     * @param file           the current file being examined
     * @param depth          the depth at which the file was found
     * @param results        the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the file cannot be processed
     */


    protected void handleFile(final IFileNameObject file, final int depth, final Collection<T> results) throws DirectoryTraverseExecption{
            // do nothing - overridable by subclass
        }

    /**
     * Overridable callback method invoked for each directory that could not be read in the directory structure.
     * This may happen if the directory is read-protected.
     *
     * This implementation does nothing it is up to subclasses to implement
     * additional behaviour when an access restricted directory is encountered.
     *
     * see #filterDirectoryContents
     * @param directory  the restricted directory
     * @param depth      the depth at which the directory was found
     * @param results    the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     */
    protected void handleRestricted(final IFileNameObject directory, final int depth, final Collection<T> results)throws DirectoryTraverseExecption{
        // do nothing - overridable by subclass
    }

    /**
     * Overridable callback method invoked at the end of processing for each directory.
     * <p>
     * This implementation does nothing.
     *
     * @param directory      the directory being processed
     * @param depth          the directory level (starting directory = 0)
     * @param results        the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     */

    protected void handleDirectoryEnd(final IFileNameObject directory, final int depth, final Collection<T> results)
                    throws DirectoryTraverseExecption {
        // do nothing - overridable by subclass
    }

    /**
     * Overridable callback method invoked at the end of processing.
     * <p>
     * This implementation does nothing.
     *
     * @param results        the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if processing fails
     */

    protected void handleEnd(final Collection<T> results) throws DirectoryTraverseExecption {
        // do nothing - overridable by subclass
    }

}
