package com.bm.xchange.toolkit.bootstrap;

import java.nio.file.Paths;

/**
 * Finds the toolkit's home folder: the system property {@value #HOME_PROPERTY}, else
 * {@code <user home>/.xchange-toolkit}.
 */
public class BootstrapConfLoader {

	public static final String HOME_PROPERTY = "xchange.toolkit.home";

	public BootstrapConf load() {
		String home = System.getProperty(HOME_PROPERTY);
		return new BootstrapConf(home != null ? Paths.get(home)
				: Paths.get(System.getProperty("user.home"), ".xchange-toolkit"));
	}
}
