// Stands in for MCC: a device pin as the Pin Manager holds it.
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

public class Pin {
    public static final int INPUT = 1;

    private final String name;
    private final String functionName;
    private Module owner;
    private String customName;
    private int direction = INPUT;
    private boolean digital = true;
    private boolean startingValue;
    private boolean wpu;

    public Pin(String name, String functionName) {
        this.name = name;
        this.functionName = functionName;
        this.customName = name;
    }

    public String getName() {
        return name;
    }

    public String getFunctionName() {
        return functionName;
    }

    public Module getOwner() {
        return owner;
    }

    public void setOwner(Module owner) {
        this.owner = owner;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public void enableWpu(boolean wpu) {
        this.wpu = wpu;
    }

    @Override
    public String toString() {
        return name + " " + customName + ": " + (digital ? "digital" : "analog") + (direction == INPUT ? " input" : " output")
                + ", starts " + (startingValue ? "high" : "low") + (wpu ? ", weak pull-up" : "");
    }
}
