// Stands in for MCC: a register of the device and its settings; its value comes from the options chosen.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Register {
    private final String name;
    private final List<Setting> settings = new ArrayList<Setting>();

    public Register(String name) {
        this.name = name;
    }

    /** Adds a setting; its first option is the reset one, and an option's value is its index shifted to the bit. */
    public void addSetting(String name, String alias, int bit, String... options) {
        settings.add(new Setting(name, alias, bit, options));
    }

    /** A copy of this register at its reset options, for an initializer. */
    public Register getRegisterInterface() {
        Register copy = new Register(name);
        for (Setting s : settings) {
            copy.addSetting(s.name, s.alias, s.bit, s.options);
        }
        return copy;
    }

    public String getName() {
        return name;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    public String getValue() {
        int value = 0;
        for (Setting s : settings) {
            value |= s.selected << s.bit;
        }
        return String.format("0x%02X", value);
    }

    /** The setting named key (or aliased key) in the registers, or null. */
    static Setting findSetting(List<Register> registers, String key, boolean byAlias) {
        for (Register register : registers) {
            for (Setting s : register.settings) {
                if (key.equals(byAlias ? s.alias : s.name)) {
                    return s;
                }
            }
        }
        return null;
    }

    public static class Setting {
        private final String name;
        private final String alias;
        private final int bit;
        private final String[] options;
        private int selected = 0;

        Setting(String name, String alias, int bit, String[] options) {
            this.name = name;
            this.alias = alias;
            this.bit = bit;
            this.options = options;
        }

        public String getName() {
            return name;
        }

        public String getOption() {
            return options[selected];
        }

        public void setOption(String option) {
            int index = Arrays.asList(options).indexOf(option);
            if (index < 0) {
                throw new IllegalArgumentException(name + " has no option " + option);
            }
            selected = index;
        }
    }
}
