package com.jallatix.android;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Files of the SDK: the URLs a page names, where a resource is cached, and whole text files.
 */
final class FileStore {

	private static final Pattern URL = Pattern.compile("(?:https?|file)://[^\\s\"'<>()]+");

	/** Adds each URL of the text once, in order; false when there is no text. */
	static boolean extractUrls(String text, LinkedList<String> urls) {
		if (text == null) {
			return false;
		}
		Matcher matcher = URL.matcher(text);
		while (matcher.find()) {
			if (!urls.contains(matcher.group())) {
				urls.add(matcher.group());
			}
		}
		return true;
	}

	/** True when every URL is a well-formed URI, as the handlers' URI.create needs. */
	static boolean checkUrls(String text, LinkedList<String> urls) {
		for (String url : urls) {
			try {
				new URI(url);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Names the cache file (dest) and download file (temp) of a URL under Cache/ and Temp/ of
	 * rootPath, or of the storage folder when rootPath is null; the name keeps the URL's ending.
	 */
	static boolean cacheResource(String rootPath, String url, StringBuilder dest,
			StringBuilder temp) {
		String root = rootPath != null ? rootPath : AppEnvironment.storagePath;
		try {
			String path = new URI(url).getPath();
			int dot = path.lastIndexOf('.');
			String suffix = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			String name = String.format("%032x", new BigInteger(1, digest)) + suffix;
			File cacheDir = new File(root, "Cache");
			File tempDir = new File(root, "Temp");
			if (!(cacheDir.isDirectory() || cacheDir.mkdirs())
					|| !(tempDir.isDirectory() || tempDir.mkdirs())) {
				return false;
			}
			dest.append(new File(cacheDir, name).getPath());
			temp.append(new File(tempDir, name).getPath());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The file's text as UTF-8, or null when it cannot be read. */
	static String readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes the text as UTF-8, making the file's folder when it is missing. */
	static boolean writeFile(File file, String text) {
		file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
