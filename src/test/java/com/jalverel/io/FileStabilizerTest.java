package com.jalverel.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.batch.jobs.ISourceFileLocation;
import com.jalverel.io.filter.BaseIOFileFilter;
import com.jalverel.io.filter.WildCardFileNameFilter;
import com.jalverel.io.utils.BaseFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileStabilizerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A caller's source: the files of the temporary folder that the filter accepts.
	 */
	private class Folder implements ISourceFileLocation {
		private final List<IFileNameObject> found = new ArrayList<IFileNameObject>();

		@Override
		public Collection<IFileNameObject> getFoundSourceFiles() {
			return found;
		}

		@Override
		public void setFilteredSources(ISourceFileLocation source, BaseIOFileFilter filter) {
			for (IFileNameObject file : folder().getChildren()) {
				if (filter.accept(file)) {
					source.getFoundSourceFiles().add(file);
				}
			}
		}
	}

	private IFileNameObject folder() {
		return BaseFileUtil.buildFileObject("file://" + tmp.getRoot().getAbsolutePath(), true, new FileSystemOptions());
	}

	@After
	public void reset() {
		FileStabilizer.init(0, 0, 0, null, 0, 0);
	}

	@Test
	public void waitsUntilAFileStopsChanging() throws Exception {
		File file = tmp.newFile("grow.txt");
		Thread writer = new Thread(() -> {
			try (FileOutputStream out = new FileOutputStream(file)) {
				for (int i = 0; i < 15; i++) {
					out.write('x');
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		writer.start();
		Thread.sleep(50);
		FileStabilizer.init(1, 0, 1, null, 0, 0);
		FileStabilizer.sleepUntilStableOrTimeOut(BaseFileUtil.buildFileObject("file://" + file.getAbsolutePath(), false, new FileSystemOptions()));
		assertEquals(15, file.length());
		writer.join();
	}

	@Test
	public void unstableFileFailsAfterItsAttempts() throws Exception {
		File file = tmp.newFile("grow.txt");
		FileStabilizer.init(1, 1, 1, null, 0, 0);
		Thread writer = new Thread(() -> {
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write('x');
				out.flush();
				Thread.sleep(500);
				out.write('x');
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		writer.start();
		try {
			FileStabilizer.sleepUntilStableOrTimeOut(BaseFileUtil.buildFileObject("file://" + file.getAbsolutePath(), false, new FileSystemOptions()));
			fail("an unstable file passed");
		} catch (ExecuteException expected) {
			assertTrue(expected.getMessage().contains("max retry attempts"));
		}
		writer.join();
	}

	@Test
	public void retryReloadsTheCallersSourceUntilFilesAreFound() throws Exception {
		tmp.newFile("a.csv");
		Folder source = new Folder();
		FileStabilizer.init(0, 2, 1, null, 0, 0);
		FileStabilizer.retryOrTimeout(source, new WildCardFileNameFilter("*.csv", true));
		assertEquals(1, source.getFoundSourceFiles().size());
		tmp.newFile("b.csv");
		FileStabilizer.init(0, 1, 1, null, 2, 0);
		FileStabilizer.minSourceOrTimeout(source, new WildCardFileNameFilter("*", true));
		assertEquals(2, source.getFoundSourceFiles().size());
	}

	@Test
	public void tooFewFilesFailWithExitCodeTwo() throws Exception {
		tmp.newFile("a.csv");
		FileStabilizer.init(0, 1, 1, null, 0, 0);
		assertExitCodeTwo(() -> FileStabilizer.retryOrTimeout(new Folder(), new WildCardFileNameFilter("*.txt", true)));
		FileStabilizer.init(0, 1, 1, null, 2, 0);
		assertExitCodeTwo(() -> FileStabilizer.minSourceOrTimeout(new Folder(), new WildCardFileNameFilter("*", true)));
		FileStabilizer.init(0, 5, 1, new Date(System.currentTimeMillis() - 1000), 2, 0);
		assertExitCodeTwo(() -> FileStabilizer.minSourceOrTimeout(new Folder(), new WildCardFileNameFilter("*", true)));
		FileStabilizer.init(0, 0, 1, null, 0, 1);
		tmp.newFile("b.csv");
		assertExitCodeTwo(() -> FileStabilizer.minSourceOrTimeout(new Folder(), new WildCardFileNameFilter("*", true), true));
	}

	private interface Wait {
		void run() throws Exception;
	}

	private static void assertExitCodeTwo(Wait wait) throws Exception {
		try {
			wait.run();
			fail("enough files were found");
		} catch (ExecuteException expected) {
			assertEquals(2, expected.getExitcode());
		}
	}
}
