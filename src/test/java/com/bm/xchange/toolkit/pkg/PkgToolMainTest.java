/*
 * Runs the CLI with no site at all, on a new temporary home for each test, covering help, a
 * missing command, an unknown option and the verbose echo of the input.
 */
package com.bm.xchange.toolkit.pkg;

import static com.bm.xchange.toolkit.cli.util.ReturnCode.NO_ERROR;
import static com.bm.xchange.toolkit.cli.util.ReturnCode.USER_ERROR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

class PkgToolMainTest {

	@TempDir
	Path home;

	@Test
	void helpMissingCommandUnknownOptionAndVerbose() {
		ToolRun help = ToolRun.run(home, "--help");
		assertEquals(NO_ERROR, help.code());
		assertTrue(help.out().contains("--password=<password>"), help.out());
		assertTrue(help.out().contains("remote.timeout"), help.out());

		ToolRun none = ToolRun.run(home);
		assertEquals(USER_ERROR, none.code());
		assertTrue(none.err().startsWith("Command missing.") && none.err().contains("CPQ Package Tool"), none.err());
		// The workspace and its settings file are expected to exist even though the run stopped at
		// the missing command.
		assertTrue(Files.isRegularFile(home.resolve("workspace/settings/workspace.properties")));

		ToolRun unknown = ToolRun.run(home, "--foo", "list");
		assertEquals(USER_ERROR, unknown.code());
		assertTrue(unknown.err().startsWith("Unknown option --foo."), unknown.err());

		// The verbose lines must be printed even though the run still ends as a user error.
		ToolRun verbose = ToolRun.run(home, "-v", "--site=x", "list", "extra");
		assertTrue(verbose.out().contains("Arguments: [list, extra]") && verbose.out().contains("Options: {--site=x}"),
				verbose.out());
		assertEquals(USER_ERROR, verbose.code());
	}
}
