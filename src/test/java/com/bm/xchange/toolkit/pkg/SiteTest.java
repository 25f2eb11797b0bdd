package com.bm.xchange.toolkit.pkg;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Path;

/**
 * A test class that runs against a new site stand-in of its own, with a home folder of its own.
 */
abstract class SiteTest {

	@TempDir
	static Path home;

	static Site site;

	@BeforeAll
	static void startSite() throws IOException {
		site = new Site(home);
	}

	@AfterAll
	static void stopSite() {
		site.close();
	}
}
