/*
 * Deletes packages by calling the tool's package classes directly rather than the CLI, so the
 * exception from a failed delete reaches the test. Two packages are created once for the class.
 * The delete test removes one of them and checks that the list still shows the other.
 */
package com.bm.xchange.toolkit.pkg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bm.xchange.toolkit.bootstrap.BootstrapConf;
import com.bm.xchange.toolkit.cli.SystemConsole;
import com.bm.xchange.toolkit.cli.util.ProgramInput;
import com.bm.xchange.toolkit.net.http.client.UnexpectedResponseException;
import com.bm.xchange.toolkit.net.http.client.conf.RemoteConf;
import com.bm.xchange.toolkit.workspace.Workspace;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.util.Optional;

class DeleteTest extends SiteTest {

	/**
	 * Both console streams write here. JUnit makes a new test instance for each method, so each
	 * test starts with an empty buffer.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeAll
	static void createPackages() throws IOException {
		site.run("--definition-file=" + site.write("a.json", "{\"name\": \"Keep Me\"}"), "create");
		site.run("--definition-file=" + site.write("b.json", "{\"name\": \"Drop Me\"}"), "create");
	}

	@Test
	void deletesOnePackageAndKeepsTheOthers() throws Exception {
		delete("drop_me");
		assertTrue(out.toString().endsWith("Deleted drop_me successfully.\n"), out.toString());
		String list = site.run("list").out();
		assertTrue(list.contains("\nKeep Me|keep_me ") && !list.contains("drop_me"), list);
	}

	@Test
	void anUnknownPackageThrowsAfterTheSiteError() {
		// The site answers 400 for an identifier it does not hold, and the call is expected to
		// print that error and then throw, with no success line.
		UnexpectedResponseException e = assertThrows(UnexpectedResponseException.class, () -> delete("no_such"));
		assertEquals("400", e.getMessage());
		assertTrue(out.toString().contains("no_such@@No package has this identifier.@@identifier"), out.toString());
		assertFalse(out.toString().contains("successfully"));
	}

	/** The README's example, with the console kept. */
	private void delete(String identifier) throws Exception {
		// The home must be set before the bootstrap conf is loaded. The conf then serves to load
		// the workspace, build the remote conf and put the sign-in onto the request builder, all
		// before deletePackage sends the request.
		System.setProperty("xchange.toolkit.home", home.toString());
		ProgramInput input = new ProgramInput("--user=" + Site.USER, "--password=" + Site.PASSWORD, identifier);
		SystemConsole console = new SystemConsole(new PrintStream(out, true), new PrintStream(out, true));
		BootstrapConf conf = PkgClasses.bootstrapConfLoader.load();
		conf.setOAuth(conf.getConfigFileName("oauth", null));
		Workspace workspace = PkgClasses.workspaceLoader.load(conf);
		RemoteConf remote = PkgClasses.authParamManager.createRemoteConf(console, input, Optional.of(workspace), conf);
		HttpClient.Builder client = PkgClasses.httpClientFactory.newClientBuilder();
		HttpRequest.Builder request = PkgClasses.httpClientFactory.newRequestBuilder();
		PkgClasses.authParamManager.prepareAuth(console, input, conf, workspace, remote, request);
		// The identifier is the only positional argument, so it is argument 0 after the --user and
		// --password options.
		PkgClasses.pkgClient.deletePackage(client, request, console, workspace, remote, input.getArgument(0));
	}
}
