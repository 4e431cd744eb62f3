package com.jalverel.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalverel.io.exceptions.DirectoryTraverseExecption;
import com.jalverel.io.filter.FileAntPatterNameFilter;
import com.jalverel.io.filter.utils.FileFilterUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * WildCardDirectoryTree, and a caller's FileSystemWalker and DirectoryTree.
 */
public class WalkersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String root;

	/**
	 * in/a.txt, in/b.log, in/d1/c.txt (empty), in/d1/d2/e.txt
	 */
	@Before
	public void makeTree() throws Exception {
		File in = tmp.newFolder("in");
		new File(in, "d1/d2").mkdirs();
		for (String name : new String[] { "a.txt", "b.log", "d1/d2/e.txt" }) {
			Files.write(new File(in, name).toPath(), name.getBytes(StandardCharsets.UTF_8));
		}
		new File(in, "d1/c.txt").createNewFile();
		root = "file://" + in.getAbsolutePath() + "/";
	}

	private Collection<String> names(Collection<? extends IFileNameObject> files) {
		Collection<String> names = new TreeSet<String>();
		for (IFileNameObject file : files) {
			names.add(file.getURI().substring(root.length()));
		}
		return names;
	}

	private IFileNameObject pattern(String pattern) {
		return new FileNameObject(root + pattern, null, new FileSystemOptions());
	}

	@Test
	public void wildCardTreeWalksAnAntPatternFromItsRoot() throws Exception {
		assertEquals("[a.txt, d1/c.txt, d1/d2/e.txt]", names(new WildCardDirectoryTree(pattern("**/*.txt")).walk()).toString());
		assertEquals("[a.txt]", names(new WildCardDirectoryTree(pattern("**/*.txt"), 1).walk()).toString());
		assertEquals("[d1/c.txt]", names(new WildCardDirectoryTree(pattern("d1/*.txt")).walk()).toString());
		WildCardDirectoryTree filtered = new WildCardDirectoryTree(pattern("**/*.txt"), Integer.MIN_VALUE, FileFilterUtil.getSizeFilter("GT{0}", true), 2);
		assertEquals("[a.txt, d1/d2/e.txt]", names(filtered.walk()).toString());
	}

	@Test
	public void antPatternRootPath() {
		assertEquals("file:///data/in/", new FileAntPatterNameFilter("file:///data/in/**/*.txt").getRootpath());
		assertEquals("file:///data/", new FileAntPatterNameFilter("file:///data/i?/a.txt").getRootpath());
		assertEquals("file:///data/in/", new FileAntPatterNameFilter("file:///data/in/a.txt").getRootpath());
		assertEquals("file:///data/in/*", new FileAntPatterNameFilter("file:///data/in/").getAntpattern());
		assertEquals("file:///data/in/*", new FileAntPatterNameFilter("file:///data/in/**").getAntpattern());
	}

	/**
	 * A caller's walker that collects files, and cancels at a file named stop.txt.
	 */
	private class Collector extends FileSystemWalker<IFileNameObject> {
		Collector(int depthLimit) {
			super(depthLimit);
		}

		@Override
		public Collection<IFileNameObject> walk() throws DirectoryTraverseExecption {
			List<IFileNameObject> results = new ArrayList<IFileNameObject>();
			try {
				walk(pattern(""), results);
			} catch (CancelException e) {
				throw new DirectoryTraverseExecption("cancelled at " + e.getFile().getBaseName(), e);
			}
			return results;
		}

		@Override
		protected boolean handleIsCancelled(IFileNameObject file, int depth, Collection<IFileNameObject> results) {
			return file.getBaseName().equals("stop.txt");
		}

		@Override
		protected void handleFile(IFileNameObject file, int depth, Collection<IFileNameObject> results) {
			results.add(file);
		}
	}

	@Test
	public void fileSystemWalkerWalksToItsDepthLimitAndCancels() throws Exception {
		assertEquals("[a.txt, b.log, d1/c.txt, d1/d2/e.txt]", names(new Collector(-1).walk()).toString());
		assertEquals("[a.txt, b.log, d1/c.txt]", names(new Collector(2).walk()).toString());
		new File(tmp.getRoot(), "in/d1/stop.txt").createNewFile();
		try {
			new Collector(-1).walk();
			fail("cancelled walk returned");
		} catch (DirectoryTraverseExecption e) {
			assertEquals("cancelled at stop.txt", e.getMessage());
		}
	}

	@Test
	public void directoryTreeWalksToItsDepthLimit() throws Exception {
		class Tree extends DirectoryTree<IFileNameObject> {
			Tree(int depthLimit) {
				super(depthLimit);
			}

			@Override
			public Collection<IFileNameObject> walk() throws DirectoryTraverseExecption {
				List<IFileNameObject> results = new ArrayList<IFileNameObject>();
				walk(pattern(""), results);
				return results;
			}

			@Override
			protected void handleFile(IFileNameObject file, int depth, Collection<IFileNameObject> results) {
				results.add(file);
			}
		}
		assertEquals("[a.txt, b.log, d1/c.txt, d1/d2/e.txt]", names(new Tree(-1).walk()).toString());
		assertEquals("[a.txt, b.log]", names(new Tree(1).walk()).toString());
	}
}
