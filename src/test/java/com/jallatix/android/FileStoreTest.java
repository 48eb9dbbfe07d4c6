/*
 * Exercises FileStore's static helpers on a JUnit temporary folder, without Robolectric. It covers
 * URL extraction and checking on a page, the Cache and Temp paths a resource maps to, and a file
 * written then read back.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of the banner's caching: which URLs a page names, where they are cached, how files are written. */
public class FileStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pageUrlsAreFoundOnceEachAndMalformedOnesRejectTheCheck() {
		LinkedList<String> urls = new LinkedList<String>();
		String page = "<img src=\"http://a.example/x.png\"><a href='javascript:ad.clickAd(\"lpg=https://a.example/p.html\")'>"
				+ "<img src=\"http://a.example/x.png\"/>file:///data/y.css";

		assertTrue(FileStore.extractUrls(page, urls));
		// The duplicate x.png is kept once, and the list follows the order of first appearance in
		// the page.
		assertEquals(Arrays.asList("http://a.example/x.png", "https://a.example/p.html", "file:///data/y.css"), urls);
		assertTrue(FileStore.checkUrls(page, urls));
		// A URL containing a space and a pipe makes the check fail.
		assertFalse(FileStore.checkUrls(page, new LinkedList<String>(Arrays.asList("http://a.example/x y|z"))));
		// A null page returns false instead of throwing.
		assertFalse(FileStore.extractUrls(null, urls));
	}

	@Test
	public void resourcesAreCachedUnderCacheAndTempKeepingTheirEnding() {
		String root = folder.getRoot().getPath();
		StringBuilder dest = new StringBuilder();
		StringBuilder temp = new StringBuilder();
		StringBuilder other = new StringBuilder();

		// The query string is not part of the ending, so x.png?v=1 maps to a name ending in .png.
		// Its temp path is the same name under Temp.
		assertTrue(FileStore.cacheResource(root, "http://a.example/img/x.png?v=1", dest, temp));
		// A last segment with no dot gives a path with no ending. The check below also needs the
		// temporary root itself to contain no dot.
		assertTrue(FileStore.cacheResource(root, "http://a.example/img/y", other, new StringBuilder()));

		assertTrue(dest.toString().startsWith(root + "/Cache/") && dest.toString().endsWith(".png"));
		assertEquals(temp.toString(), dest.toString().replace("/Cache/", "/Temp/"));
		assertFalse(other.toString().contains("."));
		// A URL with a space is rejected and nothing is cached.
		assertFalse(FileStore.cacheResource(root, "http://a.example/x y", new StringBuilder(), new StringBuilder()));
	}

	@Test
	public void writtenFileGetsItsFolderAndReadsBack() throws Exception {
		// The Track folder does not exist yet, so writeFile has to create it.
		File file = new File(folder.getRoot(), "Track/1_a.dat");

		assertTrue(FileStore.writeFile(file, "http://t.example/x.gif?a=中"));

		// The Chinese character comes back intact, so writing and reading agree on the encoding.
		assertEquals("http://t.example/x.gif?a=中", FileStore.readFile(file));
		// A missing file reads as null rather than throwing.
		assertEquals(null, FileStore.readFile(new File(folder.getRoot(), "missing")));
	}
}
