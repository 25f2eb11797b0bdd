/*
 * Holds one shared instance of each toolkit helper as interface constants, created once when the
 * interface is first initialized. The auth manager and the workspace loader are wired to the same
 * connector, factories and file system declared beside them.
 */
package com.bm.xchange.toolkit.cli;

import com.bm.xchange.toolkit.bootstrap.BootstrapConfLoader;
import com.bm.xchange.toolkit.cli.remote.http.auth.AuthParamManager;
import com.bm.xchange.toolkit.io.file.FileSystem;
import com.bm.xchange.toolkit.json.parse.YMLJsonParser;
import com.bm.xchange.toolkit.json.parse.YMLJsonParserImpl;
import com.bm.xchange.toolkit.net.http.client.HttpClientFactory;
import com.bm.xchange.toolkit.net.http.client.HttpConnector;
import com.bm.xchange.toolkit.net.http.client.flow.HttpFlowFactory;
import com.bm.xchange.toolkit.workspace.WorkspaceLoader;

/**
 * Configures the shared toolkit classes once; the tools take their hooks from here.
 */
public interface CLIUtilsClasses {

	final FileSystem fileSystem = new FileSystem();

	final HttpClientFactory httpClientFactory = new HttpClientFactory();

	final HttpConnector httpConnector = new HttpConnector();

	final HttpFlowFactory httpFlowFactory = new HttpFlowFactory();

	final YMLJsonParser ymlJsonParserImpl = new YMLJsonParserImpl();

	/**
	 * Declared after the three HTTP helpers because interface fields initialize in textual order;
	 * it receives those same instances.
	 */
	final AuthParamManager authParamManager = new AuthParamManager(httpConnector, httpFlowFactory, httpClientFactory);

	final BootstrapConfLoader bootstrapConfLoader = new BootstrapConfLoader();

	final WorkspaceLoader workspaceLoader = new WorkspaceLoader(fileSystem);
}
