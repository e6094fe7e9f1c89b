/*
 * Writes an ubiservice.xml into a temp folder, loads it with ServerConfig and checks the port, the
 * periods in milliseconds, a default connection time and the resource fields built from the base
 * path.
 */
package com.quadebex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerConfigTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void loadsUbiserviceXmlWithDefaultsForAbsentAttributes() throws Exception {
		File base = dir.getRoot();
		Files.write(new File(base, "ubiservice.xml").toPath(), ("<UbiService port=\"17001\">"
				+ "<LogInfo logPath=\"" + base + "/logs\" backupStyle=\"date\" backupPattern=\"yyyy-MM-dd\" backupSize=\"3\"/>"
				+ "<TaskInfo taskPeriod=\"2\" taskPeriodType=\"HOUR\" taskResId=\"r1\" delPeriod=\"1\" delPeriodType=\"DAY\"/>"
				+ "<Resources><Resource id=\"r1\" isLocalFile=\"false\" dataSource=\"ds1\"/><Resource id=\" \"/></Resources>"
				+ "</UbiService>").getBytes("UTF-8"));

		// The base path ends in a backslash, yet the expected paths below join base and name with
		// a single slash.
		ServerConfig config = new ServerConfig(base.getPath() + "\\");
		config.load();

		assertEquals(17001, config.port);
		// No attribute sets connectionTime, so it keeps the 30-minute default.
		assertEquals(30 * 60 * 1000L, config.connectionTime);
		// Worked: 2 HOUR is 2 x 3,600,000 = 7,200,000 ms, and 1 DAY is 86,400,000 ms.
		assertEquals(2 * 60 * 60 * 1000L, config.taskPeriodMillis);
		assertEquals(24 * 60 * 60 * 1000L, config.delPeriodMillis);
		TextExportOptions resource = config.getResource("r1");
		assertEquals(base.getPath() + "/jrf", resource.sheetName);
		assertEquals(base.getPath() + "/results", resource.outputPath);
		assertEquals("ds1", resource.suffixText);
		assertEquals(false, resource.showHeader);
		// The resource whose id is blank is not kept, so looking it up returns null.
		assertNull(config.getResource(" "));
	}
}
