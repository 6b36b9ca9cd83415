package com.kd.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class ZipUtil
{
	/**
	 * Unpacks zipFile into targetDir, keeping the folders inside the zip.
	 * @param deleteZipFile delete zipFile after it has been unpacked
	 * @param notifier if given, called after each entry with the entries done so far (total unknown: -1)
	 * @param entryNameCharset charset of the entry names; null means UTF-8
	 * @param filter if given, only entries it accepts (folder inside targetDir, name) are written
	 * @throws IOException on a read or write failure, or when zipFile is not a zip
	 */
	public static void unzipFile(File zipFile, File targetDir, boolean deleteZipFile, FileUtil.ProgressNotifier notifier,
			Charset entryNameCharset, FilenameFilter filter) throws IOException
	{
		int count = 0;
		// ZipInputStream finds no entry in a file that is not a zip and does not fail: a zip starts
		// with an entry's local header, or with the end record when it is empty.
		try(DataInputStream in = new DataInputStream(new FileInputStream(zipFile)))
		{
			int signature = in.readInt();
			if(0x504B0304 != signature && 0x504B0506 != signature)
				throw new ZipException(zipFile + " is not a zip");
		}
		try(ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile),
				null == entryNameCharset ? StandardCharsets.UTF_8 : entryNameCharset))
		{
			ZipEntry entry;
			while(null != (entry = zin.getNextEntry()))
			{
				File out = new File(targetDir, entry.getName());
				if(entry.isDirectory())
				{
					out.mkdirs();
				}
				else if(null == filter || filter.accept(out.getParentFile(), out.getName()))
				{
					out.getParentFile().mkdirs();
					try(OutputStream os = new FileOutputStream(out))
					{
						FileUtil.copyStream(zin, os, -1, null);
					}
				}
				count++;
				if(null != notifier)
					notifier.onProgress(count, -1);
			}
		}
		if(deleteZipFile)
			zipFile.delete();
	}
}
