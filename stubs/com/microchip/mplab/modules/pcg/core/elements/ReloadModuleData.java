// Stands in for MCC: a module's part of the configuration file, read back for its mode.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ReloadModuleData {
    private final Properties properties;
    private final String prefix;
    private final List<ReloadedInitializer> initializers = new ArrayList<ReloadedInitializer>();

    /** Reads what SaveConfigurationData.store wrote behind the prefix. */
    public ReloadModuleData(Properties properties, String prefix) {
        this.properties = properties;
        this.prefix = prefix;
        for (int i = 0; properties.getProperty(prefix + i + ".name") != null; i++) {
            initializers.add(new ReloadedInitializer(properties, prefix + i + "."));
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    public String getOtherSettingOption(String name) {
        return properties.getProperty(prefix + name);
    }

    private static Map<String, String> section(Properties properties, String prefix) {
        Map<String, String> section = new TreeMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                section.put(key.substring(prefix.length()), properties.getProperty(key));
            }
        }
        return section;
    }

    public static class ReloadedInitializer {
        private final String name;
        private final String comment;
        private final Map<String, String> settings;
        private final Map<String, String> additionalSettings;

        ReloadedInitializer(Properties properties, String key) {
            name = properties.getProperty(key + "name");
            comment = properties.getProperty(key + "comment", "");
            settings = section(properties, key + "setting.");
            additionalSettings = section(properties, key + "additional.");
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public Iterator<String> getSettings() {
            return settings.keySet().iterator();
        }

        public String getOption(String settingName) {
            return settings.get(settingName);
        }

        public Iterator<String> getAdditionalSettings() {
            return additionalSettings.keySet().iterator();
        }

        public String getAdditionalSetting(String settingName) {
            return additionalSettings.get(settingName);
        }
    }
}
