package com.bm.xchange.toolkit.workspace;

import com.bm.xchange.toolkit.bootstrap.BootstrapConf;
import com.bm.xchange.toolkit.io.file.FileSystem;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Loads the workspace folder of the home folder, and gives a run its log file.
 */
public class WorkspaceLoader {

	private final FileSystem fileSystem;

	public WorkspaceLoader(FileSystem fileSystem) {
		this.fileSystem = Objects.requireNonNull(fileSystem);
	}

	/**
	 * Loads {@code <home>/workspace}, making it and an empty settings/workspace.properties when missing.
	 */
	public Workspace load(BootstrapConf bootstrapConf) throws IOException {
		Path directory = fileSystem.getOrCreateDirectory(bootstrapConf.getHomeDirectory().resolve("workspace"));
		Path settingsFile = fileSystem.getOrCreateDirectory(directory.resolve("settings")).resolve("workspace.properties");
		if (!Files.exists(settingsFile)) {
			Files.createFile(settingsFile);
		}
		Properties settings = new Properties();
		try (Reader reader = Files.newBufferedReader(settingsFile)) {
			settings.load(reader);
		}
		return new Workspace(directory, settings, Logger.getLogger(Workspace.class.getName()));
	}

	/**
	 * @return a logger that writes to the file of the folder, and not to the console
	 */
	public Logger setLogger(Path folder, String fileName, Properties settings) throws IOException {
		FileHandler handler = new FileHandler(folder.resolve(fileName).toString(), true);
		handler.setFormatter(new SimpleFormatter());
		// A named logger, so that the JDK closes its file at exit.
		Logger logger = Logger.getLogger(WorkspaceLoader.class.getName() + "." + folder);
		logger.setUseParentHandlers(false);
		logger.addHandler(handler);
		return logger;
	}
}
