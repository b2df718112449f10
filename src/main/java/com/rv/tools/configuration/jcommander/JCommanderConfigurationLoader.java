package com.rv.tools.configuration.jcommander;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import com.rv.tools.api.configuration.ApplicationConfiguration;
import com.rv.tools.api.configuration.ApplicationConfigurationLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JCommanderConfigurationLoader implements ApplicationConfigurationLoader {
	protected static final Logger logger = LoggerFactory.getLogger(JCommanderConfigurationLoader.class);

	/**
	 * Used in log lines and in the usage header unless replaced before load is called.
	 */
	private String programName = "application";
	
	@Override
	public ApplicationConfiguration load(ApplicationConfiguration configuration, String[] args) {
		logger.info("initializing " + getProgramName() + " configuration");

		// Returns the same instance that was passed in, now populated.
		ApplicationConfiguration commandLineParameters = parseArgs(configuration, args);
		
		logger.info(getProgramName() + " configuration initialized");

		return commandLineParameters;
	}
	
    /**
     * Parse the command line parameters.
     *
     * @param args the command line parameter array.
     */
    private ApplicationConfiguration parseArgs(ApplicationConfiguration configuration, final String[] args) {
        logger.debug("entered 'parseArgs' method.");

        final JCommander jc = commandLineArgumentsParse(args, configuration);

        // Checked only after parsing, because the help flag is itself filled in by parse.
        if (configuration.isHelp()) {
            commandLineArgumentsHelp(jc);
            assert false;
        }

        logger.debug("leaving 'parseArgs' method.");

        return configuration;
    }

    /**
     * Parses the command line arguments.
     *
     * @param args the array of command line arguments that need to be parsed.
     * @return the initialized JCommander object.
     */
    private JCommander commandLineArgumentsParse(final String[] args,
                                                        ApplicationConfiguration commandLineParameters) {
        try {
            logger.trace("building JCommander object through 'newBuilder' and 'build' methods.");

            // addObject makes parse write annotated fields straight into the passed configuration.
            final JCommander jc = JCommander.newBuilder()
                                             .addObject(commandLineParameters)
                                             .build();

            logger.trace("setting program name for JCommander to '" + getProgramName() + "'.");

            jc.setProgramName(getProgramName());

            logger.debug("parsing command line parameters.");

            // Throws ParameterException on unknown options or values that fail conversion.
            jc.parse(args);

            return jc;
        } catch (ParameterException e) {
            // This handler exits with code 1, so control normally never returns here.
            commandLineArgumentsException(e);
        }

        // Theoretically, this should never happen. This is due to the fact that both the commandLineArgumentsException
        // and the commandLineArgumentsHelp will call System.exit in order to immediately terminate the application.
        assert false;

        // Reached only if System.exit returns without terminating; assert false fires only when
        // assertions are enabled.
        return null;
    }

    /**
     * Manages the request for printing the help on the console.
     *
     * @param jc the JCommander instance from which retrieve the help.
     */
    private void commandLineArgumentsHelp(final JCommander jc) {
        logger.debug("help requested: printing it.");

        jc.usage();

        logger.info("exiting with code 0.");

        // Help ends the process with success, so no application startup follows a help request.
        System.exit(0);

        // Theoretically, this should never happen. See commandLineArgumentsParse for the further explanation.
        assert false;
    }

    /**
     * This method manages the exception raised by JCommander when its parsing the command line parameters.
     *
     * @param e the exception that caused the error.
     */
    private void commandLineArgumentsException(final ParameterException e) {
        logger.error("error in parsing the command line parameters: '" + e.getMessage() + "'.");

        final StringBuilder stringBuilder = new StringBuilder();

        System.err.println("error in parsing the command line parameters");
        System.err.println(e.getMessage());

        // Usage goes into a buffer so it can be printed to stderr next to the error message.
        e.getJCommander().usage(stringBuilder);

        System.err.println(stringBuilder);
        logger.info("exiting with code 1.");

        // Nonzero exit code tells the calling shell that the arguments were rejected.
        System.exit(1);

        // Theoretically, this should never happen. See commandLineArgumentsParse for the further explanation.
        assert false;
    }

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}
}
