/*
 * Checks ZipUtil against real files in a JUnit temporary folder. zip writes the archive beside its
 * source, named after the folder or after the file without its extension. unzip restores files and
 * empty folders and returns complete or failed. unzipOne builds a one-entry archive by hand to try
 * names that zip itself would not produce. These include a nested path without folder entries and
 * names that resolve outside the target. unzip's archive path resolves against the target folder,
 * so ../src.zip reaches the archive one level up.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.utils.ZipUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parent folders are created first, because Files.write does not create them.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void zipsAFolderUnderADerivedNameAndUnzipsTheSameTreeElsewhere() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "top.txt"), "top");
		write(new File(src, "sub/inner.txt"), "inner\nlines");
		new File(src, "sub/empty").mkdirs();
		// Even with null and empty first two arguments, the archive lands next to src as src.zip.
		ZipUtil.zip(null, "", src.getPath());
		assertTrue(new File(tmp.getRoot(), "src.zip").isFile());

		File out = tmp.newFolder("out");
		assertEquals("complete", ZipUtil.unzip(out.getPath() + File.separator, "../src.zip"));
		assertArrayEquals(Files.readAllBytes(new File(src, "top.txt").toPath()),
				Files.readAllBytes(new File(out, "top.txt").toPath()));
		assertArrayEquals(Files.readAllBytes(new File(src, "sub/inner.txt").toPath()),
				Files.readAllBytes(new File(out, "sub/inner.txt").toPath()));
		assertTrue(new File(out, "sub/empty").isDirectory());
		assertEquals(0, new File(out, "sub/empty").list().length);
		// Entries are stored relative to src, so out holds just top.txt and sub.
		assertEquals(2, out.list().length);
	}

	@Test
	public void aSingleFileIsZippedUnderItsNameWithoutExtension() throws Exception {
		File notes = new File(tmp.getRoot(), "notes.txt");
		write(notes, "note");
		// For a single file the extension is dropped, so notes.txt becomes notes.zip.
		ZipUtil.zip("", "", notes.getPath());
		File out = tmp.newFolder("out");
		assertEquals("complete", ZipUtil.unzip(out.getPath() + File.separator, "../notes.zip"));
		assertEquals("note", new String(Files.readAllBytes(new File(out, "notes.txt").toPath()),
				StandardCharsets.UTF_8));
		// Only the file's own extension is dropped, not a dot in a parent folder, so com.game/save
		// becomes com.game/save.zip.
		File save = new File(tmp.getRoot(), "com.game/save");
		write(save, "save");
		ZipUtil.zip(null, "", save.getPath());
		assertTrue(new File(tmp.getRoot(), "com.game/save.zip").isFile());
	}

	private String unzipOne(File out, String entry) throws Exception {
		// The archive is written inside out itself, so unzip is given only its name.
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(out, "evil.zip")))) {
			zos.putNextEntry(new ZipEntry(entry));
			zos.write("x".getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		return ZipUtil.unzip(out.getPath() + File.separator, "evil.zip");
	}

	@Test
	public void aNestedEntryWithoutFolderEntriesIsUnzippedIntoNewFolders() throws Exception {
		File out = tmp.newFolder("out");
		// No folder entries precede the file, so unzip must create sub/deeper itself.
		assertEquals("complete", unzipOne(out, "sub/deeper/inner.txt"));
		assertEquals("x", new String(Files.readAllBytes(new File(out, "sub/deeper/inner.txt").toPath()),
				StandardCharsets.UTF_8));
	}

	@Test
	public void anEntryLandingOutsideTheTargetFails() throws Exception {
		File out = tmp.newFolder("out");
		// An entry resolving one level up is refused, and nothing is written outside out.
		assertEquals("failed", unzipOne(out, "../escaped.txt"));
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		tmp.newFolder("out2");
		// out2 exists and its name begins with out, so a plain string-prefix comparison of the two
		// paths would match. unzip must still return failed and write nothing there.
		assertEquals("failed", unzipOne(out, "../out2/escaped.txt"));
		assertFalse(new File(tmp.getRoot(), "out2/escaped.txt").exists());
	}
}
