/*
 * Finds files that match an ant-style wildcard pattern taken from the given handle's URI. walk()
 * starts at the pattern's wildcard-free root, built with the handle's file-system options, and
 * runs the DirectoryTree traversal from there; this class overrides that traversal's
 * handleDirectory and handleFile hooks. Depth and pattern checks run on the calling thread. Each
 * accepted file goes to the executor, where it waits for FileStabilizer to report it stable or
 * timed out, and is then added to the shared results. walk() shuts the pool down and waits, so
 * results come back only once every submitted task has finished.
 */
package com.jalverel.io;

import com.jalverel.io.exceptions.BaseFileException;
import com.jalverel.io.exceptions.DirectoryTraverseExecption;
import com.jalverel.io.filter.BaseIOFileFilter;
import com.jalverel.io.filter.FileAntPatterNameFilter;
import com.jalverel.io.utils.BaseFileUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class WildCardDirectoryTree extends DirectoryTree<IFileNameObject> {
	/**
	 * Starts as a single-thread pool. The four-argument constructor replaces it when threadcount
	 * is positive, and walk() replaces it once it has been shut down, using threadCount.
	 */
	ExecutorService executorService = Executors.newFixedThreadPool(1);
	private int threadCount = 1;
	/**
	 * Futures of the stabiliser tasks from the current walk, checked at the end so that task
	 * failures surface.
	 */
	private final List<Future<?>> tasks = new ArrayList<>();
	protected final static Logger logger = Logger.getLogger(WildCardDirectoryTree.class);
	private final FileAntPatterNameFilter antFilter;
	/**
	 * Optional extra check applied after the pattern match; null means the pattern alone decides.
	 */
	private BaseIOFileFilter fileFilter = null;
	private IFileNameObject filePath ;

	public WildCardDirectoryTree(IFileNameObject filePath) {
		// Integer.MIN_VALUE means no depth limit in handleDirectory.
		this(filePath, Integer.MIN_VALUE);
	}

	public WildCardDirectoryTree(IFileNameObject filePath, int depthlimit) {
		// No extra filter and a single worker thread.
		this(filePath, depthlimit, null, 1);
	}

	public WildCardDirectoryTree(IFileNameObject filePath, int depthlimit,
			BaseIOFileFilter filter, int threadcount) throws DirectoryTraverseExecption {
		try {
			this.filePath = filePath;
			// The handle's whole URI serves as the ant pattern. The filter derives the starting
			// root from the pattern's leading wildcard-free directories.
			antFilter = new FileAntPatterNameFilter(filePath.getURI());
		} catch (BaseFileException e) {
			throw new DirectoryTraverseExecption("", e);
		}
		depthLimit = depthlimit;
		fileFilter = filter;
		// A zero or negative count keeps the default single-thread pool.
		if (threadcount > 0) {
			threadCount = threadcount;
			executorService = Executors.newFixedThreadPool(threadcount);
		}
	}

	public Collection<IFileNameObject> walk(int depthlimit) throws Exception {
		// Sets the shared depth limit, which stays in force for later walks too.
		depthLimit = depthlimit;
		return this.walk();
	}

	@Override
	public Collection<IFileNameObject> walk() throws DirectoryTraverseExecption {
		Collection<IFileNameObject> res = new ArrayList<>();
		IFileNameObject file = BaseFileUtil.buildFileObject(antFilter.getRootpath(), true, filePath.getOptions());
		if (logger.isInfoEnabled())
			logger.info("Starting In: " + file);

		if (logger.isDebugEnabled())
			logger.info("Matching Pattern: " + antFilter.getAntpattern());

		// Each walk gets a pool of its own, since the last walk shut its pool down.
		if (executorService.isShutdown()) {
			executorService = Executors.newFixedThreadPool(threadCount);
		}
		// Drops the futures of a previous walk, so only this walk's tasks are awaited and checked.
		tasks.clear();
		try {
			walk(file, res);
		} finally {
			// Runs in finally so the pool stops taking work and can terminate even when traversal
			// throws; tasks already queued still run.
			executorService.shutdown();
		}
		try {
			// Results are complete only after the stabiliser tasks finish; waiting stops after
			// 100000 seconds. A task's failure fails the walk.
			executorService.awaitTermination(100000, TimeUnit.SECONDS);
			for (Future<?> task : tasks) {
				// get also blocks for any task still running, and throws on the first failed task
				// in submission order.
				task.get();
			}
		} catch (ExecutionException e) {
			// Uses the task's own exception as the cause, not the ExecutionException wrapper.
			throw new DirectoryTraverseExecption("Error in Walk", e.getCause());
		} catch (InterruptedException e) {
			throw new DirectoryTraverseExecption("Error in Walk", e);
		}

		if (logger.isDebugEnabled()) {
			logger.info("Matching Pattern: " + antFilter.getAntpattern());
			logger.debug("Directory Walk Complete Returning Total Files["+ res.size() + "]");
		}
		return res;
	}

	@Override
	protected boolean handleDirectory(IFileNameObject directory, int depth,
			Collection<IFileNameObject> results) throws DirectoryTraverseExecption {
		// With a limit of 2, a directory at depth 3 is rejected and one at depth 2 passes. The
		// MIN_VALUE default skips this check.
		if ((depthLimit != Integer.MIN_VALUE) && (depthLimit < depth)) {
			logger.warn("Depth Limit reached at depth[" + depth	+ "]: for Directory ["	+ directory	+ "]");
			return false;
		}

		if (logger.isDebugEnabled())
			logger.debug("Matching Dir at depth[" + depth + "]: "
					+ this.tabitout(depth) + directory);

		try {
			// Passes a directory whose URI can still be the start of a match, or which the root
			// path contains, so ancestors of the root are passed too.
			if (!antFilter.accept(directory, null)) {
				return false;					
			}

			if (logger.isDebugEnabled())
				logger.debug("Matched Dir at depth[" + depth + "]: "
						+ this.tabitout(depth) + directory);
		} catch (BaseFileException e) {
			throw new DirectoryTraverseExecption("MalformedURLException in handleDirectory", e);
		}

		return true;
	}

	@Override
	protected void handleFile(final IFileNameObject file, int depth, final Collection<IFileNameObject> results) throws DirectoryTraverseExecption {
		if (logger.isDebugEnabled())
			logger.debug("Matching File at depth[" + depth + "]:" + this.tabitout(depth) + file);

		// A plain file's whole URI must match the pattern; a non-file handle falls back to the
		// directory prefix test.
		if (antFilter.accept(file)) {
			if (logger.isDebugEnabled())
				logger.debug("WildCard File Matched File Pattern at depth[" + depth + "]:"
						+ this.tabitout(depth) + file);

			// if there is a file filter then apply it too
			if (fileFilter != null) {
				// A rejection returns before any task is submitted, so the file never reaches the
				// results.
				if (!fileFilter.accept(file)) {
					if (logger.isInfoEnabled()) {
						logger.info("Filter[" + fileFilter + "] Did Not Match Skipping File at depth["
								+ depth + "]:" + this.tabitout(depth) + file);
					}
					return;
				} else {
					if (logger.isInfoEnabled()) {
						logger.info("Filter[" + fileFilter + "] Matched adding File at depth["
								+ depth + "]:" + this.tabitout(depth) + file);
					}
				}
			}

			// Stabilising runs off the traversal thread. With several threads, tasks add files in
			// completion order, not traversal order.
			tasks.add(executorService.submit(() -> {
				logger.debug("Entering Thread for FileStablilizer in WildCardDirectory handleFile["
						+ file.getName() + "]");
				FileStabilizer.sleepUntilStableOrTimeOut(file);

				// Locks on results because pool threads may add at the same time, and the
				// ArrayList from walk() isn't synchronized.
				synchronized (results) {
					results.add(file);
				}
			}));
		} else {
			if (logger.isDebugEnabled())
				logger.debug("Skipping File at depth[" + depth + "]:" + this.tabitout(depth) + file);
		}
	}

	/**
	 * Four spaces of indent per depth level for log lines. Depth 3 gives 12 spaces; zero or
	 * negative gives none.
	 */
	private String tabitout(int depth) {
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			tabs.append("    ");
		}

		return tabs.toString();
	}
}
