package com.bm.xchange.toolkit.pkg;

import com.bm.xchange.toolkit.bootstrap.BootstrapConfLoader;
import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.cli.util.ReturnCode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Runs the package tool's CLI as PkgToolMain joins it, with a home folder of its own, and keeps what it
 * prints.
 */
record ToolRun(ReturnCode code, String out, String err) {

	static ToolRun run(Path home, String... args) {
		System.setProperty(BootstrapConfLoader.HOME_PROPERTY, home.toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		ReturnCode code = new PkgToolMain().getCLI().run(new SystemConsole(new PrintStream(out, true,
				StandardCharsets.UTF_8), new PrintStream(err, true, StandardCharsets.UTF_8)), new ProgramInput(args));
		return new ToolRun(code, out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
	}
}
