// Stands in for MCC: who listens to a module.
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener {
    void moduleChanged(ModuleEvent me);
}
