// Stands in for MCC: a peripheral module of the device, as MCC's device database gives it.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public class Module {
    private final String name;
    private final ModuleData moduleData;
    private final String interruptFlag;
    private final String interruptEnable;
    ModuleMode mode;

    public Module(String name, ModuleData moduleData, String interruptFlag, String interruptEnable) {
        this.name = name;
        this.moduleData = moduleData;
        this.interruptFlag = interruptFlag;
        this.interruptEnable = interruptEnable;
    }

    public String getName() {
        return name;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    public String getInterruptFlag() {
        return interruptFlag;
    }

    public String getInterruptEnable() {
        return interruptEnable;
    }
}
