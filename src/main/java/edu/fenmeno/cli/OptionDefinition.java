package edu.fenmeno.cli;

/**
 * The definition of an option, read from a "flag.*" JSON property of a command's properties file.
 * The JSON keys are the bean names of the getters. Fields absent from the JSON stay null, so the
 * Option defaults apply.
 */
public class OptionDefinition {

    private String opt;
    private String longOpt;
    private String description;
    private String argName;
    private Integer numArgs;
    private Boolean optionalArg;
    private Boolean required;
    private Character valueSeparator;
    // Options with the same number share one OptionGroup.
    private Integer optionGroup;
    private boolean ogRequired;
    private boolean hidden;

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public String getLongOpt() {
        return longOpt;
    }

    public void setLongOpt(String longOpt) {
        this.longOpt = longOpt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArgName() {
        return argName;
    }

    public void setArgName(String argName) {
        this.argName = argName;
    }

    public Integer getNumArgs() {
        return numArgs;
    }

    public void setNumArgs(Integer numArgs) {
        this.numArgs = numArgs;
    }

    public Boolean isOptionalArg() {
        return optionalArg;
    }

    public void setOptionalArg(Boolean optionalArg) {
        this.optionalArg = optionalArg;
    }

    public Boolean isRequired() {
        return required;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    public Character getValueSeparator() {
        return valueSeparator;
    }

    public Integer getOptionGroup() {
        return optionGroup;
    }

    public boolean isOgRequired() {
        return ogRequired;
    }

    public boolean isHidden() {
        return hidden;
    }
}
