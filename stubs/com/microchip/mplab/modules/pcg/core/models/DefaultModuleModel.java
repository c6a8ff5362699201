// Stands in for MCC: a mode's initializers, the selected one and the interrupt choice.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.List;

public class DefaultModuleModel implements ModuleConfigurationModel {
    private final String name;
    private final String instanceNumber;
    private final List<Initializer> initializers = new ArrayList<Initializer>();
    private int selectedInitializer = 0;
    private boolean useInterrupt = false;

    public DefaultModuleModel(String name, String instanceNumber) {
        this.name = name;
        this.instanceNumber = instanceNumber == null ? "" : instanceNumber;
    }

    public String getName() {
        return name;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer init) {
        initializers.add(init);
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    /** Removes the selected initializer, unless it is the last one. */
    public void removeSelectedInitializer() {
        if (initializers.size() > 1) {
            initializers.remove(selectedInitializer);
            selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
        }
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean getUseInterrupt() {
        return useInterrupt;
    }

    public void setUseInterrupt(boolean useInterrupt) {
        this.useInterrupt = useInterrupt;
    }

    public void cleanUp() {
        initializers.clear();
        selectedInitializer = 0;
    }
}
