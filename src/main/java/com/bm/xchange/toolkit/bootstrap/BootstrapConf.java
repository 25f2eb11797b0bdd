package com.bm.xchange.toolkit.bootstrap;

import java.nio.file.Path;

/**
 * Where the toolkit keeps its files: the home folder, with the site configurations in its conf/ folder
 * and the workspace in its workspace/ folder.
 */
public class BootstrapConf {

	private final Path homeDirectory;

	private String oAuth;

	public BootstrapConf(Path homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public Path getHomeDirectory() {
		return homeDirectory;
	}

	/**
	 * @param type the kind of configuration, such as "oauth"
	 * @param site the site name, or null for the default site
	 * @return the file name of that configuration: {@code <type>.properties}, or
	 *         {@code <type>_<site>.properties} for a named site
	 */
	public String getConfigFileName(String type, String site) {
		return site == null ? type + ".properties" : type + "_" + site + ".properties";
	}

	/**
	 * Chooses the OAuth configuration file of the conf/ folder that the run signs in with.
	 */
	public void setOAuth(String configFileName) {
		this.oAuth = configFileName;
	}

	/**
	 * @return the path of the OAuth configuration file chosen by {@link #setOAuth}
	 */
	public Path getOAuthFile() {
		return homeDirectory.resolve("conf").resolve(oAuth);
	}
}
