package com.kd.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers over HttpURLConnection. Both block, so callers run them off the UI thread.
 */
public class WebUtil
{
	private static final int TIMEOUT_MS = 10000;

	/**
	 * Downloads url into target. The progress notifier, if given, gets the bytes so far and the
	 * Content-Length (-1 when the server sends none).
	 * @param overwrite when false an existing target is kept and an IOException is thrown
	 * @throws IOException on a connection, HTTP or write failure
	 */
	public static void fileDownloadViaHttp(String url, File target, boolean overwrite, FileUtil.ProgressNotifier notifier) throws IOException
	{
		if(!overwrite && target.exists())
			throw new IOException(target + " exists");

		HttpURLConnection connection = open(url);
		try
		{
			int total = connection.getContentLength();
			try(InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target))
			{
				FileUtil.copyStream(in, out, total, notifier);
			}
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * @return the page as text, or null when it cannot be loaded
	 */
	public static String getWebPageAsString(String url)
	{
		try
		{
			HttpURLConnection connection = open(url);
			try
			{
				return FileUtil.readStreamAsString(connection.getInputStream());
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch(IOException e)
		{
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return connection;
	}
}
