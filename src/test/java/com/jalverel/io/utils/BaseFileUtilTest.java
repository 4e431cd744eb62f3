/*
 * Exercises the file helpers against real files in a fresh temporary folder. The helpers build
 * file objects from file URIs under that folder, write contents with chosen modification times,
 * and read results back. The tests cover copying with directory creation and source deletion, the
 * static temp-name switch, forced directory creation, the rules for an existing destination, and
 * case-insensitive sorting.
 */
package com.jalverel.io.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalverel.io.IFileNameObject;
import com.jalverel.io.exceptions.BaseFileException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseFileUtilTest {
	/**
	 * Gives each test its own root, so the relative names used below never collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private IFileNameObject build(String name) {
		// Builds a file URI under the temporary root and passes null as the second argument, where
		// FileMapUtilTest passes TRUE for URIs ending in a slash.
		return BaseFileUtil.buildFileObject("file://" + tmp.getRoot().getAbsolutePath() + "/" + name, null, new FileSystemOptions());
	}

	private File write(String name, String text, long modified) throws Exception {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Set after writing, because the write itself would update the time;
		// handleDestinationExists is then checked against these times.
		file.setLastModified(modified);
		return file;
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void copiesIntoMadeDirectoriesAndDeletesSources() throws Exception {
		File source = write("in/a.txt", "data", System.currentTimeMillis());
		write("out/old/b.txt", "old", System.currentTimeMillis());
		Map<IFileNameObject, List<IFileNameObject>> map = new HashMap<IFileNameObject, List<IFileNameObject>>();
		map.put(build("in/a.txt"), Arrays.asList(build("out/new/deep/a.txt"), build("out/old/b.txt")));
		// Runs before copyFiles so that out/new/deep exists for the first destination.
		BaseFileUtil.forceMakeDirectories(map, true);
		BaseFileUtil.copyFiles(map, true);
		assertEquals("data", read("out/new/deep/a.txt"));
		assertEquals("data", read("out/old/b.txt"));
		// With true passed to copyFiles, the source is removed once it has gone to both
		// destinations.
		assertFalse(source.exists());
		// Only b.txt remains, so no temporary copy is left beside the destination.
		assertArrayEquals(new String[] { "b.txt" }, new File(tmp.getRoot(), "out/old").list());
	}

	@Test
	public void copiesWithoutTemporaryNames() throws Exception {
		write("a.txt", "plain", System.currentTimeMillis());
		// The switch is static, so the finally block restores true for later tests even if the
		// copy throws.
		BaseFileUtil.setUsetempfilenames(false);
		try {
			BaseFileUtil.copyFiles(Collections.singletonMap(build("a.txt"), Arrays.asList(build("b.txt"))), false);
		} finally {
			BaseFileUtil.setUsetempfilenames(true);
		}
		assertEquals("plain", read("b.txt"));
		// With false passed to copyFiles, the source is kept.
		assertEquals("plain", read("a.txt"));
	}

	@Test
	public void forceMkdirMakesOnlyWhenForced() throws Exception {
		try {
			BaseFileUtil.forceMkdir(build("missing"), false);
			fail("made without force");
		} catch (BaseFileException expected) {
		}
		BaseFileUtil.forceMkdir(build("missing"), true);
		assertTrue(new File(tmp.getRoot(), "missing").isDirectory());
	}

	@Test
	public void handleDestinationExists() throws Exception {
		long now = System.currentTimeMillis();
		write("src.txt", "s", now - 60000);
		// A missing destination lets the copy go ahead.
		assertTrue(BaseFileUtil.handleDestinationExists(build("src.txt"), build("none.txt"), true, null, null));
		write("dst.txt", "d", now);
		try {
			// With the third argument true, an existing destination is an error.
			BaseFileUtil.handleDestinationExists(build("src.txt"), build("dst.txt"), true, true, true);
			fail("an existing destination did not fail");
		} catch (BaseFileException expected) {
		}
		assertFalse(BaseFileUtil.handleDestinationExists(build("src.txt"), build("dst.txt"), false, true, null));
		// The destination (now) is newer than the source (now minus 60 s), so it is kept and false
		// is returned.
		assertFalse(BaseFileUtil.handleDestinationExists(build("src.txt"), build("dst.txt"), false, null, true));
		assertTrue(new File(tmp.getRoot(), "dst.txt").exists());
		write("dst.txt", "d", now - 120000);
		// The destination is now two minutes old and older than the source, so it is deleted and
		// true is returned.
		assertTrue(BaseFileUtil.handleDestinationExists(build("src.txt"), build("dst.txt"), false, null, true));
		assertFalse(new File(tmp.getRoot(), "dst.txt").exists());
		write("dst.txt", "d", now);
		// With both optional flags null, an existing destination is deleted regardless of its
		// time.
		assertTrue(BaseFileUtil.handleDestinationExists(build("src.txt"), build("dst.txt"), false, null, null));
		assertFalse(new File(tmp.getRoot(), "dst.txt").exists());
	}

	@Test
	public void sortFileListOrdersByNameIgnoringCase() {
		List<IFileNameObject> files = new ArrayList<IFileNameObject>(Arrays.asList(build("c"), build("B"), build("a")));
		BaseFileUtil.sortFileList(files);
		// B lands between a and c, whereas a case-sensitive order would put it first.
		assertEquals(Arrays.asList("a", "B", "c"), Arrays.asList(files.get(0).getBaseName(), files.get(1).getBaseName(), files.get(2).getBaseName()));
	}
}
