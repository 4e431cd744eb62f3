package com.jalverel.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalverel.io.exceptions.BaseFileException;
import com.jalverel.io.utils.BaseFileUtil;
import com.jalverel.io.windows.WindowsCredentials;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.vfs2.FileContent;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.VFS;
import org.apache.commons.vfs2.impl.DecoratedFileObject;
import org.apache.commons.vfs2.provider.URLFileName;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileNameObjectTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resolvesAFileUriAndReadsItsState() throws Exception {
		File dir = tmp.newFolder("in");
		File a = new File(dir, "a.txt");
		Files.write(a.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		new File(dir, "sub").mkdir();

		IFileNameObject folder = new FileNameObject("file://" + dir.getAbsolutePath() + "/", null, new FileSystemOptions());
		assertTrue(folder.isDirectory());
		assertEquals("file://" + dir.getAbsolutePath() + "/", folder.getURI());
		String[] names = new String[2];
		IFileNameObject[] children = folder.getChildren();
		for (int i = 0; i < children.length; i++) {
			names[i] = children[i].getBaseName();
		}
		Arrays.sort(names);
		assertArrayEquals(new String[] { "a.txt", "sub" }, names);

		IFileNameObject named = new FileNameObject("file://" + a.getAbsolutePath(), null, new FileSystemOptions());
		named.refresh();
		assertEquals(5, named.getSize());

		IFileNameObject file = BaseFileUtil.buildFileObject("file://" + a.getAbsolutePath(), null, new FileSystemOptions());
		assertTrue(file.exists());
		assertTrue(file.isFile());
		assertEquals(5, file.getSize());
		assertEquals(a.lastModified(), file.getLastModifiedTime());
		try (InputStream in = file.getInputStream()) {
			assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals(dir.getAbsolutePath(), file.getParent().getName().getPath());
		assertTrue(file.delete());
		assertFalse(a.exists());
	}

	@Test(expected = BaseFileException.class)
	public void aFileHasNoChildren() throws Exception {
		File a = tmp.newFile("a.txt");
		BaseFileUtil.buildFileObject("file://" + a.getAbsolutePath(), false, new FileSystemOptions()).getChildren();
	}

	@Test
	public void smbCredentialsGoIntoTheUriAndStayOutOfToString() {
		String[][] forms = { { "DOM\\joe", "DOM\\joe" }, { "DOM/joe", "DOM\\joe" }, { "joe@DOM", "DOM\\joe" }, { "joe", "joe" } };
		for (String[] form : forms) {
			FileNameObject file = new FileNameObject("smb:\\\\server\\share\\f.txt", new WindowsCredentials(form[0], "pw"), new FileSystemOptions());
			assertEquals("smb://" + form[1] + ":pw@server/share/f.txt", file.appendWindowsCredentialsToURL("smb://server/share/f.txt"));
			assertEquals("smb://server/share/f.txt", file.toString());
		}
		FileNameObject reserved = new FileNameObject("smb://server/share/f.txt", new WindowsCredentials("DOM\\joe", "p@ss:w/rd"), new FileSystemOptions());
		assertEquals("smb://DOM\\joe:p%40ss%3aw%2frd@server/share/f.txt", reserved.appendWindowsCredentialsToURL("smb://server/share/f.txt"));
		assertEquals("smb://server/share/f.txt", reserved.toString());
		FileNameObject given = new FileNameObject("smb://me:pw@server/share/f.txt", new WindowsCredentials("joe", "x"), new FileSystemOptions());
		assertEquals("smb://me:pw@server/share/f.txt", given.appendWindowsCredentialsToURL("smb://me:pw@server/share/f.txt"));
	}

	@Test
	public void errorsKeepTheCredentialsOfTheUriOutOfTheMessage() throws Exception {
		FileObject failing = new DecoratedFileObject(VFS.getManager().resolveFile("ram:///f.txt")) {
			@Override
			public FileName getName() {
				return new URLFileName("ftp", "server", 21, 21, "joe", "s3cret", "/f.txt", FileType.FILE, null);
			}

			@Override
			public FileContent getContent() throws FileSystemException {
				throw new FileSystemException("down");
			}
		};
		try {
			new FileNameObject(failing, false, new FileSystemOptions()).getSize();
			fail("size of a failing file");
		} catch (BaseFileException e) {
			assertEquals("Unable to return size[ftp://server/f.txt]", e.getMessage());
		}
	}
}
