package com.ixvivik.kd;

import java.io.File;

/**
 * One downloadable content package: a zip on the content server, listed in resource_files.xml
 * (see {@link ContentDescriptorList}) and unpacked on the device into a folder named after it.
 * <p>
 * The server's base address is the system property "kd.content.server" (default
 * {@link #DEFAULT_SERVER_URL}); a type's files lie in its folder there, e.g.
 * &lt;base&gt;contents/resource_files.xml and &lt;base&gt;contents/&lt;file&gt;.zip. On the device
 * they lie in the same folder under {@link AppGlobalVar#DIR_FILES}.
 */
public class ContentDescriptor
{
	private static final String DEFAULT_SERVER_URL = "http://localhost:8000/";
	private static final String LIST_FILE_NAME = "resource_files.xml";

	public enum Type
	{
		Content("contents");

		public final String mFolder;
		Type(String folder) { mFolder = folder; }
	}

	final String mFileName;
	final String mTitle;
	final String mLocale;
	final long mSize;
	final long mLastModified;

	public ContentDescriptor(String fileName, String title, String locale, long size, long lastModified)
	{
		mFileName = fileName;
		mTitle = title;
		mLocale = locale;
		mSize = size;
		mLastModified = lastModified;
	}

	public static File getListFile(Type type)
	{
		return new File(getFolder(type), LIST_FILE_NAME);
	}

	public static String getListFileDownloadUrl(Type type)
	{
		return getServerUrl(type) + LIST_FILE_NAME;
	}

	public String getDownloadUrl(Type type)
	{
		return getServerUrl(type) + mFileName;
	}

	public File getZipFile(Type type)
	{
		return new File(getFolder(type), mFileName);
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getFileName()
	{
		return mFileName;
	}

	private static File getFolder(Type type)
	{
		return new File(AppGlobalVar.DIR_FILES, type.mFolder);
	}

	private static String getServerUrl(Type type)
	{
		String base = System.getProperty("kd.content.server", DEFAULT_SERVER_URL);
		return (base.endsWith("/") ? base : base + "/") + type.mFolder + "/";
	}
}
