package com.bm.xchange.toolkit.workspace;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The working folder of the toolkit: its settings, the history folder of each run, and the logger of
 * the current run.
 */
public class Workspace {

	private final Path directory;

	private final Properties settings;

	private Logger logger;

	public Workspace(Path directory, Properties settings, Logger logger) {
		this.directory = directory;
		this.settings = settings;
		this.logger = logger;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	/**
	 * @return the settings read from settings/workspace.properties
	 */
	public Properties getSettings() {
		return settings;
	}

	/**
	 * Creates a new folder for one run under history/, named by the time and the suffix.
	 */
	public Path createHistoryDirectory(String suffix) throws IOException {
		Path history = Files.createDirectories(directory.resolve("history"));
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		return Files.createTempDirectory(history, time + "_" + suffix + "_");
	}
}
