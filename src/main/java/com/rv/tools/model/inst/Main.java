/*
 * Starts the tool: a loader bean turns the command-line arguments into a configuration, then that
 * configuration and the program name go to an application bean, which is started. Both beans are
 * looked up by name in a Spring context built from instance.xml on the classpath.
 */
package com.rv.tools.model.inst;

import com.rv.tools.configuration.jcommander.JCommanderConfigurationLoader;
import com.rv.tools.model.inst.configuration.ModelInstConfigurationImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {
	private static final Logger logger = LoggerFactory.getLogger(Main.class);
	/**
	 * Built when the class loads, before main runs, so a context failure is not caught by main's
	 * try block.
	 */
	public static ApplicationContext context = new ClassPathXmlApplicationContext("instance.xml");

	
	public static void main(String[] args) {
		try {
			logger.info("main started");

			// loading configuration
			logger.info("loading configuration");
			{
				JCommanderConfigurationLoader configurationLoader = (JCommanderConfigurationLoader) context.getBean("configurationLoader");
				ModelInstConfigurationImpl commandLineParameters = (ModelInstConfigurationImpl) configurationLoader.load(new ModelInstConfigurationImpl(), args);
				
				logger.info("configuration loaded");
	
				logger.info("running application");
				//Application
				{
					ModelInst application = (ModelInst) context.getBean("application");
					application.setConfiguration(commandLineParameters);
					application.setName(configurationLoader.getProgramName());
					application.start();
					logger.info("application run");
				}
				logger.info("main completed");
			}
		}
		catch (Exception e) {
			// Exceptions are logged and not rethrown, so main returns normally after a failure.
			logger.error(e.getMessage(), e);
		}
	}
}
