/*
 * Starts the site server of stubs/SiteStub.java in a separate JVM on a free port, and writes the
 * home's default site file pointing at it. Tests then run the tool signed in as that server's only
 * user.
 */
package com.bm.xchange.toolkit.pkg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * The site stand-in of stubs/, started for a test class, and a home folder whose default site file
 * points at it.
 */
final class Site implements AutoCloseable {

	static final String USER = "ann";

	static final String PASSWORD = "s3cret";

	final Path home;

	final String url;

	private final Process process;

	Site(Path home) throws IOException {
		this.home = home;
		process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/SiteStub.java", "0", "tool-client", "client-secret", USER, PASSWORD).redirectErrorStream(true)
				.start();
		// The server's first output line ends with the port it took for port 0, as in "listening
		// on port 52011", so the port is the text after the last space.
		String started = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		url = "http://localhost:" + started.substring(started.lastIndexOf(' ') + 1);
		writeSiteFile("oauth.properties", url);
	}

	void writeSiteFile(String fileName, String siteUrl) throws IOException {
		Files.createDirectories(home.resolve("conf"));
		// The client id and secret must match those given to the server process, or the token
		// request is refused.
		Files.writeString(home.resolve("conf").resolve(fileName),
				"url=" + siteUrl + "\nclient.id=tool-client\nclient.secret=client-secret\n");
	}

	/**
	 * Runs the tool, signed in as the site's user.
	 */
	ToolRun run(String... args) {
		return ToolRun.run(home, Stream.concat(Stream.of("--user=" + USER, "--password=" + PASSWORD), Stream.of(args))
				.toArray(String[]::new));
	}

	Path write(String fileName, String content) throws IOException {
		return Files.writeString(home.resolve(fileName), content);
	}

	@Override
	public void close() {
		process.destroy();
	}
}
