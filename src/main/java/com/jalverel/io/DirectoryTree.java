package com.jalverel.io;

import com.jalverel.io.exceptions.DirectoryTraverseExecption;

import java.util.Collection;

/**
 * Base for recursive directory walks. Subclasses override the callbacks to add results of type T
 * to the caller's collection. The start directory is depth 0.
 */
public abstract class DirectoryTree<T extends IFileNameObject> {
    /**
     * Defines the depth limit.
     */
    protected int depthLimit;

    /**
     * Constructs a walker with no limit on the recursion depth.
     */
    protected DirectoryTree() {
        // Integer.MIN_VALUE is negative, and the depth check treats any negative limit as no
        // limit.
        this(Integer.MIN_VALUE);
    }

    /**
     * Constructs a walker with a maximum recursion depth.
     * @param depthLimit controls the depth of the directory scan.
     */
    protected DirectoryTree(final int depthLimit) {
        this.depthLimit = depthLimit;
    }

    public abstract Collection<IFileNameObject> walk() throws DirectoryTraverseExecption;

    protected final void walk(final IFileNameObject startDirectory, final Collection<T> results)
                    throws DirectoryTraverseExecption {
        if (startDirectory == null) {
            throw new DirectoryTraverseExecption("Start Directory Must not be null");
        }
        if (results == null) {
            throw new DirectoryTraverseExecption("Collection Must not be null");
        }
        // The start directory is depth 0 and its direct entries are depth 1.
        walk(startDirectory, 0, results);
    }


    /**
     * Main recursive method to examine the directory hierarchy.
     *
     * @param directory      the directory to examine
     * @param depth          the directory level (starting directory = 0)
     * @param results        the collection of result objects, may be updated
     * @throws DirectoryTraverseExecption if the directory cannot be traversed
     */
    private void walk(final IFileNameObject directory, final int depth, final Collection<T> results)
                    throws DirectoryTraverseExecption {
        if (handleDirectory(directory, depth, results)) {
            final int childDepth = depth + 1;
            // With a limit of 2, entries at depths 1 and 2 are handled and depth 3 is not. A limit
            // of 0 runs handleDirectory on the start directory only. A negative limit means no
            // limit.
            if (depthLimit < 0 || childDepth <= depthLimit) {
                final IFileNameObject[] childFiles = filterDirectoryContents(directory, depth, directory.getChildren());
                // A null result from filterDirectoryContents skips this directory's contents
                // without any callback.
                if (childFiles != null) {
                    for (final IFileNameObject childFile : childFiles) {
                        if (childFile.isDirectory()) {
                            walk(childFile, childDepth, results);
                        } else {
                            // Files are reported at the child depth, one more than their
                            // directory.
                            handleFile(childFile, childDepth, results);
                        }
                    }
                }
            }
        }    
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
        return true;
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
        return childFiles;
    }
    
    protected void handleFile(final IFileNameObject file, final int depth, final Collection<T> results) throws DirectoryTraverseExecption {
        
    }

}
