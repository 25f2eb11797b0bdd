package com.bm.xchange.toolkit.pkg;

import com.bm.xchange.toolkit.cli.CLIUtilsClasses;
import com.bm.xchange.toolkit.cli.spi.ToolCLI;
import com.bm.xchange.toolkit.pkg.cli.PkgCLI;

/**
 * Configure all package tool classes once in this interface, and you can get hooks to
 * the configured classes.
 *
 */
public interface PkgClasses extends CLIUtilsClasses {
	
    /**
     * The {@link PkgClient} that this implementation uses.
     */
    final PkgClient pkgClient = new PkgClientImpl(httpConnector, httpFlowFactory, authParamManager,
			fileSystem, ymlJsonParserImpl);

    /**
     * The {@link ToolCLI} that this implementation uses.
     */
    final ToolCLI pkgCLI = new PkgCLI(bootstrapConfLoader, workspaceLoader,
    		fileSystem, pkgClient, httpClientFactory, authParamManager);

}
