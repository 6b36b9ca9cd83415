package com.ixvivik.kd;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A content list (resource_files.xml), the same form on the server and on the device:
 * <pre>
 * &lt;contents&gt;
 *     &lt;content file="physics_en.zip" title="Physics" locale="en" size="5767168" modified="2024-03-01 09:00:00"/&gt;
 * &lt;/contents&gt;
 * </pre>
 * size is in bytes; modified is UTC.
 */
public class ContentDescriptorList
{
	private final List<ContentDescriptor> mElements = new ArrayList<>();
	private final File mFile;

	private ContentDescriptorList(File file)
	{
		mFile = file;
	}

	private static SimpleDateFormat dateFormat()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/**
	 * @return the list in file, or null when it is missing or not in the form above
	 */
	public static ContentDescriptorList deserialize(File file)
	{
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			if(!"contents".equals(root.getTagName()))
				return null;
			ContentDescriptorList list = new ContentDescriptorList(file);
			NodeList nodes = root.getElementsByTagName("content");
			for(int i = 0; i < nodes.getLength(); i++)
			{
				Element e = (Element) nodes.item(i);
				list.mElements.add(new ContentDescriptor(e.getAttribute("file"), e.getAttribute("title"),
						e.getAttribute("locale"), Long.parseLong(e.getAttribute("size")),
						dateFormat().parse(e.getAttribute("modified")).getTime()));
			}
			return list;
		}
		catch(Exception e)	// I/O, XML, number and date errors alike
		{
			return null;
		}
	}

	/**
	 * @return the elements whose locale has the language of locale
	 */
	public List<ContentDescriptor> getElementByLocale(Locale locale)
	{
		List<ContentDescriptor> result = new ArrayList<>();
		for(ContentDescriptor element : mElements)
		{
			if(Locale.forLanguageTag(element.mLocale.replace('_', '-')).getLanguage().equals(locale.getLanguage()))
				result.add(element);
		}
		return result;
	}

	/**
	 * Called on the server's list. Only contents the device already has are updated: an element
	 * of this list is returned when a local element has its file name and an older modified time.
	 */
	public List<ContentDescriptor> getUpdateList(List<ContentDescriptor> localElements)
	{
		List<ContentDescriptor> result = new ArrayList<>();
		for(ContentDescriptor local : localElements)
		{
			for(ContentDescriptor server : mElements)
			{
				if(server.mFileName.equals(local.mFileName) && server.mLastModified > local.mLastModified)
					result.add(server);
			}
		}
		return result;
	}

	public static long getSizeSum(List<ContentDescriptor> elements)
	{
		long sum = 0;
		for(ContentDescriptor element : elements)
			sum += element.mSize;
		return sum;
	}

	/**
	 * @return the newest modified time in elements (0 for none)
	 */
	public static long getLastModifiedTime(List<ContentDescriptor> elements)
	{
		long last = 0;
		for(ContentDescriptor element : elements)
			last = Math.max(last, element.mLastModified);
		return last;
	}

	/**
	 * Adds element, replacing one with the same file name, and writes the list back to its file.
	 */
	public void add(ContentDescriptor element) throws IOException
	{
		for(int i = mElements.size() - 1; i >= 0; i--)
		{
			if(mElements.get(i).mFileName.equals(element.mFileName))
				mElements.remove(i);
		}
		mElements.add(element);

		SimpleDateFormat format = dateFormat();
		try(Writer out = new OutputStreamWriter(new FileOutputStream(mFile), StandardCharsets.UTF_8))
		{
			out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<contents>\n");
			for(ContentDescriptor e : mElements)
			{
				out.write("    <content file=\"" + escape(e.mFileName) + "\" title=\"" + escape(e.mTitle)
						+ "\" locale=\"" + escape(e.mLocale) + "\" size=\"" + e.mSize
						+ "\" modified=\"" + format.format(new Date(e.mLastModified)) + "\"/>\n");
			}
			out.write("</contents>\n");
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
