/*
 * Fills a given configuration from command-line arguments and returns one.
 */
package com.rv.tools.api.configuration;

public interface ApplicationConfigurationLoader {
	ApplicationConfiguration load(ApplicationConfiguration configuration, String[] args);
}
