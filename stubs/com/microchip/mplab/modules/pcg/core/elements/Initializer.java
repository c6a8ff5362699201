// Stands in for MCC: a named set of register values that the generated code writes in one function.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer {
    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<Register>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<String, String>();

    public Initializer(String name) {
        this.name = name;
    }

    /** A name made from base that no initializer of the list has yet. */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String name = base;
        for (int i = 1; nameTaken(name, initializers); i++) {
            name = base + i;
        }
        return name;
    }

    private static boolean nameTaken(String name, List<Initializer> initializers) {
        for (Initializer init : initializers) {
            if (init.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setOption(String settingName, String option) {
        find(settingName, false).setOption(option);
    }

    public void setOptionByAlias(String alias, String option) {
        find(alias, true).setOption(option);
    }

    public String getOptionByAlias(String alias) {
        return find(alias, true).getOption();
    }

    public Map<String, String> getAdditionalSettings() {
        return additionalSettings;
    }

    public void setAdditionalSetting(String name, String value) {
        additionalSettings.put(name, value);
    }

    private Register.Setting find(String key, boolean byAlias) {
        Register.Setting setting = Register.findSetting(registers, key, byAlias);
        if (setting == null) {
            throw new IllegalArgumentException("no setting " + key + " in initializer " + name);
        }
        return setting;
    }
}
