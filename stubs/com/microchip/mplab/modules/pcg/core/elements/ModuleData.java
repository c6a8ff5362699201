// Stands in for MCC: what the device database holds of a module, its registers.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ModuleData {
    private final List<Register> registers;

    public ModuleData(Register... registers) {
        this.registers = Arrays.asList(registers);
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public boolean containsSettingByAlias(String alias) {
        return Register.findSetting(registers, alias, true) != null;
    }
}
