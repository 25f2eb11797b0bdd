/*
 * Checks the list command's table and log file, and the errors from sign-in, site selection and
 * workspace settings. Only the first test creates packages, and it does so after its empty check,
 * so that check holds in either test order.
 */
package com.bm.xchange.toolkit.pkg;

import static com.bm.xchange.toolkit.cli.util.ReturnCode.NO_ERROR;
import static com.bm.xchange.toolkit.cli.util.ReturnCode.RESOURCE_ERROR;
import static com.bm.xchange.toolkit.cli.util.ReturnCode.USER_ERROR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ListTest extends SiteTest {

	@Test
	void listsAnEmptySiteThenEachPackageCreated() throws IOException {
		ToolRun empty = site.run("list");
		assertEquals(NO_ERROR, empty.code(), empty.err());
		assertTrue(empty.out().contains("Name|Identifier|Date Added") && empty.out().endsWith("Package command success."),
				empty.out());

		site.run("--definition-file=" + site.write("one.json", "{\"name\": \"Quote Rules\"}"), "create");
		site.run("--definition-file=" + site.write("two.json", "{\"name\": \"Pricing 2027\"}"), "create");
		ToolRun list = site.run("list");
		assertEquals(NO_ERROR, list.code(), list.err());
		// Each column is padded to its longest entry. "Quote Rules" and quote_rules have 11
		// characters, against 12 for "Pricing 2027" and pricing_2027, which gives one space each.
		// The date starts with a four-digit year.
		assertTrue(list.out().matches("(?s).*\nQuote Rules \\|quote_rules \\|\\d{4}-.*\nPricing 2027\\|pricing_2027\\|.*"),
				list.out());

		// The output names the run's log folder, which must hold package.log with the start line.
		Matcher logs = Pattern.compile("saved to (.*)\\.\n").matcher(list.out());
		assertTrue(logs.find(), list.out());
		assertTrue(Files.readString(Path.of(logs.group(1), "package.log")).contains("Package list command started."));
	}

	@Test
	void signInSiteAndSettingErrors() throws IOException {
		// ToolRun.run is called directly so that a wrong password can be given, and the site
		// refuses the token request with 401.
		ToolRun wrongPassword = ToolRun.run(home, "--user=" + Site.USER, "--password=wrong", "list");
		assertEquals(RESOURCE_ERROR, wrongPassword.code());
		assertTrue(wrongPassword.err().contains("AuthException: the site refused the access (401)"), wrongPassword.err());

		ToolRun noPassword = ToolRun.run(home, "--user=" + Site.USER, "list");
		assertEquals(USER_ERROR, noPassword.code());
		assertTrue(noPassword.err().startsWith("Cannot process input: "), noPassword.err());

		ToolRun noSite = site.run("--site=other", "list");
		assertEquals(RESOURCE_ERROR, noSite.code());
		assertTrue(noSite.out().contains("Site other not found."), noSite.out());
		site.writeSiteFile("oauth_other.properties", site.url);
		assertEquals(NO_ERROR, site.run("--site=other", "list").code());
		// A url with no scheme, such as localhost:1, is expected to be refused as a settings
		// error.
		site.writeSiteFile("oauth_other.properties", "localhost:1");
		ToolRun badUrl = site.run("--site=other", "list");
		assertEquals(USER_ERROR, badUrl.code());
		assertTrue(badUrl.err().startsWith("Cannot process settings: Invalid url"), badUrl.err());

		Path settings = home.resolve("workspace/settings/workspace.properties");
		Files.writeString(settings, "remote.timeout=ten");
		ToolRun badTimeout = site.run("list");
		// The setting is restored before the asserts, so a failing assert still leaves the shared
		// home usable by the other test.
		Files.writeString(settings, "remote.timeout=10");
		assertEquals(USER_ERROR, badTimeout.code());
		assertTrue(badTimeout.err().startsWith("Cannot process settings: remote.timeout"), badTimeout.err());
		assertEquals(NO_ERROR, site.run("list").code());
	}
}
