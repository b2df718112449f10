/*
 * Configuration contract; isHelp reports whether help output was requested.
 */
package com.rv.tools.api.configuration;

public interface ApplicationConfiguration {
	boolean isHelp();
}
