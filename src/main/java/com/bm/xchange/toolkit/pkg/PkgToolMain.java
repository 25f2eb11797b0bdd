package com.bm.xchange.toolkit.pkg;

import com.bm.xchange.toolkit.cli.spi.ToolCLI;
import com.bm.xchange.toolkit.spi.ToolMain;

/**
 * A main class for the CLI utility for package actions
 */
public class PkgToolMain implements ToolMain {
    
    /**
     * The main method to run this CLI
     * 
     * @param args The command-line arguments
     */
    public static void main(String[] args) {
        new PkgToolMain().runAsMain(args);
    }

    /**
     * {@inheritDoc}
     *
     * @return The package tool CLI instance
     */
    public ToolCLI getCLI() {
        // Returns the single instance held in the PkgClasses interface field, so every call yields
        // the same CLI.
        return PkgClasses.pkgCLI;
    }
}
