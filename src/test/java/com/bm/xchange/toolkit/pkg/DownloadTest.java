/*
 * Exports packages with the download command and reads back the zip files the site returns, then
 * checks refused input and an unknown package. The site numbers export tasks from 1 for this class
 * and reports a task complete only on its second poll. Each download therefore depends on the tool
 * polling until then.
 */
package com.bm.xchange.toolkit.pkg;

import static com.bm.xchange.toolkit.cli.util.ReturnCode.NO_ERROR;
import static com.bm.xchange.toolkit.cli.util.ReturnCode.RESOURCE_ERROR;
import static com.bm.xchange.toolkit.cli.util.ReturnCode.USER_ERROR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

class DownloadTest extends SiteTest {

	@BeforeAll
	static void createPackages() throws IOException {
		// Alpha is written as JSON with spaces and Beta as YAML. For both, the zip contents
		// checked below are compact JSON, which is the body the site kept at create.
		site.run("--definition-file=" + site.write("a.json", "{\"name\": \"Alpha\", \"rules\": [1, 2]}"), "create");
		site.run("--definition-file=" + site.write("b.yaml", "name: Beta\nowner: ann\n"), "create");
	}

	@Test
	void downloadsEachPackageAsItWasCreated(@TempDir Path folder) throws IOException {
		ToolRun alpha = site.run("--identifier=alpha", "download", folder.toString());
		assertEquals(NO_ERROR, alpha.code(), alpha.err());
		assertTrue(alpha.out().contains("Download initiated with task id: ")
				&& alpha.out().contains("Download of package alpha to location " + folder + " complete."), alpha.out());
		// The folder comes before the command here, to check that the order of these arguments
		// does not matter.
		ToolRun beta = site.run("--identifier=beta", folder.toString(), "download");
		assertEquals(NO_ERROR, beta.code(), beta.err());
		// The file name is the identifier, then _export_, then the task id: Alpha's export was
		// task 1 and Beta's was task 2.
		assertEquals("{\"name\":\"Alpha\",\"rules\":[1,2]}", zipEntry(folder.resolve("alpha_export_1.zip")));
		assertEquals("{\"name\":\"Beta\",\"owner\":\"ann\"}", zipEntry(folder.resolve("beta_export_2.zip")));

		// Without a folder, the zip, here the third export beta_export_3, is expected in the
		// folder the tool names in its "saved to" line.
		ToolRun toLogs = site.run("--identifier=beta", "download");
		Matcher logs = Pattern.compile("saved to (.*)\\.\n").matcher(toLogs.out());
		assertTrue(logs.find(), toLogs.out());
		assertTrue(Files.isRegularFile(Path.of(logs.group(1), "beta_export_3.zip")), toLogs.out());
	}

	@Test
	void refusesBadInputAndUnknownPackages() {
		ToolRun noIdentifier = site.run("download");
		assertEquals(USER_ERROR, noIdentifier.code());
		assertEquals("option argument --identifier is missing.", noIdentifier.err());

		ToolRun blank = site.run("--identifier=", "download");
		assertEquals(USER_ERROR, blank.code());
		assertTrue(blank.err().startsWith("Invalid Identifier value ."), blank.err());

		ToolRun relative = site.run("--identifier=alpha", "download", "relative/folder");
		assertEquals(USER_ERROR, relative.code());
		assertTrue(relative.err().startsWith("Please enter a valid absolute path."), relative.err());

		ToolRun unknown = site.run("--identifier=gamma", "download");
		// The site answers 400 for the unknown identifier, which the tool reports as a resource
		// error, unlike the input errors above.
		assertEquals(RESOURCE_ERROR, unknown.code());
		assertTrue(unknown.out().contains("gamma@@No package has this identifier.@@identifier"), unknown.out());
		assertTrue(unknown.err().contains("Package command failed. Detail: (UnexpectedResponseException: 400)"),
				unknown.err());
	}

	/**
	 * Reads only the first entry, which is the one JSON file the site puts in each zip.
	 */
	private static String zipEntry(Path zip) throws IOException {
		try (InputStream in = Files.newInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
			entries.getNextEntry();
			return new String(entries.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
