/*
 * Runs every registered loader over one shared configuration object in list order, so later
 * loaders can overwrite values set by earlier ones; the list can be replaced through setLoaders.
 */
package com.rv.tools.api.configuration;

import java.util.ArrayList;
import java.util.List;

public class PluggableApplicationConfigurationLoader implements ApplicationConfigurationLoader {
	private List<ApplicationConfigurationLoader> loaders = new ArrayList<>();
	
	@Override
	public final ApplicationConfiguration load(ApplicationConfiguration configuration, String[] args) {
		// retrieve configurations
		for(ApplicationConfigurationLoader loader : getLoaders()){
			// Each loader's return value is discarded; only changes made to the passed-in
			// configuration carry through.
			loader.load(configuration, args);
		}
		
		return configuration;
	}

	public List<ApplicationConfigurationLoader> getLoaders() {
		return loaders;
	}

	public void setLoaders(List<ApplicationConfigurationLoader> loaders) {
		this.loaders = loaders;
	}
	
}
