/*
 * Holds the command-line options JCommander fills in for the model conversion tool: a required
 * model file path, a supervisor mode string and a help flag.
 */
package com.rv.tools.model.inst.configuration;

import com.beust.jcommander.Parameter;
import com.rv.tools.api.configuration.ApplicationConfiguration;

public class ModelInstConfigurationImpl implements ApplicationConfiguration {
    @Parameter(names = {"-m", "--model"}, required = true, description = "XML file of the model to convert")
    private String model = null;
    @Parameter(names = {"--xml-supervisor"}, required = false, description = "pvp | pwp")
    private String xmlSupervisor = "pvp";
    @Parameter(names = {"-h", "--help"}, help = true, description = "Show help")
    private boolean help = false;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getXmlSupervisor() {
        return xmlSupervisor;
    }

    public void setXmlSupervisor(String xmlSupervisor) {
        this.xmlSupervisor = xmlSupervisor;
    }

    @Override
    public boolean isHelp() {
        return help;
    }

    public void setHelp(boolean help) {
        this.help = help;
    }
}
