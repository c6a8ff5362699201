// Stands in for MCC: what a mode hands MCC to save in the configuration file.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SaveConfigurationData {
    private final List<Initializer> initializers;
    private final Map<String, String> settings = new LinkedHashMap<String, String>();

    public SaveConfigurationData(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    public void addSetting(String name, String value) {
        settings.put(name, value);
    }

    /** Writes every initializer and setting into the properties, each key behind the prefix. */
    public void store(Properties properties, String prefix) {
        for (int i = 0; i < initializers.size(); i++) {
            Initializer init = initializers.get(i);
            String key = prefix + i + ".";
            properties.setProperty(key + "name", init.getName());
            properties.setProperty(key + "comment", init.getComment());
            for (Register register : init.getRegisters()) {
                for (Register.Setting s : register.getSettings()) {
                    properties.setProperty(key + "setting." + s.getName(), s.getOption());
                }
            }
            for (Map.Entry<String, String> e : init.getAdditionalSettings().entrySet()) {
                properties.setProperty(key + "additional." + e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : settings.entrySet()) {
            properties.setProperty(prefix + e.getKey(), e.getValue());
        }
    }
}
