package com.bm.xchange.toolkit.spi;

import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.spi.ToolCLI;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.cli.util.ReturnCode;

/**
 * The main class of a tool: runs the tool's CLI on the command line and exits with its code.
 */
public interface ToolMain {

	ToolCLI getCLI();

	default void runAsMain(String[] args) {
		ReturnCode returnCode = getCLI().run(new SystemConsole(System.out, System.err), new ProgramInput(args));
		System.exit(returnCode.getExitCode());
	}
}
