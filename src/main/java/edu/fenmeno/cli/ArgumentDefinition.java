package edu.fenmeno.cli;

/**
 * The definition of a stand-alone argument, read from an "arg.*" JSON property of a command's
 * properties file.
 */
public class ArgumentDefinition {

    private String name;
    private String description;
    private Integer order;
    // Only the last argument (by order) may take a variable number of values.
    private boolean isVariableNumberOfArgs;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getOrder() {
        return order;
    }

    public boolean getIsVariableNumberOfArgs() {
        return isVariableNumberOfArgs;
    }
}
