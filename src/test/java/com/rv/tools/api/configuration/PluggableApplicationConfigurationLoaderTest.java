/*
 * Checks that the pluggable loader, given a single JCommander loader, fills in the configuration
 * object it is handed. It verifies that "-m" lands in the model path and "--xml-supervisor" in the
 * supervisor tag.
 */
package com.rv.tools.api.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.rv.tools.configuration.jcommander.JCommanderConfigurationLoader;
import com.rv.tools.model.inst.configuration.ModelInstConfigurationImpl;

import org.junit.jupiter.api.Test;

class PluggableApplicationConfigurationLoaderTest {
	@Test
	void runsItsLoadersOnOneConfiguration() {
		PluggableApplicationConfigurationLoader loader = new PluggableApplicationConfigurationLoader();
		loader.setLoaders(List.of(new JCommanderConfigurationLoader()));
		ModelInstConfigurationImpl configuration = new ModelInstConfigurationImpl();

		// `assertSame` proves that `load` returns its own argument rather than a new
		// configuration.
		assertSame(configuration, loader.load(configuration, new String[] {"-m", "model.xml", "--xml-supervisor", "pwp"}));
		assertEquals("model.xml", configuration.getModel());
		assertEquals("pwp", configuration.getXmlSupervisor());
	}
}
