package com.jalverel.io;

import org.apache.commons.vfs2.CacheStrategy;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;

/**
 * Holds one process-wide VFS manager using the ON_RESOLVE cache strategy.
 */
public final class OnResolveFileSystemManager {
	private static DefaultFileSystemManager instance;

	/**
	 * Gets the manager.
	 *
	 * @param reload closes and recreates the manager when true
	 * @return the manager
	 * @throws FileSystemException the file system exception
	 */
	public static synchronized DefaultFileSystemManager getManager(boolean reload) throws FileSystemException {
		// Non-short-circuit OR, but both operands are plain booleans so the result matches ||.
		if (instance == null | reload) {
			if (instance != null) {
				// The old manager is closed before replacement, so file objects resolved through
				// it should not be used afterwards.
				instance.close();
			}

			instance = new StandardFileSystemManager();
			instance.setCacheStrategy(CacheStrategy.ON_RESOLVE);
			instance.init();
		}

		return instance;
	}
}
