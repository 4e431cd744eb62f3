package com.jalverel.io.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalverel.batch.TokenedOperator;
import com.jalverel.batch.exceptions.ExecuteException;
import com.jalverel.io.IFileNameObject;
import com.jalverel.io.filter.utils.FileFilterUtil;
import com.jalverel.io.utils.BaseFileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.IOCase;
import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FiltersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private IFileNameObject dir;
	private IFileNameObject five;
	private IFileNameObject old;
	private IFileNameObject sub;

	/**
	 * five.txt of 5 bytes written now, old.log of 5 bytes modified an hour ago, and a folder sub.
	 */
	@Before
	public void makeFiles() throws Exception {
		Files.write(tmp.newFile("five.txt").toPath(), "12345".getBytes());
		File oldFile = tmp.newFile("old.log");
		Files.write(oldFile.toPath(), "12345".getBytes());
		oldFile.setLastModified(System.currentTimeMillis() - 3600 * 1000);
		tmp.newFolder("sub");
		dir = build("/");
		five = build("/five.txt");
		old = build("/old.log");
		sub = build("/sub");
	}

	private IFileNameObject build(String name) {
		return BaseFileUtil.buildFileObject("file://" + tmp.getRoot().getAbsolutePath() + name, null, new FileSystemOptions());
	}

	@Test
	public void filtersBuiltByFileFilterUtilSelectFiles() throws Exception {
		AndFileObjectFilter and = new AndFileObjectFilter();
		and.addFileFilter(new ExistsFilter());
		FileFilterUtil.addFileSizeFilter(and, "GTE{5}", false);
		FileFilterUtil.addModifiedFilter(and, "LT{60}", false);
		FileFilterUtil.addExcludeFileName(and, "other.log", "*.txt");
		assertTrue(and.accept(old));
		assertFalse(and.accept(five));
		assertFalse(and.accept(sub));
		assertTrue(and.accept(dir, "old.log"));
		FileFilterUtil.addExcludeFileName(and, "old.log");
		assertFalse(and.accept(old));
	}

	@Test
	public void logicalFilters() throws Exception {
		assertFalse(new AndFileObjectFilter().accept(five));
		assertFalse(new OrFileObjectFilter().accept(five));
		OrFileObjectFilter or = new OrFileObjectFilter(Arrays.<BaseIOFileFilter>asList(new FileNameFilter("x"), new WildCardFileNameFilter("*.log", true)));
		assertTrue(or.accept(old));
		assertFalse(or.accept(five));
		assertTrue(or.accept(dir, "old.log"));
		assertTrue(new NotFileObjectFilter(or).accept(five));
		assertFalse(new NotFileObjectFilter(or).accept(dir, "old.log"));
		assertFalse(new ExistsFilter().accept(dir, "missing.txt"));
		try {
			or.accept(five, "x");
			fail("a file was taken as a directory");
		} catch (ExecuteException expected) {
		}
	}

	@Test
	public void nameFilters() throws Exception {
		assertTrue(new FileNameFilter("a", "five.txt").accept(five));
		assertFalse(new FileNameFilter("five").accept(five));
		assertTrue(new FileNameFilter("five.txt").accept(dir, "five.txt"));
		assertFalse(new FileNameFilter("five.txt").accept(dir, "FIVE.txt"));
		assertTrue(new WildCardFileNameFilter("F*.TXT", false).accept(five));
		assertFalse(new WildCardFileNameFilter(new String[] { "F*.TXT" }).accept(five));
		assertTrue(new WildCardFileNameFilter(Arrays.asList("f?ve.*"), IOCase.SENSITIVE).accept(dir, "five.txt"));
		assertTrue(new FileAntPatterNameFilter(dir.getURI() + "*.txt").accept(five));
		assertFalse(new FileAntPatterNameFilter(dir.getURI() + "*.txt").accept(old));
	}

	@Test
	public void sizeFilterOperatorsAndDirectories() throws Exception {
		String[] accepted = { "EQ{5}", "{5}", "NEQ{4}", "LT{6}", "LTE{5}", "GT{4}", "GTE{5}" };
		String[] rejected = { "EQ{4}", "NEQ{5}", "LT{5}", "LTE{4}", "GT{5}", "GTE{6}" };
		for (String token : accepted) {
			assertTrue(token, FileFilterUtil.getSizeFilter(token, false).accept(five));
		}
		for (String token : rejected) {
			assertFalse(token, FileFilterUtil.getSizeFilter(token, false).accept(five));
		}
		assertTrue(FileFilterUtil.getSizeFilter("{5}", false).accept(dir, "five.txt"));
		assertFalse(FileFilterUtil.getSizeFilter("{5}", false).accept(dir, "missing.txt"));
		assertFalse(FileFilterUtil.getSizeFilter("{5}", false).accept(five, "x"));
		assertTrue(FileFilterUtil.getFileSizeFilter(LogicalOperators.EQ, 1, true).accept(sub));
		assertFalse(FileFilterUtil.getFileSizeFilter(LogicalOperators.EQ, 1, false).accept(sub));
	}

	@Test
	public void modifiedFilterOperatorsAndDirectories() throws Exception {
		// old.log is older than 60 seconds and five.txt newer.
		String[] accepted = { "LT{60}", "LTE{60}", "NEQ{60}" };
		String[] rejected = { "GT{60}", "GTE{60}", "EQ{60}" };
		for (String token : accepted) {
			assertTrue(token, FileFilterUtil.getFileModifiedFilter(token, false).accept(old));
		}
		for (String token : rejected) {
			assertFalse(token, FileFilterUtil.getFileModifiedFilter(token, false).accept(old));
		}
		assertTrue(FileFilterUtil.getFileModifiedFilter("GT{60}", false).accept(five));
		assertTrue(FileFilterUtil.getFileModifiedFilter("LT{60}", false).accept(dir, "old.log"));
		assertTrue(FileFilterUtil.getFileModifiedFilter("LT{60}", true).accept(sub));
		assertFalse(FileFilterUtil.getFileModifiedFilter("LT{60}", false).accept(sub));
	}

	@Test
	public void tokenedOperator() {
		assertEquals(LogicalOperators.EQ, new TokenedOperator("{12}").getOperator());
		assertEquals(12, new TokenedOperator("{12}").getNumber());
		assertEquals(LogicalOperators.GTE, new TokenedOperator("GTE{3}").getOperator());
		for (String bad : new String[] { "GT5", "GT{5}x", "GQ{5}", "XX{5}", "GT{}" }) {
			try {
				new TokenedOperator(bad);
				fail(bad);
			} catch (ExecuteException expected) {
			}
		}
		try {
			FileFilterUtil.getSizeFilter("big", true);
			fail("bad size token");
		} catch (ExecuteException expected) {
		}
	}
}
