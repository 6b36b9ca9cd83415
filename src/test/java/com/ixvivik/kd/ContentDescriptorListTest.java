/*
 * Tests ContentDescriptorList against XML files written into a JUnit temporary folder. One test
 * builds an update list from a server list and local contents of one locale. The other expects
 * null for a file whose timestamp is in the wrong form and for a file that does not exist.
 */
package com.ixvivik.kd;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class ContentDescriptorListTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ContentDescriptorList list(String name, String... items) throws Exception
	{
		StringBuilder xml = new StringBuilder("<contents>");
		for(String item : items)	// "file locale modified"
		{
			// The limit of 3 keeps the timestamp and its time of day together as f[2], because
			// only the first two spaces split fields.
			String[] f = item.split(" ", 3);
			xml.append("<content file=\"").append(f[0]).append("\" title=\"t\" locale=\"").append(f[1])
					.append("\" size=\"1048576\" modified=\"").append(f[2]).append("\"/>");
		}
		File file = folder.newFile(name);
		Files.write(file.toPath(), xml.append("</contents>").toString().getBytes());
		return ContentDescriptorList.deserialize(file);
	}

	@Test
	public void onlyNewerServerCopiesOfLocalContentsOfTheLocaleAreUpdated() throws Exception
	{
		ContentDescriptorList local = list("local.xml", "same.zip en 2024-01-01 00:00:00",
				"newer.zip en 2024-01-01 00:00:00", "older.zip en 2024-05-01 00:00:00", "other.zip ko 2024-01-01 00:00:00");
		ContentDescriptorList server = list("server.xml", "same.zip en 2024-01-01 00:00:00",
				"newer.zip en 2024-01-01 00:00:01", "older.zip en 2024-01-01 00:00:00",
				"other.zip ko 2024-09-01 00:00:00", "new.zip en 2024-09-01 00:00:00");

		// Only newer.zip passes: same.zip has an equal time, the server copy of older.zip is
		// older, other.zip has another locale, and new.zip has no local copy.
		List<ContentDescriptor> updates = server.getUpdateList(local.getElementByLocale(Locale.US));

		assertEquals(1, updates.size());
		assertEquals("newer.zip", updates.get(0).getFileName());
		// Every entry is written with size 1048576, so the sum for one update is that size.
		assertEquals(1048576, ContentDescriptorList.getSizeSum(updates));
	}

	@Test
	public void aListNotInTheFormIsNull() throws Exception
	{
		// This item holds only a date, so the modified attribute has no time part and the whole
		// list is rejected.
		assertNull(list("bad.xml", "a.zip en 2024-01-01"));
		assertNull(ContentDescriptorList.deserialize(new File(folder.getRoot(), "missing.xml")));
	}
}
