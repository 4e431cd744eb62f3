/*
 * Checks how buildFilesToProcess maps source files onto destination patterns. Each source gets one
 * output per destination, in destination order, with tokens in the name and extension filled from
 * the source's own name. The map helper builds a one-to-one mapping and returns the single
 * resulting URI.
 */
package com.jalverel.io.utils;

import static org.junit.Assert.assertEquals;

import com.jalverel.io.IFileNameObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.vfs2.FileSystemOptions;
import org.junit.Test;

public class FileMapUtilTest {
	private static final FileSystemOptions OPTIONS = new FileSystemOptions();

	private static IFileNameObject build(String uri) {
		// URIs ending in a slash are marked as directories, and the others pass null.
		return BaseFileUtil.buildFileObject(uri, uri.endsWith("/") ? Boolean.TRUE : null, OPTIONS);
	}

	private static String map(String source, String destination) throws Exception {
		IFileNameObject src = build("file:///data/in/" + source);
		return FileMapUtil.buildFilesToProcess(Arrays.asList(src), Arrays.asList(build("file:///data/out/" + destination))).get(src).get(0).getURI();
	}

	@Test
	public void mapsEachSourceToEachDestination() throws Exception {
		IFileNameObject b = build("file:///data/in/b.txt");
		IFileNameObject c = build("file:///data/in/c.txt");
		Map<IFileNameObject, List<IFileNameObject>> map = FileMapUtil.buildFilesToProcess(Arrays.asList(b, c),
				Arrays.asList(build("file:///data/out/x_*.LAST{2}"), build("file:///data/arch/{count}_*.*")));
		assertEquals("[file:///data/out/x_b.xt, file:///data/arch/0_b.txt]", map.get(b).toString());
		assertEquals("[file:///data/out/x_c.xt, file:///data/arch/1_c.txt]", map.get(c).toString());
	}

	@Test
	public void tokensInNameAndExtension() throws Exception {
		assertEquals("file:///data/out/abcdef.txt", map("abcdef.txt", "*.*"));
		// An empty destination name keeps the source name and extension.
		assertEquals("file:///data/out/abcdef.txt", map("abcdef.txt", ""));
		assertEquals("file:///data/out/abcdef.csv", map("abcdef.txt", "*.csv"));
		assertEquals("file:///data/out/ab.dat", map("abcdef.txt", "FIRST{2}.dat"));
		assertEquals("file:///data/out/def.dat", map("abcdef.txt", "LAST{3}.dat"));
		// MID{1,3} takes three characters from zero-based index 1, so abcdef gives bcd.
		assertEquals("file:///data/out/bcd.dat", map("abcdef.txt", "MID{1,3}.dat"));
		assertEquals("file:///data/out/x-ab-ef.dat", map("abcdef.txt", "x-FIRST{2}-LAST{2}.dat"));
		// A dollar sign in the source comes through unchanged within the first four characters,
		// ab$1.
		assertEquals("file:///data/out/ab$1.dat", map("ab$1cd.txt", "FIRST{4}.dat"));
		assertEquals("file:///data/out/abcdef.tx", map("abcdef.txt", "*.FIRST{2}"));
		assertEquals("file:///data/out/abcdef.xt", map("abcdef.txt", "*.LAST{2}"));
		assertEquals("file:///data/out/abcdef.x", map("abcdef.txt", "*.MID{1,1}"));
		// Both {count} tokens in one name take the same value, 0 for the only source.
		assertEquals("file:///data/out/abcdef_0.txt_0", map("abcdef.txt", "*_{count}.*_{count}"));
	}
}
