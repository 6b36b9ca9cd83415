package com.kd.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers used by the start-up and the dialogs.
 */
public class FileUtil
{
	/**
	 * Reports copy progress. totalCount is 0 or less when the total is not known.
	 */
	public interface ProgressNotifier
	{
		void onProgress(int copied, int totalCount);
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 * @return true when nothing is left
	 */
	public static boolean delete(File file)
	{
		File[] children = file.listFiles();
		if(null != children)
		{
			for(File child : children)
				delete(child);
		}
		return file.delete() || !file.exists();
	}

	/**
	 * "dir/a.zip" gives "dir/a". Only the last name is looked at, so "my.dir/a" stays as it is.
	 */
	public static String getFilePathWithoutExtention(String path)
	{
		int dot = path.lastIndexOf('.');
		if(dot <= path.lastIndexOf(File.separatorChar) + 1)
			return path;
		return path.substring(0, dot);
	}

	public static boolean isHtmlFile(File file)
	{
		String name = file.getName().toLowerCase();
		return name.endsWith(".html") || name.endsWith(".htm");
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readStreamAsString(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(in, out, -1, null);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Copies in to out, calling notifier (if any) after each block with the bytes copied so far.
	 */
	static void copyStream(InputStream in, java.io.OutputStream out, int totalCount, ProgressNotifier notifier) throws IOException
	{
		byte[] buffer = new byte[8192];
		int copied = 0;
		int read;
		while(-1 != (read = in.read(buffer)))
		{
			out.write(buffer, 0, read);
			copied += read;
			if(null != notifier)
				notifier.onProgress(copied, totalCount);
		}
	}
}
