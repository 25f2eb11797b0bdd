/*
 * Runs the create command end to end against the site server started from stubs/SiteStub.java, and
 * checks the reported identifier, the list that follows, and the messages and return codes for
 * refused input. The three tests share one site and home folder for the class, so packages made in
 * one test remain for the others.
 */
package com.bm.xchange.toolkit.pkg;

import static com.bm.xchange.toolkit.cli.util.ReturnCode.NO_ERROR;
import static com.bm.xchange.toolkit.cli.util.ReturnCode.USER_ERROR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Path;

class CreateTest extends SiteTest {

	@Test
	void createsFromJson() throws IOException {
		// The site lowercases the name and turns each run of other characters into one underscore,
		// so "Quote Flow" becomes quote_flow.
		ToolRun create = site.run("--definition-file=" + site.write("quote.json", "{\"name\": \"Quote Flow\", \"items\": [1]}"),
				"create");
		assertEquals(NO_ERROR, create.code(), create.err());
		assertTrue(create.out().contains("Package created successfully with identifier : quote_flow."), create.out());
		// No padding is expected after the name because "Quote Flow" stays the longest name this
		// class creates, whatever order the tests run in.
		assertTrue(site.run("list").out().contains("\nQuote Flow|quote_flow|"));
	}

	@Test
	void createsFromYamlWithTheNameOfTheFileOrOfTheOption() throws IOException {
		ToolRun yaml = site.run("--definition-file=" + site.write("p.yaml", "name: Yaml Pkg\nparts:\n  - a\n"), "create");
		assertTrue(yaml.out().contains("identifier : yaml_pkg."), yaml.out() + yaml.err());
		// The p.yml file names its package Ignored, so the identifier "chosen" shows that --name
		// overrides the name in the file.
		ToolRun renamed = site.run("--definition-file=" + site.write("p.yml", "name: Ignored\n"), "--name=Chosen", "create");
		assertTrue(renamed.out().contains("identifier : chosen."), renamed.out() + renamed.err());
	}

	@Test
	void refusesBadInputAndShowsTheSiteError() throws IOException {
		ToolRun noName = site.run("--definition-file=" + site.write("no-name.json", "{\"a\": 1}"), "create");
		assertEquals(USER_ERROR, noName.code());
		assertTrue(noName.err().startsWith("Package name missing in payload.\nInvalid input file data"), noName.err());

		ToolRun missing = site.run("--definition-file=" + home.resolve("none.json"), "create");
		assertEquals(USER_ERROR, missing.code());
		assertTrue(missing.err().startsWith("Invalid file path "), missing.err());

		ToolRun text = site.run("--definition-file=" + site.write("p.txt", "name: x"), "create");
		assertEquals(USER_ERROR, text.code());
		assertTrue(text.err().startsWith("Invalid input file, only json/yaml files are supported."), text.err());

		ToolRun bareName = site.run("--definition-file=" + site.write("bare.json", "{}"), "--name", "create");
		assertEquals(USER_ERROR, bareName.code());
		assertEquals("option argument --name is missing.", bareName.err());

		Path taken = site.write("taken.json", "{\"name\": \"Taken\"}");
		site.run("--definition-file=" + taken, "create");
		ToolRun again = site.run("--definition-file=" + taken, "create");
		assertEquals(USER_ERROR, again.code());
		// Creating the same name twice gets a 400 from the site, and the tool is expected to print
		// that error's instance, detail and error path joined by @@.
		assertTrue(again.out().contains("Taken@@A package with this name already exists.@@name"), again.out());
		assertTrue(again.err().startsWith("Invalid package definition\n")
				&& again.err().contains("Package command failed. Detail: (UnexpectedResponseException: 400)"), again.err());
	}
}
